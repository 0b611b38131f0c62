package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignTab
import com.raldenor.core.designsystem.component.redesign.PNRedesignTabRow
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R

@Composable
fun SecurityTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    // Load security data on first visit
    LaunchedEffect(Unit) { onIntent(AdminIntent.LoadSecurityData) }

    Column(modifier = Modifier.fillMaxSize()) {
        SecurityKpiRow(state)

        // Each tab's index must match its branch in the when below.
        PNRedesignTabRow(selectedIndex = state.securitySubTab) {
            PNRedesignTab(
                selected = state.securitySubTab == 0,
                onClick = { onIntent(AdminIntent.SelectSecuritySubTab(0)) },
                text = stringResource(R.string.admin_security_sub_alerts),
            )
            // Fraud data is requested on every tap of this tab, even when it is already selected,
            // unlike security data, which loads once per composition.
            PNRedesignTab(
                selected = state.securitySubTab == 1,
                onClick = {
                    onIntent(AdminIntent.SelectSecuritySubTab(1))
                    onIntent(AdminIntent.LoadFraudData)
                },
                text = stringResource(R.string.admin_security_sub_fraud),
            )
        }

        // Only indices 0 and 1 render content; any other securitySubTab leaves the body below the
        // tabs empty.
        when (state.securitySubTab) {
            0 -> SecurityAlertsSubTab(state, onIntent)
            1 -> FraudSubTab(state)
        }
    }
}
