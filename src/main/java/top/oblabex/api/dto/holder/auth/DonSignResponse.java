package top.oblabex.api.dto.holder.auth;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import top.oblabex.api.enums.CryptographicAlgorithm;

/**
 * The result of a local signature.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonSignResponse {
  /** Whether the signature was made. */
  private boolean success;
  /** Why no signature was made. */
  private String errorMessage;
  /** The multibase signature. */
  private String signature;
  /** The algorithm of the key. */
  private CryptographicAlgorithm keyAlgorithm;
  /** The challenge text that was signed. */
  private String challengeWcd;
  /** The ID of the stored key, or null for a raw key. */
  private String keyId;
  /** The short DID of the signer. */
  private String shortDid;

  /**
   * A successful signature with what it was made from.
   *
   * @param signature The multibase signature
   * @param keyAlgorithm The algorithm of the key
   * @param challengeWcd The challenge text
   * @param keyId The key ID, or null
   * @param shortDid The short DID of the signer
   * @return The sign response
   */
  public static DonSignResponse successWithMetadata(
      String signature,
      CryptographicAlgorithm keyAlgorithm,
      String challengeWcd,
      String keyId,
      String shortDid) {
    return new DonSignResponse(true, null, signature, keyAlgorithm, challengeWcd, keyId, shortDid);
  }
}
