/*
 * Renders the provider hero card from parameters only, with no state of its own. ProviderHeroBlock
 * shows either ProviderMotivationalSection (for NEWCOMER) or ProviderBalanceSection (for other
 * experience values), then ProviderStartCta and an animated status line. Both the wording and the
 * color of the status line are derived from startPhase. When credentialError is non-null, a red
 * error line animates in underneath.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

import java.util.Locale

/**
 * The caller owns all the values shown here and recomposes this block with new ones. experience
 * defaults to EXPERIENCED, so callers that omit it get the balance section. estimatedHourlyEarning
 * is read only on the NEWCOMER path, while hourlyRate, priceUsd and debt are read only on the
 * other path.
 */
@Composable
fun ProviderHeroBlock(
    startPhase: ProviderStartPhase,
    availableBalance: Double,
    pendingEarnings: Double,
    hourlyRate: Double,
    credentialNextAction: String,
    credentialError: String?,
    onStartAction: () -> Unit,
    experience: ProviderExperience = ProviderExperience.EXPERIENCED,
    estimatedHourlyEarning: Double = 0.05,
    priceUsd: Double = 0.0,
    debt: Double = 0.0,
    modifier: Modifier = Modifier,
) {
    val semanticColors = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        modifier = modifier.fillMaxWidth(),
        strokeBrush = strokes.accent,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Only null hides the error line. Any non-null credentialError, even a blank one,
            // counts as an error and keeps the line visible.
            val hasError = credentialError != null

            if (experience == ProviderExperience.NEWCOMER) {
                ProviderMotivationalSection(estimatedHourlyEarning = estimatedHourlyEarning)
            } else {
                // isProviding is true only in the Running phase, so every other phase, including
                // Loading, passes false.
                ProviderBalanceSection(
                    availableBalance = availableBalance,
                    pendingEarnings = pendingEarnings,
                    hourlyRate = hourlyRate,
                    isProviding = startPhase == ProviderStartPhase.Running,
                    priceUsd = priceUsd,
                    debt = debt,
                )
            }

            ProviderStartCta(
                phase = startPhase,
                onClick = onStartAction,
            )

            // This when has no else branch, so the compiler requires it to cover every
            // ProviderStartPhase. Adding a phase will not compile until it gets a branch here. A
            // non-empty credentialNextAction overrides the default string in every phase except
            // Loading (always empty) and Running (always the running string). For example,
            // NeedCredentials with "" shows the need-credentials resource, while NeedCredentials
            // with "Verify email" shows "Verify email".
            val statusText: String = when (startPhase) {
                ProviderStartPhase.Loading -> ""
                ProviderStartPhase.NeedCredentials -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_start_need_credentials)
                }
                ProviderStartPhase.QualificationPending -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_start_qualification_pending)
                }
                ProviderStartPhase.ReadyToStart -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_start_ready)
                }
                ProviderStartPhase.Running -> stringResource(R.string.provider_start_running)
                ProviderStartPhase.Rejected -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_start_rejected)
                }
                ProviderStartPhase.Revoked -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_start_revoked)
                }
                ProviderStartPhase.Suspended -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_credentials_suspended)
                }
                ProviderStartPhase.NotEligible -> credentialNextAction.ifEmpty {
                    stringResource(R.string.provider_credentials_not_eligible)
                }
            }

            // Unlike the text, this when uses else. Loading, NeedCredentials,
            // QualificationPending, ReadyToStart and any future phase all fall back to
            // textSecondary.
            val targetColor = when (startPhase) {
                ProviderStartPhase.Running -> semanticColors.success
                ProviderStartPhase.Rejected, ProviderStartPhase.Revoked -> semanticColors.warning
                ProviderStartPhase.Suspended, ProviderStartPhase.NotEligible -> semanticColors.error
                else -> semanticColors.textSecondary
            }
            // When startPhase changes target, the color fades from the previous color over 400 ms
            // instead of jumping.
            val statusTextColor by animateColorAsState(
                targetValue = targetColor,
                animationSpec = tween(durationMillis = 400),
                label = "subtitleColor",
            )

            // This is keyed on the string itself, not on the phase. A new credentialNextAction
            // within the same phase therefore also crossfades: the new text fades in over 300 ms
            // while the old one fades out over 200 ms. Both texts read the same animated color.
            AnimatedContent(
                targetState = statusText,
                transitionSpec = {
                    fadeIn(animationSpec = tween(300)) togetherWith fadeOut(animationSpec = tween(200))
                },
                label = "subtitleTransition",
            ) { text ->
                Text(
                    text = text,
                    style = PNRedesignTypography.label,
                    color = statusTextColor,
                    textAlign = TextAlign.Center,
                )
            }

            // expandVertically and shrinkVertically make the column grow and collapse around the
            // error line, so the content below shifts smoothly rather than jumping.
            AnimatedVisibility(
                visible = hasError,
                enter = fadeIn(animationSpec = tween(300)) + expandVertically(),
                exit = fadeOut(animationSpec = tween(200)) + shrinkVertically(),
            ) {
                // hasError is a separate Boolean, so the compiler does not treat credentialError
                // as non-null inside this lambda. The elvis operator supplies the String that Text
                // requires.
                Text(
                    text = credentialError ?: "",
                    style = PNRedesignTypography.label,
                    color = semanticColors.error,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Stands in for the balance section for newcomers. It shows a title, then a rounded, tinted panel
 * holding an icon and a subtitle that embeds the estimated hourly earning.
 */
@Composable
private fun ProviderMotivationalSection(estimatedHourlyEarning: Double) {
    val semanticColors = PNSemanticTheme.colors
    val redesignColors = LocalPNRedesignColors.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = stringResource(R.string.provider_hero_motivational_title),
            style = PNRedesignTypography.sectionTitle,
            color = semanticColors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        // Order matters in this modifier chain. clip comes before background so the fill follows
        // the 16 dp rounded corners. padding comes after background so the fill also covers the
        // padded area around the icon and text.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(
                    redesignColors.blockFill.copy(alpha = redesignColors.blockFillAlpha),
                )
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The description is a fixed literal rather than a string resource, so accessibility
            // services read it the same way in every locale.
            Icon(
                imageVector = Icons.Filled.Bolt,
                contentDescription = "Provider",
                modifier = Modifier.size(32.dp),
                tint = redesignColors.primaryCyan,
            )
            // Locale.US forces a dot as the decimal separator on every device, with exactly two
            // decimals: the default 0.05 gives "0.05" and 0.1 gives "0.10". The result is passed
            // as an argument to the subtitle resource, which needs a matching placeholder to show
            // it.
            Text(
                text = stringResource(
                    R.string.provider_hero_motivational_subtitle,
                    "%.2f".format(Locale.US, estimatedHourlyEarning),
                ),
                style = PNRedesignTypography.blockName,
                color = semanticColors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
