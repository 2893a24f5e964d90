/*
 * Hashes text with SHA-1 into a lowercase hex string.
 */
package com.velmemex.revolution.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {

  /**
   * The SHA-1 of the UTF-8 text, as 40 lowercase hex digits.
   */
  public static String getHashSHA1(String text) {
    try {
      // Null text throws NullPointerException from getBytes.
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // %02x keeps the leading zero and prints the byte's unsigned value, so 0x0a gives "0a" and
        // -1 gives "ff".
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      // Java platforms must support SHA-1, so this is not expected.
      throw new IllegalStateException(e);
    }
  }

}
