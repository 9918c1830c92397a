/*
 * Stand-in for the relying party, a server outside this project: prepare answers its own RID,
 * DID and domain with the certifier's URLs, and validate-token accepts an Authorization header
 * whose token the certifier issued for that holder and this relying party. Its main method starts
 * both stand-ins: the relying party on port 8083, the certifier on the port that the system
 * property certifier.port names (8084 by default).
 */
package top.oblabex.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

import top.oblabex.api.dto.certifier.DonTokenValidateRequest;
import top.oblabex.api.dto.certifier.DonTokenValidateResponse;
import top.oblabex.api.dto.relyinger.DonPrepareAuthRequest;
import top.oblabex.api.dto.relyinger.DonPrepareAuthResponse;
import top.oblabex.core.util.Multibase;

/**
 * The relying party stand-in.
 */
public final class RelyingerStub {
  private static final String BEARER = "Bearer ";
  private final String shortDid;
  private final String certifierBaseUrl;
  private final CertifierStub certifier;

  /**
   * The constructor: a new DID of its own.
   *
   * @param certifierBaseUrl The base URL that holders reach the certifier at
   * @param certifier The certifier whose tokens this relying party accepts
   * @throws GeneralSecurityException if no Ed25519 key can be made
   */
  public RelyingerStub(String certifierBaseUrl, CertifierStub certifier)
      throws GeneralSecurityException {
    this.shortDid = "did:demo:" + Multibase.encode(
        KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic().getEncoded());
    this.certifierBaseUrl = certifierBaseUrl;
    this.certifier = certifier;
  }

  /**
   * Start the prepare and validate-token routes on loopback.
   *
   * @param port The port, or 0 for a free one
   * @return The started server
   * @throws IOException if the port cannot be bound
   */
  public HttpServer start(int port) throws IOException {
    HttpServer server = StubHttp.server(port);
    String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    StubHttp.route(server, "/api/v1/auth/prepare", DonPrepareAuthRequest.class, (req, ex) ->
        new DonPrepareAuthResponse("demo-relyinger", shortDid, "localhost",
            certifierBaseUrl + "/api/v1/auth/sig-auth", baseUrl + "/api/v1/auth/validate-token"));
    StubHttp.route(server, "/api/v1/auth/validate-token", DonTokenValidateRequest.class,
        (req, ex) -> {
          String header = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
          boolean valid = header.startsWith(BEARER) && shortDid.equals(req.getTargetShortDid())
              && certifier.issued(
                  header.substring(BEARER.length()), req.getShortDid(), req.getTargetShortDid());
          return new DonTokenValidateResponse(valid,
              valid ? null : "Token was not issued by the certifier for this DID and relying party");
        });
    server.start();
    return server;
  }

  /**
   * Start both stand-ins.
   *
   * @param args Not used
   * @throws Exception if a server cannot start
   */
  public static void main(String[] args) throws Exception {
    int certifierPort = Integer.getInteger("certifier.port", 8084);
    CertifierStub certifier = new CertifierStub();
    certifier.start(certifierPort);
    new RelyingerStub("http://127.0.0.1:" + certifierPort, certifier).start(8083);
    System.out.println("Relying party on 127.0.0.1:8083, certifier on 127.0.0.1:" + certifierPort);
  }
}
