package top.oblabex.api.enums;

/**
 * The algorithm of a DID key pair, with its name in the JDK's security providers.
 */
public enum CryptographicAlgorithm {
  /** Edwards-curve signatures on Curve25519. */
  ED25519("Ed25519");

  private final String jcaName;

  CryptographicAlgorithm(String jcaName) {
    this.jcaName = jcaName;
  }

  /**
   * Get the name that KeyPairGenerator, KeyFactory and Signature know this algorithm by.
   *
   * @return The JCA algorithm name
   */
  public String getJcaName() {
    return jcaName;
  }
}
