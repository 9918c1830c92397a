/*
 * Tests that the holder portal, on an empty store, creates and stores a wallet under the RID
 * "demo-holder", builds a card from that wallet's RID and DID, and stores auth receipts as JSON
 * keyed by RID and challenge id. The store lives in a temporary folder that TempStoreTest opens
 * once for the class.
 */
package top.oblabex.holder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import top.oblabex.api.model.DidAuthReceipt;
import top.oblabex.api.model.DidCard;
import top.oblabex.api.model.DidWallet;
import top.oblabex.core.module.UniversalCustomizer;
import top.oblabex.core.side.DidHolderSide;

/**
 * Only the first test has an order number, so JUnit runs it before the unnumbered tests, which
 * would otherwise create the wallet first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DidHolderPortalTest extends TempStoreTest {

  @Test
  @Order(1)
  void walletIsRegisteredOnAnEmptyStoreThenQueried() {
    // Precondition: no wallet is stored yet, so myWallet below must register one.
    assertNull(new DidHolderSide().myWallet("demo-holder"));
    DidWallet wallet = DidHolderPortal.myWallet();

    DidWallet stored = new DidHolderSide().myWallet("demo-holder");
    assertEquals("demo-holder", stored.getRid().toString());
    assertEquals(wallet.getDid(), stored.getDid());
    // What a second start does: the stored wallet is found, not a new one made.
    assertEquals(wallet.getDid(), DidHolderPortal.refreshMyWallet().getDid());
  }

  @Test
  void cardHoldsTheWalletsRidAndDid() {
    DidWallet wallet = DidHolderPortal.myWallet();
    DidCard card = DidHolderPortal.myCard();
    assertEquals(wallet.getRid(), card.getRidIdentity());
    assertEquals(wallet.getDid(), card.getDidIdentity());
  }

  @Test
  void receiptIsStoredUnderTheWallet() throws Exception {
    DidAuthReceipt receipt = new DidAuthReceipt("challenge-1",
        DidHolderPortal.myWallet().getDid().toShortDidString(), "did:demo:target", "localhost", 1L);
    DidHolderPortal.myScenario().putAuthReceipt(receipt);

    // The key is "receipt:" plus the wallet's RID and the challenge id, here demo-holder and
    // challenge-1.
    byte[] stored =
        UniversalCustomizer.rocksDB().get("receipt:demo-holder:challenge-1".getBytes(UTF_8));
    assertEquals(receipt, new ObjectMapper().readValue(stored, DidAuthReceipt.class));
  }
}
