/*
 * Holds shared numeric constants for price scaling and chart sizing.
 */
package com.raldenor.core.common.formatting

object FormattingConstants {
    const val PRICE_THRESHOLD_MICRO = 0.01
    const val PRICE_SCALE_DEFAULT = 2
    const val PRICE_SCALE_MICRO = 6

    const val CHART_HEIGHT_DP = 200
    const val CHART_POINTS_MIN = 2
}
