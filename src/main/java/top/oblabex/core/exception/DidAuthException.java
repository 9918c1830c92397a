package top.oblabex.core.exception;

/**
 * A DID authentication step failed.
 */
public class DidAuthException extends RuntimeException {

  /**
   * The constructor.
   *
   * @param message The reason
   */
  public DidAuthException(String message) {
    super(message);
  }
}
