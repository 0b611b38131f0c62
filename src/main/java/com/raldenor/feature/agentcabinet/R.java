package com.raldenor.feature.agentcabinet;

public final class R {
  private R() {
  }

  public static final class string {
    public static int agent_aaas_label = 2131755849;

    public static int agent_balance_label = 2131755850;

    public static int agent_cabinet_description = 2131755851;

    public static int agent_cabinet_placeholder = 2131755852;

    public static int agent_cabinet_subtitle = 2131755853;

    public static int agent_cabinet_title = 2131755854;

    public static int agent_current_rate = 2131755855;

    public static int agent_dashboard_orders = 2131755856;

    public static int agent_dashboard_reviews = 2131755857;

    public static int agent_dashboard_servers = 2131755858;

    public static int agent_dashboard_tasks = 2131755859;

    public static int agent_empty_orders = 2131755860;

    public static int agent_empty_reviews = 2131755861;

    public static int agent_empty_servers = 2131755862;

    public static int agent_error_loading = 2131755863;

    public static int agent_expires_at = 2131755864;

    public static int agent_messages_content_desc = 2131755865;

    public static int agent_pending_label = 2131755866;

    public static int agent_placeholder_dashboard = 2131755867;

    public static int agent_placeholder_orders = 2131755868;

    public static int agent_placeholder_reviews = 2131755869;

    public static int agent_placeholder_servers = 2131755870;

    public static int agent_placeholder_tasks = 2131755871;

    public static int agent_pnode_balance = 2131755872;

    public static int agent_purchase_access_title = 2131755873;

    public static int agent_retry_label = 2131755875;

    public static int agent_status_active = 2131755876;

    public static int agent_status_inactive = 2131755877;

    public static int agent_tab_dashboard = 2131755878;

    public static int agent_tab_orders = 2131755879;

    public static int agent_tab_reviews = 2131755880;

    public static int agent_tab_servers = 2131755881;

    public static int agent_tab_tasks = 2131755882;

    public static int agent_tasks_empty = 2131755883;

    public static int agent_tasks_restart = 2131755884;

    public static int agent_tasks_start = 2131755885;

    public static int agent_tasks_stop = 2131755886;

    public static int agent_top_up_label = 2131755887;

    public static int cd_agent_icon = 2131756229;

    public static int cd_agent_orders_icon = 2131756230;

    public static int cd_agent_reviews_icon = 2131756231;

    public static int cd_agent_servers_icon = 2131756232;

    public static int cd_agent_tasks_icon = 2131756233;

    private string() {
    }
  }
}
