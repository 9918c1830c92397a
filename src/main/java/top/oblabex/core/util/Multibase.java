package top.oblabex.core.util;

import java.util.Base64;

/**
 * The one multibase encoding of keys and signatures: "u" followed by base64url without padding.
 */
public final class Multibase {
  private static final String PREFIX = "u";

  private Multibase() {
  }

  /**
   * Encode bytes.
   *
   * @param bytes The bytes
   * @return The multibase text
   */
  public static String encode(byte[] bytes) {
    return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  /**
   * Decode multibase text.
   *
   * @param text The multibase text
   * @return The bytes
   * @throws IllegalArgumentException if the text is not of this encoding
   */
  public static byte[] decode(String text) {
    if (text == null || !text.startsWith(PREFIX)) {
      throw new IllegalArgumentException("Not a base64url multibase value: " + text);
    }
    return Base64.getUrlDecoder().decode(text.substring(PREFIX.length()));
  }
}
