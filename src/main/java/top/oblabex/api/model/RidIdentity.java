package top.oblabex.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The real-world identity of a DID owner, kept as its identifier.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RidIdentity {
  /** The identifier, such as "demo-holder". */
  private String identifier;

  /**
   * Get the identifier, which is what a RID is sent as.
   *
   * @return The identifier
   */
  @Override
  public String toString() {
    return identifier;
  }
}
