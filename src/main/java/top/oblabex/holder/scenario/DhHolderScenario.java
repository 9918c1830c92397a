package top.oblabex.holder.scenario;

import lombok.extern.slf4j.Slf4j;

import top.oblabex.api.model.DidAuthReceipt;
import top.oblabex.api.model.DidWallet;
import top.oblabex.core.side.DidHolderSide;

/**
 * The DID auth holder scenario.
 */
@Slf4j
public class DhHolderScenario {
  private final DidWallet iWallet;

  /**
   * Every receipt saved through this instance is stored under this wallet.
   */
  public DhHolderScenario(DidWallet wallet) {
    this.iWallet = wallet;
  }

  /**
   * Save the DID auth receipt.
   *
   * @param authReceipt The DID auth receipt
   * @return The DID auth receipt
   */
  public DidAuthReceipt putAuthReceipt(DidAuthReceipt authReceipt) {
    // A new side object is created on every call, and this class keeps no state between saves.
    DidHolderSide holderSide = new DidHolderSide();
    return holderSide.putAuthReceipt(iWallet, authReceipt);
  }
}
