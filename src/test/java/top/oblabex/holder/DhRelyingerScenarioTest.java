/*
 * Runs the holder's one-way DID login end to end against local HTTP stubs of a certifier and of
 * relying parties. One certifier starts once for the class, and each test starts its own relying
 * party that sends holders to it. The tests check that a login leaves a receipt in RocksDB, that
 * findRelyinger validates the URL and reuses one scenario per host, and that a signature from the
 * wrong key fails. They also check that a token from another issuer is refused, that an empty
 * answer at any step fails the login, and that empty arguments are refused before any post.
 */
package top.oblabex.holder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.rocksdb.RocksIterator;

import top.oblabex.api.dto.certifier.DonTokenValidateResponse;
import top.oblabex.api.dto.relyinger.DonPrepareAuthResponse;
import top.oblabex.api.enums.LoginDeviceType;
import top.oblabex.api.exception.DidIllegalArgumentException;
import top.oblabex.api.model.DidKeyPair;
import top.oblabex.core.exception.DidAuthException;
import top.oblabex.core.module.UniversalCustomizer;
import top.oblabex.core.side.DidHolderSide;
import top.oblabex.holder.business.DhAuthNetBusiness;
import top.oblabex.holder.scenario.DhRelyingerScenario;
import top.oblabex.stubs.CertifierStub;
import top.oblabex.stubs.RelyingerStub;

class DhRelyingerScenarioTest extends TempStoreTest {
  /**
   * Relying parties that are given this stub as tokenIssuer accept the tokens it issues.
   */
  private static final CertifierStub CERTIFIER = new CertifierStub();
  private static String certifierBaseUrl;

  @BeforeAll
  static void startCertifier() throws Exception {
    // Port 0 lets the system pick a free port, and the port actually bound is read back from the
    // server address.
    certifierBaseUrl = "http://127.0.0.1:" + CERTIFIER.start(0).getAddress().getPort();
  }

  /** Start a relying party that sends holders to CERTIFIER and accepts tokenIssuer's tokens. */
  private static String startRelyinger(CertifierStub tokenIssuer) throws Exception {
    int port = new RelyingerStub(certifierBaseUrl, tokenIssuer).start(0).getAddress().getPort();
    // Returns the relying party's prepare URL, which is what findRelyinger takes.
    return "http://127.0.0.1:" + port + "/api/v1/auth/prepare";
  }

  @Test
  void oneWayLoginSucceedsAndKeepsTheReceipt() throws Exception {
    assertTrue(DidHolderPortal.findRelyinger(startRelyinger(CERTIFIER))
        .makeOneWayAuth(LoginDeviceType.COMPUTER));

    // Receipt keys are "receipt:RID:challengeId", and the challenge ID is not known here. The test
    // seeks to the prefix and checks that the first key at or after it still starts with that
    // prefix.
    try (RocksIterator it = UniversalCustomizer.rocksDB().newIterator()) {
      it.seek("receipt:demo-holder:".getBytes(UTF_8));
      assertTrue(it.isValid() && new String(it.key(), UTF_8).startsWith("receipt:demo-holder:"));
    }
  }

  @Test
  void findRelyingerChecksTheUrlAndKeepsOneScenarioPerHost() throws Exception {
    assertThrows(DidIllegalArgumentException.class, () -> DidHolderPortal.findRelyinger(" "));
    // A URL without an http or https scheme is refused.
    assertThrows(DidIllegalArgumentException.class,
        () -> DidHolderPortal.findRelyinger("127.0.0.1:8083/api/v1/auth/prepare"));
    String url = startRelyinger(CERTIFIER);
    // The same host and port with a different path must give back the same scenario object.
    assertSame(DidHolderPortal.findRelyinger(url),
        DidHolderPortal.findRelyinger(url.replace("prepare", "other")));
  }

  @Test
  void certifierRefusesASignatureThatDoesNotVerify() throws Exception {
    DhRelyingerScenario scenario = DidHolderPortal.findRelyinger(startRelyinger(CERTIFIER));
    DidKeyPair master = DidHolderPortal.myWallet().getMasterKeyPair();
    String ownKey = master.getMbPrivateKey();
    // Gives the portal wallet's master key pair another newly registered wallet's private key, so
    // the signature does not match the DID. The finally block restores the original key for the
    // tests that run after this one.
    master.setMbPrivateKey(
        new DidHolderSide().regUpdateWallet("someone-else").getMasterKeyPair().getMbPrivateKey());
    try {
      assertThrows(DidAuthException.class, () -> scenario.makeOneWayAuth(LoginDeviceType.COMPUTER));
    } finally {
      master.setMbPrivateKey(ownKey);
    }
  }

  @Test
  void aTokenTheCertifierDidNotIssueIsNotValid() throws Exception {
    // A new CertifierStub that issued no tokens judges them, so the real token is refused and the
    // login returns false instead of throwing.
    String url = startRelyinger(new CertifierStub());
    assertFalse(DidHolderPortal.findRelyinger(url).makeOneWayAuth(LoginDeviceType.COMPUTER));

    String shortDid = DidHolderPortal.myWallet().getDid().toShortDidString();
    DhAuthNetBusiness business = new DhAuthNetBusiness(url);
    DonPrepareAuthResponse target = business.prepareAuth(shortDid, url);
    // Sends a forged header directly, so the refusal can be seen to carry valid=false and an error
    // message.
    DonTokenValidateResponse response = business.validateToken(LoginDeviceType.COMPUTER,
        "demo-holder", shortDid, target.getTargetRid(), target.getTargetShortDid(),
        target.getTargetDomain(), "Bearer forged", target.getAuthValidateTokenUrl());
    assertFalse(response.isValid());
    assertNotNull(response.getErrorMsg());
  }

  @Test
  void aStepWithAnEmptyAnswerFailsTheLogin() throws Exception {
    // For each step, a new certifier and relying party pair is set up, and only the step's handler
    // is replaced. Validate-token is served by the relying party, and the other two steps by the
    // certifier.
    for (String step : new String[] {"challenge", "sig-auth", "validate-token"}) {
      CertifierStub issuer = new CertifierStub();
      HttpServer certifier = issuer.start(0);
      HttpServer relyinger =
          new RelyingerStub("http://127.0.0.1:" + certifier.getAddress().getPort(), issuer).start(0);
      HttpServer answering = step.equals("validate-token") ? relyinger : certifier;
      answering.removeContext("/api/v1/auth/" + step);
      answering.createContext("/api/v1/auth/" + step, exchange -> {
        // Status 204 with length -1 sends no body, so the post helper returns null for the answer.
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
      });
      String url = "http://127.0.0.1:" + relyinger.getAddress().getPort() + "/api/v1/auth/prepare";
      // The step name is the assertion message, which shows which step did not fail the login.
      assertFalse(DidHolderPortal.findRelyinger(url).makeOneWayAuth(LoginDeviceType.COMPUTER), step);
    }
  }

  @Test
  void netBusinessRefusesAnEmptyArgumentBeforePosting() {
    // Nothing listens on port 1, so a post would end in DidAuthException instead.
    DhAuthNetBusiness business = new DhAuthNetBusiness("http://127.0.0.1:1");
    // An empty short DID must fail the argument check.
    assertThrows(DidIllegalArgumentException.class,
        () -> business.prepareAuth("", "/api/v1/auth/prepare"));
  }
}
