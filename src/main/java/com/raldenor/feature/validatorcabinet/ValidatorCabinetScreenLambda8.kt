/*
 * Stores every argument of validatorCabinetScreenLambda in fields and replays that call when
 * Compose invokes it. The composer and the int it is given are appended as the last two arguments.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.runtime.Composer

// Recomposition callback that re-invokes the screen with its captured arguments.
class ValidatorCabinetScreenLambda8(
    val `$totalPaddingTop`: Boolean,
    val `$onNavigateToSettings`: () -> Unit,
    val `$onNavigateToWallet`: () -> Unit,
    val `$onNavigateToHistory`: () -> Unit,
    val `$onNavigateToNodeFleet`: () -> Unit,
    val `$onNavigateToValidatorCabinet`: () -> Unit,
    val `$onSendTitan`: () -> Unit,
    val `$onReceiveTitan`: () -> Unit,
    val `$onNavigateToWalletPrism`: () -> Unit,
    val `$onNavigateToTitanHistory`: () -> Unit,
    val `$onNavigateToNode`: () -> Unit,
    val `$onVaultDetail`: () -> Unit,
    val `$onAddVault`: () -> Unit,
    val `$onRefreshAll`: () -> Unit,
    val `$onNavigateToEarnings`: () -> Unit,
    val `$onNavigateToStatus`: () -> Unit,
    val `$onOpenAddress`: () -> Unit,
    val `$onOpenTransactions`: () -> Unit,
    val `$onNavigateToStorage`: () -> Unit,
    val `$onBack`: () -> Unit,
    val `$entranceStage`: String,
    val `$vm`: ValidatorCabinetViewModel,
    val `$$changed`: Int,
    val `$$default`: Int,
    val `$detailsCollapseFraction`: Int,
    val `$entrancePlayback`: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * p1 is the composer to render into, and p2 is passed on unchanged. The fields keep their
     * construction-time values, so a changed callback or view model needs a new instance.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // Arguments follow the constructor order exactly because validatorCabinetScreenLambda
        // takes them by position. Adding or reordering a field means changing this call to match.
        validatorCabinetScreenLambda(`$totalPaddingTop`, `$onNavigateToSettings`, `$onNavigateToWallet`, `$onNavigateToHistory`, `$onNavigateToNodeFleet`, `$onNavigateToValidatorCabinet`, `$onSendTitan`, `$onReceiveTitan`, `$onNavigateToWalletPrism`, `$onNavigateToTitanHistory`, `$onNavigateToNode`, `$onVaultDetail`, `$onAddVault`, `$onRefreshAll`, `$onNavigateToEarnings`, `$onNavigateToStatus`, `$onOpenAddress`, `$onOpenTransactions`, `$onNavigateToStorage`, `$onBack`, `$entranceStage`, `$vm`, `$$changed`, `$$default`, `$detailsCollapseFraction`, `$entrancePlayback`, p1, p2)
    }
}
