/*
 * Connects the MemGuard view model to a Compose screen and to the Android clipboard. Resume and
 * pause events reach the view model as foreground and background signals. While the screen is
 * resumed, copy effects are carried out and their verified result is reported back. Screen actions
 * go to the view model with the current locale, and the sign-in callback is gated by the view
 * model.
 */
package com.raldenor.feature.referral.memguard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.util.Locale

@Composable
internal fun MemGuardRoute(
    onBack: () -> Unit,
    onOpenWallet: () -> Unit,
    onSignIn: () -> Unit,
    viewModel: MemGuardViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val currentActorId by viewModel.currentActorId.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> viewModel.onForeground()
                Lifecycle.Event.ON_PAUSE -> viewModel.onBackground()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) viewModel.onForeground()
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Leaving composition, or a change of lifecycleOwner or viewModel, also signals
            // background even when no ON_PAUSE arrived.
            viewModel.onBackground()
        }
    }

    LaunchedEffect(lifecycleOwner, viewModel, context) {
        // Effects are collected only while RESUMED. Collection is cancelled on pause and restarts
        // on resume, so the clipboard is touched only while the screen is in front.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.effects.collect { effect ->
                when (effect) {
                    is MemGuardUiEffect.CopyText -> {
                        // An effect the view model no longer accepts goes back through discardCopy
                        // without touching the clipboard. The return@collect ends only this
                        // element, so later effects are still handled.
                        if (!viewModel.canUseEffect(effect)) {
                            viewModel.discardCopy(effect)
                            return@collect
                        }
                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        // The copy only counts as successful if the clipboard reads back the same text.
                        val verified = runCatching {
                            // requireNotNull throws when the service is absent, and runCatching
                            // turns that or any clipboard exception into false.
                            requireNotNull(clipboard).setPrimaryClip(
                                ClipData.newPlainText("MemGuard", effect.text),
                            )
                            // For example, setting "abc" and reading back "abc" gives true, while
                            // an empty clip or different text gives false.
                            clipboard.primaryClip?.getItemAt(0)?.coerceToText(context)?.toString() == effect.text
                        }.getOrDefault(false)
                        viewModel.completeCopy(effect, verified)
                    }
                }
            }
        }
    }

    val labels = memGuardLabels()
    MemGuardScreen(
        currentActorId = currentActorId,
        observedState = state,
        labels = labels,
        onAction = remember(viewModel, locale) {
            { action: MemGuardUiAction -> viewModel.onAction(action, locale) }
        },
        onBack = onBack,
        onOpenWallet = onOpenWallet,
        onSignIn = remember(viewModel, onSignIn) { { if (viewModel.canOpenSignIn()) onSignIn() } },
    )
}
