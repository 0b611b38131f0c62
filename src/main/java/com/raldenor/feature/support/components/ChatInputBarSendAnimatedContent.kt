/*
 * Draws a 44dp circular send control for use inside an animated visibility block. The circle fill
 * and the icon tint both follow canSend, and isLoading swaps the icon button for a small loading
 * spinner. The state is fixed at construction, and the composable invoke runs with an
 * AnimatedVisibilityScope receiver.
 */
package com.raldenor.feature.support.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme

private class ChatInputBarSendAnimatedContent(
    private val canSend: Boolean,
    private val semantic: PNSemanticColors,
    private val isLoading: Boolean,
    private val sendDescription: String,
    private val onSend: () -> Unit,
) {
    /**
     * The scope receiver is not read in the body; it only limits where invoke can be called.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Box(
            modifier =
                Modifier.size(44.dp)
                    .clip(CircleShape)
                    .background(
                        if (canSend) {
                            // The enabled fill comes from the semantic colors passed in, while the
                            // disabled fill at 43 is read from the current theme.
                            semantic.accent
                        } else {
                            PNSemanticTheme.colors.surfaceHover
                        }
                    ),
            contentAlignment = Alignment.Center,
        ) {
            // While loading, no button is composed, so onSend cannot fire and the test tag is
            // absent.
            if (isLoading) {
                PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
            } else {
                IconButton(
                    onClick = onSend,
                    modifier =
                        Modifier.size(44.dp)
                            .testTag("btn_support_send")
                            .semantics { contentDescription = sendDescription },
                    enabled = canSend,
                    colors =
                        IconButtonDefaults.iconButtonColors(
                            contentColor =
                                if (canSend) {
                                    Color.White
                                } else {
                                    // The disabled tint is textSecondary at half alpha, so a
                                    // disabled button looks faded against the hover surface.
                                    PNSemanticTheme.colors.textSecondary.copy(alpha = 0.5f)
                                }
                        ),
                ) {
                    ChatInputBarSendIcon(sendDescription = sendDescription)
                }
            }
        }
    }
}
