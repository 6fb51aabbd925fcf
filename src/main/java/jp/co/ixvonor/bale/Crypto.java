package jp.co.ixvonor.bale;

/**
 * Encrypts and decrypts the engine's data. Either method returns null when it fails.
 */
public interface Crypto {
  /**
   * Callers check for null before using either result.
   */
  byte[] decrypt(byte[] value);
  byte[] encrypt(byte[] value);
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
