package jp.co.ixvonor.bale;

import android.app.Activity;

import java.util.Locale;

/**
 * Builds the parts GameActivity runs on for one kind of build. initialize comes first.
 */
public interface Factory {
  Authentication createAuthentication();
  CampaignIssue createCampaignIssue();
  Crypto createCrypto();
  FileFactory createFileFactory();
  Store createStore();
  /**
   * Runs before any create method.
   */
  boolean initialize(Activity activity, int storeRequestCode);
  Locale locale();
  /**
   * Where each engine file sits inside the merged file.
   */
  MergeFileConfig mergeFileConfig();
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
