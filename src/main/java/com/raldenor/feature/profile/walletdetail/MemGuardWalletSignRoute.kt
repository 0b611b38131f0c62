package com.raldenor.feature.profile.walletdetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * MemGuard wallet binding by signature: the sign panel bound to its view model. The session runs
 * only while the screen is started, so leaving the app drops any half-finished attempt.
 */
@Composable
fun MemGuardWalletSignRoute(
    onNavigateBack: () -> Unit,
    onNavigateToWalletChange: () -> Unit,
    onNavigateToSignIn: () -> Unit,
    viewModel: MemGuardWalletSignViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> viewModel.onForeground()
                Lifecycle.Event.ON_STOP -> viewModel.onBackground()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            viewModel.onBackground()
        }
    }
    MemGuardWalletSignContent(
        state = state,
        onBack = onNavigateBack,
        onOpenWalletChange = onNavigateToWalletChange,
        onSignIn = onNavigateToSignIn,
        onAction = viewModel::onAction,
    )
}
