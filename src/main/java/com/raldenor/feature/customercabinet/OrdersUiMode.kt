/*
 * Persists the order UI mode as a string and decodes it back.
 */
package com.raldenor.feature.customercabinet

enum class OrdersUiMode(val storedValue: String) {
    SIMPLE("simple"),
    LIGHT("light"),
    ;

    companion object {
        /**
         * Null or anything but an exact "light" yields SIMPLE.
         */
        fun fromStored(value: String?): OrdersUiMode = if (value == LIGHT.storedValue) LIGHT else SIMPLE
    }
}
