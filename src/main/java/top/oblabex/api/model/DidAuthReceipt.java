package top.oblabex.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a certifier returns on a passed DID authentication.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DidAuthReceipt {
  /** The challenge that was signed. */
  private String challengeId;
  /** The short DID of the holder. */
  private String shortDid;
  /** The short DID of the relying party. */
  private String targetShortDid;
  /** The domain of the relying party. */
  private String targetDomain;
  /** When the authentication passed, in epoch milliseconds. */
  private long authTime;
}
