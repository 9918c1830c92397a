package top.oblabex.api.dto.relyinger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The holder's request to start a DID authentication at a relying party.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonPrepareAuthRequest {
  /** The short DID or RID of the holder. */
  private String shortDid;
}
