/*
 * Filter options, each paired with an API type string; ALL's is null.
 */
package com.raldenor.feature.inbox

enum class NotifFilter(val apiType: String?) {
    ALL(null),
    FINANCE("finance"),
    SECURITY("security"),
    REFERRAL("referral"),
    SYSTEM("system"),
}
