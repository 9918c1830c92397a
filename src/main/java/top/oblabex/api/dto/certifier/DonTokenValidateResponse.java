package top.oblabex.api.dto.certifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The relying party's answer to a token validation.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonTokenValidateResponse {
  /** Whether the token was accepted. */
  private boolean valid;
  /** Why the token was refused. */
  private String errorMsg;
}
