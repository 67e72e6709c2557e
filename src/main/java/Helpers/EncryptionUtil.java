/*
 * Wraps one AES Cipher and a key fixed at construction time. The key comes from the first eight
 * characters of the current drive's serial number, from caller-supplied bytes, or from the SHA-256
 * digest of a string. encrypt and decrypt reinitialize the shared cipher on every call and return
 * null when the cipher could not be created or the operation throws, so callers must check for
 * null. Because the Cipher instance holds state between init and doFinal, one instance should
 * serve one thread at a time.
 */
package Helpers;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
  final SecretKey myDesKey;
  Cipher desCipher;


  // Create a secret key
  public EncryptionUtil() {

    // The serial must have at least eight characters. Otherwise substring throws and the object is
    // never built.
    myDesKey = new SecretKeySpec(DiskUtil.getCurrentDiskSerialNumberWindows().substring(0,8).getBytes(StandardCharsets.UTF_8), "AES");

    try {
      desCipher = Cipher.getInstance("AES");
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      e.printStackTrace();
      System.out.println("EncryptionUtil constructor exception: " + e.getMessage());
    }
  }

  /**
   * The length of the array decides the key size. Cipher.init rejects unsupported lengths, and
   * encrypt or decrypt then return null.
   */
  public EncryptionUtil(byte [] keyBytes) {

    myDesKey = new SecretKeySpec(keyBytes, "AES");

    try {
      desCipher = Cipher.getInstance("AES");
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      e.printStackTrace();
      System.out.println("EncryptionUtil constructor exception: " + e.getMessage());
    }
  }

  public EncryptionUtil(String keyString) {


    // SHA-256 always yields 32 bytes, so a string of any length becomes a 256-bit key. A null
    // keyString makes getMessageDigest return null, and SecretKeySpec then throws
    // IllegalArgumentException.
    myDesKey = new SecretKeySpec(getMessageDigest("SHA-256" ,keyString), "AES");

    try {
      desCipher = Cipher.getInstance("AES");
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      e.printStackTrace();
      System.out.println("EncryptionUtil constructor exception: " + e.getMessage());
    }
  }

  public byte[] encrypt(byte[] inputBytes) {

    byte[] resultBytes = null;

    if (desCipher != null) {

      try {
        // Reinitializing before each doFinal resets the cipher, so encrypt and decrypt calls can
        // alternate on one instance.
        desCipher.init(Cipher.ENCRYPT_MODE, myDesKey);
        resultBytes = desCipher.doFinal(inputBytes);

      } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
        e.printStackTrace();
        System.out.println("Encrypt exception: " + e.getMessage());
      }
    }

    return resultBytes;
  }

  public byte[] decrypt(byte[] inputBytes) {


    byte[] resultBytes = null;

    if (desCipher != null) {
      try {
        desCipher.init(Cipher.DECRYPT_MODE, myDesKey);
        resultBytes = desCipher.doFinal(inputBytes);
      } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
        e.printStackTrace();
        System.out.println("Decrypt exception: " + e.getMessage());
      }
    }

    return resultBytes;
  }

  // compute a message digest of the text using the specified algorithm
  public static byte[] getMessageDigest(String algo,String text) {
    // Returns null for a null or blank algorithm name, for null text, or for an unknown algorithm.
    // text.getBytes uses the platform default charset, so non-ASCII text can digest differently on
    // different platforms.
    if (algo == null || algo.trim().length() == 0 || text == null) {
      return null;
    }

    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance(algo);
      md.update(text.getBytes());
    } catch(NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    if (md != null)
      return md.digest();

    else
      return null;
  }

  /**
   * Returns an array twice as long that holds the input twice in a row. For example, {1, 2, 3}
   * becomes {1, 2, 3, 1, 2, 3}. Null or empty input gives an empty array.
   */
  static byte[] duplicateByteArray(byte[] bytes) {
    if (bytes == null || bytes.length == 0) {
      return new byte[0];
    }

    byte[] resultBytes = new byte[bytes.length * 2];
    int count = 0;
    for (int i = 0; i < resultBytes.length; i++) {
      // Resetting count at the input length starts the second copy from index 0.
      if (count == bytes.length) {
        count = 0;
      }
      resultBytes[i] = bytes[count];
      count++;
    }

    return resultBytes;
  }
}
