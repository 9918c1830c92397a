package top.oblabex.api.dto.relyinger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a relying party tells a holder that starts a DID authentication.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonPrepareAuthResponse {
  /** The RID of the relying party. */
  private String targetRid;
  /** The short DID of the relying party. */
  private String targetShortDid;
  /** The domain of the relying party. */
  private String targetDomain;
  /** The signature auth URL of the certifier that the relying party trusts. */
  private String authFindCertifierUrl;
  /** The validate-token URL of the relying party. */
  private String authValidateTokenUrl;
}
