package top.oblabex.api.exception;

/**
 * A value the DID flow depends on is missing or invalid.
 */
public class DidInvalidValueException extends RuntimeException {

  /**
   * The constructor.
   *
   * @param message The reason
   */
  public DidInvalidValueException(String message) {
    super(message);
  }
}
