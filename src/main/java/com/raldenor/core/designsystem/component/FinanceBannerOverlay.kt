/*
 * Shows a one-shot finance notice that slides down from the top of the screen, stays for a fixed
 * time, then slides back up. A single `visible` flag drives the animation. A coroutine keyed on
 * the title and body sets that flag on and off and then calls `onDismiss`. A tap hides the card at
 * once and calls `onClick`.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.delay

/** Tempo com o banner na tela antes de sumir sozinho. */
private const val FINANCE_BANNER_DISMISS_MS: Long = 4_000

/**
 * Banner no topo da tela: cartão arredondado com o ícone numa caixa suave
 * da cor de êxito, título ellipsizado numa linha e subtítulo opcional.
 * Tocar esconde o banner e chama [onClick]; após o tempo, some e chama [onDismiss].
 */
@Composable
fun FinanceBannerOverlay(
    title: String,
    body: String,
    onDismiss: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The colors are read once and used for the card surface, the success tint and both text
    // colors.
    val semantic = PNSemanticTheme.colors

    // The flag starts false so the enter slide plays on first composition. `remember` keeps it
    // across recompositions.
    var visible by remember { mutableStateOf(false) }

    // The effect is keyed on title and body, so a new message cancels the running timer and
    // restarts it. The new text then gets the full 4 s, and the old message never reaches
    // `onDismiss`.
    LaunchedEffect(title, body) {
        visible = true
        delay(FINANCE_BANNER_DISMISS_MS)
        visible = false
        // espera a animação de saída antes de avisar
        delay(350)
        // `onDismiss` runs about 4350 ms after the effect starts: 4000 ms shown plus 350 ms of
        // waiting, which is longer than the 280 ms exit tween.
        onDismiss()
    }

    // The card sits below the status bar inset plus 64 dp and 8 dp of padding, centered
    // horizontally.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 64.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The `-it` offsets use the content's own height, so the card starts fully above its slot,
        // slides down into place, and leaves the same way.
        AnimatedVisibility(
            visible = visible,
            enter = slideInVertically(tween(300)) { -it },
            exit = slideOutVertically(tween(280)) { -it },
        ) {
            // Tapping only clears the flag; the timer coroutine keeps running, so `onDismiss` is
            // still called later unless the text changes or the composable leaves composition.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(14.dp),
                    )
                    .clip(RoundedCornerShape(14.dp))
                    .background(semantic.surface)
                    .clickable { visible = false; onClick() }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One success color serves both the 15% alpha circle behind the icon and the icon
                // tint.
                val success = semantic.success
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(success.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no content description, so screen readers rely on the title and
                    // body text.
                    Icon(
                        Icons.Default.AccountBalanceWallet,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = success,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // `weight(1f)` gives the texts only the width left after the icon and spacer, so
                // long lines get ellipsized instead of overflowing the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = PNRedesignTypography.infoNote,
                        color = semantic.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank or whitespace-only body drops the second line, leaving a single-line
                    // card.
                    if (body.isNotBlank()) {
                        Text(
                            text = body,
                            style = PNRedesignTypography.hint,
                            color = semantic.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
