/*
 * Encrypts data with AES in CBC mode under an IV that the cipher generates, then encrypts that
 * 16-byte IV on its own with ECB and no padding, and places it in front of the ciphertext. decrypt
 * reverses this: it decrypts the first block to recover the IV, then decrypts the rest in CBC
 * mode. The key comes from the constructor, and both directions use it for both ciphers.
 */
package jp.co.ixvonor.bale.gp;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AES implements Encryptor {

  /**
   * Cipher transformation strings assembled at class load: CBC with PKCS5 padding for the data,
   * ECB without padding for the single IV block.
   */
  private final static String algorithmForData_;
  private final static String algorithmForIv_;

  private final Key key_;

  static {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("/");
    stringBuilder.append("AES");
    stringBuilder.append("/");
    stringBuilder.append("CBC");
    stringBuilder.append("/");
    stringBuilder.append("PKCS5Padding");
    stringBuilder.append("/");
    algorithmForData_ = stringBuilder.toString();

    stringBuilder = new StringBuilder();
    stringBuilder.append("/");
    stringBuilder.append("AES");
    stringBuilder.append("/");
    stringBuilder.append("ECB");
    stringBuilder.append("/");
    stringBuilder.append("NoPadding");
    stringBuilder.append("/");
    algorithmForIv_ = stringBuilder.toString();
  }

  public AES(byte[] key) {
    key_ = new SecretKeySpec(key, "AES");
  }

  /**
   * The AES block length; decrypt treats exactly this many leading bytes as the encrypted IV.
   */
  public int blockSize() {
    return 16;
  }

  public byte[] decrypt(byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance(algorithmForIv_);
    cipher.init(Cipher.DECRYPT_MODE, key_);
    byte[] iv = cipher.doFinal(data, 0, blockSize());

    cipher = Cipher.getInstance(algorithmForData_);
    cipher.init(Cipher.DECRYPT_MODE, key_, new IvParameterSpec(iv));

    // Everything after the IV block is the CBC ciphertext; input of 16 bytes or fewer leaves no
    // ciphertext to decrypt.
    return cipher.doFinal(data, iv.length, data.length - iv.length);
  }

  public byte[] encrypt(byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance(algorithmForData_);
    // No IV is supplied, so the cipher generates one, and getIV reads it back after encryption.
    cipher.init(Cipher.ENCRYPT_MODE, key_);

    byte[] encryptedData = cipher.doFinal(data);
    byte[] iv = cipher.getIV();

    cipher = Cipher.getInstance(algorithmForIv_);
    cipher.init(Cipher.ENCRYPT_MODE, key_);

    // 暗号化したIVの後ろに暗号文を連結する
    byte[] encryptedIv = cipher.doFinal(iv);
    // For example, 20 plaintext bytes pad to 32 bytes of ciphertext, and with the 16-byte
    // encrypted IV the output is 48 bytes.
    byte[] result = new byte[encryptedIv.length + encryptedData.length];

    System.arraycopy(encryptedIv, 0, result, 0, encryptedIv.length);
    System.arraycopy(encryptedData, 0, result, encryptedIv.length,
                     encryptedData.length);

    return result;
  }

}

/*
Local Variables:
mode:java
coding:utf-8-unix
indent-tabs-mode:nil
c-basic-offset:2
c-indent-level:2
End:
*/
