package com.raldenor.core.common;

public final class R {
    private R() {} // prevent instantiation

    public static final class string {
        public static int personal_server_relay = 2131759930;
        public static int personal_server_last_task = 2131759931;
        private string() {}
        public static int a11y_provider_withdraw_submitting = 2131759634;
        public static int action_retry = 2131755056;
        public static int amount_exceeds_balance = 2131759635;
        public static int amount_invalid = 2131759636;
        public static int btn_getSupport = 2131759637;
        public static int btn_switchRole = 2131759638;
        public static int current_resources_cpu = 2131759639;
        public static int current_resources_ram = 2131759640;
        public static int label_inbox = 2131759641;
        public static int max_action = 2131759642;
        public static int menu_inbox = 2131759643;
        public static int menu_settings = 2131759644;
        public static int nav_back = 2131759645;
        public static int network_peers_connected = 2131759646;
        public static int provider_active_assignments = 2131759647;
        public static int provider_active_orders = 2131759648;
        public static int provider_active_peers = 2131759649;
        public static int provider_bandwidth_resources = 2131759650;
        public static int provider_bandwidth_steps = 2131759651;
        public static int provider_data_shared = 2131759652;
        public static int provider_disabled = 2131759653;
        public static int provider_enabled = 2131759654;
        public static int provider_hosting_servers = 2131759655;
        public static int provider_insights_leaderboard = 2131759656;
        public static int provider_insights_month = 2131759657;
        public static int provider_insights_multiplier = 2131759658;
        public static int provider_insights_peers = 2131759659;
        public static int provider_insights_pending = 2131759660;
        public static int provider_insights_reliability = 2131759661;
        public static int provider_insights_reviews = 2131759662;
        public static int provider_insights_tasks = 2131759663;
        public static int provider_insights_today = 2131759664;
        public static int provider_insights_uptime = 2131759665;
        public static int provider_insights_week = 2131759666;
        public static int provider_metrics_session = 2131759667;
        public static int provider_mining_stats_go_to_devices = 2131759668;
        public static int provider_mining_stats_no_data = 2131759669;
        public static int provider_no_hosted_servers = 2131759670;
        public static int provider_node_inactive_full = 2131759671;
        public static int provider_not_running = 2131759672;
        public static int provider_orders_completed = 2131759673;
        public static int provider_privacy_note = 2131759674;
        public static int provider_reputation = 2131759675;
        public static int provider_withdraw_button = 2131759676;
        public static int provider_withdraw_min_amount = 2131759677;
        public static int provider_withdraw_retry_balance = 2131759678;
        public static int provider_withdraw_submitting = 2131759679;
        public static int resource_allocation_hint = 2131759680;
        public static int resource_error_loading = 2131759681;
        public static int resource_total_device_ram = 2131759682;
        public static int resource_total_device_storage = 2131759683;
        public static int retry = 2131759684;
        public static int settings_admin_panel_desc = 2131759685;
        public static int settings_close = 2131759686;
        public static int settings_logout_confirm = 2131759687;
        public static int settings_paynode_support = 2131759688;
        public static int settings_resource_allocation_desc = 2131759689;
        public static int settings_schedule_desc = 2131759690;
        public static int settings_update_available = 2131759691;
        public static int support_close_ticket = 2131759692;
        public static int support_nav_label = 2131759693;
        public static int support_privacy = 2131759694;
        public static int support_privacy_note = 2131759695;
        public static int support_response_time_value = 2131759696;
        public static int support_tip_backup_seed = 2131759697;
        public static int support_tip_channel_closure = 2131759698;
        public static int support_tip_funds_lost = 2131759699;
        public static int two_factor_biometric_not_available = 2131759700;
        public static int two_factor_codes_copied = 2131759701;
        public static int workload_current_earnings = 2131759702;
        public static int first_value_subtitle = 2131756604;
        public static int first_value_title = 2131756605;
        public static int first_value_investor = 2131756601;
        public static int first_value_referral = 2131756603;
        public static int first_value_provider = 2131756602;
        public static int nav_title_dashboard = 2131757910;
        public static int check_update = 2131756243;

    public static int about_description = 2131755035;

    public static int about_legal = 2131755036;

    public static int about_version = 2131755037;

    public static int action_back = 2131755038;

    public static int action_copy = 2131755043;

    public static int action_open = 2131755045;

    public static int activity_accruals_today = 2131755051;

    public static int activity_better_than = 2131755052;

    public static int activity_earning_speed = 2131755053;

    public static int activity_nudge_streak = 2131755054;

    public static int activity_nudge_uptime = 2131755055;

    public static int activity_potential = 2131759633;

    public static int activity_title = 2131755057;

    public static int activity_title_idle = 2131755058;

    public static int activity_today = 2131755059;

    public static int activity_total = 2131755060;

    public static int activity_week = 2131755061;

    public static int activity_your_node = 2131755062;

    public static int activity_your_rank = 2131755063;

    public static int admin_tab_overview = 2131755507;

    public static int admin_tab_settings = 2131755512;

    public static int admin_tab_support = 2131755513;

    public static int admin_tab_users = 2131755515;

    public static int agent_purchase_not_available = 2131755874;

    public static int api_key_copied = 2131755903;

    public static int api_key_copy = 2131755904;

    public static int api_key_generate = 2131755905;

    public static int api_key_not_generated = 2131755906;

    public static int api_key_title = 2131755907;

    public static int app_name = 2131755908;

    public static int balance_at_avg = 2131755986;

    public static int balance_bar_pnode_account = 2131755987;

    public static int balance_better_than_avg = 2131755988;

    public static int balance_card_details = 2131755989;

    public static int balance_current = 2131755990;

    public static int balance_details = 2131755991;

    public static int balance_earning_now = 2131755992;

    public static int balance_in_pnode = 2131755993;

    public static int balance_in_usdt = 2131755994;

    public static int balance_mobile_bonus = 2131755995;

    public static int balance_node_earned_withdrawable = 2131755996;

    public static int balance_pending_label = 2131755997;

    public static int balance_per_hour = 2131755998;

    public static int balance_price_loading = 2131755999;

    public static int balance_remaining = 2131756000;

    public static int balance_streak_bonus = 2131756001;

    public static int balance_to_bonus = 2131756002;

    public static int balance_top_rank_bonus = 2131756003;

    public static int balance_top_up_action = 2131756004;

    public static int balance_vs_network = 2131756005;

    public static int balance_while_reading = 2131756006;

    public static int balance_you_earn_now = 2131756007;

    public static int balance_your_pnode = 2131756008;

    public static int cancel = 2131756227;

    public static int cd_active_miners = 2131756228;

    public static int cd_inbox = 2131756234;

    public static int cd_more_actions = 2131756235;

    public static int cd_notifications = 2131756236;

    public static int cd_open_menu = 2131756237;

    public static int cd_profile = 2131756238;

    public static int cd_role_switch = 2131756239;

    public static int cd_settings = 2131756240;

    public static int cd_support = 2131756241;

    public static int cd_theme = 2131756242;

    public static int common_cancel = 2131756246;

    public static int common_email = 2131756247;

    public static int common_error = 2131756248;

    public static int common_loading = 2131756264;

    public static int common_max = 2131756265;

    public static int common_no = 2131756266;

    public static int common_ok = 2131756267;

    public static int common_password = 2131756269;

    public static int common_retry = 2131756270;

    public static int common_save = 2131756271;

    public static int common_state_not_selected = 2131756274;

    public static int common_state_selected = 2131756275;

    public static int common_yes = 2131756276;

    public static int dashboard_action_advertiser = 2131756289;

    public static int dashboard_action_auctions = 2131756290;

    public static int dashboard_action_cabinet = 2131756291;

    public static int dashboard_action_investor = 2131756292;

    public static int dashboard_action_marketplace = 2131756293;

    public static int dashboard_action_messenger = 2131756294;

    public static int dashboard_action_my_devices = 2131756295;

    public static int dashboard_action_network = 2131756296;

    public static int dashboard_action_partner = 2131756297;

    public static int dashboard_action_partner_kit = 2131756298;

    public static int dashboard_action_profile = 2131756299;

    public static int dashboard_action_resources = 2131756300;

    public static int dashboard_action_server = 2131756301;

    public static int dashboard_action_settings = 2131756302;

    public static int dashboard_action_token = 2131756303;

    public static int dashboard_action_validator = 2131756304;

    public static int dashboard_action_wallet = 2131756305;

    public static int dashboard_active_tasks = 2131756306;

    public static int dashboard_ad_section_title = 2131756307;

    public static int dashboard_balance_title = 2131756308;

    public static int dashboard_banner_battery_eco = 2131756309;

    public static int dashboard_banner_battery_low = 2131756310;

    public static int dashboard_banner_net_mobile = 2131756311;

    public static int dashboard_banner_net_mobile_limit = 2131756312;

    public static int dashboard_banner_net_no_wifi = 2131756313;

    public static int dashboard_banner_net_paused_schedule = 2131756314;

    public static int dashboard_banner_net_paused_user = 2131756315;

    public static int dashboard_battery = 2131756316;

    public static int dashboard_battery_charging = 2131756317;

    public static int dashboard_cpu = 2131756318;

    public static int dashboard_credits_earned = 2131756319;

    public static int dashboard_customer_services = 2131756320;

    public static int dashboard_hot_auctions_subtitle = 2131756321;

    public static int dashboard_hot_auctions_title = 2131756322;

    public static int dashboard_idle_node_action = 2131756323;

    public static int dashboard_idle_node_subtitle = 2131756324;

    public static int dashboard_idle_node_title = 2131756325;

    public static int dashboard_network = 2131756326;

    public static int dashboard_network_mobile = 2131756327;

    public static int dashboard_network_none = 2131756328;

    public static int dashboard_network_wifi = 2131756329;

    public static int dashboard_node_status = 2131756330;

    public static int dashboard_offline_message = 2131756331;

    public static int dashboard_product_memory = 2131756332;

    public static int dashboard_quick_actions = 2131756333;

    public static int dashboard_ram = 2131756334;

    public static int dashboard_resource_usage = 2131756335;

    public static int dashboard_stale_message = 2131756336;

    public static int dashboard_start_node = 2131756337;

    public static int dashboard_statistics = 2131756338;

    public static int dashboard_stop_node = 2131756339;

    public static int dashboard_storage = 2131756340;

    public static int dashboard_subtitle = 2131756341;

    public static int dashboard_tasks_completed = 2131756342;

    public static int dashboard_title = 2131756343;

    public static int drawer_about = 2131756405;

    public static int drawer_marketplace = 2131756406;

    public static int drawer_wallet = 2131756407;

    public static int error_auth_failed = 2131756409;

    public static int error_network = 2131756410;

    public static int error_node_already_registered = 2131756411;

    public static int error_server = 2131756412;

    public static int error_session_expired = 2131756413;

    public static int error_unknown = 2131756414;

    public static int forgot_password_back = 2131756609;

    public static int forgot_password_submit = 2131756610;

    public static int forgot_password_subtitle = 2131756611;

    public static int forgot_password_success = 2131756612;

    public static int forgot_password_title = 2131756613;

    public static int google_signin_cancelled = 2131756628;

    public static int google_signin_failed = 2131756629;

    public static int google_signin_network = 2131756630;

    public static int google_signin_not_available = 2131756631;

    public static int google_signin_timeout = 2131756632;

    public static int google_signin_unavailable = 2131756633;

    public static int inbox_block = 2131756650;

    public static int inbox_block_body = 2131756651;

    public static int inbox_block_confirm = 2131756652;

    public static int inbox_block_title = 2131756654;

    public static int inbox_delete_message = 2131756712;

    public static int inbox_menu = 2131756796;

    public static int inbox_mute = 2131756806;

    public static int inbox_report = 2131756832;

    public static int inbox_report_hint = 2131756833;

    public static int inbox_report_submit = 2131756836;

    public static int inbox_report_title = 2131756837;

    public static int inbox_unmute = 2131756883;

    public static int info_bonus_current_multiplier = 2131756888;

    public static int info_bonus_cycle_desc = 2131756889;

    public static int info_bonus_cycle_title = 2131756890;

    public static int info_bonus_faq_a1 = 2131756891;

    public static int info_bonus_faq_a2 = 2131756892;

    public static int info_bonus_faq_a3 = 2131756893;

    public static int info_bonus_faq_q1 = 2131756894;

    public static int info_bonus_faq_q2 = 2131756895;

    public static int info_bonus_faq_q3 = 2131756896;

    public static int info_bonus_faq_title = 2131756897;

    public static int info_bonus_how_1 = 2131756898;

    public static int info_bonus_how_2 = 2131756899;

    public static int info_bonus_how_3 = 2131756900;

    public static int info_bonus_how_title = 2131756901;

    public static int info_bonus_level_1 = 2131756902;

    public static int info_bonus_level_2 = 2131756903;

    public static int info_bonus_level_3 = 2131756904;

    public static int info_bonus_level_4 = 2131756905;

    public static int info_bonus_level_5 = 2131756906;

    public static int info_bonus_levels_title = 2131756907;

    public static int info_bonus_progress = 2131756908;

    public static int info_bonus_remaining = 2131756909;

    public static int info_bonus_title = 2131756910;

    public static int info_multipliers_active = 2131756911;

    public static int info_multipliers_bonus_detail = 2131756912;

    public static int info_multipliers_formula = 2131756913;

    public static int info_multipliers_formula_title = 2131756914;

    public static int info_multipliers_inactive = 2131756915;

    public static int info_multipliers_inactive_title = 2131756916;

    public static int info_multipliers_mobile = 2131756917;

    public static int info_multipliers_mobile_desc = 2131756918;

    public static int info_multipliers_multidevice = 2131756919;

    public static int info_multipliers_multidevice_desc = 2131756920;

    public static int info_multipliers_night = 2131756921;

    public static int info_multipliers_night_desc = 2131756922;

    public static int info_multipliers_rank = 2131756923;

    public static int info_multipliers_rank_desc = 2131756924;

    public static int info_multipliers_rank_detail = 2131756925;

    public static int info_multipliers_referral = 2131756926;

    public static int info_multipliers_referral_desc = 2131756927;

    public static int info_multipliers_streak = 2131756928;

    public static int info_multipliers_streak_desc = 2131756929;

    public static int info_multipliers_streak_detail = 2131756930;

    public static int info_multipliers_title = 2131756931;

    public static int info_multipliers_total = 2131756932;

    public static int info_network_active_miners = 2131756933;

    public static int info_network_avg_per_node = 2131756934;

    public static int info_network_daily_tasks = 2131756935;

    public static int info_network_devices = 2131756936;

    public static int info_network_explanation = 2131756937;

    public static int info_network_online_now = 2131756938;

    public static int info_network_peak_desc = 2131756939;

    public static int info_network_peak_title = 2131756940;

    public static int info_network_realtime = 2131756941;

    public static int info_network_region_africa = 2131756942;

    public static int info_network_region_asia = 2131756943;

    public static int info_network_region_europe = 2131756944;

    public static int info_network_region_namerica = 2131756945;

    public static int info_network_region_oceania = 2131756946;

    public static int info_network_region_samerica = 2131756947;

    public static int info_network_region_title = 2131756948;

    public static int info_network_stats_title = 2131756949;

    public static int info_network_title = 2131756950;

    public static int info_network_total_earned = 2131756951;

    public static int info_network_total_nodes = 2131756952;

    public static int info_rank_avg = 2131756953;

    public static int info_rank_bonus_title = 2131756954;

    public static int info_rank_bonus_top1 = 2131756955;

    public static int info_rank_bonus_top15 = 2131756956;

    public static int info_rank_bonus_top5 = 2131756957;

    public static int info_rank_earnings = 2131756958;

    public static int info_rank_factor_referrals = 2131756959;

    public static int info_rank_factor_resources = 2131756960;

    public static int info_rank_factor_streak = 2131756961;

    public static int info_rank_factor_tasks = 2131756962;

    public static int info_rank_factor_uptime = 2131756963;

    public static int info_rank_factors_title = 2131756964;

    public static int info_rank_level_active = 2131756965;

    public static int info_rank_level_elite = 2131756966;

    public static int info_rank_level_experienced = 2131756967;

    public static int info_rank_level_legend = 2131756968;

    public static int info_rank_level_newbie = 2131756969;

    public static int info_rank_level_title = 2131756970;

    public static int info_rank_level_veteran = 2131756971;

    public static int info_rank_position = 2131756972;

    public static int info_rank_tasks_done = 2131756973;

    public static int info_rank_tip_1 = 2131756974;

    public static int info_rank_tip_2 = 2131756975;

    public static int info_rank_tip_3 = 2131756976;

    public static int info_rank_tip_4 = 2131756977;

    public static int info_rank_tip_5 = 2131756978;

    public static int info_rank_tip_6 = 2131756979;

    public static int info_rank_tips_title = 2131756980;

    public static int info_rank_title = 2131756981;

    public static int info_rank_total_earned = 2131756982;

    public static int info_rank_uptime_pct = 2131756983;

    public static int info_rank_your_stats = 2131756984;

    public static int info_streak_bonus_table = 2131756985;

    public static int info_streak_current = 2131756986;

    public static int info_streak_days = 2131756987;

    public static int info_streak_earnings_boost = 2131756988;

    public static int info_streak_level_14_29 = 2131756989;

    public static int info_streak_level_1_2 = 2131756990;

    public static int info_streak_level_30_59 = 2131756991;

    public static int info_streak_level_3_6 = 2131756992;

    public static int info_streak_level_60_plus = 2131756993;

    public static int info_streak_level_7_13 = 2131756994;

    public static int info_streak_maintenance_protected = 2131756995;

    public static int info_streak_maintenance_protected_hint = 2131756996;

    public static int info_streak_maintenance_protected_short = 2131756997;

    public static int info_streak_milestone_14 = 2131756998;

    public static int info_streak_milestone_3 = 2131756999;

    public static int info_streak_milestone_30 = 2131757000;

    public static int info_streak_milestone_60 = 2131757001;

    public static int info_streak_milestone_7 = 2131757002;

    public static int info_streak_milestones_title = 2131757003;

    public static int info_streak_motivational = 2131757004;

    public static int info_streak_multiplier = 2131757005;

    public static int info_streak_next_level = 2131757006;

    public static int info_streak_protection_1 = 2131757007;

    public static int info_streak_protection_2 = 2131757008;

    public static int info_streak_protection_3 = 2131757009;

    public static int info_streak_protection_4 = 2131757010;

    public static int info_streak_protection_title = 2131757011;

    public static int info_streak_record = 2131757012;

    public static int info_streak_reset_1 = 2131757013;

    public static int info_streak_reset_2 = 2131757014;

    public static int info_streak_reset_3 = 2131757015;

    public static int info_streak_reset_4 = 2131757016;

    public static int info_streak_reset_title = 2131757017;

    public static int info_streak_stats_title = 2131757018;

    public static int info_streak_tip_1 = 2131757019;

    public static int info_streak_tip_2 = 2131757020;

    public static int info_streak_tip_3 = 2131757021;

    public static int info_streak_tip_title = 2131757022;

    public static int info_streak_title = 2131757023;

    public static int info_vs_avg = 2131757024;

    public static int info_vs_avg_earnings = 2131757025;

    public static int info_vs_comparison = 2131757026;

    public static int info_vs_detailed_title = 2131757027;

    public static int info_vs_distribution_title = 2131757028;

    public static int info_vs_metric_daily = 2131757029;

    public static int info_vs_metric_hourly = 2131757030;

    public static int info_vs_metric_streak = 2131757031;

    public static int info_vs_metric_tasks = 2131757032;

    public static int info_vs_metric_uptime = 2131757033;

    public static int info_vs_metric_weekly = 2131757034;

    public static int info_vs_range_1 = 2131757035;

    public static int info_vs_range_2 = 2131757036;

    public static int info_vs_range_3 = 2131757037;

    public static int info_vs_range_4 = 2131757038;

    public static int info_vs_range_5 = 2131757039;

    public static int info_vs_range_6 = 2131757040;

    public static int info_vs_result_below = 2131757041;

    public static int info_vs_result_better = 2131757042;

    public static int info_vs_tip_1 = 2131757043;

    public static int info_vs_tip_2 = 2131757044;

    public static int info_vs_tip_3 = 2131757045;

    public static int info_vs_tip_4 = 2131757046;

    public static int info_vs_tip_5 = 2131757047;

    public static int info_vs_tips_title = 2131757048;

    public static int info_vs_title = 2131757049;

    public static int info_vs_you = 2131757050;

    public static int info_vs_your_earnings = 2131757051;

    public static int install_token_2fa_required = 2131757052;

    public static int install_token_exchange_failed = 2131757053;

    public static int levelup_awesome = 2131757500;

    public static int levelup_motivation = 2131757501;

    public static int levelup_tier_bronze = 2131757502;

    public static int levelup_tier_diamond = 2131757503;

    public static int levelup_tier_gold = 2131757504;

    public static int levelup_tier_label = 2131757505;

    public static int levelup_tier_platinum = 2131757506;

    public static int levelup_tier_silver = 2131757507;

    public static int levelup_title = 2131757508;

    public static int login_button = 2131757509;

    public static int login_continue_with_github = 2131757510;

    public static int login_continue_with_google = 2131757511;

    public static int login_continue_with_yandex = 2131757512;

    public static int login_email_label = 2131757513;

    public static int login_error_account_locked = 2131757514;

    public static int login_error_empty_password = 2131757515;

    public static int login_error_empty_response = 2131757516;

    public static int login_error_failed = 2131757517;

    public static int login_error_invalid_email = 2131757518;

    public static int login_error_invalid_response = 2131757519;

    public static int login_error_network = 2131757520;

    public static int login_error_oauth_only = 2131757521;

    public static int login_error_rate_limit = 2131757522;

    public static int login_error_session_save_failed = 2131757523;

    public static int login_forgot_password = 2131757524;

    public static int login_no_account = 2131757525;

    public static int login_or = 2131757526;

    public static int login_or_continue_with = 2131757527;

    public static int login_password_label = 2131757528;

    public static int login_subtitle = 2131757529;

    public static int login_title = 2131757530;

    public static int market_no_auctions_status = 2131757667;

    public static int money_hub_available = 2131757862;

    public static int money_hub_available_tooltip = 2131757863;

    public static int money_hub_earned = 2131757864;

    public static int money_hub_frozen = 2131757865;

    public static int money_hub_frozen_tooltip = 2131757866;

    public static int money_hub_held = 2131757867;

    public static int money_hub_held_tooltip = 2131757868;

    public static int money_hub_pending = 2131757869;

    public static int money_hub_pending_tooltip = 2131757870;

    public static int money_hub_source_bandwidth = 2131757871;

    public static int money_hub_source_credits = 2131757872;

    public static int money_hub_source_investor = 2131757873;

    public static int money_hub_source_referral = 2131757874;

    public static int money_hub_source_wallet = 2131757875;

    public static int money_hub_withdrawable = 2131757876;

    public static int my_node_tech_details = 2131757877;

    public static int my_server_address = 2131757878;

    public static int my_server_address_copied = 2131757879;

    public static int my_server_address_unavailable = 2131757880;

    public static int my_server_api_key = 2131757881;

    public static int my_server_api_key_copied = 2131757882;

    public static int my_server_credentials_generated = 2131757883;

    public static int my_server_generate = 2131757884;

    public static int my_server_generating = 2131757885;

    public static int my_server_no_credentials = 2131757886;

    public static int my_server_node_id = 2131757887;

    public static int my_server_node_id_copied = 2131757888;

    public static int my_server_start = 2131757889;

    public static int my_server_starting = 2131757890;

    public static int my_server_status = 2131757891;

    public static int my_server_status_running = 2131757892;

    public static int my_server_status_stopped = 2131757893;

    public static int my_server_stop = 2131757894;

    public static int my_server_stopping = 2131757895;

    public static int my_server_title = 2131757896;

    public static int nav_dashboard = 2131757897;

    public static int nav_inbox = 2131757898;

    public static int nav_marketplace = 2131757899;

    public static int nav_profile = 2131757902;

    public static int nav_title_about = 2131757903;

    public static int nav_title_admin = 2131757904;

    public static int nav_title_advertiser_cabinet = 2131757905;

    public static int nav_title_agent_cabinet = 2131757906;

    public static int nav_title_app = 2131757907;

    public static int nav_title_bonus = 2131757908;

    public static int nav_title_customer_cabinet = 2131757909;

    public static int nav_title_edit_profile = 2131757911;

    public static int nav_title_investor_cabinet = 2131757912;

    public static int nav_title_marketplace = 2131757913;

    public static int nav_title_messenger = 2131757914;

    public static int nav_title_multipliers = 2131757915;

    public static int nav_title_network = 2131757916;

    public static int nav_title_network_provider = 2131757917;

    public static int nav_title_personal_server = 2131757918;

    public static int nav_title_profile = 2131757919;

    public static int nav_title_rank = 2131757920;

    public static int nav_title_referral = 2131757921;

    public static int nav_title_resource_allocation = 2131757922;

    public static int nav_title_schedule = 2131757923;

    public static int nav_title_settings = 2131757924;

    public static int nav_title_streak = 2131757925;

    public static int nav_title_support = 2131757926;

    public static int nav_title_token = 2131757927;

    public static int nav_title_topup = 2131757928;

    public static int nav_title_two_factor = 2131757929;

    public static int nav_title_validator_cabinet = 2131757930;

    public static int nav_title_vs_network = 2131757931;

    public static int nav_title_wallet = 2131757932;

    public static int nav_wallet = 2131757933;

    public static int network_active = 2131757935;

    public static int network_bandwidth_card_title = 2131757936;

    public static int network_bandwidth_limit_card_title = 2131757937;

    public static int network_bandwidth_settings = 2131757938;

    public static int network_carrier = 2131757939;

    public static int network_connected = 2131757940;

    public static int network_connected_peers = 2131757941;

    public static int network_connected_peers_label = 2131757942;

    public static int network_connection_status = 2131757943;

    public static int network_credits_earned = 2131757944;

    public static int network_data_shared = 2131757945;

    public static int network_download = 2131757946;

    public static int network_earnings_card_title = 2131757947;

    public static int network_external_ip = 2131757948;

    public static int network_inactive = 2131757949;

    public static int network_info = 2131757950;

    public static int network_internal_ip = 2131757951;

    public static int network_last_test = 2131757952;

    public static int network_max_bandwidth = 2131757953;

    public static int network_metered = 2131757954;

    public static int network_no_connection = 2131757955;

    public static int network_not_available = 2131757956;

    public static int network_packet_loss = 2131757957;

    public static int network_ping = 2131757958;

    public static int network_provide = 2131757959;

    public static int network_provider_stats = 2131757960;

    public static int network_providing_active = 2131757961;

    public static int network_providing_inactive = 2131757962;

    public static int network_providing_status = 2131757963;

    public static int network_quality_excellent = 2131757964;

    public static int network_quality_fair = 2131757965;

    public static int network_quality_good = 2131757966;

    public static int network_quality_label = 2131757967;

    public static int network_quality_poor = 2131757968;

    public static int network_quality_unknown = 2131757969;

    public static int network_roaming = 2131757970;

    public static int network_run_speed_test = 2131757971;

    public static int network_signal_strength = 2131757972;

    public static int network_speed_ping = 2131757973;

    public static int network_speed_test_completed = 2131757974;

    public static int network_speed_test_running = 2131757975;

    public static int network_status_card_title = 2131757976;

    public static int network_title = 2131757977;

    public static int network_total_shared = 2131757978;

    public static int network_type = 2131757979;

    public static int network_type_2g = 2131757980;

    public static int network_type_3g = 2131757981;

    public static int network_type_5g = 2131757982;

    public static int network_type_ethernet = 2131757983;

    public static int network_type_lte = 2131757984;

    public static int network_type_unknown = 2131757985;

    public static int network_type_wifi = 2131757986;

    public static int network_upload = 2131757987;

    public static int network_use_up_to = 2131757988;

    public static int network_wifi_band = 2131757989;

    public static int network_wifi_ssid = 2131757990;

    public static int node_id_hint = 2131757991;

    public static int node_mode_advertiser = 2131757992;

    public static int node_mode_advertiser_desc = 2131757993;

    public static int node_mode_agent = 2131757994;

    public static int node_mode_agent_desc = 2131757995;

    public static int node_mode_investor = 2131757996;

    public static int node_mode_investor_desc = 2131757997;

    public static int node_mode_network = 2131757998;

    public static int node_mode_network_desc = 2131757999;

    public static int node_mode_personal = 2131758000;

    public static int node_mode_personal_desc = 2131758001;

    public static int node_mode_validator = 2131758002;

    public static int node_mode_validator_desc = 2131758003;

    public static int node_status_error = 2131758004;

    public static int node_status_idle = 2131758005;

    public static int node_status_mining = 2131758006;

    public static int node_status_running = 2131758007;

    public static int node_status_starting = 2131758008;

    public static int node_status_stopping = 2131758009;

    public static int onboarding_get_started = 2131758102;

    public static int onboarding_loading = 2131758103;

    public static int onboarding_next = 2131758104;

    public static int onboarding_page1_description = 2131758105;

    public static int onboarding_page1_title = 2131758106;

    public static int onboarding_page2_description = 2131758107;

    public static int onboarding_page2_title = 2131758108;

    public static int onboarding_page3_description = 2131758109;

    public static int onboarding_page3_title = 2131758110;

    public static int onboarding_skip = 2131758111;

    public static int password_changed = 2131758186;

    public static int profile_last_active = 2131758237;

    public static int profile_session_current = 2131758264;

    public static int profile_session_revoked = 2131758265;

    public static int profile_unknown_device = 2131758284;

    public static int profile_updated = 2131758286;

    public static int provider_active_customers = 2131758322;

    public static int provider_active_servers = 2131758323;

    public static int provider_add_node_cta = 2131758324;

    public static int provider_ads_to_show = 2131758325;

    public static int provider_assignments_error = 2131758326;

    public static int provider_assignments_title = 2131758327;

    public static int provider_balance_info_body = 2131758328;

    public static int provider_balance_info_hint = 2131758329;

    public static int provider_balance_info_title = 2131758330;

    public static int provider_btn_create_credentials = 2131758331;

    public static int provider_btn_retry = 2131758332;

    public static int provider_credentials_active_pool = 2131758333;

    public static int provider_credentials_none = 2131758334;

    public static int provider_credentials_not_eligible = 2131758335;

    public static int provider_credentials_rejected = 2131758336;

    public static int provider_credentials_revoked = 2131758337;

    public static int provider_credentials_suspended = 2131758338;

    public static int provider_credentials_title = 2131758339;

    public static int provider_credentials_verifying = 2131758340;

    public static int provider_credits_earned_session = 2131758341;

    public static int provider_default_plan = 2131758342;

    public static int provider_earned_today = 2131758343;

    public static int provider_error_network = 2131758344;

    public static int provider_error_qualification_failed = 2131758345;

    public static int provider_hero_balance_pnode = 2131758346;

    public static int provider_hero_balance_title = 2131758347;

    public static int provider_hero_debt_hint = 2131758348;

    public static int provider_hero_debt_label = 2131758349;

    public static int provider_hero_debt_value = 2131758350;

    public static int provider_hero_earning_now = 2131758351;

    public static int provider_hero_earnings_title = 2131758352;

    public static int provider_hero_empty_stats = 2131758353;

    public static int provider_hero_motivational_subtitle = 2131758354;

    public static int provider_hero_motivational_title = 2131758355;

    public static int provider_hero_pending = 2131758356;

    public static int provider_hero_pending_label = 2131758357;

    public static int provider_hero_pending_value = 2131758358;

    public static int provider_hero_rate_label = 2131758359;

    public static int provider_hero_rate_per_hour = 2131758360;

    public static int provider_hero_rate_value = 2131758361;

    public static int provider_hero_running = 2131758362;

    public static int provider_hero_settled_label = 2131758363;

    public static int provider_hero_settlement_hint = 2131758364;

    public static int provider_hero_setup = 2131758365;

    public static int provider_hero_start = 2131758366;

    public static int provider_hero_start_hint = 2131758367;

    public static int provider_hero_usdt_balance = 2131758368;

    public static int provider_hosting = 2131758369;

    public static int provider_hosting_title = 2131758370;

    public static int provider_insights_bonus = 2131758371;

    public static int provider_insights_bonus_base = 2131758372;

    public static int provider_insights_earnings_month = 2131758373;

    public static int provider_insights_earnings_today = 2131758374;

    public static int provider_insights_earnings_week = 2131758375;

    public static int provider_insights_empty_cta = 2131758376;

    public static int provider_insights_mining = 2131758377;

    public static int provider_insights_mining_active = 2131758378;

    public static int provider_insights_mining_inactive = 2131758379;

    public static int provider_insights_nodes = 2131758380;

    public static int provider_insights_rating = 2131758381;

    public static int provider_insights_streak = 2131758382;

    public static int provider_insights_streak_days_value = 2131758383;

    public static int provider_insights_title = 2131758384;

    public static int provider_insights_top = 2131758385;

    public static int provider_insights_top_percent_value = 2131758386;

    public static int provider_listed_active = 2131758387;

    public static int provider_listed_desc = 2131758388;

    public static int provider_listed_inactive = 2131758389;

    public static int provider_marketplace_listing = 2131758390;

    public static int provider_mining_stats = 2131758391;

    public static int provider_mining_stats_devices_section = 2131758392;

    public static int provider_mining_stats_empty = 2131758393;

    public static int provider_mining_stats_error_loading = 2131758394;

    public static int provider_mining_stats_ranking_section = 2131758395;

    public static int provider_mining_stats_retry = 2131758396;

    public static int provider_mining_stats_title = 2131758397;

    public static int provider_mining_stats_trend_section = 2131758398;

    public static int provider_mining_stats_types_section = 2131758399;

    public static int provider_month = 2131758400;

    public static int provider_my_node = 2131758401;

    public static int provider_my_server = 2131758402;

    public static int provider_my_server_control_hint = 2131758403;

    public static int provider_network_error = 2131758404;

    public static int provider_no_active_servers = 2131758405;

    public static int provider_no_assignments = 2131758406;

    public static int provider_no_assignments_hint = 2131758407;

    public static int provider_no_url = 2131758408;

    public static int provider_node_inactive_hint = 2131758409;

    public static int provider_node_marketplace = 2131758410;

    public static int provider_node_resources = 2131758411;

    public static int provider_node_session = 2131758412;

    public static int provider_node_status_busy = 2131758413;

    public static int provider_node_status_maintenance = 2131758414;

    public static int provider_node_status_offline = 2131758415;

    public static int provider_node_status_online = 2131758416;

    public static int provider_online_nodes = 2131758417;

    public static int provider_peers = 2131758418;

    public static int provider_pending_earnings = 2131758419;

    public static int provider_per_month = 2131758420;

    public static int provider_providing_active = 2131758421;

    public static int provider_providing_inactive = 2131758422;

    public static int provider_providing_started = 2131758423;

    public static int provider_providing_stopped = 2131758424;

    public static int provider_refresh_network = 2131758425;

    public static int provider_reliability = 2131758426;

    public static int provider_reviews = 2131758427;

    public static int provider_shared = 2131758428;

    public static int provider_speed_title = 2131758429;

    public static int provider_start_need_credentials = 2131758430;

    public static int provider_start_qualification_pending = 2131758431;

    public static int provider_start_ready = 2131758432;

    public static int provider_start_rejected = 2131758433;

    public static int provider_start_revoked = 2131758434;

    public static int provider_start_running = 2131758435;

    public static int provider_stats_unavailable = 2131758436;

    public static int provider_status_active = 2131758437;

    public static int provider_status_grace = 2131758438;

    public static int provider_status_inactive = 2131758439;

    public static int provider_status_paused = 2131758440;

    public static int provider_status_running = 2131758441;

    public static int provider_status_starting = 2131758442;

    public static int provider_tasks_completed = 2131758443;

    public static int provider_tasks_failed = 2131758444;

    public static int provider_time_days_ago = 2131758445;

    public static int provider_time_hr_ago = 2131758446;

    public static int provider_time_just_now = 2131758447;

    public static int provider_time_min_ago = 2131758448;

    public static int provider_total = 2131758449;

    public static int provider_total_nodes = 2131758450;

    public static int provider_total_orders = 2131758451;

    public static int provider_type_mining = 2131758452;

    public static int provider_type_other = 2131758453;

    public static int provider_type_referral = 2131758454;

    public static int provider_unlisted_desc = 2131758455;

    public static int provider_uptime = 2131758456;

    public static int provider_view_marketplace = 2131758457;

    public static int provider_week = 2131758458;

    public static int provider_wifi_auto_hint_off = 2131758459;

    public static int provider_wifi_auto_hint_on = 2131758460;

    public static int provider_wifi_auto_idle = 2131758461;

    public static int provider_wifi_running = 2131758462;

    public static int provider_wifi_sleeping = 2131758463;

    public static int provider_wifi_starting = 2131758464;

    public static int provider_wifi_waiting = 2131758465;

    public static int provider_withdraw_address_invalid = 2131758466;

    public static int provider_withdraw_address_label = 2131758467;

    public static int provider_withdraw_address_placeholder = 2131758468;

    public static int provider_withdraw_amount_insufficient = 2131758469;

    public static int provider_withdraw_amount_label = 2131758470;

    public static int provider_withdraw_amount_min = 2131758471;

    public static int provider_withdraw_amount_placeholder = 2131758472;

    public static int provider_withdraw_available = 2131758473;

    public static int provider_withdraw_balance_section = 2131758474;

    public static int provider_withdraw_bsc_section = 2131758475;

    public static int provider_withdraw_fee_label = 2131758477;

    public static int provider_withdraw_fee_label_percent = 2131758478;

    public static int provider_withdraw_history_section = 2131758479;

    public static int provider_withdraw_max = 2131758480;

    public static int provider_withdraw_pnode = 2131758483;

    public static int provider_withdraw_preview_loading = 2131758484;

    public static int provider_withdraw_preview_unavailable = 2131758485;

    public static int provider_withdraw_retry = 2131758486;

    public static int provider_withdraw_submit = 2131758487;

    public static int provider_withdraw_title = 2131758488;

    public static int provider_withdraw_total_earned = 2131758489;

    public static int provider_withdraw_withdrawn = 2131758490;

    public static int provider_withdraw_you_receive = 2131758491;

    public static int provider_withdrawal_history_net_amount = 2131758492;

    public static int provider_withdrawal_status_broadcasting = 2131758493;

    public static int provider_withdrawal_status_completed = 2131758494;

    public static int provider_withdrawal_status_failed = 2131758495;

    public static int provider_withdrawal_status_pending = 2131758496;

    public static int provider_workload_title = 2131758497;

    public static int pulse_active = 2131758511;

    public static int pulse_active_devices = 2131758512;

    public static int pulse_active_users = 2131758513;

    public static int pulse_capacity = 2131758514;

    public static int pulse_compute = 2131758515;

    public static int pulse_devices = 2131758516;

    public static int pulse_online = 2131758517;

    public static int pulse_status_limited = 2131758518;

    public static int pulse_status_live = 2131758519;

    public static int pulse_status_syncing = 2131758520;

    public static int pulse_status_updating = 2131758521;

    public static int pulse_title = 2131758522;

    public static int pulse_users = 2131758523;

    public static int pulse_value_limited = 2131758524;

    public static int pulse_value_syncing = 2131758525;

    public static int pulse_viewing = 2131758526;

    public static int referral_income_by_level = 2131758562;

    public static int referral_level_n = 2131758569;

    public static int referral_level_referrals = 2131758570;

    public static int register_back = 2131758677;

    public static int register_button = 2131758678;

    public static int register_confirm_password_label = 2131758679;

    public static int register_email_label = 2131758680;

    public static int register_error_email_invalid = 2131758681;

    public static int register_error_email_required = 2131758682;

    public static int register_error_password_min_chars = 2131758683;

    public static int register_error_password_required = 2131758684;

    public static int register_error_password_too_short = 2131758685;

    public static int register_error_passwords_mismatch = 2131758686;

    public static int register_error_username_length = 2131758687;

    public static int register_password_label = 2131758688;

    public static int register_referral_code_applied = 2131758689;

    public static int register_subtitle = 2131758690;

    public static int register_title = 2131758691;

    public static int register_topbar_title = 2131758692;

    public static int register_username_hint = 2131758693;

    public static int relay_bandwidth_limit = 2131758694;

    public static int relay_conditions = 2131758695;

    public static int relay_description = 2131758696;

    public static int relay_help_others = 2131758697;

    public static int resource_allocation_retry = 2131758698;

    public static int resource_cpu_usage = 2131758699;

    public static int resource_info_description = 2131758700;

    public static int resource_info_title = 2131758701;

    public static int resource_max_recommended = 2131758702;

    public static int resource_mode_provider_title = 2131758703;

    public static int resource_mode_vm_title = 2131758704;

    public static int resource_percent = 2131758705;

    public static int resource_ram_usage = 2131758706;

    public static int resource_save = 2131758707;

    public static int resource_slider_selected_label = 2131758708;

    public static int resource_slider_total_label = 2131758709;

    public static int resource_status_high = 2131758710;

    public static int resource_status_medium = 2131758711;

    public static int resource_status_normal = 2131758712;

    public static int resource_storage_usage = 2131758713;

    public static int resource_title = 2131758714;

    public static int resource_vm_battery_stop = 2131758715;

    public static int resource_vm_device_summary = 2131758716;

    public static int resource_vm_network_limit = 2131758717;

    public static int resource_vm_ram_limit = 2131758718;

    public static int resource_vm_storage_limit = 2131758719;

    public static int role_advertiser_description = 2131758720;

    public static int role_advertiser_title = 2131758721;

    public static int role_agent_description = 2131758722;

    public static int role_agent_title = 2131758723;

    public static int role_customer_description = 2131758724;

    public static int role_customer_title = 2131758725;

    public static int role_investor_description = 2131758726;

    public static int role_investor_title = 2131758727;

    public static int role_label_advertiser = 2131758728;

    public static int role_label_agent = 2131758729;

    public static int role_label_customer = 2131758730;

    public static int role_label_investor = 2131758731;

    public static int role_label_provider = 2131758732;

    public static int role_label_validator = 2131758733;

    public static int role_provider_description = 2131758734;

    public static int role_provider_title = 2131758735;

    public static int role_selection_continue = 2131758736;

    public static int role_selection_hint = 2131758737;

    public static int role_selection_skip = 2131758738;

    public static int role_selection_subtitle = 2131758739;

    public static int role_selection_sync_error = 2131758740;

    public static int role_selection_sync_retry = 2131758741;

    public static int role_selection_title = 2131758742;

    public static int role_validator_description = 2131758743;

    public static int role_validator_title = 2131758744;

    public static int schedule_always_on = 2131758745;

    public static int schedule_custom = 2131758746;

    public static int schedule_friday = 2131758747;

    public static int schedule_monday = 2131758748;

    public static int schedule_saturday = 2131758749;

    public static int schedule_save = 2131758750;

    public static int schedule_saved = 2131758751;

    public static int schedule_sunday = 2131758752;

    public static int schedule_thursday = 2131758753;

    public static int schedule_title = 2131758754;

    public static int schedule_tuesday = 2131758755;

    public static int schedule_wednesday = 2131758756;

    public static int server_active_peers = 2131758761;

    public static int server_address = 2131758762;

    public static int server_data_transferred = 2131758763;

    public static int server_enable = 2131758764;

    public static int server_p2p_card_title = 2131758765;

    public static int server_p2p_connected = 2131758766;

    public static int server_p2p_connecting = 2131758767;

    public static int server_p2p_disconnected = 2131758768;

    public static int server_p2p_error = 2131758769;

    public static int server_p2p_type = 2131758770;

    public static int server_running = 2131758771;

    public static int server_statistics = 2131758772;

    public static int server_status_card_title = 2131758773;

    public static int server_stopped = 2131758774;

    public static int server_title = 2131758775;

    public static int server_uptime = 2131758776;

    public static int settings_add_trusted_network = 2131758778;

    public static int settings_admin_panel = 2131758779;

    public static int settings_admin_panel_description = 2131758780;

    public static int settings_allow_mobile_data = 2131758781;

    public static int settings_api_key_failed = 2131758782;

    public static int settings_api_key_generated = 2131758783;

    public static int settings_auto_start = 2131758784;

    public static int settings_autostart_disabled = 2131758785;

    public static int settings_autostart_enabled = 2131758786;

    public static int settings_background_battery_fix = 2131758787;

    public static int settings_background_battery_ok = 2131758788;

    public static int settings_background_battery_restricted = 2131758789;

    public static int settings_background_connection = 2131758790;

    public static int settings_background_mode_background = 2131758791;

    public static int settings_background_mode_foreground = 2131758792;

    public static int settings_background_oem_open = 2131758793;

    public static int settings_background_oem_warning = 2131758794;

    public static int settings_background_ws_connected = 2131758795;

    public static int settings_background_ws_disconnected = 2131758796;

    public static int settings_check_updates = 2131758797;

    public static int settings_dark_mode = 2131758798;

    public static int settings_dark_mode_disabled = 2131758799;

    public static int settings_dark_mode_enabled = 2131758800;

    public static int settings_haptic_description = 2131758801;

    public static int settings_haptic_disabled = 2131758802;

    public static int settings_haptic_enabled = 2131758803;

    public static int settings_haptic_feedback = 2131758804;

    public static int settings_language = 2131758805;

    public static int settings_language_system = 2131758806;

    public static int settings_latest_version = 2131758807;

    public static int settings_logout = 2131758808;

    public static int settings_logout_dialog_message = 2131758809;

    public static int settings_logout_dialog_title = 2131758810;

    public static int settings_messenger_notifications = 2131758811;

    public static int settings_mobile_data_disabled_hint = 2131758812;

    public static int settings_mobile_data_limit = 2131758813;

    public static int settings_mobile_data_limit_hint = 2131758814;

    public static int settings_mobile_data_limit_unlimited = 2131758815;

    public static int settings_mode_changed_advertiser = 2131758816;

    public static int settings_mode_changed_agent = 2131758817;

    public static int settings_mode_changed_investor = 2131758818;

    public static int settings_mode_changed_network = 2131758819;

    public static int settings_mode_changed_personal = 2131758820;

    public static int settings_mode_changed_validator = 2131758821;

    public static int settings_mode_sync_error = 2131758822;

    public static int settings_network_error = 2131758823;

    public static int settings_network_notifications = 2131758824;

    public static int settings_no_updates = 2131758825;

    public static int settings_node_id = 2131758826;

    public static int settings_node_id_copied = 2131758827;

    public static int settings_notifications = 2131758828;

    public static int settings_notifications_disabled = 2131758829;

    public static int settings_notifications_enabled = 2131758830;

    public static int settings_referral_notif_auction_result = 2131758831;

    public static int settings_referral_notif_bid_outbid = 2131758832;

    public static int settings_referral_notif_digest_daily = 2131758833;

    public static int settings_referral_notif_digest_hourly = 2131758834;

    public static int settings_referral_notif_digest_realtime = 2131758835;

    public static int settings_referral_notif_earning = 2131758836;

    public static int settings_referral_notif_new_referral = 2131758837;

    public static int settings_referral_notif_rank_up = 2131758838;

    public static int settings_referral_notif_weekly_report = 2131758839;

    public static int settings_referral_notif_withdrawal = 2131758840;

    public static int settings_remove_trusted_network = 2131758841;

    public static int settings_resource_allocation = 2131758842;

    public static int settings_resource_allocation_description = 2131758843;

    public static int settings_schedule = 2131758844;

    public static int settings_schedule_description = 2131758845;

    public static int settings_schedule_end = 2131758846;

    public static int settings_schedule_hint = 2131758847;

    public static int settings_schedule_label = 2131758848;

    public static int settings_schedule_start = 2131758849;

    public static int settings_section_admin = 2131758850;

    public static int settings_section_advanced = 2131758851;

    public static int settings_section_app_info = 2131758852;

    public static int settings_section_background = 2131758853;

    public static int settings_section_feedback = 2131758854;

    public static int settings_section_messenger_notifications = 2131758855;

    public static int settings_section_network = 2131758856;

    public static int settings_section_node_mode = 2131758857;

    public static int settings_section_notifications = 2131758858;

    public static int settings_section_preferences = 2131758859;

    public static int settings_section_referral_notifications = 2131758860;

    public static int settings_section_support = 2131758861;

    public static int settings_server_address = 2131758862;

    public static int settings_server_address_copied = 2131758863;

    public static int settings_server_running = 2131758864;

    public static int settings_server_status = 2131758865;

    public static int settings_server_stopped = 2131758866;

    public static int settings_silent_mode = 2131758867;

    public static int settings_silent_mode_description = 2131758868;

    public static int settings_silent_mode_disabled = 2131758869;

    public static int settings_silent_mode_enabled = 2131758870;

    public static int settings_support = 2131758871;

    public static int settings_support_description = 2131758872;

    public static int settings_switch_mode_first = 2131758873;

    public static int settings_theme_dark = 2131758874;

    public static int settings_theme_light = 2131758875;

    public static int settings_theme_mode = 2131758876;

    public static int settings_theme_mode_updated = 2131758877;

    public static int settings_theme_system = 2131758878;

    public static int settings_title = 2131758879;

    public static int settings_trusted_networks = 2131758880;

    public static int settings_update_available_title = 2131758881;

    public static int settings_update_check_error = 2131758882;

    public static int settings_update_check_failed = 2131758883;

    public static int settings_update_download = 2131758884;

    public static int settings_update_later = 2131758885;

    public static int settings_update_new_version = 2131758886;

    public static int settings_update_release_notes = 2131758887;

    public static int settings_version = 2131758888;

    public static int settings_wifi_loss_ask_desc = 2131758889;

    public static int settings_wifi_loss_ask_name = 2131758890;

    public static int settings_wifi_loss_behavior = 2131758891;

    public static int settings_wifi_loss_continue_desc = 2131758892;

    public static int settings_wifi_loss_continue_name = 2131758893;

    public static int settings_wifi_loss_pause_desc = 2131758894;

    public static int settings_wifi_loss_pause_name = 2131758895;

    public static int settings_wifi_only = 2131758896;

    public static int settings_wifi_only_disabled = 2131758897;

    public static int settings_wifi_only_enabled = 2131758898;

    public static int splash_subtitle = 2131758899;

    public static int status_online = 2131758904;

    public static int support_articles_count = 2131758905;

    public static int support_attach_image = 2131758906;

    public static int support_attach_voice = 2131758907;

    public static int support_attachments_label = 2131758908;

    public static int support_browse_help = 2131758909;

    public static int support_chat_title = 2131758910;

    public static int support_choose_option = 2131758911;

    public static int support_clear_attachments = 2131758912;

    public static int support_connection_lost = 2131758913;

    public static int support_contact_us = 2131758914;

    public static int support_description = 2131758915;

    public static int support_description_hint = 2131758916;

    public static int support_email = 2131758917;

    public static int support_email_address = 2131758918;

    public static int support_emoji_bad = 2131758919;

    public static int support_emoji_good = 2131758920;

    public static int support_emoji_great = 2131758921;

    public static int support_emoji_okay = 2131758922;

    public static int support_emoji_terrible = 2131758923;

    public static int support_feedback_comment_hint = 2131758924;

    public static int support_feedback_question = 2131758925;

    public static int support_feedback_thanks = 2131758926;

    public static int support_feedback_title = 2131758927;

    public static int support_filter_all = 2131758928;

    public static int support_filter_closed = 2131758929;

    public static int support_filter_in_progress = 2131758930;

    public static int support_filter_open = 2131758931;

    public static int support_filter_resolved = 2131758932;

    public static int support_found_helpful = 2131758933;

    public static int support_help_center = 2131758934;

    public static int support_how_can_we_help = 2131758935;

    public static int support_id_copied = 2131758936;

    public static int support_instant_help = 2131758937;

    public static int support_message_delivered = 2131758938;

    public static int support_message_failed = 2131758939;

    public static int support_message_input_cd = 2131758940;

    public static int support_message_input_hint = 2131758941;

    public static int support_message_read = 2131758942;

    public static int support_message_sending = 2131758943;

    public static int support_message_sent = 2131758944;

    public static int support_my_tickets = 2131758945;

    public static int support_new_conversation = 2131758946;

    public static int support_new_ticket = 2131758947;

    public static int support_no_articles = 2131758948;

    public static int support_no_results = 2131758949;

    public static int support_no_tickets = 2131758950;

    public static int support_no_tickets_description = 2131758951;

    public static int support_nps_not_likely = 2131758952;

    public static int support_nps_very_likely = 2131758953;

    public static int support_open_tickets = 2131758954;

    public static int support_priority = 2131758955;

    public static int support_priority_high = 2131758956;

    public static int support_priority_hint = 2131758957;

    public static int support_priority_low = 2131758958;

    public static int support_priority_normal = 2131758959;

    public static int support_priority_urgent = 2131758960;

    public static int support_quick_feedback = 2131758961;

    public static int support_quick_tips = 2131758962;

    public static int support_reconnecting = 2131758963;

    public static int support_related_articles = 2131758964;

    public static int support_response_time = 2131758965;

    public static int support_retry = 2131758966;

    public static int support_satisfaction_happy = 2131758967;

    public static int support_satisfaction_neutral = 2131758968;

    public static int support_satisfaction_unhappy = 2131758969;

    public static int support_satisfaction_very_happy = 2131758970;

    public static int support_satisfaction_very_unhappy = 2131758971;

    public static int support_search_placeholder = 2131758972;

    public static int support_select_category = 2131758973;

    public static int support_send_message = 2131758974;

    public static int support_sender_ai_assistant = 2131758975;

    public static int support_sender_support_agent = 2131758976;

    public static int support_start_chat = 2131758977;

    public static int support_start_conversation = 2131758978;

    public static int support_status_closed = 2131758979;

    public static int support_status_in_progress = 2131758980;

    public static int support_status_open = 2131758981;

    public static int support_status_resolved = 2131758982;

    public static int support_status_waiting = 2131758983;

    public static int support_subject = 2131758984;

    public static int support_subject_hint = 2131758985;

    public static int support_submit_error_category = 2131758986;

    public static int support_submit_error_description_long = 2131758987;

    public static int support_submit_error_description_short = 2131758988;

    public static int support_submit_error_priority = 2131758989;

    public static int support_submit_error_rate_limit = 2131758990;

    public static int support_submit_error_server = 2131758991;

    public static int support_submit_error_session = 2131758992;

    public static int support_submit_error_subject_long = 2131758993;

    public static int support_submit_error_subject_short = 2131758994;

    public static int support_submit_error_validation = 2131758995;

    public static int support_submit_feedback = 2131758996;

    public static int support_submit_help = 2131758997;

    public static int support_submit_ticket = 2131758998;

    public static int support_ticket_closed = 2131758999;

    public static int support_ticket_created = 2131759000;

    public static int support_tip_ai_assistant = 2131759001;

    public static int support_tip_check_help_center = 2131759002;

    public static int support_tip_include_node_id = 2131759003;

    public static int support_title = 2131759004;

    public static int support_type_message_below = 2131759005;

    public static int support_view_manage_tickets = 2131759006;

    public static int support_views = 2131759007;

    public static int support_was_helpful = 2131759008;

    public static int support_your_id = 2131759009;

    public static int topbar_menu_inbox = 2131759132;

    public static int topbar_menu_language = 2131759133;

    public static int topbar_menu_notifications = 2131759134;

    public static int topbar_menu_profile = 2131759135;

    public static int topbar_menu_role_switch = 2131759136;

    public static int topbar_menu_settings = 2131759137;

    public static int topbar_menu_support = 2131759138;

    public static int topbar_menu_theme = 2131759139;

    public static int transfer_fee_label = 2131759263;

    public static int transfer_total_label = 2131759298;

    public static int two_factor_backup_code_description = 2131759299;

    public static int two_factor_backup_code_invalid = 2131759300;

    public static int two_factor_backup_code_label = 2131759301;

    public static int two_factor_backup_code_title = 2131759302;

    public static int two_factor_backup_codes_copied = 2131759303;

    public static int two_factor_backup_codes_message = 2131759304;

    public static int two_factor_backup_codes_regenerated = 2131759305;

    public static int two_factor_backup_codes_title = 2131759306;

    public static int two_factor_code_invalid = 2131759307;

    public static int two_factor_code_label = 2131759308;

    public static int two_factor_code_must_be_6_digits = 2131759309;

    public static int two_factor_copy_codes = 2131759310;

    public static int two_factor_description = 2131759311;

    public static int two_factor_disable = 2131759312;

    public static int two_factor_disable_message = 2131759313;

    public static int two_factor_disable_title = 2131759314;

    public static int two_factor_disabled = 2131759315;

    public static int two_factor_enable = 2131759316;

    public static int two_factor_enabled = 2131759317;

    public static int two_factor_enter_code = 2131759318;

    public static int two_factor_header = 2131759319;

    public static int two_factor_manage = 2131759320;

    public static int two_factor_manual_entry = 2131759321;

    public static int two_factor_password_is_required = 2131759322;

    public static int two_factor_rate_limited = 2131759323;

    public static int two_factor_regenerate_codes = 2131759324;

    public static int two_factor_scan_qr = 2131759325;

    public static int two_factor_secret_copied = 2131759326;

    public static int two_factor_status = 2131759327;

    public static int two_factor_status_disabled = 2131759328;

    public static int two_factor_status_enabled = 2131759329;

    public static int two_factor_status_not_configured = 2131759330;

    public static int two_factor_title = 2131759331;

    public static int two_factor_use_backup_code = 2131759332;

    public static int two_factor_use_normal_code = 2131759333;

    public static int two_factor_verify = 2131759334;

    public static int two_factor_verify_subtitle = 2131759335;

    public static int two_factor_verify_title = 2131759336;

    public static int update_download_failed = 2131759337;

    public static int update_downloading = 2131759338;

    public static int validator_blockchain_nodes = 2131759345;

    public static int validator_not_connected = 2131759413;

    public static int validator_reliability = 2131759418;

    public static int validator_uptime = 2131759442;

    public static int workload_active_tasks = 2131759623;

    public static int workload_active_tasks_section = 2131759624;

    public static int workload_category_stats = 2131759625;

    public static int workload_kbps_suffix = 2131759626;

    public static int workload_load_distribution = 2131759627;

    public static int workload_network = 2131759628;

    public static int workload_resources = 2131759629;

    public static int workload_total = 2131759630;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_calendar = 2131165328;
        public static int ic_memory = 2131165329;
        public static int ic_users = 2131165330;
        public static int ic_pn_logo = 2131165308;
    }

    public static final class plurals {
        private plurals() {}
        public static int balance_devices_count = 2131623936;
        public static int streak_days = 2131623939;
    }
}
