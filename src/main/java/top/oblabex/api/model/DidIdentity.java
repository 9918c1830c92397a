package top.oblabex.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A decentralised identifier: its method and the multibase public key of its master key pair.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DidIdentity {
  /** The DID method. */
  private String method;
  /** The multibase public key of the master key pair. */
  private String id;

  /**
   * Get the short DID string.
   *
   * @return The DID as did:method:id
   */
  public String toShortDidString() {
    return "did:" + method + ":" + id;
  }
}
