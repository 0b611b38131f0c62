package com.raldenor.feature.admin.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.feature.admin.R

/**
 * Node details screen: renders the view model's state and handles its one-off effects (navigation
 * and snackbar messages).
 */
@Composable
fun NodeDetailsScreen(
    onNavigateBack: () -> Unit,
    viewModel: NodeDetailsViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below STARTED, so no state updates arrive in the
    // background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val pnColors = LocalPNRedesignColors.current
    
    // Keyed on Unit, so effect collection starts once and is not restarted by recompositions.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is NodeDetailsEffect.NavigateBack -> onNavigateBack()
                is NodeDetailsEffect.ShowError -> {
                    // showSnackbar suspends until the snackbar is dismissed, so later effects wait
                    // in this loop until it is gone.
                    snackbarHostState.showSnackbar(effect.message)
                }
                is NodeDetailsEffect.ShowSuccess -> {
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }

    PNRedesignScaffold(
        topBar = { 
            PNRedesignTopBar(
                title = stringResource(R.string.admin_node_details_title), 
                onBackClick = { viewModel.onIntent(NodeDetailsIntent.GoBack) },
                actions = {
                    IconButton(onClick = { viewModel.onIntent(NodeDetailsIntent.Disconnect) }) {
                        Icon(Icons.Default.PowerSettingsNew, contentDescription = null, tint = pnColors.error)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        Box(Modifier.fillMaxSize().padding(paddingValues.sanitizedPaddingValues()), contentAlignment = Alignment.TopStart) {
            // Branch order sets precedence: loading hides any error or node, and an error hides
            // the node. If none match, the box stays empty.
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    PNLoadingIndicator(style = LoadingStyle.PulseGlow)
                }
                state.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = state.error ?: stringResource(R.string.admin_common_unknown_error), color = pnColors.error)
                }
                state.node != null -> {
                    // state is a delegated property, so state.node cannot be smart-cast; let binds
                    // a non-null value.
                    state.node?.let { node: AdminNode ->
                        NodeDetailsContent(
                            node = node, 
                            isActionLoading = state.isActionLoading,
                            onDisconnect = { viewModel.onIntent(NodeDetailsIntent.Disconnect) }
                        )
                    }
                }
            }
        }
    }
}
