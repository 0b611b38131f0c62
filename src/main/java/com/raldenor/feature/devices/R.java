package com.raldenor.feature.devices;

public final class R {
  private R() {
  }

  public static final class string {
        public static int device_detail_back = 2131759762;
        public static int offline_banner_text = 2131759763;
        public static int pairing_enter_on_phone = 2131759764;
        public static int pairing_generate_code = 2131759765;
        public static int pairing_generate_new_code = 2131759766;
        public static int pairing_manual_label = 2131759767;
        public static int pairing_pending_signet = 2131759768;
        public static int pairing_scan_qr_code = 2131759769;
        public static int pairing_scan_qr_hint = 2131759770;
    public static int device_action_back = 2131756346;

    public static int device_action_delete = 2131756347;

    public static int device_action_pause = 2131756348;

    public static int device_action_rename = 2131756349;

    public static int device_action_restart = 2131756350;

    public static int device_action_resume = 2131756351;

    public static int device_cancel = 2131756352;

    public static int device_cpu_temp = 2131756353;

    public static int device_delete_confirm = 2131756354;

    public static int device_delete_text = 2131756355;

    public static int device_delete_title = 2131756356;

    public static int device_detail_error = 2131756357;

    public static int device_fallback_name = 2131756358;

    public static int device_network_add = 2131756359;

    public static int device_network_data_limit = 2131756360;

    public static int device_network_load_failed = 2131756361;

    public static int device_network_mobile_data = 2131756362;

    public static int device_network_no_mobile = 2131756363;

    public static int device_network_ssid_hint = 2131756364;

    public static int device_network_trusted = 2131756365;

    public static int device_network_wifi_only = 2131756366;

    public static int device_no_active_tasks = 2131756367;

    public static int device_rename_label = 2131756368;

    public static int device_rename_save = 2131756369;

    public static int device_rename_title = 2131756370;

    public static int device_resource_battery = 2131756371;

    public static int device_resource_battery_charging = 2131756372;

    public static int device_resource_network = 2131756373;

    public static int device_section_network_settings = 2131756374;

    public static int device_section_resources = 2131756375;

    public static int device_section_stats = 2131756376;

    public static int device_section_tasks = 2131756377;

    public static int device_stats_avg_cpu = 2131756378;

    public static int device_stats_earned = 2131756379;

    public static int device_stats_errors = 2131756380;

    public static int device_stats_month = 2131756381;

    public static int device_stats_tasks_done = 2131756382;

    public static int device_stats_today = 2131756383;

    public static int device_stats_unavailable = 2131756384;

    public static int device_stats_week = 2131756385;

    public static int device_status_error = 2131756386;

    public static int device_status_idle = 2131756387;

    public static int device_status_running = 2131756388;

    public static int device_status_starting = 2131756389;

    public static int device_status_stopping = 2131756390;

    public static int device_total_earned = 2131756391;

    public static int devices_add_action = 2131756392;

    public static int devices_all_earnings = 2131756393;

    public static int devices_empty = 2131756394;

    public static int devices_empty_cta = 2131756395;

    public static int devices_empty_subtitle = 2131756396;

    public static int devices_empty_title = 2131756397;

    public static int devices_error_generic = 2131756398;

    public static int devices_my_title = 2131756399;

    public static int devices_notify_connect = 2131756400;

    public static int devices_removed = 2131756401;

    public static int devices_this_device = 2131756402;

    public static int devices_title = 2131756403;

    public static int devices_waiting = 2131756404;

    public static int fleet_alerts_title = 2131756606;

    public static int fleet_overview = 2131756607;

    public static int fleet_top_device = 2131756608;

    public static int pairing_close_scanner = 2131758137;

    public static int pairing_code_hint = 2131758138;

    public static int pairing_code_label = 2131758139;

    public static int pairing_code_title = 2131758140;

    public static int pairing_confirm_btn = 2131758141;

    public static int pairing_confirm_hint = 2131758142;

    public static int pairing_confirm_title = 2131758143;

    public static int pairing_error_code_foreign_user = 2131758144;

    public static int pairing_error_code_invalid = 2131758145;

    public static int pairing_error_generic = 2131758146;

    public static int pairing_error_too_many_attempts = 2131758147;

    public static int pairing_error_too_many_codes = 2131758148;

    public static int pairing_refresh = 2131758149;

    public static int pairing_scan_qr = 2131758150;

    public static int pairing_success = 2131758151;

    public static int pairing_title = 2131758152;

    private string() {
    }
  }
}
