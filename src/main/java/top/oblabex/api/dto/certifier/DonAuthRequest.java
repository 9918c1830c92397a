package top.oblabex.api.dto.certifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The holder's signed challenge, sent to the certifier.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonAuthRequest {
  /** The short DID of the holder. */
  private String shortDid;
  /** The short DID of the relying party. */
  private String targetShortDid;
  /** The domain of the relying party. */
  private String targetDomain;
  /** The challenge ID. */
  private String challengeId;
  /** The multibase signature of the challenge text. */
  private String signature;
}
