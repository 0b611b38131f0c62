package com.raldenor;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int app_name = 2131755908;
        public static int notif_channel_node = 2131758038;
        public static int notif_channel_node_desc = 2131758039;
        public static int notif_channel_tasks = 2131758044;
        public static int notif_channel_tasks_desc = 2131758045;
        public static int notif_channel_messaging = 2131758034;
        public static int notif_channel_messaging_desc = 2131758035;
        public static int notification_channel_requests = 2131758090;
        public static int notification_channel_requests_desc = 2131758091;
        // ── Messaging notification channels ──────────────────────
        public static int notification_channel_dm = 2131758088;
        public static int notification_channel_dm_desc = 2131758089;

        public static int notif_channel_network = 2131758036;
        public static int notif_channel_network_desc = 2131758037;
        public static int notif_channel_system = 2131758042;
        public static int notif_channel_system_desc = 2131758043;
        public static int notif_channel_promo = 2131758040;
        public static int notif_channel_promo_desc = 2131758041;

        // Device status notifications
        public static int notif_work_paused_title = 2131758085;
        public static int notif_work_paused_body = 2131758084;
        public static int notif_work_resumed_title = 2131758087;
        public static int notif_work_resumed_body = 2131758086;
        public static int notif_mobile_limit_title = 2131758060;
        public static int notif_mobile_limit_body = 2131758059;
        public static int notif_node_restarted_title = 2131758064;
        public static int notif_node_restarted_body = 2131758063;
        public static int notif_node_running = 2131758065;
        public static int notif_session_expired_title = 2131758073;
        public static int notif_session_expired_body = 2131758072;
        public static int notif_update_available = 2131758076;
        // Service notifications
        public static int notif_auction_outbid_title = 2131758017;
        public static int notif_auction_outbid_body = 2131758016;
        public static int notif_auction_ending_soon_title = 2131758015;
        public static int notif_auction_ending_soon_body = 2131758014;
        public static int notif_auction_won_title = 2131758019;
        public static int notif_auction_won_body = 2131758018;
        public static int notif_new_assignment_title = 2131758062;
        public static int notif_new_assignment_body = 2131758061;
        public static int notif_earnings_received_title = 2131758052;
        public static int notif_earnings_received_body = 2131758051;
        public static int notif_rating_changed_title = 2131758071;
        public static int notif_rating_changed_body = 2131758070;
        public static int notif_balance_title = 2131758021;
        public static int notif_balance_body = 2131758020;
        public static int notif_support_title = 2131758075;
        public static int notif_support_body = 2131758074;

        // ── Foreground service notification ──
        public static int notif_fg_service_connected = 2131758053;
        public static int notif_fg_service_reconnecting = 2131758055;
        public static int notif_fg_service_title = 2131758056;

        // Group keys for notification grouping
        public static int notif_group_push = 2131758057;
        public static int notif_group_service = 2131758058;

        // Assignment notifications
        public static int notif_assignment_ended_title = 2131758012;
        public static int notif_assignment_ended_body  = 2131758011;
        public static int notif_assignment_expired_body = 2131758013;

        // ── DM request notifications ──
        public static int notif_dm_request_title      = 2131758049;
        public static int notif_dm_request_body       = 2131758048;
        public static int notif_dm_summary            = 2131758050;

        // Notification system strings
        public static int notif_channel_updates = 2131758046;
        public static int notif_channel_updates_desc = 2131758047;
        public static int notif_update_message = 2131758078;
        public static int notif_update_download = 2131758077;
        public static int notif_fg_service_disconnected = 2131758054;

        // Permission flow
        public static int notif_permission_rationale_title = 2131758068;
        public static int notif_permission_rationale = 2131758067;
        public static int notif_permission_denied = 2131758066;
        public static int notif_permission_settings = 2131758069;

        // Network connectivity notifications
        public static int notif_wifi_lost_mobile_body = 2131758081;
        public static int notif_wifi_lost_no_mobile_body = 2131758082;
        public static int notif_wifi_lost_title = 2131758083;
        public static int notif_wifi_connected_title = 2131758080;
        public static int notif_wifi_connected_body = 2131758079;

        public static int fcm_fallback_dm_request_title = 2131756588;
        public static int fcm_fallback_dm_request_body = 2131756587;
        public static int fcm_fallback_new_message = 2131756589;

        public static int nav_next_items = 2131757900;
        public static int nav_previous_items = 2131757901;

        // ── Orders & Trading UI ──
        public static int orders_ui_title = 2131758135;
        public static int orders_ui_mode_simple = 2131758121;
        public static int orders_ui_mode_light = 2131758120;
        public static int orders_ui_buy = 2131758114;
        public static int orders_ui_sell = 2131758132;
        public static int orders_ui_market = 2131758119;
        public static int orders_ui_limit = 2131758118;
        public static int orders_ui_stop_market = 2131758134;
        public static int orders_ui_stop_limit = 2131758133;
        public static int orders_ui_amount = 2131758112;
        public static int orders_ui_trigger = 2131758136;
        public static int orders_ui_current_price = 2131758117;
        public static int orders_ui_price_caption = 2131758128;
        public static int orders_ui_risk = 2131758131;
        public static int orders_ui_retry = 2131758130;
        public static int orders_ui_catalog_unavailable = 2131758115;
        public static int orders_ui_closed = 2131758116;
        public static int orders_ui_price_unavailable = 2131758129;
        public static int orders_ui_as_of = 2131758113;
        public static int orders_ui_price = 2131758127;
        public static int orders_ui_practice_notice = 2131758124;
        public static int orders_ui_practice_confirm = 2131758122;
        public static int orders_ui_practice_confirmed = 2131758123;
        public static int orders_ui_practice_trigger = 2131758125;
        public static int orders_ui_practice_values = 2131758126;

        // ── Exchange entry points ──
        public static int exchange_entry_title = 2131756415;
        public static int exchange_entry_unavailable = 2131756416;

        public static int session_expired_toast = 2131758777;
    }
    public static final class drawable {
        private drawable() {}
        // Notification small icon
        public static int ic_notification = 2131165304;

        // ic_splash_logo — splash screen logo.
        public static int ic_splash_logo = 2131165309;

        // scrollbar_transparent — transparent scrollbar drawable.
        public static int scrollbar_transparent = 2131165327;
    }
    public static final class color {
        private color() {}
        // ic_launcher_background — adaptive icon background
        public static int ic_launcher_background = 2131034182;

        // canvas_dark / canvas_light — app canvas colors.
        public static int canvas_dark = 2131034159;
        public static int canvas_light = 2131034160;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;
        public static int ic_launcher_foreground = 2131558401;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131951618;
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951621;
        public static int locale_config = 2131951620;
    }
    public static final class style {
        private style() {}

        // App theme.
        public static int Theme_RaldeNor = 2131820826;

        // Splash theme.
        public static int Theme_RaldeNor_Splash = 2131820827;
    }
}
