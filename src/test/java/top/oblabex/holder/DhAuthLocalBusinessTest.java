/*
 * Tests local signing of challenges by raw private key and by stored key ID, and that missing or
 * malformed input fails with the expected exception type. Each test builds a request from the
 * master key pair of the portal's wallet, then clears or changes one field. CertifierStub.verify
 * checks a signature against the DID, so a pass shows that the key that signed belongs to that
 * DID.
 */
package top.oblabex.holder;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import top.oblabex.api.dto.holder.auth.DonSignRequest;
import top.oblabex.api.exception.DidIllegalArgumentException;
import top.oblabex.api.model.DidWallet;
import top.oblabex.core.exception.DidAuthException;
import top.oblabex.holder.business.DhAuthLocalBusiness;
import top.oblabex.stubs.CertifierStub;

class DhAuthLocalBusinessTest extends TempStoreTest {
  private final DhAuthLocalBusiness business = new DhAuthLocalBusiness();

  /** A request for the wallet's master key, with both its key ID and its private key. */
  private static DonSignRequest.DonSignRequestBuilder request(String challengeWcd) {
    // The builder carries both keyId and mbPrivateKey; a test clears the one its signing path must
    // not rely on.
    DidWallet wallet = DidHolderPortal.myWallet();
    return DonSignRequest.builder()
        .shortDid(wallet.getDid().toShortDidString())
        .challengeWcd(challengeWcd)
        .keyId(wallet.getMasterKeyPair().getKeyId())
        .keyAlgorithm(wallet.getMasterKeyPair().getKeyAlgorithm())
        .mbPrivateKey(wallet.getMasterKeyPair().getMbPrivateKey());
  }

  @Test
  void signByRawKeyGivesASignatureThatTheDidVerifies() {
    // With keyId null, the signature can only come from mbPrivateKey.
    DonSignRequest request = request("nonce-1").keyId(null).build();
    String signature = business.signByRawKey(request).getSignature();
    assertTrue(CertifierStub.verify(request.getShortDid(), "nonce-1", signature));
  }

  @Test
  void signByRawKeyRefusesMissingOrMalformedInput() {
    assertThrows(DidIllegalArgumentException.class,
        () -> business.signByRawKey(request(" ").build()));
    // A null algorithm is refused as an argument, before any key is decoded.
    assertThrows(DidIllegalArgumentException.class,
        () -> business.signByRawKey(request("nonce").keyAlgorithm(null).build()));
    // "uAAAA" has the "u" prefix that Multibase expects but is not a usable PKCS#8 key, so it
    // fails as an auth error rather than an argument error.
    assertThrows(DidAuthException.class,
        () -> business.signByRawKey(request("nonce").mbPrivateKey("uAAAA").build()));
  }

  @Test
  void signByKeyIdSignsWithTheStoredKey() {
    // With mbPrivateKey null, the key has to be found in the store by keyId and the DID.
    DonSignRequest request = request("nonce-2").mbPrivateKey(null).build();
    String signature = business.signByKeyId(request).getSignature();
    assertTrue(CertifierStub.verify(request.getShortDid(), "nonce-2", signature));
  }

  @Test
  void signByKeyIdRefusesAnUnknownKeyId() {
    // An unknown key ID is treated as an auth failure, not as a bad argument.
    assertThrows(DidAuthException.class,
        () -> business.signByKeyId(request("nonce").keyId("no-such-key").build()));
  }
}
