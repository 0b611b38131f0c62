package com.raldenor.feature.advertisercabinet;

public final class R {
  private R() {}

  public static final class string {
        public static int adv_bonus_share = 2131759742;
        public static int adv_connect = 2131759743;
        public static int adv_credited = 2131759744;
        public static int adv_credited_balance = 2131759745;
        public static int adv_daily_budget = 2131759746;
        public static int adv_disconnect = 2131759747;
        public static int adv_end_date = 2131759748;
        public static int adv_error_create_failed = 2131759749;
        public static int adv_start_date = 2131759750;
        public static int adv_topup_secure_body = 2131759751;
        public static int adv_topup_secure_title = 2131759752;
        public static int adv_wallet_address = 2131759753;
        public static int adv_wallet_connected = 2131759754;
        public static int adv_wallet_not_connected = 2131759755;
        public static int adv_wallet_other = 2131759756;
    public static int adv_action_cancel = 2131755610;

    public static int adv_action_pause = 2131755611;

    public static int adv_action_pay = 2131755612;

    public static int adv_action_pay_secure = 2131755613;

    public static int adv_action_report = 2131755614;

    public static int adv_action_resume = 2131755615;

    public static int adv_active_campaigns = 2131755616;

    public static int adv_active_devices = 2131755617;

    public static int adv_activity_utc = 2131755618;

    public static int adv_ad_formats = 2131755619;

    public static int adv_ad_preview_hint = 2131755620;

    public static int adv_advantages_title = 2131755621;

    public static int adv_all = 2131755622;

    public static int adv_all_arrow = 2131755623;

    public static int adv_all_campaigns = 2131755624;

    public static int adv_amount = 2131755625;

    public static int adv_amount_usd = 2131755626;

    public static int adv_avg_ctr = 2131755627;

    public static int adv_avg_daily_spend = 2131755628;

    public static int adv_awaiting_review = 2131755629;

    public static int adv_back = 2131755630;

    public static int adv_balance = 2131755631;

    public static int adv_balance_after = 2131755632;

    public static int adv_benefit_crypto = 2131755633;

    public static int adv_benefit_crypto_desc = 2131755634;

    public static int adv_benefit_real_devices = 2131755635;

    public static int adv_benefit_real_devices_desc = 2131755636;

    public static int adv_benefit_rewarded = 2131755637;

    public static int adv_benefit_rewarded_desc = 2131755638;

    public static int adv_benefit_targeting = 2131755639;

    public static int adv_benefit_targeting_desc = 2131755640;

    public static int adv_bonus = 2131755641;

    public static int adv_bonus_10 = 2131755642;

    public static int adv_bonus_10_percent = 2131755643;

    public static int adv_bot_traffic = 2131755644;

    public static int adv_bsc_wallet_address = 2131755645;

    public static int adv_btn_topup = 2131755646;

    public static int adv_budget = 2131755647;

    public static int adv_campaign = 2131755648;

    public static int adv_campaign_active = 2131755649;

    public static int adv_campaign_approved = 2131755650;

    public static int adv_campaign_cancelled = 2131755651;

    public static int adv_campaign_cancelled_status = 2131755652;

    public static int adv_campaign_completed = 2131755653;

    public static int adv_campaign_created = 2131755654;

    public static int adv_campaign_draft = 2131755655;

    public static int adv_campaign_name = 2131755656;

    public static int adv_campaign_paid = 2131755657;

    public static int adv_campaign_paused = 2131755658;

    public static int adv_campaign_pending_payment = 2131755659;

    public static int adv_campaign_rejected = 2131755660;

    public static int adv_campaign_under_review = 2131755661;

    public static int adv_check_tx = 2131755662;

    public static int adv_click_to_conversion = 2131755663;

    public static int adv_clicks = 2131755664;

    public static int adv_close = 2131755665;

    public static int adv_confirmation = 2131755666;

    public static int adv_connect_metamask = 2131755667;

    public static int adv_connected = 2131755668;

    public static int adv_conversions = 2131755669;

    public static int adv_cost_per_conversion = 2131755670;

    public static int adv_create = 2131755671;

    public static int adv_creative_spec_banner = 2131755672;

    public static int adv_creative_spec_interstitial = 2131755673;

    public static int adv_creative_spec_native = 2131755674;

    public static int adv_creative_spec_rewarded = 2131755675;

    public static int adv_creative_type = 2131755676;

    public static int adv_creative_type_format = 2131755677;

    public static int adv_creative_word = 2131755678;

    public static int adv_credit = 2131755679;

    public static int adv_current_balance = 2131755680;

    public static int adv_daily_breakdown = 2131755681;

    public static int adv_daily_limit = 2131755682;

    public static int adv_daily_limit_usd = 2131755683;

    public static int adv_day_1 = 2131755684;

    public static int adv_day_14 = 2131755685;

    public static int adv_delivery_hours = 2131755686;

    public static int adv_devices = 2131755687;

    public static int adv_devices_label = 2131755688;

    public static int adv_done = 2131755689;

    public static int adv_download_csv = 2131755690;

    public static int adv_ecosystem = 2131755691;

    public static int adv_efficiency = 2131755692;

    public static int adv_end = 2131755693;

    public static int adv_engagement = 2131755694;

    public static int adv_engagement_base = 2131755695;

    public static int adv_engagement_high = 2131755696;

    public static int adv_engagement_medium = 2131755697;

    public static int adv_engagement_very_high = 2131755698;

    public static int adv_error_cancel_failed = 2131755699;

    public static int adv_error_claim = 2131755700;

    public static int adv_error_confirmation_timeout = 2131755701;

    public static int adv_error_create_campaign = 2131755702;

    public static int adv_error_creative_not_uploaded = 2131755703;

    public static int adv_error_enter_budget = 2131755704;

    public static int adv_error_enter_campaign_name = 2131755705;

    public static int adv_error_enter_valid_amount = 2131755706;

    public static int adv_error_format_not_selected = 2131755707;

    public static int adv_error_generic = 2131755708;

    public static int adv_error_go_to_launch = 2131755709;

    public static int adv_error_insufficient_funds = 2131755710;

    public static int adv_error_invalid_bsc_address = 2131755711;

    public static int adv_error_invalid_budget = 2131755712;

    public static int adv_error_invalid_tx_hash = 2131755713;

    public static int adv_error_load_cabinet = 2131755714;

    public static int adv_error_load_data = 2131755715;

    public static int adv_error_no_cabinet_data = 2131755716;

    public static int adv_error_no_intent_id = 2131755717;

    public static int adv_error_pause_failed = 2131755718;

    public static int adv_error_payment_failed = 2131755719;

    public static int adv_error_pnode_topup_later = 2131755720;

    public static int adv_error_resume_failed = 2131755721;

    public static int adv_error_select_creative_file = 2131755722;

    public static int adv_error_select_format = 2131755723;

    public static int adv_error_select_topup_method = 2131755724;

    public static int adv_error_specify_wallet = 2131755725;

    public static int adv_error_topup = 2131755726;

    public static int adv_error_tx_rejected = 2131755727;

    public static int adv_error_upload_creative = 2131755728;

    public static int adv_forecast = 2131755729;

    public static int adv_format_banner = 2131755730;

    public static int adv_format_banner_desc = 2131755731;

    public static int adv_format_interstitial = 2131755732;

    public static int adv_format_interstitial_desc = 2131755733;

    public static int adv_format_interstitial_size = 2131755734;

    public static int adv_format_native = 2131755735;

    public static int adv_format_native_desc = 2131755736;

    public static int adv_format_native_size = 2131755737;

    public static int adv_format_rewarded = 2131755738;

    public static int adv_format_rewarded_desc = 2131755739;

    public static int adv_format_rewarded_size = 2131755740;

    public static int adv_gas = 2131755741;

    public static int adv_gas_estimate = 2131755742;

    public static int adv_geo = 2131755743;

    public static int adv_geography = 2131755744;

    public static int adv_hint_check_retry = 2131755745;

    public static int adv_hint_confirm_in_wallet = 2131755746;

    public static int adv_hint_credited = 2131755747;

    public static int adv_hint_credited_with_bonus = 2131755748;

    public static int adv_hint_waiting_bsc = 2131755749;

    public static int adv_history = 2131755750;

    public static int adv_hours = 2131755751;

    public static int adv_hours_all = 2131755752;

    public static int adv_hours_day = 2131755753;

    public static int adv_hours_evening = 2131755754;

    public static int adv_hours_morning = 2131755755;

    public static int adv_hours_peak = 2131755756;

    public static int adv_image = 2131755757;

    public static int adv_impressions = 2131755758;

    public static int adv_launch_campaign = 2131755759;

    public static int adv_legend_desktop = 2131755760;

    public static int adv_legend_mobile = 2131755761;

    public static int adv_legend_servers = 2131755762;

    public static int adv_method = 2131755763;

    public static int adv_name = 2131755764;

    public static int adv_native_token = 2131755765;

    public static int adv_network_reach = 2131755766;

    public static int adv_new_balance = 2131755767;

    public static int adv_new_campaign = 2131755768;

    public static int adv_next = 2131755769;

    public static int adv_no_data_for_period = 2131755770;

    public static int adv_no_fee = 2131755771;

    public static int adv_not_selected = 2131755772;

    public static int adv_peak_hours = 2131755773;

    public static int adv_pending = 2131755774;

    public static int adv_period_month = 2131755775;

    public static int adv_period_today = 2131755776;

    public static int adv_period_week = 2131755777;

    public static int adv_plus_10_credit = 2131755778;

    public static int adv_pn_vs_market = 2131755779;

    public static int adv_pnode_native = 2131755780;

    public static int adv_preview = 2131755781;

    public static int adv_ready_to_launch = 2131755782;

    public static int adv_receiver = 2131755783;

    public static int adv_remaining = 2131755784;

    public static int adv_retry = 2131755785;

    public static int adv_rewarded_retention = 2131755786;

    public static int adv_select_format_first = 2131755787;

    public static int adv_size = 2131755788;

    public static int adv_spent = 2131755789;

    public static int adv_stable_rate = 2131755790;

    public static int adv_start = 2131755791;

    public static int adv_status = 2131755792;

    public static int adv_status_active = 2131755793;

    public static int adv_status_confirming = 2131755794;

    public static int adv_status_inactive = 2131755795;

    public static int adv_status_topped_up = 2131755796;

    public static int adv_status_topup_failed = 2131755797;

    public static int adv_status_tx_status = 2131755798;

    public static int adv_status_waiting_metamask = 2131755799;

    public static int adv_step_basic = 2131755800;

    public static int adv_step_creative = 2131755801;

    public static int adv_step_format = 2131755802;

    public static int adv_step_launch = 2131755803;

    public static int adv_step_target = 2131755804;

    public static int adv_tab_audience = 2131755805;

    public static int adv_tab_billing = 2131755806;

    public static int adv_tab_campaigns = 2131755807;

    public static int adv_tab_formats = 2131755808;

    public static int adv_tab_overview = 2131755809;

    public static int adv_tap_to_upload = 2131755810;

    public static int adv_top_up = 2131755811;

    public static int adv_topup_balance = 2131755812;

    public static int adv_topup_creating_request = 2131755813;

    public static int adv_topup_credited = 2131755814;

    public static int adv_topup_methods = 2131755815;

    public static int adv_topup_not_completed = 2131755816;

    public static int adv_topup_not_confirmed = 2131755817;

    public static int adv_topup_pnode_bonus = 2131755818;

    public static int adv_topup_send_tx_paste_hash = 2131755819;

    public static int adv_topup_success = 2131755820;

    public static int adv_topup_verifying_tx = 2131755821;

    public static int adv_total_budget_usd = 2131755822;

    public static int adv_total_spent = 2131755823;

    public static int adv_tx_hash_label = 2131755824;

    public static int adv_upload_creative_for = 2131755825;

    public static int adv_uploaded = 2131755826;

    public static int adv_usdt_1to1 = 2131755827;

    public static int adv_usdt_rate = 2131755828;

    public static int adv_used_percent = 2131755829;

    public static int adv_video = 2131755830;

    public static int adv_video_30sec = 2131755831;

    public static int adv_view_completion = 2131755832;

    public static int adv_view_rate = 2131755833;

    public static int adv_waiting = 2131755834;

    public static int adv_wallet = 2131755835;

    public static int adv_wallet_hint = 2131755836;

    public static int adv_you_send = 2131755837;

    public static int adv_your_creative = 2131755838;

    public static int adv_your_video_30 = 2131755839;

    public static int advertiser_cabinet_title = 2131755840;

    public static int advertiser_messages = 2131755841;

    public static int advertiser_platform = 2131755842;

    public static int advertiser_role_name = 2131755843;

    public static int advertiser_role_switch = 2131755844;

    public static int advertiser_to_customer = 2131755845;

    public static int advertiser_to_investor = 2131755846;

    public static int advertiser_to_provider = 2131755847;

    public static int advertiser_to_validator = 2131755848;

    private string() {}
  }
}
