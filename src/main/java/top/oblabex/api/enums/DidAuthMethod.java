package top.oblabex.api.enums;

/**
 * The way a DID authentication runs.
 */
public enum DidAuthMethod {
  /** Only the holder proves its DID to the certifier. */
  ONE_WAY
}
