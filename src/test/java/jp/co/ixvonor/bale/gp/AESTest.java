/*
 * Encrypts a fixed string under one 16-byte key and checks that only that same key gets it back.
 */
package jp.co.ixvonor.bale.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class AESTest {
  private static final byte[] DATA = "balesave000 contents".getBytes();

  /**
   * Every byte is c, so keys made from different letters differ in every byte.
   */
  private static byte[] key(final char c) {
    final byte[] key = new byte[16];
    Arrays.fill(key, (byte) c);
    return key;
  }

  @Test
  public void roundTripGivesTheDataBackBehindAnEncryptedIv() throws Exception {
    // The 20 data bytes fill one 16-byte block and spill into a second, which gives 32.
    final byte[] encrypted = new AES(key('a')).encrypt(DATA);
    // The encrypted IV block, then the data padded to whole blocks.
    assertEquals(16 + 32, encrypted.length);
    assertArrayEquals(DATA, new AES(key('a')).decrypt(encrypted));
  }

  @Test
  public void anotherKeyDoesNotGiveTheDataBack() throws Exception {
    final byte[] encrypted = new AES(key('a')).encrypt(DATA);
    byte[] decrypted;
    try {
      decrypted = new AES(key('b')).decrypt(encrypted);
    } catch (final Exception e) {
      // A wrong key may throw instead of returning bytes, and null makes either outcome fail the
      // comparison.
      decrypted = null;
    }
    assertFalse(Arrays.equals(DATA, decrypted));
  }
}
