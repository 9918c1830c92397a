package top.oblabex.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import top.oblabex.api.enums.CryptographicAlgorithm;

/**
 * A DID key pair, both keys in multibase.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DidKeyPair {
  /** The key ID, unique to the DID. */
  private String keyId;
  /** The algorithm of the keys. */
  private CryptographicAlgorithm keyAlgorithm;
  /** The multibase X.509 public key. */
  private String mbPublicKey;
  /** The multibase PKCS#8 private key. */
  private String mbPrivateKey;
}
