/*
 * Signs a certifier challenge in-process and returns the signature with its metadata in a
 * DonSignResponse. Both methods check the required fields, call the inherited makeNonceSignature
 * overload that matches the key source, and rethrow any signing failure as a DidAuthException
 * holding the cause message.
 */
package top.oblabex.holder.business;

import lombok.extern.slf4j.Slf4j;

import top.oblabex.api.dto.holder.auth.DonSignRequest;
import top.oblabex.api.dto.holder.auth.DonSignResponse;
import top.oblabex.api.enums.CryptographicAlgorithm;
import top.oblabex.core.exception.DidAuthException;
import top.oblabex.core.handler.DidHolderLocalHandler;

@Slf4j
public class DhAuthLocalBusiness extends DidHolderLocalHandler {

  /**
   * The DID authorization - DID - sign by key ID.
   *
   * @param request The authorization request
   * @return The authorization response
   */
  public DonSignResponse signByKeyId(DonSignRequest request) {
    // 获取登录用户的 DID
    String shortDid = request.getShortDid();
    // Runs before the try block, so a missing DID fails with the check's own exception, not a
    // DidAuthException.
    super.checkStringIfEmpty(shortDid, "shortDid");

    // 获取挑战
    String challengeWcd = request.getChallengeWcd();
    super.checkStringIfEmpty(challengeWcd, "challenge");

    // 密钥 ID
    String keyId = request.getKeyId();

    log.debug("Signing challenge with keyId[{}] for the DID[{}].", keyId, shortDid);

    // Neither keyId nor keyAlgorithm is checked here; the algorithm only feeds the response
    // metadata.
    try {
      // 调用签名计算器
      CryptographicAlgorithm keyAlgorithm = request.getKeyAlgorithm();

      // This overload takes the DID and keyId rather than a raw key and an algorithm.
      String signature = super.makeNonceSignature(shortDid, keyId, challengeWcd);

      log.info("Challenge was signed successfully with keyId[{}] for the DID[{}].", keyId, shortDid);

      return DonSignResponse.successWithMetadata(
          signature, keyAlgorithm, challengeWcd, keyId, shortDid);
    } catch (Exception ex) {
      log.error("Failed to sign challenge: {}", ex.getMessage(), ex);
      // Only the message is carried forward; the stack trace survives in the log line above.
      throw new DidAuthException("Failed to sign challenge: " + ex.getMessage());
    }
  }

  /**
   * The DID authorization - DID - sign by raw key.
   *
   * @param request The authorization request
   * @return The authorization response
   */
  public DonSignResponse signByRawKey(DonSignRequest request) {
    // 获取登录用户的 DID
    String shortDid = request.getShortDid();
    super.checkStringIfEmpty(shortDid, "shortDid");

    // 获取挑战
    String challengeWcd = request.getChallengeWcd();
    super.checkStringIfEmpty(challengeWcd, "challengeWcd");

    // 密钥算法
    CryptographicAlgorithm keyAlgorithm = request.getKeyAlgorithm();
    // Required here, unlike in signByKeyId, because the raw-key overload takes the algorithm as an
    // input.
    super.checkObjectIfEmpty(keyAlgorithm, "keyAlgorithm");

    // 原始密钥
    String mbPrivateKey = request.getMbPrivateKey();

    log.debug("Signing challenge with raw private key for the DID[{}].", shortDid);

    try {
      // 调用签名计算器
      String signature = super.makeNonceSignature(mbPrivateKey, keyAlgorithm, challengeWcd);

      log.info(
          "Challenge was signed successfully with raw private key for the DID[{}].",
          shortDid);

      // Key ID is null in the metadata because the raw key from the request, not a key ID,
      // produced the signature.
      return DonSignResponse.successWithMetadata(signature, keyAlgorithm, challengeWcd, null, shortDid);
    } catch (Exception ex) {
      log.error("Failed to sign challenge: {}", ex.getMessage(), ex);
      throw new DidAuthException("Failed to sign challenge: " + ex.getMessage());
    }
  }
}
