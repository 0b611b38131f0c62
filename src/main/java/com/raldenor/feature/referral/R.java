package com.raldenor.feature.referral;

public final class R {
    private R() {
    }

    public static final class string {
        public static int common_back = 2131759820;
        public static int common_refresh = 2131759821;
        public static int market_auction_count = 2131759822;
        public static int market_auto_overbid = 2131759823;
        public static int market_bid_current_price = 2131759824;
        public static int market_bid_current_top = 2131759825;
        public static int market_bid_your_bid = 2131759826;
        public static int market_create = 2131759827;
        public static int market_create_no_nodes = 2131759828;
        public static int market_create_price = 2131759829;
        public static int market_deferred_dialog_title = 2131759830;
        public static int market_deferred_info = 2131759831;
        public static int market_queue_auto_bids = 2131759832;
        public static int market_referral_market = 2131759833;
        public static int market_tab_my_auctions = 2131759834;
        public static int referral_activity_position = 2131759835;
        public static int referral_in_my_network = 2131759836;
        public static int referral_levels = 2131759837;
        public static int referral_onboarding_description = 2131759838;
        public static int market_auction_created = 2131757588;
        public static int market_auction_id = 2131757589;
        public static int market_auction_notification = 2131757590;
        public static int market_auction_outbid = 2131757591;

        public static int market_auction_won = 2131757592;
        public static int market_auto_overbid_activate = 2131757593;
        public static int market_auto_overbid_active = 2131757594;
        public static int market_auto_overbid_active_reserved = 2131757595;
        public static int market_auto_overbid_cancel = 2131757596;
        public static int market_auto_overbid_confirm = 2131757597;
        public static int market_auto_overbid_description = 2131757598;
        public static int market_auto_overbid_hint = 2131757599;
        public static int market_auto_overbid_limit = 2131757600;
        public static int market_auto_overbid_max_label = 2131757601;
        public static int market_auto_overbid_title = 2131757602;
        public static int market_back = 2131757603;
        public static int market_bid_active = 2131757604;
        public static int market_bid_amount_label = 2131757605;
        public static int market_bid_cancelled = 2131757606;
        public static int market_bid_commission = 2131757607;
        public static int market_bid_confirm = 2131757608;
        public static int market_bid_current = 2131757609;
        public static int market_bid_dialog_title = 2131757610;
        public static int market_bid_expired = 2131757611;
        public static int market_bid_history = 2131757612;
        public static int market_bid_invalid_amount = 2131757613;
        public static int market_bid_lost = 2131757614;
        public static int market_bid_min_error = 2131757615;
        public static int market_bid_minimum = 2131757616;
        public static int market_bid_or_finished = 2131757617;
        public static int market_bid_placed = 2131757618;
        public static int market_bid_quick_add = 2131757619;
        public static int market_bid_won = 2131757620;

        public static int market_bids_count = 2131757621;
        public static int market_bids_count_label = 2131757622;
        public static int market_cancel = 2131757623;
        public static int market_close = 2131757624;
        public static int market_create_confirm = 2131757625;

        public static int market_create_no_referrals = 2131757626;
        public static int market_create_price_label = 2131757627;
        public static int market_create_price_value = 2131757628;
        public static int market_create_referral_info = 2131757629;
        public static int market_create_selling = 2131757630;
        public static int market_create_step1 = 2131757631;
        public static int market_create_step2 = 2131757632;
        public static int market_create_title = 2131757633;
        public static int market_current_price_label = 2131757634;

        public static int market_deferred_confirm = 2131757635;
        public static int market_deferred_hint = 2131757636;
        public static int market_deferred_queued_ok = 2131757637;
        public static int market_deferred_slot = 2131757638;

        public static int market_deferred_title = 2131757639;
        public static int market_empty_subtitle = 2131757640;
        public static int market_empty_title = 2131757641;

        public static int market_error_bid_failed = 2131757642;
        public static int market_error_create_failed = 2131757643;
        public static int market_error_prefix = 2131757644;



        public static int market_error_price_min_1000 = 2131757645;
        public static int market_error_price_positive = 2131757646;

        public static int market_go_to_market = 2131757647;
        public static int market_history_empty = 2131757648;
        public static int market_id_short = 2131757649;
        public static int market_label_current_price = 2131757650;
        public static int market_label_start_price = 2131757651;
        public static int market_leader_label = 2131757652;
        public static int market_live = 2131757653;
        public static int market_load_more = 2131757654;
        public static int market_lot_avg_monthly = 2131757655;
        public static int market_lot_avg_monthly_value = 2131757656;
        public static int market_lot_direct = 2131757657;
        public static int market_lot_low_evidence_warning = 2131757658;
        public static int market_lot_node_active = 2131757659;
        public static int market_lot_node_inactive = 2131757660;
        public static int market_lot_nodes = 2131757661;
        public static int market_lot_online = 2131757662;
        public static int market_lot_signal_counts = 2131757663;
        public static int market_lot_signal_summary = 2131757664;
        public static int market_lot_structure = 2131757665;
        public static int market_new_auction_alert = 2131757666;

        public static int market_no_bids = 2131757668;
        public static int market_no_bids_yet = 2131757669;
        public static int market_no_lots = 2131757670;

        public static int market_place_bid = 2131757671;
        public static int market_price_pnode = 2131757672;
        public static int market_refresh = 2131757673;
        public static int market_retry = 2131757674;
        public static int market_roi_new_referral = 2131757675;
        public static int market_roi_preview = 2131757676;
        public static int market_sell_referral = 2131757677;
        public static int market_sort_cheapest = 2131757678;
        public static int market_sort_ending = 2131757679;
        public static int market_sort_expensive = 2131757680;
        public static int market_sort_newest = 2131757681;

        public static int market_start_price_label = 2131757682;
        public static int market_status_active = 2131757683;
        public static int market_status_cancelled = 2131757684;
        public static int market_status_expired = 2131757685;
        public static int market_status_finished = 2131757686;
        public static int market_status_pending = 2131757687;
        public static int market_step_bidding = 2131757688;
        public static int market_step_bidding_short = 2131757689;
        public static int market_step_final = 2131757690;
        public static int market_step_final_short = 2131757691;
        public static int market_step_invite = 2131757692;
        public static int market_step_invite_short = 2131757693;
        public static int market_tab_history = 2131757694;
        public static int market_tab_market = 2131757695;
        public static int market_tab_my_bids = 2131757696;
        public static int market_tab_my_lots = 2131757697;

        public static int market_title = 2131757698;
        public static int market_unknown_user = 2131757699;
        public static int market_user_fallback = 2131757700;
        public static int market_waiting = 2131757701;
        public static int partner_kit_asset_banners = 2131758153;
        public static int partner_kit_asset_invite_copy = 2131758154;
        public static int partner_kit_asset_limited = 2131758155;
        public static int partner_kit_asset_ready = 2131758156;
        public static int partner_kit_asset_share_sheet = 2131758157;
        public static int partner_kit_asset_source_links = 2131758158;
        public static int partner_kit_asset_video = 2131758159;
        public static int partner_kit_assets_title = 2131758160;
        public static int partner_kit_empty_body = 2131758161;
        public static int partner_kit_empty_title = 2131758162;
        public static int partner_kit_generate_code = 2131758163;
        public static int partner_kit_headline = 2131758164;
        public static int partner_kit_loading = 2131758165;
        public static int partner_kit_metric_clicks = 2131758166;
        public static int partner_kit_metric_conversions = 2131758167;
        public static int partner_kit_metric_direct = 2131758168;
        public static int partner_kit_metric_matured = 2131758169;
        public static int partner_kit_metric_network = 2131758170;
        public static int partner_kit_metric_pending = 2131758171;
        public static int partner_kit_metric_registrations = 2131758172;
        public static int partner_kit_metric_total_earned = 2131758173;
        public static int partner_kit_metric_usdt = 2131758174;
        public static int partner_kit_sources_note = 2131758175;
        public static int partner_kit_sources_title = 2131758176;
        public static int partner_kit_stats_note = 2131758177;
        public static int partner_kit_stats_title = 2131758178;
        public static int partner_kit_status_attribution = 2131758179;
        public static int partner_kit_status_beta = 2131758180;
        public static int partner_kit_status_limited = 2131758181;
        public static int partner_kit_status_note = 2131758182;
        public static int partner_kit_status_title = 2131758183;
        public static int partner_kit_subtitle = 2131758184;
        public static int partner_kit_title = 2131758185;
        public static int referral_activity_title = 2131758529;
        public static int referral_anonymous = 2131758530;
        public static int referral_auction_min_price = 2131758531;
        public static int referral_auction_price_label = 2131758532;
        public static int referral_auction_referral_name = 2131758533;
        public static int referral_challenge_completed = 2131758534;
        public static int referral_code_regenerated = 2131758535;
        public static int referral_code_retry_hint = 2131758536;
        public static int referral_code_unavailable = 2131758537;
        public static int referral_copied = 2131758538;
        public static int referral_copy_code = 2131758539;
        public static int referral_copy_link = 2131758540;
        public static int referral_daily_challenges = 2131758541;
        public static int referral_dismiss = 2131758542;
        public static int referral_distribution = 2131758543;
        public static int referral_earn_badges_hint = 2131758544;
        public static int referral_earning_level = 2131758545;
        public static int referral_ends_in = 2131758546;
        public static int referral_error_claim_failed = 2131758547;
        public static int referral_error_invalid_wallet = 2131758548;
        public static int referral_error_loading = 2131758549;
        public static int referral_error_min_withdrawal = 2131758550;
        public static int referral_error_wallet_mismatch = 2131758551;
        public static int referral_error_wallet_not_bound = 2131758552;
        public static int referral_error_withdrawal_failed = 2131758553;
        public static int referral_filter_earnings = 2131758554;
        public static int referral_filter_new_referrals = 2131758555;
        public static int referral_generate_code = 2131758556;
        public static int referral_hero_available = 2131758557;
        public static int referral_hero_lifetime = 2131758558;
        public static int referral_hero_pending = 2131758559;
        public static int referral_hero_total = 2131758560;
        public static int referral_how_it_works = 2131758561;
        public static int referral_income_by_level = 2131758562;
        public static int referral_invite_banner_action = 2131758563;
        public static int referral_invite_banner_subtitle = 2131758564;
        public static int referral_invite_banner_title = 2131758565;
        public static int referral_leaderboard_title = 2131758566;
        public static int referral_level_colors = 2131758567;
        public static int referral_level_format = 2131758568;
        public static int referral_level_n = 2131758569;
        public static int referral_level_referrals = 2131758570;
        public static int referral_level_statistics = 2131758571;

        public static int referral_link_copied = 2131758572;
        public static int referral_load_more = 2131758573;
        public static int referral_market_button = 2131758574;
        public static int referral_max_rank = 2131758575;
        public static int referral_network_stats = 2131758576;

        public static int referral_next_rank = 2131758577;
        public static int referral_no_challenges = 2131758578;
        public static int referral_no_earnings = 2131758579;
        public static int referral_no_leaderboard = 2131758580;
        public static int referral_no_recent_earnings = 2131758581;

        public static int referral_no_recent_referrals = 2131758582;

        public static int referral_onboarding_cta = 2131758583;



        public static int referral_onboarding_desc = 2131758584;
        public static int referral_onboarding_level1 = 2131758585;

        public static int referral_onboarding_level2 = 2131758586;
        public static int referral_onboarding_level3 = 2131758587;

        public static int referral_onboarding_level4 = 2131758588;
        public static int referral_onboarding_level5 = 2131758589;

        public static int referral_onboarding_start = 2131758590;

        public static int referral_onboarding_title = 2131758591;
        public static int referral_popup_earned = 2131758592;
        public static int referral_popup_referrals = 2131758593;
        public static int referral_rank = 2131758594;
        public static int referral_rank_newcomer = 2131758595;
        public static int referral_rank_stats = 2131758596;
        public static int referral_recent_earnings = 2131758597;

        public static int referral_retry = 2131758598;
        public static int referral_reward_claimed = 2131758599;
        public static int referral_scan_to_join = 2131758600;
        public static int referral_sell_on_auction = 2131758601;
        public static int referral_share_instagram = 2131758602;

        public static int referral_share_link = 2131758603;
        public static int referral_share_more = 2131758604;
        public static int referral_share_other = 2131758605;
        public static int referral_share_telegram = 2131758606;
        public static int referral_share_template_instagram = 2131758607;

        public static int referral_share_template_telegram = 2131758608;
        public static int referral_share_template_twitter = 2131758609;
        public static int referral_share_template_whatsapp = 2131758610;
        public static int referral_share_twitter = 2131758611;

        public static int referral_share_via = 2131758612;
        public static int referral_share_whatsapp = 2131758613;
        public static int referral_show_all_levels = 2131758614;
        public static int referral_show_less = 2131758615;
        public static int referral_special_challenges = 2131758616;
        public static int referral_stat_direct = 2131758617;

        public static int referral_stat_earned = 2131758618;
        public static int referral_stat_total = 2131758619;

        public static int referral_statistics = 2131758620;

        public static int referral_tab_challenges = 2131758621;
        public static int referral_tab_dashboard = 2131758622;
        public static int referral_tab_earnings = 2131758623;
        public static int referral_tab_leaderboard = 2131758624;

        public static int referral_tab_network = 2131758625;
        public static int referral_tab_partner_kit = 2131758626;
        public static int referral_tab_teams = 2131758627;
        public static int referral_tab_top = 2131758628;









        public static int referral_teams_copy_code = 2131758629;
        public static int referral_teams_create = 2131758630;

        public static int referral_teams_description = 2131758631;
        public static int referral_teams_empty = 2131758632;

        public static int referral_teams_invite_code = 2131758633;


        public static int referral_teams_members = 2131758634;


        public static int referral_teams_name = 2131758635;

        public static int referral_teams_retry = 2131758636;
        public static int referral_tier_11_21 = 2131758637;
        public static int referral_tier_3_5 = 2131758638;
        public static int referral_tier_6_10 = 2131758639;
        public static int referral_tier_direct = 2131758640;
        public static int referral_tier_secondary = 2131758641;
        public static int referral_title = 2131758642;

        public static int referral_total_earnings = 2131758643;

        public static int referral_total_members = 2131758644;

        public static int referral_tree_no_data = 2131758645;
        public static int referral_tree_partner_network = 2131758646;
        public static int referral_tree_search_placeholder = 2131758647;



        public static int referral_view_all = 2131758648;

        public static int referral_view_full_leaderboard = 2131758649;
        public static int referral_view_team = 2131758650;
        public static int referral_wallet_placeholder = 2131758651;
        public static int referral_weekly_challenges = 2131758652;
        public static int referral_withdraw_amount = 2131758653;
        public static int referral_withdraw_available = 2131758654;
        public static int referral_withdraw_button = 2131758655;
        public static int referral_withdraw_cancel = 2131758656;
        public static int referral_withdraw_confirm = 2131758657;
        public static int referral_withdraw_network = 2131758658;
        public static int referral_withdraw_title = 2131758659;
        public static int referral_withdraw_wallet = 2131758660;
        public static int referral_withdrawal_history = 2131758661;
        public static int referral_withdrawal_status_cancelled = 2131758662;
        public static int referral_withdrawal_status_completed = 2131758663;
        public static int referral_withdrawal_status_failed = 2131758664;
        public static int referral_withdrawal_status_pending = 2131758665;
        public static int referral_withdrawal_status_processing = 2131758666;

        public static int referral_withdrawal_status_sending = 2131758667;
        public static int referral_withdrawal_status_unknown = 2131758668;
        public static int referral_withdrawal_success = 2131758669;
        public static int referral_withdrawal_view_bscscan = 2131758670;
        public static int referral_write_message = 2131758671;
        public static int referral_xp_format = 2131758672;


        public static int referral_your_badges = 2131758673;
        public static int referral_your_code = 2131758674;

        public static int referral_your_level = 2131758675;


        public static int referral_your_link = 2131758676;

        private string() {
        }
    }
}
