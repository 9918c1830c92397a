package top.oblabex.api.exception;

/**
 * An argument is missing or malformed.
 */
public class DidIllegalArgumentException extends RuntimeException {

  /**
   * The constructor.
   *
   * @param message The reason
   */
  public DidIllegalArgumentException(String message) {
    super(message);
  }
}
