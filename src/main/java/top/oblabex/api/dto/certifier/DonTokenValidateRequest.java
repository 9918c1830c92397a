package top.oblabex.api.dto.certifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import top.oblabex.api.enums.LoginDeviceType;

/**
 * The holder's request to log in to a relying party with a certifier token.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonTokenValidateRequest {
  /** The RID of the holder. */
  private String rid;
  /** The short DID of the holder. */
  private String shortDid;
  /** The RID of the relying party. */
  private String targetRid;
  /** The short DID of the relying party. */
  private String targetShortDid;
  /** The domain of the relying party. */
  private String targetDomain;
  /** The device the login comes from. */
  private LoginDeviceType loginDeviceType;
}
