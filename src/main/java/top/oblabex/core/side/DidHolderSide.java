package top.oblabex.core.side;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;

import top.oblabex.api.enums.CryptographicAlgorithm;
import top.oblabex.api.model.DidAuthReceipt;
import top.oblabex.api.model.DidCard;
import top.oblabex.api.model.DidIdentity;
import top.oblabex.api.model.DidKeyPair;
import top.oblabex.api.model.DidWallet;
import top.oblabex.api.model.RidIdentity;
import top.oblabex.core.module.UniversalCustomizer;
import top.oblabex.core.util.Multibase;

/**
 * The holder's wallets and auth receipts in the store that UniversalCustomizer opened. Keys:
 * "wallet:RID", "did-rid:DID" (the RID of a DID's wallet) and "receipt:RID:challengeId".
 */
public class DidHolderSide {
  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final String DID_METHOD = "demo";
  private static final CryptographicAlgorithm MASTER_ALGORITHM = CryptographicAlgorithm.ED25519;

  private final RocksDB store = UniversalCustomizer.rocksDB();

  /**
   * Get the stored wallet of a RID.
   *
   * @param rid The RID identifier
   * @return The wallet, or null if there is none
   */
  public DidWallet myWallet(String rid) {
    return read("wallet:" + rid, DidWallet.class);
  }

  /**
   * Get the stored wallet whose DID this is.
   *
   * @param shortDid The short DID
   * @return The wallet, or null if there is none
   */
  public DidWallet myWalletByDid(String shortDid) {
    String rid = read("did-rid:" + shortDid, String.class);
    return rid == null ? null : myWallet(rid);
  }

  /**
   * Register or replace the wallet of a RID: a new master key pair and the DID made from it.
   *
   * @param rid The RID identifier
   * @return The stored wallet
   */
  public DidWallet regUpdateWallet(String rid) {
    KeyPair keys;
    try {
      keys = KeyPairGenerator.getInstance(MASTER_ALGORITHM.getJcaName()).generateKeyPair();
    } catch (GeneralSecurityException ex) {
      throw new IllegalStateException("No " + MASTER_ALGORITHM + " in this JDK", ex);
    }
    String mbPublicKey = Multibase.encode(keys.getPublic().getEncoded());
    DidIdentity did = new DidIdentity(DID_METHOD, mbPublicKey);
    DidKeyPair masterKeyPair = new DidKeyPair(did.toShortDidString() + "#master", MASTER_ALGORITHM,
        mbPublicKey, Multibase.encode(keys.getPrivate().getEncoded()));
    DidWallet wallet = new DidWallet(new RidIdentity(rid), did, masterKeyPair);
    write("wallet:" + rid, wallet);
    write("did-rid:" + did.toShortDidString(), rid);
    return wallet;
  }

  /**
   * Get the card of the stored wallet of a RID.
   *
   * @param rid The RID identifier
   * @return The card, or null if there is no wallet
   */
  public DidCard myCard(String rid) {
    DidWallet wallet = myWallet(rid);
    return wallet == null ? null : new DidCard(wallet.getRid(), wallet.getDid());
  }

  /**
   * Store an auth receipt under a wallet.
   *
   * @param wallet The wallet
   * @param authReceipt The auth receipt
   * @return The stored auth receipt
   */
  public DidAuthReceipt putAuthReceipt(DidWallet wallet, DidAuthReceipt authReceipt) {
    write("receipt:" + wallet.getRid() + ":" + authReceipt.getChallengeId(), authReceipt);
    return authReceipt;
  }

  private <T> T read(String key, Class<T> type) {
    try {
      byte[] value = store.get(key.getBytes(UTF_8));
      return value == null ? null : MAPPER.readValue(value, type);
    } catch (RocksDBException | IOException ex) {
      throw new IllegalStateException("Cannot read " + key + ": " + ex.getMessage(), ex);
    }
  }

  private void write(String key, Object value) {
    try {
      store.put(key.getBytes(UTF_8), MAPPER.writeValueAsBytes(value));
    } catch (RocksDBException | IOException ex) {
      throw new IllegalStateException("Cannot write " + key + ": " + ex.getMessage(), ex);
    }
  }
}
