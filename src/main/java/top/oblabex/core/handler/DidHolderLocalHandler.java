package top.oblabex.core.handler;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import top.oblabex.api.enums.CryptographicAlgorithm;
import top.oblabex.api.exception.DidInvalidValueException;
import top.oblabex.api.model.DidKeyPair;
import top.oblabex.api.model.DidWallet;
import top.oblabex.core.side.DidHolderSide;
import top.oblabex.core.util.Multibase;

/**
 * Signs challenges with the holder's keys.
 */
public abstract class DidHolderLocalHandler extends DidHolderHandler {

  /**
   * Sign a challenge with the stored key pair of a DID's wallet that has this key ID.
   *
   * @param shortDid The short DID
   * @param keyId The key ID
   * @param challenge The challenge text
   * @return The multibase signature
   * @throws GeneralSecurityException if the stored key cannot sign
   */
  protected String makeNonceSignature(String shortDid, String keyId, String challenge)
      throws GeneralSecurityException {
    DidWallet wallet = new DidHolderSide().myWalletByDid(shortDid);
    DidKeyPair keyPair = wallet == null ? null : wallet.getMasterKeyPair();
    if (keyPair == null || !keyPair.getKeyId().equals(keyId)) {
      throw new DidInvalidValueException("No key[" + keyId + "] for the DID[" + shortDid + "]!");
    }
    return makeNonceSignature(keyPair.getMbPrivateKey(), keyPair.getKeyAlgorithm(), challenge);
  }

  /**
   * Sign a challenge with a private key.
   *
   * @param mbPrivateKey The multibase PKCS#8 private key
   * @param algorithm The algorithm of the key
   * @param challenge The challenge text
   * @return The multibase signature
   * @throws GeneralSecurityException if the key is malformed or cannot sign
   */
  protected String makeNonceSignature(
      String mbPrivateKey, CryptographicAlgorithm algorithm, String challenge)
      throws GeneralSecurityException {
    PrivateKey key = KeyFactory.getInstance(algorithm.getJcaName())
        .generatePrivate(new PKCS8EncodedKeySpec(Multibase.decode(mbPrivateKey)));
    Signature signer = Signature.getInstance(algorithm.getJcaName());
    signer.initSign(key);
    signer.update(challenge.getBytes(UTF_8));
    return Multibase.encode(signer.sign());
  }
}
