/*
 * Produces the content for claiming a challenge reward: a spacer, then a full-width button tinted
 * with the challenge type's color, holding a star icon and a claim label. Tapping it can fire a
 * click haptic through HapticUtils and then calls onClaimReward. The function only returns a
 * lambda with an AnimatedVisibilityScope receiver, so nothing is composed until that lambda runs
 * inside such a scope.
 */
package com.raldenor.core.designsystem.component.gamification

import android.view.View
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.R
import com.raldenor.core.designsystem.haptic.HapticUtils

/**
 * Claim reward button content, with haptic feedback on the claim action.
 */
private fun ChallengeClaimContent(
    typeColor: Color,
    hapticEnabled: Boolean,
    view: View,
    hapticFeedback: HapticFeedback,
    onClaimReward: () -> Unit
): @Composable AnimatedVisibilityScope.() -> Unit {
    return {
        Spacer(modifier = Modifier.height(16.dp))

        // The click handler is remembered with all four captured values as keys, so a new lambda
        // is made only when one of them changes.
        Button(
            onClick = remember(hapticEnabled, view, hapticFeedback, onClaimReward) {
                {
                    // The haptic click comes first and the reward callback second; when
                    // hapticEnabled is false, only onClaimReward runs.
                    if (hapticEnabled) {
                        HapticUtils.performClick(view, hapticFeedback)
                    }
                    onClaimReward()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = typeColor
            ),
            shape = RoundedCornerShape(12.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks the star as decorative, so accessibility
                // services announce only the text label.
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.challenge_claim_reward),
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
