package top.oblabex.holder.business;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import top.oblabex.api.dto.certifier.DonAuthRequest;
import top.oblabex.api.dto.certifier.DonAuthResponse;
import top.oblabex.api.dto.certifier.DonChallengeRequest;
import top.oblabex.api.dto.certifier.DonChallengeResponse;
import top.oblabex.api.dto.certifier.DonTokenValidateRequest;
import top.oblabex.api.dto.certifier.DonTokenValidateResponse;
import top.oblabex.api.dto.relyinger.DonPrepareAuthRequest;
import top.oblabex.api.dto.relyinger.DonPrepareAuthResponse;
import top.oblabex.api.enums.DidAuthMethod;
import top.oblabex.api.enums.LoginDeviceType;
import top.oblabex.core.handler.DidHolderNetHandler;

/**
 * The DID holder authorization over the network.
 */
@Slf4j
public class DhAuthNetBusiness extends DidHolderNetHandler {

  /**
   * The constructor.
   *
   * @param relyingerBaseUrl The base URL of the relying party
   */
  public DhAuthNetBusiness(String relyingerBaseUrl) {
    // Only the relying party base URL is set here. prepareAuth and validateToken post to the
    // relying party, while generateChallenge and oneWayAuth post to the certifier and so need the
    // two-argument constructor.
    super(relyingerBaseUrl, null);
  }

  /**
   * The constructor.
   *
   * @param relyingerBaseUrl The base URL of the relying party
   * @param certifierBaseUrl The base URL of the certifier
   */
  public DhAuthNetBusiness(String relyingerBaseUrl, String certifierBaseUrl) {
    super(relyingerBaseUrl, certifierBaseUrl);
  }

  /**
   * Initiate a DID authentication and obtain the known information of the relying party.
   *
   * @param shortDidOrRid The short DID : DID identifier or RID identifier
   * @param reqPathOrUrl The request path or request URL
   * @return The DID authentication response
   */
  public DonPrepareAuthResponse prepareAuth(String shortDidOrRid, String reqPathOrUrl) {
    // 校验参数
    super.checkStringIfEmpty(shortDidOrRid, "shortDidOrRid");
    // A DID or a RID both go into the shortDid field, and the request carries nothing else.
    // reqPathOrUrl may be a path under the base URL or a full URL.
    super.checkStringIfEmpty(reqPathOrUrl, "reqPathOrUrl");

    // 构造登录请求
    DonPrepareAuthRequest request = DonPrepareAuthRequest.builder()
                                                         .shortDid(shortDidOrRid)
                                                         .build();

    // 发送登录请求到中继方
    return super.relyingerApiPost(request, reqPathOrUrl, DonPrepareAuthResponse.class);
  }

  /**
   * Generates a challenge sequence for a given owner and target identities.
   *
   * @param shortDid The short DID : DID identifier or RID identifier of the current entity
   * @param targetShortDid The short DID or ID of the target entity for which the challenge is being
   *                       generated. This parameter can be null.
   * @param authMethod The DID authentication method
   * @param reqPathOrUrl The request path or request URL
   * @return The DID challenge response
   */
  public DonChallengeResponse generateChallenge(
    String shortDid, String targetShortDid, DidAuthMethod authMethod, String reqPathOrUrl) {
    // 校验参数
    super.checkStringIfEmpty(shortDid, "shortDid");
    // targetShortDid is deliberately left unchecked and may go out as null.
    super.checkObjectIfEmpty(authMethod, "authMethod");
    super.checkStringIfEmpty(reqPathOrUrl, "reqPathOrUrl");

    // 构造请求对象
    DonChallengeRequest request =
        DonChallengeRequest.builder()
                           .shortDid(shortDid)
                           .targetShortDid(targetShortDid)
                           .method(authMethod)
                           .build();

    // 调用颁证方接口
    return super.certifierApiPost(request, reqPathOrUrl, DonChallengeResponse.class);
  }

  /**
   * Performs a one-way authentication process.
   *
   * @param shortDid        The short DID : DID identifier or RID identifier of the current entity.
   * @param targetShortDid  The short DID or RID of the target entity for authentication.
   * @param targetDomain    The target domain for the authentication.
   * @param challengeId     The unique identifier for the challenge.
   * @param signature       The signature of the challenge.
   * @param reqPathOrUrl    The request path or request URL
   * @return The DID authentication response
   */
  public DonAuthResponse oneWayAuth(
    String shortDid,
    String targetShortDid,
    String targetDomain,
    String challengeId,
    String signature,
    String reqPathOrUrl) {
    // 校验参数
    super.checkStringIfEmpty(shortDid, "shortDidOrRid");
    super.checkStringIfEmpty(targetShortDid, "shortTargetDidOrRid");

    // targetDomain is not validated and is forwarded unchanged, possibly null.
    super.checkObjectIfEmpty(challengeId, "challengeId");
    super.checkObjectIfEmpty(signature, "signature");
    super.checkStringIfEmpty(reqPathOrUrl, "reqPathOrUrl");

    // 构造登录请求
    DonAuthRequest request =
        DonAuthRequest.builder()
                      .shortDid(shortDid)
                      .targetShortDid(targetShortDid)
                      .targetDomain(targetDomain)
                      .challengeId(challengeId)
                      .signature(signature)
                      .build();

    // 发送登录请求到颁证方
    // The caller reads the authorization header and the auth receipt from this certifier response.
    return super.certifierApiPost(request, reqPathOrUrl, DonAuthResponse.class);
  }

  /**
   * The Relyinger DID authorization - DID - validate token.
   *
   * @param deviceType The device type of the request source
   * @param rid The RID of the current entity
   * @param shortDid The short DID of the current entity
   * @param targetRid The RID of the target entity
   * @param targetShortDid The short DID of the target entity
   * @param targetDomain The target domain of the entity
   * @param authorizationHeader The value of the Authorization header
   * @param reqPathOrUrl The request path or request URL
   * @return The DID authentication response
   */
  public DonTokenValidateResponse validateToken(
    LoginDeviceType deviceType,
    String rid,
    String shortDid,
    String targetRid,
    String targetShortDid,
    String targetDomain,
    String authorizationHeader,
    String reqPathOrUrl) {
    // 校验参数
    super.checkObjectIfEmpty(deviceType, "deviceType");
    super.checkStringIfEmpty(rid, "rid");
    super.checkStringIfEmpty(targetRid, "targetRid");
    super.checkStringIfEmpty(shortDid, "shortDid");
    // targetDomain is again unchecked and may be null.
    super.checkStringIfEmpty(targetShortDid, "targetShortDid");
    super.checkObjectIfEmpty(authorizationHeader, "authorizationHeader");
    super.checkStringIfEmpty(reqPathOrUrl, "reqPathOrUrl");

    // The token from the certifier travels as the HTTP Authorization header, not in the request
    // body. The map is built fresh on every call, so no header carries over between calls.
    Map<String, String> defaultHeaders = new HashMap<>();
    defaultHeaders.put("Authorization", authorizationHeader);

    // 构造登录请求
    DonTokenValidateRequest request = DonTokenValidateRequest.builder()
                                                             .rid(rid)
                                                             .shortDid(shortDid)
                                                             .targetRid(targetRid)
                                                             .targetShortDid(targetShortDid)
                                                             .targetDomain(targetDomain)
                                                             .loginDeviceType(deviceType)
                                                             .build();

    // 发送令牌验证请求到中继方
    return super.relyingerApiPost(
      request, reqPathOrUrl, DonTokenValidateResponse.class, defaultHeaders);
  }
}
