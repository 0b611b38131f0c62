package com.raldenor.feature.profile;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int common_cancel = 2131756246;
        public static int common_copy = 2131759805;
        public static int profile_card_wallet = 2131759806;
        public static int profile_change = 2131759807;
        public static int profile_recent_transactions = 2131759808;
        public static int profile_refresh = 2131759809;
        public static int profile_view_on_explorer = 2131759810;
        public static int profile_wallet_address = 2131759811;
        public static int profile_wallet_loading = 2131759812;
        public static int wallet_connected = 2131759813;
        public static int wallet_no_transactions_info = 2131759814;
        public static int wallet_not_setup = 2131759815;
        public static int wallet_not_setup_info = 2131759816;
        public static int wallet_pending_rewards = 2131759817;
        public static int wallet_unregistered_warning = 2131759818;
        public static int withdrawal_kyc_code_label = 2131759819;

        public static int action_clear = 2131755040;

        public static int action_close = 2131755041;

        public static int action_edit = 2131755044;

        public static int action_paste = 2131755046;

        public static int action_refresh = 2131755047;

        public static int action_revoke = 2131755049;

        public static int action_save = 2131759632;

        public static int profile_2fa_manage_action = 2131758190;

        public static int profile_2fa_not_available = 2131758191;

        public static int profile_active_sessions = 2131758192;

        public static int profile_anonymous = 2131758193;

        public static int profile_badges_earned = 2131758194;

        public static int profile_badges_total = 2131758195;

        public static int profile_basic_info = 2131758196;

        public static int profile_bio_label = 2131758197;

        public static int profile_bio_placeholder = 2131758198;

        public static int profile_cancel = 2131758199;

        public static int profile_category_all = 2131758200;

        public static int profile_category_earner = 2131758201;

        public static int profile_category_newcomer = 2131758202;

        public static int profile_category_social = 2131758203;

        public static int profile_category_veteran = 2131758204;

        public static int profile_category_worker = 2131758205;

        public static int profile_change_avatar = 2131758206;

        public static int profile_change_password = 2131758207;

        public static int profile_completion = 2131758208;

        public static int profile_confirm_password = 2131758209;

        public static int profile_current_device = 2131758210;

        public static int profile_current_password = 2131758211;

        public static int profile_current_session = 2131758212;

        public static int profile_daily_claim = 2131758213;

        public static int profile_daily_claimed = 2131758214;

        public static int profile_daily_goal = 2131758215;

        public static int profile_daily_incomplete = 2131758216;

        public static int profile_discord_label = 2131758217;

        public static int profile_discord_placeholder = 2131758218;

        public static int profile_display_name_label = 2131758219;

        public static int profile_display_name_placeholder = 2131758220;

        public static int profile_edit = 2131758221;

        public static int profile_edit_title = 2131758222;

        public static int profile_email = 2131758223;

        public static int profile_error_challenge_failed = 2131758224;

        public static int profile_error_no_challenge = 2131758225;

        public static int profile_error_save_failed = 2131758226;

        public static int profile_error_username_chars = 2131758227;

        public static int profile_error_username_max = 2131758228;

        public static int profile_error_username_min = 2131758229;

        public static int profile_error_username_taken = 2131758230;

        public static int profile_error_wallet_disconnect = 2131758231;

        public static int profile_error_wallet_save = 2131758232;

        public static int profile_experience = 2131758233;

        public static int profile_hour_unit = 2131758234;

        public static int profile_instagram_label = 2131758235;

        public static int profile_language = 2131758236;

        public static int profile_last_active = 2131758237;

        public static int profile_leaderboard = 2131758238;

        public static int profile_level = 2131758239;

        public static int profile_login_history = 2131758240;

        public static int profile_market_data_unavailable = 2131758241;

        public static int profile_msg_avatar_updated = 2131758242;

        public static int profile_msg_saved = 2131758243;

        public static int profile_new_password = 2131758244;

        public static int profile_password_changed = 2131758245;

        public static int profile_password_mismatch = 2131758246;

        public static int profile_password_set_success = 2131758247;

        public static int profile_password_too_short = 2131758248;

        public static int profile_password_update = 2131758249;

        public static int profile_period_all_time = 2131758250;

        public static int profile_period_daily = 2131758251;

        public static int profile_period_monthly = 2131758252;

        public static int profile_period_weekly = 2131758253;

        public static int profile_phone = 2131758254;

        public static int profile_recent_badges = 2131758255;

        public static int profile_recent_xp = 2131758256;

        public static int profile_revoke_all = 2131758257;

        public static int profile_revoke_all_message = 2131758258;

        public static int profile_revoke_all_title = 2131758259;

        public static int profile_revoke_confirm = 2131758260;

        public static int profile_save = 2131758261;

        public static int profile_save_changes = 2131758262;

        public static int profile_saving = 2131758263;

        public static int profile_sessions_all_revoked = 2131758266;

        public static int profile_set_password = 2131758267;

        public static int profile_set_password_action = 2131758268;

        public static int profile_set_password_hint = 2131758269;

        public static int profile_snapchat_label = 2131758270;

        public static int profile_social_placeholder = 2131758271;

        public static int profile_social_section = 2131758272;

        public static int profile_streak_days = 2131758273;

        public static int profile_tab_achievements = 2131758274;

        public static int profile_tab_overview = 2131758275;

        public static int profile_tab_security = 2131758276;

        public static int profile_tasks = 2131758277;

        public static int profile_telegram_label = 2131758278;

        public static int profile_tiktok_label = 2131758279;

        public static int profile_title = 2131758280;

        public static int profile_twitter_label = 2131758281;

        public static int profile_two_factor = 2131758282;

        public static int profile_tx_history_unavailable = 2131758283;

        public static int profile_unknown_device = 2131758284;

        public static int profile_unknown_ip = 2131758285;

        public static int profile_uptime = 2131758287;

        public static int profile_user_fallback = 2131758288;

        public static int profile_username_label = 2131758289;

        public static int profile_username_placeholder = 2131758290;

        public static int profile_verification = 2131758291;

        public static int profile_verification_code_length = 2131758292;

        public static int profile_verification_code_sent = 2131758293;

        public static int profile_verification_confirm = 2131758294;

        public static int profile_verification_confirming = 2131758295;

        public static int profile_verification_email_verified = 2131758296;

        public static int profile_verification_enter_code = 2131758297;

        public static int profile_verification_phone_verified = 2131758298;

        public static int profile_verification_resend = 2131758299;

        public static int profile_verification_send_code = 2131758300;

        public static int profile_verification_sending = 2131758301;

        public static int profile_verification_title_email = 2131758302;

        public static int profile_verification_title_phone = 2131758303;

        public static int profile_verify_action = 2131758304;

        public static int profile_verify_email_coming_soon = 2131758305;

        public static int profile_verify_phone_coming_soon = 2131758306;

        public static int profile_wallet_address_hint = 2131758307;

        public static int profile_wallet_address_label = 2131758308;

        public static int profile_wallet_address_placeholder = 2131758309;

        public static int profile_wallet_address_removed = 2131758310;

        public static int profile_wallet_challenge_created = 2131758311;

        public static int profile_wallet_connected = 2131758312;

        public static int profile_wallet_disabled = 2131758313;

        public static int profile_wallet_disconnect_challenge_created = 2131758314;

        public static int profile_wallet_disconnected = 2131758315;

        public static int profile_wallet_saved = 2131758316;

        public static int profile_wallet_section = 2131758317;

        public static int profile_wallet_sign_challenge = 2131758318;

        public static int profile_xp_earned = 2131758319;

        public static int profile_xp_progress = 2131758320;

        public static int profile_your_rank = 2131758321;

        public static int security_all_fields_required = 2131758758;

        public static int token_info_address_copied = 2131759089;

        public static int token_info_ath = 2131759090;

        public static int token_info_atl = 2131759091;

        public static int token_info_back = 2131759092;

        public static int token_info_change_24h = 2131759093;

        public static int token_info_change_7d = 2131759094;

        public static int token_info_circulating_supply = 2131759095;

        public static int token_info_contract_links = 2131759096;

        public static int token_info_copy_address = 2131759097;

        public static int token_info_decimals_label = 2131759098;

        public static int token_info_economy = 2131759099;

        public static int token_info_error_load_failed = 2131759100;

        public static int token_info_highlights = 2131759101;

        public static int token_info_holders = 2131759102;

        public static int token_info_last_24h = 2131759103;

        public static int token_info_last_updated_label = 2131759104;

        public static int token_info_liquidity = 2131759105;

        public static int token_info_market_cap = 2131759106;

        public static int token_info_network_label = 2131759107;

        public static int token_info_no_data = 2131759108;

        public static int token_info_overview = 2131759109;

        public static int token_info_overview_unavailable = 2131759110;

        public static int token_info_period_1h = 2131759111;

        public static int token_info_period_24h = 2131759112;

        public static int token_info_period_30d = 2131759113;

        public static int token_info_period_7d = 2131759114;

        public static int token_info_price = 2131759115;

        public static int token_info_price_chart = 2131759116;

        public static int token_info_price_history = 2131759117;

        public static int token_info_price_unavailable = 2131759118;

        public static int token_info_rank = 2131759119;

        public static int token_info_refresh_content_description = 2131759120;

        public static int token_info_retry = 2131759121;

        public static int token_info_screen_title = 2131759122;

        public static int token_info_statistics = 2131759123;

        public static int token_info_supply_label = 2131759124;

        public static int token_info_token_identity = 2131759125;

        public static int token_info_total_supply = 2131759126;

        public static int token_info_type_label = 2131759127;

        public static int token_info_utility = 2131759128;

        public static int token_info_volume_24h = 2131759129;

        public static int wallet_24h_label = 2131759451;

        public static int wallet_address_format_hint = 2131759455;

        public static int wallet_address_label = 2131759456;

        public static int wallet_address_valid = 2131759457;

        public static int wallet_balance_pnode = 2131759508;

        public static int wallet_bsc_label = 2131759509;

        public static int wallet_challenge_expired = 2131759512;

        public static int wallet_chart_no_address = 2131759515;

        public static int wallet_chart_no_data = 2131759516;

        public static int wallet_coming_soon = 2131759517;

        public static int wallet_connect_button = 2131759523;

        public static int wallet_connect_description = 2131759524;

        public static int wallet_connect_title = 2131759525;

        public static int wallet_connect_warning = 2131759526;

        public static int wallet_data_unavailable = 2131759528;

        public static int wallet_details_title = 2131759529;

        public static int wallet_disconnect = 2131759530;

        public static int wallet_empty_state_connect_button = 2131759531;

        public static int wallet_empty_state_faq = 2131759532;

        public static int wallet_empty_state_hint = 2131759533;

        public static int wallet_empty_state_title = 2131759534;

        public static int wallet_error_address_must_be_42_chars = 2131759537;

        public static int wallet_error_address_must_start_0x = 2131759538;

        public static int wallet_error_enter_address = 2131759539;

        public static int wallet_error_enter_signature = 2131759540;

        public static int wallet_error_invalid_bsc_format = 2131759541;

        public static int wallet_error_invalid_signature_format = 2131759542;

        public static int wallet_error_signature_must_start_0x = 2131759543;

        public static int wallet_exchange_caution = 2131759546;

        public static int wallet_expires_in = 2131759547;

        public static int wallet_live_badge = 2131759550;

        public static int wallet_manage_title = 2131759551;

        public static int wallet_no_transactions = 2131759554;

        public static int wallet_not_connected_subtitle = 2131759555;

        public static int wallet_not_connected_title = 2131759556;

        public static int wallet_open_bscscan = 2131759558;

        public static int wallet_pending_withdrawal = 2131759561;

        public static int wallet_price_chart_title = 2131759564;

        public static int wallet_price_label = 2131759565;

        public static int wallet_reference_saved_description = 2131759566;

        public static int wallet_reference_saved_hint = 2131759567;

        public static int wallet_reference_saved_title = 2131759568;

        public static int wallet_sign_challenge_hint = 2131759572;

        public static int wallet_sign_message_hint = 2131759573;

        public static int wallet_supported_hint = 2131759574;

        public static int wallet_transaction_history = 2131759575;

        public static int wallet_tx_daily_bonus = 2131759576;

        public static int wallet_tx_deposit = 2131759577;

        public static int wallet_tx_failed = 2131759578;

        public static int wallet_tx_mining_reward = 2131759579;

        public static int wallet_tx_pending = 2131759580;

        public static int wallet_tx_referral_bonus = 2131759581;

        public static int wallet_tx_staking_reward = 2131759582;

        public static int wallet_tx_transfer_in = 2131759583;

        public static int wallet_tx_transfer_out = 2131759584;

        public static int wallet_tx_unknown = 2131759585;

        public static int wallet_tx_withdrawal = 2131759586;

        public static int wallet_update_address = 2131759587;

        public static int wallet_volume_24h = 2131759588;

        public static int wallet_withdraw_button = 2131759596;

        public static int wallet_withdraw_description = 2131759598;

        public static int wallet_withdraw_prereq = 2131759607;

        public static int withdrawal_kyc_cancel = 2131759614;

        public static int withdrawal_kyc_code_hint = 2131759615;

        public static int withdrawal_kyc_code_sent = 2131759616;

        public static int withdrawal_kyc_confirm = 2131759617;

        public static int withdrawal_kyc_message = 2131759618;

        public static int withdrawal_kyc_message_with_amount = 2131759619;

        public static int withdrawal_kyc_send_code = 2131759620;

        public static int withdrawal_kyc_success = 2131759621;

        public static int withdrawal_kyc_title = 2131759622;
    }
}
