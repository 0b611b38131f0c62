/*
 * Lists conversation filters; wireType is null for ALL, REQUESTS and ARCHIVED.
 */
package com.raldenor.feature.inbox

enum class ConversationFilter(val wireType: String?) {
    ALL(null),
    DIRECT("direct"),
    SUPPORT("support"),
    GROUP("group"),
    REQUESTS(null),
    ARCHIVED(null),
}
