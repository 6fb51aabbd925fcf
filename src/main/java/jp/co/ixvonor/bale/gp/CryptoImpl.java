/*
 * Provides byte-array encryption and decryption through AES, with a 16-byte key derived from the
 * device's ANDROID_ID. Both methods turn any exception into a logged failure and return null.
 */
package jp.co.ixvonor.bale.gp;

import android.content.Context;
import android.provider.Settings;

import jp.co.ixvonor.bale.Crypto;
import jp.co.ixvonor.bale.Log;

final class CryptoImpl implements Crypto {

  final Encryptor encryptor_;

  CryptoImpl(Context context) {
    String id =
      Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

    // The key starts out filled with a fixed byte, so a null or short ANDROID_ID still yields a
    // full 16-byte key.
    byte[] key = new byte[16];
    for (int i = 0; i < key.length; ++ i) {
      key[i] = (byte)0x7F;
    }

    if (id == null) {
      Log.print("ANDROID_ID is null");
    } else {
      byte[] bytes = id.getBytes();

      if (bytes.length < key.length) {
        Log.print("ANDROID_ID too shorter. size : " + bytes.length);
      }

      // The ID's bytes overwrite the start of the key. For example, a 10-byte ID sets bytes 0 to
      // 9, and bytes 10 to 15 keep the fill value.
      if (bytes.length > 0) {
        System.arraycopy(bytes, 0, key, 0, bytes.length);
      }
    }

    encryptor_ = new AES(key);
  }

  /**
   * Returns null on any failure, such as data encrypted under a different device's key; callers
   * must check for null.
   */
  public byte[] decrypt(byte[] bytes) {
    byte[] resultData;

    try {
      resultData = encryptor_.decrypt(bytes);
    } catch (Exception e) {
      Log.print(e);
      resultData = null;
    }

    return resultData;
  }

  public byte[] encrypt(byte[] bytes) {
    byte[] resultData;

    try {
      resultData = encryptor_.encrypt(bytes);
    } catch (Exception e) {
      Log.print(e);
      resultData = null;
    }

    return resultData;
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
