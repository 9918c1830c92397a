package top.oblabex.api.dto.certifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import top.oblabex.api.model.DidAuthReceipt;

/**
 * The certifier's answer to a passed signature auth.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DonAuthResponse {
  /** The Authorization header to show the relying party. */
  private String authorizationHeader;
  /** The receipt of the authentication. */
  private DidAuthReceipt authReceipt;
}
