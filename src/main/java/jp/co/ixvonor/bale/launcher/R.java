package jp.co.ixvonor.bale.launcher;

public
final class R
{
	public final static class string
	{
		public static final int bad_account = 2130968624;
		public static final int bad_compressed_file;
		public static final int bad_connection;
		public static final int bad_session = 2130968623;
		public static final int bad_storage_size_for_movie = 2130968627;
		public static final int calc_connection_time;
		public static final int calc_process_time;
		public static final int cancell_check_crc;
		public static final int chech_to_finish;
		public static final int check_completed;
		public static final int close_application;
		public static final int confirm_check_crc = 2130968644;
		public static final int confirm_download = 2130968646;
		public static final int download_completed;
		public static final int download_to_finish;
		public static final int failed_to_check_crc;
		public static final int install_completed;
		public static final int install_to_finish;
		public static final int item_name_15_sub_rosa_skills = 2130968615;
		public static final int item_name_30_sub_rosa_skills = 2130968616;
		public static final int item_name_60_sub_rosa_skills = 2130968619;
		public static final int item_name_crystal_ticket_15 = 2130968620;
		public static final int item_name_crystal_ticket_30 = 2130968614;
		public static final int item_name_crystal_ticket_60 = 2130968618;
		public static final int item_name_dragons_acumen = 2130968617;
		public static final int no_external_storage;
		public static final int open_browser_and_finish_forced = 2130968622;
		public static final int will_close_application;
		public static final int download_confirmation;
		public static final int need_external_storage_size;
		public static final int retry_download;
		public static final int open_browser_and_finish = 2130968603;
		public static final int purchase_result_incompatible_account = 2130968610;
		public static final int maintenance;
		public static final int purchase_result_bad_point = 2130968607;
		public static final int unknown_error = 2130968611;
		public static final int purchase_result_already_purchased = 2130968609;
		public static final int bad_internal_storage = 2130968626;
		public static final int empty_string = 2130968625;
		public static final int purchase_result_succeeded = 2130968606;
		public static final int start_download;
		public static final int purchase_confirmation = 2130968613;
		public static final int purchase_result_bad_interval = 2130968605;
		public static final int login_check;
		public static final int login_close;
		public static final int start_game;
		public static final int login_start;
		public static final int succeeded_to_check_crc;

		static {
			bad_compressed_file = 2130968650;
			bad_connection = 2130968608;
			calc_connection_time = 2130968647;
			calc_process_time = 2130968648;
			cancell_check_crc = 2130968645;
			chech_to_finish = 2130968638;
			check_completed = 2130968637;
			close_application = 2130968649;
			download_completed = 2130968629;
			download_confirmation = 2130968634;
			download_to_finish = 2130968631;
			failed_to_check_crc = 2130968640;
			install_completed = 2130968632;
			install_to_finish = 2130968633;
			login_check = 2130968643;
			login_close = 2130968642;
			login_start = 2130968641;
			maintenance = 2130968604;
			need_external_storage_size = 2130968628;
			no_external_storage = 2130968621;
			retry_download = 2130968636;
			start_download = 2130968635;
			start_game = 2130968630;
			succeeded_to_check_crc = 2130968639;
			will_close_application = 2130968612;
		}
	}

	public final static class drawable
	{
		public static final int login_button;
		public static final int ic_launcher = 2130837504;
		public static final int login_background;
		public static final int lc_logo;
		public static final int movie_skip_button = 2130837520;
		public static final int lc_progressbar;
		public static final int login_sqmk_logo;
		public static final int login_button_special;
		public static final int lc_button;
		public static final int movie_skip_button_default = 2130837521;
		public static final int login_button_special_default = 2130837518;
		public static final int lc_button_default = 2130837506;
		public static final int movie_skip_button_pressed = 2130837522;
		public static final int lc_button_pressed = 2130837507;
		public static final int lc_progressbar_fill = 2130837511;
		public static final int login_button_default = 2130837514;
		public static final int login_button_pressed = 2130837516;
		public static final int lc_progressbar_bg = 2130837510;
		public static final int login_button_disable = 2130837515;

		static {
			lc_button = 2130837505;
			lc_logo = 2130837508;
			lc_progressbar = 2130837509;
			login_background = 2130837512;
			login_button = 2130837513;
			login_button_special = 2130837517;
			login_sqmk_logo = 2130837519;
		}
	}
}
