package top.oblabex.api.dto.certifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import top.oblabex.api.enums.DidAuthMethod;

/**
 * The holder's request for a challenge from the certifier.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonChallengeRequest {
  /** The short DID of the holder. */
  private String shortDid;
  /** The short DID of the relying party. */
  private String targetShortDid;
  /** The authentication method. */
  private DidAuthMethod method;
}
