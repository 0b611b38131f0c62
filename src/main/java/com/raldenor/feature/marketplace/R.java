package com.raldenor.feature.marketplace;

public final class R {
    private R() {}
    
    public static final class string {
        private string() {}
        public static int marketplace_status_available = 2131759803;
        public static int marketplace_status_out = 2131759804;
        
        public static int marketplace_title = 2131757736;
        public static int marketplace_insufficient_balance = 2131757721;
        public static int marketplace_available_count = 2131757702;
        public static int marketplace_out_of_stock = 2131757725;
        public static int marketplace_confirm_button = 2131757712;
        public static int marketplace_cancel_button = 2131757711;
        public static int marketplace_place_order = 2131757726;
        public static int marketplace_select_plan = 2131757732;
        public static int marketplace_no_plans = 2131757723;
        public static int marketplace_error_loading = 2131757717;
        public static int marketplace_navigate_back = 2131757722;
        public static int marketplace_dismiss_button = 2131757715;
        public static int marketplace_confirm_order_title = 2131757713;
        public static int marketplace_order_summary = 2131757724;
        public static int marketplace_plan_label = 2131757727;
        public static int marketplace_spec_cpu = 2131757733;
        public static int marketplace_spec_ram = 2131757734;
        public static int marketplace_spec_storage = 2131757735;
        public static int marketplace_cpu_format = 2131757714;
        public static int marketplace_format_ram_gb = 2131757718;
        public static int marketplace_format_ram_mb = 2131757719;
        public static int marketplace_format_storage_gb = 2131757720;
        public static int marketplace_unit_mb = 2131757739;
        public static int marketplace_unit_gb = 2131757738;
        public static int marketplace_billing_label = 2131757704;
        public static int marketplace_billing_monthly = 2131757705;
        public static int marketplace_billing_weekly = 2131757709;
        public static int marketplace_billing_payg = 2131757707;
        public static int marketplace_billing_monthly_desc = 2131757706;
        public static int marketplace_billing_weekly_desc = 2131757710;
        public static int marketplace_billing_payg_desc = 2131757708;
        public static int marketplace_price_month = 2131757730;
        public static int marketplace_price_week = 2131757731;
        public static int marketplace_price_hour = 2131757729;
        public static int marketplace_total_label = 2131757737;
        public static int marketplace_balance_label = 2131757703;
        public static int marketplace_plan_unavailable = 2131757728;
        public static int marketplace_error_creating_order = 2131757716;
    }
}
