/*
 * Campaign issuing for this build: the constructor ignores its activity, and issue always throws
 * UnsupportedOperationException.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;

import jp.co.ixvonor.bale.CampaignIssue;
import jp.co.ixvonor.bale.launcher.AbstractCampaignIssue;

final class CampaignIssueImpl extends AbstractCampaignIssue {

  CampaignIssueImpl(Activity activity) {
  }

  public CampaignIssue.Responce issue(String campaignKey, String advertisementId) {
    throw new UnsupportedOperationException(
                                            "GP is unsupported campaign issue(has no SQMK Lib)");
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
