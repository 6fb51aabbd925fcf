package jp.co.ixvonor.bale;

import java.util.List;

/**
 * Asks the campaign server to issue the codes of a campaign.
 */
public interface CampaignIssue {

  /**
   * The server's answer: a reason when the result is not OK, the campaigns when it is.
   */
  final class Responce {

    /**
     * Only OK gives the campaign list meaning; every other result comes with a reason.
     */
    public enum Result {
      OK,
      BAD_BREAK_SESSION,
      MAINTENANCE,
      SERVER_ERROR,
    }

    /**
     * Status of one campaign; the engine receives its ordinal.
     */
    public enum Status {
      /**
       * The engine gets ordinals, so new values go last; reordering changes what it reads.
       */
      OK,
      EXPIRATION,
      NOT_EXIST,
      INCOMPATIBLE_ACCOUNT,
      BANNED_ACCOUNT,
      NOT_ENOUGH_RIGHT,
      MAX_DISTRIBUTION,
      FAILED_CODE_AUTHENTICATION,
    }

    public static final class Campaign {
      public final String campaignId;
      public final String distCampaignId;
      public final Status status;
      public final String passCode;

      public Campaign(final String campaignId, final String distCampaignId, final Status status, final String passCode) {
        this.campaignId = campaignId;
        this.distCampaignId = distCampaignId;
        this.status = status;
        this.passCode = passCode;
      }
    }

    private final Result result_;
    private final String reason_;
    private final List<Campaign> campaignList_;

    /**
     * The list is kept as given, not copied, so later changes to it show through.
     */
    public Responce(final Result result, final String reason, final List<Campaign> campaignList) {
      result_ = result;
      reason_ = reason;
      campaignList_ = campaignList;
    }

    /**
     * The same list object the constructor received.
     */
    public List<Campaign> campaignList() {
      return campaignList_;
    }
  }

  Responce issue(String campaignKey, String advertisementId);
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
