/*
 * Stand-in for the certifier, a server outside this project: it issues one-use challenges,
 * verifies the signed challenge against the public key in the holder's short DID, and issues
 * bearer tokens that the relying party stand-in checks.
 */
package top.oblabex.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import top.oblabex.api.dto.certifier.DonAuthRequest;
import top.oblabex.api.dto.certifier.DonAuthResponse;
import top.oblabex.api.dto.certifier.DonChallengeRequest;
import top.oblabex.api.dto.certifier.DonChallengeResponse;
import top.oblabex.api.model.DidAuthReceipt;
import top.oblabex.core.util.Multibase;

/**
 * The certifier stand-in.
 */
public final class CertifierStub {
  private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
  /** Each token with the challenge it was issued for. */
  private final Map<String, Challenge> tokens = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  private record Challenge(String shortDid, String targetShortDid, String wcd) {
  }

  /**
   * Start the challenge and sig-auth routes on loopback.
   *
   * @param port The port, or 0 for a free one
   * @return The started server
   * @throws IOException if the port cannot be bound
   */
  public HttpServer start(int port) throws IOException {
    HttpServer server = StubHttp.server(port);
    StubHttp.route(server, "/api/v1/auth/challenge", DonChallengeRequest.class, (req, ex) -> {
      String challengeId = UUID.randomUUID().toString();
      String wcd = randomText();
      challenges.put(challengeId, new Challenge(req.getShortDid(), req.getTargetShortDid(), wcd));
      return new DonChallengeResponse(challengeId, wcd);
    });
    StubHttp.route(server, "/api/v1/auth/sig-auth", DonAuthRequest.class, (req, ex) -> {
      // A challenge is used once, whether the signature verifies or not.
      Challenge challenge = challenges.remove(String.valueOf(req.getChallengeId()));
      if (challenge == null || !Objects.equals(challenge.shortDid(), req.getShortDid())
          || !Objects.equals(challenge.targetShortDid(), req.getTargetShortDid())) {
        throw new StubHttp.Refused(400, "Unknown, used or mismatched challenge");
      }
      if (!verify(req.getShortDid(), challenge.wcd(), req.getSignature())) {
        throw new StubHttp.Refused(401, "Signature does not verify against the DID's public key");
      }
      String token = randomText();
      tokens.put(token, challenge);
      return new DonAuthResponse("Bearer " + token, new DidAuthReceipt(req.getChallengeId(),
          req.getShortDid(), req.getTargetShortDid(), req.getTargetDomain(),
          System.currentTimeMillis()));
    });
    server.start();
    return server;
  }

  /**
   * Tell whether this certifier issued a token for a holder and a relying party.
   *
   * @param token The token
   * @param shortDid The holder's short DID
   * @param targetShortDid The relying party's short DID
   * @return Whether it did
   */
  public boolean issued(String token, String shortDid, String targetShortDid) {
    Challenge challenge = tokens.get(token);
    return challenge != null && Objects.equals(challenge.shortDid(), shortDid)
        && Objects.equals(challenge.targetShortDid(), targetShortDid);
  }

  /**
   * Verify an Ed25519 signature against the multibase public key that ends a short DID.
   *
   * @param shortDid The short DID
   * @param message The signed text
   * @param mbSignature The multibase signature
   * @return Whether the signature verifies
   */
  public static boolean verify(String shortDid, String message, String mbSignature) {
    try {
      String mbPublicKey = shortDid.substring(shortDid.lastIndexOf(':') + 1);
      Signature verifier = Signature.getInstance("Ed25519");
      verifier.initVerify(KeyFactory.getInstance("Ed25519")
          .generatePublic(new X509EncodedKeySpec(Multibase.decode(mbPublicKey))));
      verifier.update(message.getBytes(UTF_8));
      return verifier.verify(Multibase.decode(mbSignature));
    } catch (GeneralSecurityException | RuntimeException ex) {
      return false;
    }
  }

  private String randomText() {
    byte[] bytes = new byte[24];
    random.nextBytes(bytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }
}
