package jp.co.ixvonor.bale.gp;

public final class R {
	public static final class drawable {
		// イメージ
		public static final int
			ic_launcher = 0x7f020000, // ランチャーアイコン
			lc_button = 0x7f020001, // ボタン背景
			lc_button_default = 0x7f020002,
			lc_button_pressed = 0x7f020003,
			lc_logo = 0x7f020004, // lisence cheker のロゴ
			lc_progressbar = 0x7f020005, // プログレスバー
			lc_progressbar_bg = 0x7f020006, // プログレスバー背景
			lc_progressbar_fill = 0x7f020007, // プログレスバー描画部
			login_background = 0x7f020008, // ログイン画面の背景
			login_button = 0x7f020009, // ログイン画面のログインなどのボタン
			login_button_default = 0x7f02000A,
			login_button_pressed = 0x7f02000C,
			login_button_disable = 0x7f02000B,
			login_button_special = 0x7f02000D, // ログイン画面のサインアウトなどの特定のボタン
			login_button_special_default = 0x7f02000E,
			login_sqmk_logo = 0x7f02000F, // ログイン画面のLOGO
			movie_skip_button = 0x7f020010, // 動画再生のスキップボタン
			movie_skip_button_default = 0x7f020011,
			movie_skip_button_pressed = 0x7f020012,
			notify_panel_notification_icon_bg = 0x7f020013
		;
	}
	
	public static final class id {
		public static final int
			appIcon = 0x7f060001,
			description = 0x7f060007,
			notificationLayout = 0x7f060000,
			progress_bar = 0x7f060006,
			progress_bar_frame = 0x7f060005,
			progress_text = 0x7f060002,
			time_remaining = 0x7f060004,
			title = 0x7f060003
		;
	}
	
	public static final class layout {
		public static final int
			status_bar_ongoing_event_progress_bar = 0x7f030000
		;
	}
	
	public static final class string {
		public static final int
			app_name = 0x7f040000,
			authenticating = 0x7f04004B,
			bad_account = 0x7f040030,
			bad_compressed_file = 0x7f04004A,
			bad_connection = 0x7f040020,
			bad_google_account = 0x7f04004C,
			bad_internal_storage = 0x7f040032,
			bad_session = 0x7f04002F,
			bad_storage_size_for_movie = 0x7f040033,
			calc_connection_time = 0x7f040047,
			calc_process_time = 0x7f040048,
			cancell_check_crc = 0x7f040045,
			chech_to_finish = 0x7f04003E,
			check_completed = 0x7f04003D,
			close_application = 0x7f040049,
			confirm_check_crc = 0x7f040044,
			confirm_download = 0x7f040046,
			download_completed = 0x7f040035,
			download_confirmation = 0x7f04003A,
			download_to_finish = 0x7f040037,
			empty_string = 0x7f040031,
			failed_to_check_crc = 0x7f040040,
			hello_world = 0x7f040001,
			install_completed = 0x7f040038,
			install_to_finish = 0x7f040039,
			item_name_15_sub_rosa_skills = 0x7f040027,
			item_name_30_sub_rosa_skills = 0x7f040028,
			item_name_60_sub_rosa_skills = 0x7f04002B,
			item_name_crystal_ticket_15 = 0x7f04002C,
			item_name_crystal_ticket_30 = 0x7f040026,
			item_name_crystal_ticket_60 = 0x7f04002A,
			item_name_dragons_acumen = 0x7f040029,
			kilobytes_per_second = 0x7f040018,
			login_check = 0x7f040043,
			login_close = 0x7f040042,
			login_start = 0x7f040041,
			maintenance = 0x7f04001C,
			menu_settings = 0x7f040002,
			need_external_storage_size = 0x7f040034,
			no_external_storage = 0x7f04002D,
			notification_download_complete = 0x7f040004,
			notification_download_failed = 0x7f040005,
			open_browser_and_finish = 0x7f04001B,
			open_browser_and_finish_forced = 0x7f04002E,
			purchase_confirmation = 0x7f040025,
			purchase_result_already_purchased = 0x7f040021,
			purchase_result_bad_interval = 0x7f04001D,
			purchase_result_bad_point = 0x7f04001F,
			purchase_result_incompatible_account = 0x7f040022,
			purchase_result_succeeded = 0x7f04001E,
			retry_download = 0x7f04003C,
			start_download = 0x7f04003B,
			start_game = 0x7f040036,
			succeeded_to_check_crc = 0x7f04003F,
			time_remaining = 0x7f040019,
			time_remaining_notification = 0x7f04001A,
			title_activity_main = 0x7f040003,
			unknown_error = 0x7f040023,
			will_close_application = 0x7f040024,
			state_unknown = 0x7f040006,
			state_idle = 0x7f040007,
			state_fetching_url = 0x7f040008,
			state_connecting = 0x7f040009,
			state_downloading = 0x7f04000a,
			state_completed = 0x7f04000b,
			state_paused_network_unavailable = 0x7f04000c,
			state_paused_network_setup_failure = 0x7f04000d,
			state_paused_by_request = 0x7f04000e,
			state_paused_wifi_unavailable = 0x7f04000f,
			state_paused_wifi_disabled = 0x7f040010,
			state_paused_roaming = 0x7f040011,
			state_paused_sdcard_unavailable = 0x7f040012,
			state_failed_unlicensed = 0x7f040013,
			state_failed_fetching_url = 0x7f040014,
			state_failed_sdcard_full = 0x7f040015,
			state_failed_cancelled = 0x7f040016,
			state_failed = 0x7f040017
		;
	}
	
	public static final class style {
		public static final int
			ButtonBackground = 0x7f050003,
			NotificationText = 0x7f050000,
			NotificationTextSecondary = 0x7f050004,
			NotificationTextShadow = 0x7f050001,
			NotificationTitle = 0x7f050002
		;
	}
}
