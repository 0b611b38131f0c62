/*
 * Two boot modes with a lenient string parser.
 */
package com.raldenor.domain.server.model

enum class BootMode {
    Normal,
    Rescue;

    companion object {
        /**
         * Matching ignores case: only "rescue" gives Rescue; null or any other string gives
         * Normal.
         */
        fun fromWire(value: String?): BootMode =
            if (value?.lowercase() == "rescue") Rescue else Normal
    }
}
