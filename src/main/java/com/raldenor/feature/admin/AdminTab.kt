/*
 * Lists the selectable admin screens, from the dashboard to promo codes; each ordinal follows
 * declaration order.
 */
package com.raldenor.feature.admin

enum class AdminTab {
    DASHBOARD,
    USERS,
    NODES,
    TASKS,
    MESSAGING,
    ANALYTICS,
    MESSAGES_MGMT,
    SEGMENTS,
    ADMINS_MGMT,
    AUDIT_LOG,
    PUSH_HISTORY,
    CAMPAIGNS,
    FINANCE,
    INVESTORS,
    SUPPORT,
    SECURITY,
    PROMO_CODES
}
