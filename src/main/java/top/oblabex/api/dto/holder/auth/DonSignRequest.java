package top.oblabex.api.dto.holder.auth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import top.oblabex.api.enums.CryptographicAlgorithm;

/**
 * A request to sign a challenge locally.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonSignRequest {
  /** The short DID of the signer. */
  private String shortDid;
  /** The challenge text to sign. */
  private String challengeWcd;
  /** The ID of a stored key, for signing by key ID. */
  private String keyId;
  /** The algorithm of the key. */
  private CryptographicAlgorithm keyAlgorithm;
  /** The multibase private key, for signing by raw key. */
  private String mbPrivateKey;
}
