package com.raldenor.core.designsystem;

/**
 * Resource definitions for the design system module.
 */
public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_github = 2131165302;

    public static int ic_google = 2131165303;

    public static int ic_yandex = 2131165310;

    public static int pn_exchange_copper_rim = 2131165325;

    public static int pn_exchange_jade = 2131165326;

    private drawable() {}
  }

  public static final class font {
    public static int brygada_1918_bold = 2131230720;

    public static int brygada_1918_bold_italic = 2131230721;

    public static int brygada_1918_medium = 2131230722;

    public static int brygada_1918_regular = 2131230723;

    public static int brygada_1918_regular_italic = 2131230724;

    public static int brygada_1918_semibold = 2131230725;

    private font() {}
  }

  public static final class raw {
    public static int lottie_earn_money_phone = 2131689473;

    public static int lottie_empty_devices = 2131689474;

    public static int lottie_empty_inbox = 2131689475;

    public static int lottie_error_network = 2131689476;

    public static int lottie_loading_dots = 2131689477;

    public static int lottie_success_check = 2131689478;

    private raw() {}
  }

  public static final class string {
        public static int badge_unlocked_claim = 2131759703;
        public static int badge_unlocked_desc = 2131759704;
        public static int challenge_claim_reward = 2131759705;
        public static int offline_banner_retry_cd = 2131759706;
        public static int pn_cancel = 2131759707;
        public static int pn_send_anyway = 2131759708;
        public static int pn_zero_amount_message = 2131759709;
        public static int pn_zero_amount_title = 2131759710;
    public static int badge_rarity_common = 2131755979;

    public static int badge_rarity_epic = 2131755980;

    public static int badge_rarity_legendary = 2131755981;

    public static int badge_rarity_rare = 2131755982;

    public static int badge_unlocked_awesome = 2131755983;

    public static int badge_unlocked_title = 2131755984;

    public static int badge_unlocked_xp_label = 2131755985;

    public static int gamification_anonymous = 2131756614;

    public static int gamification_level = 2131756615;

    public static int gamification_next_level = 2131756616;

    public static int gamification_streak_best = 2131756617;

    public static int gamification_streak_bonus = 2131756618;

    public static int gamification_streak_day = 2131756619;

    public static int gamification_streak_day_left = 2131756620;

    public static int gamification_streak_days_left = 2131756621;

    public static int gamification_streak_max_tier = 2131756622;

    public static int gamification_streak_next_tier = 2131756623;

    public static int gamification_streak_start_hint = 2131756624;

    public static int gamification_streak_suffix_one = 2131756625;

    public static int gamification_streak_suffix_other = 2131756626;

    public static int github_client_id = 2131756627;

    public static int google_web_client_id = 2131756634;

    public static int offline_banner_disconnected_subtitle = 2131758092;

    public static int offline_banner_disconnected_title = 2131758093;

    public static int offline_banner_failed_subtitle = 2131758094;

    public static int offline_banner_failed_title = 2131758095;

    public static int offline_banner_pending_subtitle = 2131758096;

    public static int offline_banner_pending_title = 2131758097;

    public static int offline_banner_syncing_subtitle = 2131758098;

    public static int offline_banner_syncing_title = 2131758099;

    public static int offline_banner_unstable_subtitle = 2131758100;

    public static int offline_banner_unstable_title = 2131758101;

    public static int yandex_client_id = 2131759631;

    private string() {}
  }
}
