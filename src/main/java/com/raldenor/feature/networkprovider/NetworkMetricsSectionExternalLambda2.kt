/*
 * Holds every argument of a network metrics section call, including the onAction callback, so that
 * it can be called later with a Composer and an Int to replay restartNetworkMetricsSection.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composer
import com.raldenor.core.connectivity.model.NetworkQuality

public class NetworkMetricsSectionExternalLambda2(
    private val primaryRate: Double,
    private val secondaryRate: Double,
    private val firstCount: Long,
    private val tertiaryRate: Double,
    private val quality: NetworkQuality,
    private val secondCount: Long,
    private val flag: Boolean,
    private val fourthRate: Double,
    private val fifthRate: Double,
    private val onAction: () -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, composerChanged: Int): Any? {
        // Captured values are passed in their stored order, with composer and composerChanged
        // added last, so any reordering would pass values to the wrong parameters.
        return restartNetworkMetricsSection(primaryRate, secondaryRate, firstCount, tertiaryRate, quality,
            secondCount, flag, fourthRate, fifthRate, onAction, changed, composer, composerChanged)
    }
}
