package top.oblabex.core.handler;

import top.oblabex.api.exception.DidIllegalArgumentException;

/**
 * The argument checks that the holder's local and network handlers share.
 */
public abstract class DidHolderHandler {

  /**
   * Refuse a null or blank string.
   *
   * @param value The value
   * @param name The name of the field
   */
  protected void checkStringIfEmpty(String value, String name) {
    if (value == null || value.trim().isEmpty()) {
      throw new DidIllegalArgumentException("Null or empty " + name + "!");
    }
  }

  /**
   * Refuse a null object.
   *
   * @param value The value
   * @param name The name of the field
   */
  protected void checkObjectIfEmpty(Object value, String name) {
    if (value == null) {
      throw new DidIllegalArgumentException("Null " + name + "!");
    }
  }
}
