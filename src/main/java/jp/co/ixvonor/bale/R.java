package jp.co.ixvonor.bale;

public final class R {

  public static final class drawable {
    public static final int ic_launcher = 0x7f020000;
    public static final int movie_skip_button_default = 0x7f020011;
    public static final int movie_skip_button_pressed = 0x7f020012;
    public static final int movie_skip_button = 0x7f020010;
  }

  public static final class string {
    public static final int empty_string = 0x7f040031;
    public static final int bad_session = 0x7f04002f;
    public static final int bad_connection = 0x7f040020;
    public static final int no_external_storage = 0x7f04002d;
    public static final int bad_account = 0x7f040030;
    public static final int open_browser_and_finish = 0x7f04001b;
    public static final int unknown_error = 0x7f040023;
    public static final int bad_internal_storage = 0x7f040032;
    public static final int purchase_result_bad_point = 0x7f04001f;
    public static final int purchase_result_bad_interval = 0x7f04001d;
    public static final int maintenance = 0x7f04001c;
    public static final int purchase_result_succeeded = 0x7f04001e;
    public static final int bad_storage_size_for_movie = 0x7f040033;
    public static final int purchase_result_incompatible_account = 0x7f040022;
    public static final int will_close_application = 0x7f040024;
    public static final int purchase_result_already_purchased = 0x7f040021;
    public static final int purchase_confirmation = 0x7f040025;
    public static final int open_browser_and_finish_forced = 0x7f04002e;
    public static final int item_name_15_sub_rosa_skills = 0x7f040027;
    public static final int item_name_30_sub_rosa_skills = 0x7f040028;
    public static final int item_name_60_sub_rosa_skills = 0x7f04002b;
    public static final int item_name_crystal_ticket_15 = 0x7f04002c;
    public static final int item_name_crystal_ticket_30 = 0x7f040026;
    public static final int item_name_crystal_ticket_60 = 0x7f04002a;
    public static final int item_name_dragons_acumen = 0x7f040029;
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
