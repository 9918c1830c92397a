package top.oblabex.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The DID wallet of a holder: its RID, its DID and the DID's master key pair.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DidWallet {
  /** The RID of the holder. */
  private RidIdentity rid;
  /** The DID of the holder. */
  private DidIdentity did;
  /** The master key pair of the DID. */
  private DidKeyPair masterKeyPair;
}
