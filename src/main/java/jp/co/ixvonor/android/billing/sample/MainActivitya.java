package jp.co.ixvonor.android.billing.sample;

import android.view.Gravity;

/**
 * Constants shared across the app. Each user calls a() from its static block, which loads this
 * class before the user runs.
 */
public final class MainActivitya {

  /** AES block size, in bytes. */
  public static final int c = 16;

  /** GameActivity's text-input dialog. */
  public static final int d = 8;

  /** GameActivity's receipt-result dialog; also a campaign server error code. */
  public static final int e = 9;

  /** GameActivity's bad-storage-for-movie dialog; also the carry in Helper.toMByteString. */
  public static final int f = 10;

  /** Flags for PackageManager.getPackageInfo. */
  public static final int h = 0;

  /** HTTP OK. */
  public static final int j = 200;

  /** Progress bar maximum. */
  public static final int w = 1000;

  /** Read-buffer size, in bytes. */
  public static final int K = 1024;

  /** MoviePlayerActivity's close dialog. */
  public static final int p = 0;

  /** Centre gravity. */
  public static final int q = Gravity.CENTER;

  /** Gravity of the logo row: top right. */
  public static final int X = Gravity.TOP | Gravity.RIGHT;

  /** Path separator. */
  public static final String B = "/";

  /** Campaign status codes: banned account, maximum distribution. */
  public static final int a = 11;
  public static final int R = 12;

  private MainActivitya() {
  }

  public static void a() {
  }
}
