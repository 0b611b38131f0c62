/*
 * Holds a fixed set of captured values and forwards all of them, together with the Composer and
 * Int it is invoked with, to invokeScreenAction. It matches the Function2<Composer, Int, Unit>
 * shape, so it can be handed wherever Compose expects a lambda taking a composer and an Int. No
 * state changes after construction.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.runtime.Composer

/**
 * Eighteen of the fields are () -> Unit lambdas and four are Ints, so swapping two of them still
 * compiles.
 */
class AdvertiserCabinetScreenLambda4(
    private val `$sharePayload`: Boolean,
    private val `$embeddedWebUrl`: () -> String,
    private val `$onOpenUrl`: () -> Unit,
    private val `$onRefresh`: () -> Unit,
    private val `$onTabSelect`: () -> Unit,
    private val `$onPeriodSelect`: () -> Unit,
    private val `$onStartCampaign`: () -> Unit,
    private val `$onStartTopup`: () -> Unit,
    private val `$onNavigateToNodeCabinet`: () -> Unit,
    private val `$onAuthTokenChange`: () -> Unit,
    private val `$onClose`: () -> Unit,
    private val `$paymentMethod`: () -> Unit,
    private val `$onAmountSelect`: () -> Unit,
    private val `$isStatusPending`: () -> Unit,
    private val `$network`: () -> Unit,
    private val `$quote`: () -> Unit,
    private val `$scorePreview`: () -> Unit,
    private val `$onToggleCampaign`: () -> Unit,
    private val `$onPay`: () -> Unit,
    private val `$onBack`: () -> Unit,
    private val `$ui`: String,
    private val `$viewModel`: AdvertiserCabinetViewModel,
    private val `$scope`: Int,
    private val `$errorMessage$iv`: Int,
    private val `$onRequestEthTopup$iv`: Int,
    private val `$isLoading$iv`: Int,
) : Function2<Composer, Int, Unit> {

    override operator fun invoke(p1: Composer, p2: Int) {
        // Arguments are positional and must follow invokeScreenAction's parameter order exactly,
        // with the Composer and Int last.
        invokeScreenAction(
            `$sharePayload`, `$embeddedWebUrl`, `$onOpenUrl`, `$onRefresh`, `$onTabSelect`,
            `$onPeriodSelect`, `$onStartCampaign`, `$onStartTopup`, `$onNavigateToNodeCabinet`,
            `$onAuthTokenChange`, `$onClose`, `$paymentMethod`, `$onAmountSelect`, `$isStatusPending`,
            `$network`, `$quote`, `$scorePreview`, `$onToggleCampaign`, `$onPay`, `$onBack`, `$ui`, `$viewModel`,
            `$scope`, `$errorMessage$iv`, `$onRequestEthTopup$iv`, `$isLoading$iv`, p1, p2,
        )
    }
}
