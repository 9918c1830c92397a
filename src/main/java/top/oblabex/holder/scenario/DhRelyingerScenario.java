/*
 * Drives one holder's one-way DID login against one relying party. The constructor runs the
 * prepare step at once: it asks the relying party for its RID, short DID, domain, certifier
 * signature-auth URL and token-validate URL, and derives the certifier base URL and challenge URL
 * from them. These fields are the state every later step reads. makeOneWayAuth then gets a
 * challenge from the certifier, signs it locally with the wallet's master key, posts the signature
 * to the certifier, stores the returned receipt, and sends the authorization header to the relying
 * party for token validation. A null result from any step makes it return false.
 */
package top.oblabex.holder.scenario;

import lombok.extern.slf4j.Slf4j;

import top.oblabex.api.dto.certifier.DonAuthResponse;
import top.oblabex.api.dto.certifier.DonChallengeResponse;
import top.oblabex.api.dto.certifier.DonTokenValidateResponse;
import top.oblabex.api.dto.holder.auth.DonSignRequest;
import top.oblabex.api.dto.holder.auth.DonSignResponse;
import top.oblabex.api.dto.relyinger.DonPrepareAuthResponse;
import top.oblabex.api.enums.CryptographicAlgorithm;
import top.oblabex.api.enums.DidAuthMethod;
import top.oblabex.api.enums.LoginDeviceType;
import top.oblabex.api.exception.DidInvalidValueException;
import top.oblabex.api.model.DidAuthReceipt;
import top.oblabex.api.model.DidIdentity;
import top.oblabex.api.model.DidKeyPair;
import top.oblabex.api.model.DidWallet;
import top.oblabex.api.model.RidIdentity;
import top.oblabex.api.util.JsonPrettyUtil;
import top.oblabex.holder.business.DhAuthLocalBusiness;
import top.oblabex.holder.business.DhAuthNetBusiness;

/**
 * The DID auth relyinger scenario.
 */
@Slf4j
public class DhRelyingerScenario {
  private final DhHolderScenario iScenario;
  private final DidWallet iWallet;
  private final String relyingerBaseUrl;

  /**
   * Target fields and URLs are set only by prepareAuth; if the relying party returned nothing they
   * all stay null.
   */
  private String targetRid;
  private String targetShortDid;
  private String targetDomain;
  /**
   * Scheme and host of the sig-auth URL, used as the certifier base for each network handler built
   * later.
   */
  private String authCertifierBaseUrl;
  private String authCertifierSigAuthUrl;
  /**
   * Sig-auth URL with its last path segment swapped for "challenge"; it is never read from the
   * response.
   */
  private String authCertifierChallengeUrl;
  private String authRelyingerValidateTokenUrl;

  /**
   * The constructor.
   *
   * @param scenario        The holder scenario
   * @param wallet          The did wallet
   * @param relyingerBaseUrl The relying base url
   * @param findCertifierUrl    The DID auth url
   */
  public DhRelyingerScenario(
    DhHolderScenario scenario, DidWallet wallet, String relyingerBaseUrl, String findCertifierUrl) {
    this.iScenario = scenario;
    this.iWallet = wallet;
    this.relyingerBaseUrl = relyingerBaseUrl;

    // 登录中继方 - **零**步骤: prepareAuth
    String baseUrl = this.prepareAuth(findCertifierUrl);

    String myRidString = iWallet.getRid().toString();
    // baseUrl is null when prepare got no response; the constructor only logs this and does not
    // fail.
    log.info("Zero step of DID[{}] auth[prepareAuth]: {}", myRidString, baseUrl);
  }

  /**
   * Make one-way DID auth.
   *
   * @param loginDeviceType the login device type
   * @return The DID auth result success or failure
   */
  public boolean makeOneWayAuth(LoginDeviceType loginDeviceType) {
    // 校验参数
    if (authCertifierSigAuthUrl == null || authCertifierSigAuthUrl.trim().isEmpty()) {
      // A null or blank URL here means prepareAuth got no response, so no certifier is known and
      // no step can run.
      throw new DidInvalidValueException(
          "Please prepare for DID authentication by calling prepareAuth first!");
    }

    String myRidString = iWallet.getRid().toString();

    // 生成挑战 - 请求颁证方 - **一**步骤: genChallenge
    DonChallengeResponse challengeResponse = genChallenge();
    // genChallenge passes on whatever the certifier call returned, which may be null.
    if (challengeResponse == null) {
      log.error("First step of DID[{}] auth[genChallenge]: no response", myRidString);
      return false;
    }
    String challengeId = challengeResponse.getChallengeId();
    String challengeWcd = challengeResponse.getChallengeWcd();

    log.info("First step of DID[{}] auth[genChallenge]: {}", myRidString, challengeWcd);

    // 对挑战进行签名 - 本地签名 - **二**步骤: signChallenge
    DonSignResponse signResponse = signChallenge(challengeWcd);
    // A null here means the signer reported failure; a signing exception propagates as
    // DidAuthException instead.
    if (signResponse == null) {
      return false;
    }
    String signature = signResponse.getSignature();

    log.info("Second step of DID[{}] auth[signChallenge]: {}", myRidString, signature);

    // 验证签名 - 请求颁证方 - **三**步骤: authSignature
    DonAuthResponse authResponse = authSignature(challengeId, signature);
    if (authResponse == null) {
      log.error("Third step of DID[{}] auth[authSignature]: no response", myRidString);
      return false;
    }
    // Issued by the certifier and forwarded unchanged as the Authorization header in step four.
    String authorizationHeader = authResponse.getAuthorizationHeader();

    log.info("Third step of DID[{}] auth[authSignature]: succeeded", myRidString);

    // 令牌验证登录 - 完成中继方登录 - **四**步骤: validateToken
    DonTokenValidateResponse validateResponse = validateToken(authorizationHeader, loginDeviceType);
    if (validateResponse == null) {
      log.error("Forth step of DID[{}] auth[validateToken]: no response", myRidString);
      return false;
    }
    log.info(JsonPrettyUtil.jsonPretty(validateResponse));

    // The overall result is the relying party's verdict, so steps one to three can succeed and
    // this still returns false.
    boolean valid = validateResponse.isValid();
    if (valid) {
      log.info("Forth step of DID[{}] auth[validateToken]: succeeded", myRidString);
    } else {
      log.error("Forth step of DID[{}] auth[validateToken]: {}",
          myRidString, validateResponse.getErrorMsg());
    }

    return valid;
  }

  /**
   * Prepare to DID authentication.
   */
  private String prepareAuth(String reqPathOrUrl) {
    // 创建 DID holder 网络认证业务处理器
    DhAuthNetBusiness authHandler = new DhAuthNetBusiness(relyingerBaseUrl);
    // 我的 DID
    DidIdentity myDid = iWallet.getDid();

    // 身份认证请求
    DonPrepareAuthResponse response = authHandler.prepareAuth(myDid.toShortDidString(), reqPathOrUrl);
    // 如果响应为空，则返回空
    if (response == null) {
      // Leaves every target and URL field unset, which makes makeOneWayAuth throw at its first
      // check.
      return null;
    }

    // 中继方的数据
    this.targetRid = response.getTargetRid();
    this.targetShortDid = response.getTargetShortDid();
    this.targetDomain = response.getTargetDomain();
    this.authCertifierSigAuthUrl = response.getAuthFindCertifierUrl();

    int firstIndex = authCertifierSigAuthUrl.indexOf("/", 8);
    if (firstIndex > -1) {
      this.authCertifierBaseUrl = authCertifierSigAuthUrl.substring(0, firstIndex);
    }
    // Drops the last segment, so a path ending in "/auth/sign" gives one ending in
    // "/auth/challenge".
    int lastIndex = authCertifierSigAuthUrl.lastIndexOf("/");
    if (lastIndex > -1) {
      String baseUrl = authCertifierSigAuthUrl.substring(0, lastIndex);
      this.authCertifierChallengeUrl = baseUrl + "/challenge";
    }
    this.authRelyingerValidateTokenUrl = response.getAuthValidateTokenUrl();

    // Returned only for the constructor's log line.
    return this.authCertifierBaseUrl;
  }

  /**
   * Generate challenge.
   *
   * @return The DID challenge response
   */
  private DonChallengeResponse genChallenge() {
    // 创建 DID holder 网络认证业务处理器
    DhAuthNetBusiness authNetHandler =
        new DhAuthNetBusiness(relyingerBaseUrl, authCertifierBaseUrl);
    // 我的 DID 和目标 DID
    DidIdentity myDid = iWallet.getDid();
    // Covers a prepare response that held a sig-auth URL but no target DID.
    if (targetShortDid == null) {
      throw new DidInvalidValueException("Null or empty target short did!");
    }

    // 生成签名挑战
    return authNetHandler.generateChallenge(
        myDid.toShortDidString(),
        targetShortDid,
        DidAuthMethod.ONE_WAY,
        authCertifierChallengeUrl);
  }

  /**
   * Sign challenge.
   *
   * @param challengeWcd The challenge WCD
   * @return The DID sign response
   */
  private DonSignResponse signChallenge(String challengeWcd) {
    // 我的密钥对
    DidKeyPair masterKeyPair = iWallet.getMasterKeyPair();
    CryptographicAlgorithm keyAlgorithm = masterKeyPair.getKeyAlgorithm();
    String mbPrivateKey = masterKeyPair.getMbPrivateKey();

    // 我的 DID
    DidIdentity myDid = iWallet.getDid();
    // keyId stays null because signByRawKey signs with the raw private key and the algorithm.
    DonSignRequest request =
        DonSignRequest.builder()
                      .shortDid(myDid.toShortDidString())
                      .challengeWcd(challengeWcd)
                      .keyId(null)
                      .keyAlgorithm(keyAlgorithm)
                      .mbPrivateKey(mbPrivateKey)
                      .build();

    // 创建 DID holder 本地签名业务处理器
    DhAuthLocalBusiness authLocalHandler = new DhAuthLocalBusiness();
    // signByRawKey throws on signing errors, so the check below only catches responses that report
    // failure.
    DonSignResponse response = authLocalHandler.signByRawKey(request);
    // 如果签名失败，则返回空
    if (!response.isSuccess()) {
      log.error(
          "Failed to sign challenge[{}]: {}", challengeWcd, response.getErrorMessage());
      return null;
    }

    return response;
  }

  /**
   * Authorization signature.
   *
   * @param challengeId The challenge ID
   * @param signature   The DID signature
   * @return The DID authorization response
   */
  private DonAuthResponse authSignature(String challengeId, String signature) {
    // 创建 DID holder 网络认证业务处理器
    DhAuthNetBusiness authNetHandler =
        new DhAuthNetBusiness(relyingerBaseUrl, authCertifierBaseUrl);
    // 我的 DID 和目标 DID
    DidIdentity myDid = iWallet.getDid();
    if (targetShortDid == null) {
      throw new DidInvalidValueException("Null or empty target short did!");
    }

    // 开始登录认证
    DonAuthResponse response =
        authNetHandler.oneWayAuth(
            myDid.toShortDidString(),
            targetShortDid,
            targetDomain,
            challengeId,
            signature,
            authCertifierSigAuthUrl);
    // 如果响应为空，则返回空
    if (response == null) {
      // No receipt is stored, and makeOneWayAuth returns false.
      return null;
    }

    // 保存授权记录
    DidAuthReceipt authReceipt = response.getAuthReceipt();
    // Saved before step four, so the receipt is kept even if token validation later fails.
    iScenario.putAuthReceipt(authReceipt);

    log.info(JsonPrettyUtil.jsonPretty(authReceipt));

    return response;
  }

  /**
   * Verify authorization signature.
   *
   * @param authorizationHeader The authorization header
   * @param loginDeviceType The login device type
   * @return The DID authorization response
   */
  private DonTokenValidateResponse validateToken(
      String authorizationHeader, LoginDeviceType loginDeviceType) {
    // 创建 DID holder 网络认证业务处理器
    DhAuthNetBusiness authNetHandler =
        new DhAuthNetBusiness(relyingerBaseUrl, authCertifierBaseUrl);
    // 我的 RID 和 DID，目标 RID 和 DID
    RidIdentity myRid = iWallet.getRid();
    DidIdentity myDid = iWallet.getDid();
    // targetRid is first needed here, so a missing RID surfaces only at step four. The handler
    // posts this request to the relying party, not the certifier.
    if (targetRid == null) {
      throw new DidInvalidValueException("Null or empty target rid!");
    }
    if (targetShortDid == null) {
      throw new DidInvalidValueException("Null or empty target short did!");
    }

    // 令牌验证登录
    return authNetHandler.validateToken(
        loginDeviceType,
        myRid.toString(),
        myDid.toShortDidString(),
        targetRid,
        targetShortDid,
        targetDomain,
        authorizationHeader,
        authRelyingerValidateTokenUrl);
  }
}
