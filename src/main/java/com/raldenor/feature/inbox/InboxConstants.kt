/*
 * Exposes SUPPORT_USER_ID, a compile-time constant user id in UUID form.
 */
package com.raldenor.feature.inbox

object InboxConstants {
    const val SUPPORT_USER_ID = "569596ef-58e9-4420-8ca4-6ae252bd1a2d"
}
