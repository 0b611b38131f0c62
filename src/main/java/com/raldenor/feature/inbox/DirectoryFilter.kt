/*
 * Directory filter options, each carrying its string apiValue.
 */
package com.raldenor.feature.inbox

enum class DirectoryFilter(val apiValue: String) {
    ALL("all"),
    MY_NETWORK("my_network"),
    ONLINE("online");

    companion object {
        /**
         * Matches apiValue exactly, so null or unmatched input such as "Online" yields ALL.
         */
        fun fromApiValueOrDefault(value: String?): DirectoryFilter =
            values().firstOrNull { it.apiValue == value } ?: ALL
    }
}
