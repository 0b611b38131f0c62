/*
 * Shows exactly one of four states inside a Box: a loading spinner, an error message, an
 * empty-state note, or the caller's content. PNRedesignStateHandler checks its flags in a fixed
 * priority and invokes one slot lambda. The three private views below are the default loading,
 * error and empty slots, used unless the caller passes its own. Their colors come from
 * LocalPNRedesignColors and their sizes from PNRedesignSpacing and PNRedesignTypography.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/** 加载/错误/空态 统一处理 */
@Composable
fun PNRedesignStateHandler(
    isLoading: Boolean,
    modifier: Modifier = Modifier,
    error: String? = null,
    isEmpty: Boolean = false,
    emptyMessage: String = "",
    emptyIcon: @Composable (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
    loadingContent: @Composable () -> Unit = { DefaultLoadingIndicator() },
    errorContent: @Composable (String) -> Unit = { msg -> DefaultErrorView(msg, onRetry) },
    emptyContent: @Composable () -> Unit = { DefaultEmptyView(emptyMessage, emptyIcon) },
    content: @Composable () -> Unit
) {
    // The modifier applies only to this Box. onRetry, emptyMessage and emptyIcon reach the screen
    // only through the default errorContent and emptyContent lambdas, so passing a custom slot
    // leaves them unused.
    Box(modifier = modifier) {
        // The branch order sets priority: loading beats error, and error beats empty. For example,
        // isLoading = true with error = "timeout" still shows the spinner, and isEmpty is read
        // only when isLoading is false and error is null.
        when {
            isLoading -> loadingContent()
            // Because error is a parameter, the null check smart-casts it to String for the call.
            error != null -> errorContent(error)
            isEmpty -> emptyContent()
            else -> content()
        }
    }
}

@Composable
private fun DefaultLoadingIndicator() {
    val colors = LocalPNRedesignColors.current

    // ── Redesign: centered spinner with primary-cyan stroke ──
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // A fixed 48dp spinner with a 3dp stroke sits centered in the full-size box.
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = colors.primaryCyan,
            strokeWidth = 3.dp,
        )
    }
}

@Composable
private fun DefaultErrorView(message: String, onRetry: (() -> Unit)? = null) {
    val colors = LocalPNRedesignColors.current

    // ── Redesign: error state — color-coded message + optional retry ──
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(PNRedesignSpacing.screenPaddingHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = message,
            color = colors.error,
            textAlign = TextAlign.Center,
            style = PNRedesignTypography.infoNote,
        )
        // The spacer sits inside this check, so without a retry callback no gap is left under the
        // message.
        if (onRetry != null) {
            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
            PNRedesignButton(
                text = stringResource(R.string.common_retry),
                onClick = onRetry,
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

@Composable
private fun DefaultEmptyView(
    message: String,
    icon: @Composable (() -> Unit)? = null,
) {
    // ── Redesign: empty state — optional icon + centered note ──
    val colors = LocalPNRedesignColors.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(PNRedesignSpacing.screenPaddingHorizontal),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon and its spacer come as a pair, so a null icon adds no leading gap.
        if (icon != null) {
            icon()
            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        }
        // emptyMessage defaults to "", which skips the Text. With no icon as well, the empty state
        // is just a blank area filling the box.
        if (message.isNotEmpty()) {
            Text(
                text = message,
                color = colors.textNote,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.infoNote,
            )
        }
    }
}
