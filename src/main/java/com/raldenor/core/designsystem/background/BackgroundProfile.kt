/*
 * Enumerates the two background profiles, FlatDark and LightSoft.
 */
package com.raldenor.core.designsystem.background

enum class BackgroundProfile {
    FlatDark,
    LightSoft,
}
