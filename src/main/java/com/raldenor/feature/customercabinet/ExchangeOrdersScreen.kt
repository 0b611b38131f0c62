package com.raldenor.feature.customercabinet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Live exchange orders: markets, account, preview, place and cancel, all through
 * ExchangeOrdersViewModel. Hosts ExchangeOrdersBoxContent, which draws the whole column.
 */
@Composable
internal fun ExchangeOrdersScreen(
    onBack: () -> Unit,
    viewModel: ExchangeOrdersViewModel = hiltViewModel(),
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    BackHandler(onBack = onBack)
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = stringResource(R.string.exchange_orders_title),
                onBackClick = onBack,
            )
        },
    ) { padding ->
        BoxWithConstraints(Modifier.padding(padding).fillMaxSize()) {
            ExchangeOrdersBoxContent(PNSemanticTheme.colors, viewModel, state)
        }
    }
}
