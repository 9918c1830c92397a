package top.oblabex.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The public part of a DID wallet.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DidCard {
  /** The RID of the holder. */
  private RidIdentity ridIdentity;
  /** The DID of the holder. */
  private DidIdentity didIdentity;
}
