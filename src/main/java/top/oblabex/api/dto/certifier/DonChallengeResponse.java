package top.oblabex.api.dto.certifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A challenge that the certifier issued.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonChallengeResponse {
  /** The challenge ID. */
  private String challengeId;
  /** The challenge text to sign. */
  private String challengeWcd;
}
