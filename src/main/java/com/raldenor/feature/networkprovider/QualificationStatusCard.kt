/*
 * Draws a rounded card that shows a provider's credential state, driven by a plain status string,
 * two progress flags and an optional error message. QualificationStatusCard takes its border tint
 * from statusBorderColor, shows a header with a fading badge, and then shows either a spinner or a
 * message chosen by the status. Its retry and create buttons are both built by
 * CreateCredentialsButton and both call the same onInitiateQualification callback. No state is
 * kept here; everything comes from the parameters and the theme's composition locals, and statuses
 * are matched as exact strings.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Credential status card.
 *
 * The card shows the current credential status and, depending on it,
 * a button to create credentials or to retry.
 */
@Composable
fun QualificationStatusCard(
    credentialStatus: String,
    nextAction: String,
    isQualifying: Boolean,
    isCredentialLoading: Boolean,
    credentialError: String?,
    onInitiateQualification: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once here for the spinner colour; the button reads the same local on its own.
    val redesignColors = LocalPNRedesignColors.current
    // One shape is shared by clip and border so the clipped background and the outline follow the
    // same 16dp corners.
    val shape = RoundedCornerShape(16.dp)

    // Modifier order matters: clip comes before background so the fill is rounded, and padding
    // comes after border so the content sits inside the outline.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(PNSemanticTheme.colors.surface)
            .border(
                width = 1.dp,
                color = statusBorderColor(credentialStatus),
                shape = shape
            )
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The 12dp spacing applies between every child, including the Spacers emitted by the
        // status branches below. So a message, a 4dp Spacer and a button end up 12 + 4 + 12 = 28dp
        // apart.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.provider_credentials_title),
                    color = PNSemanticTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The badge fades in and out as the status moves into or out of the two active
                // values, and it shows for the same pair the body treats as active.
                AnimatedVisibility(
                    visible = credentialStatus == "qualified" || credentialStatus == "supply_eligible",
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    Text(
                        text = if (credentialStatus == "supply_eligible") "✓ Active in Pool" else "✓ Qualified",
                        color = PNSemanticTheme.colors.success,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // Body — varies by credential status
            if (isQualifying || (isCredentialLoading && credentialStatus == "none")) {
                // The spinner replaces the status body while qualification runs, or while
                // credentials load and the status is still exactly "none". Loading with any other
                // status, such as "rejected", shows that status's message instead.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = redesignColors.primaryCyan,
                        strokeWidth = 2.dp
                    )
                    Text(
                        text = stringResource(R.string.provider_credentials_verifying),
                        color = PNSemanticTheme.colors.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            } else {
                when (credentialStatus) {
                    "qualified", "supply_eligible" -> {
                        // Any non-empty nextAction from the caller is shown as given. Only an
                        // empty string falls back to the pool text.
                        Text(
                            text = nextAction.ifEmpty {
                                stringResource(R.string.provider_credentials_active_pool)
                            },
                            color = PNSemanticTheme.colors.success,
                            fontSize = 13.sp,
                        )
                    }

                    "rejected" -> {
                        Text(
                            text = stringResource(R.string.provider_credentials_rejected),
                            color = PNSemanticTheme.colors.warning,
                            fontSize = 13.sp,
                        )
                        Spacer(Modifier.height(4.dp))
                        // Retry and create call the same onInitiateQualification callback; only
                        // the label differs.
                        CreateCredentialsButton(
                            label = stringResource(R.string.provider_btn_retry),
                            onClick = onInitiateQualification,
                        )
                    }

                    "revoked" -> {
                        Text(
                            text = stringResource(R.string.provider_credentials_revoked),
                            color = PNSemanticTheme.colors.error,
                            fontSize = 13.sp,
                        )
                        Spacer(Modifier.height(4.dp))
                        CreateCredentialsButton(
                            label = stringResource(R.string.provider_btn_create_credentials),
                            onClick = onInitiateQualification,
                        )
                    }

                    "suspended" -> {
                        // Suspended and not_eligible show a warning message with no button, so the
                        // user gets no action from this card in those states.
                        Text(
                            text = stringResource(R.string.provider_credentials_suspended),
                            color = PNSemanticTheme.colors.warning,
                            fontSize = 13.sp,
                        )
                    }

                    "not_eligible" -> {
                        Text(
                            text = stringResource(R.string.provider_credentials_not_eligible),
                            color = PNSemanticTheme.colors.warning,
                            fontSize = 13.sp,
                        )
                    }

                    else -> {
                        // 'none' and any other status — no credentials yet
                        Text(
                            text = stringResource(R.string.provider_credentials_none),
                            color = PNSemanticTheme.colors.textSecondary,
                            fontSize = 13.sp,
                        )
                        Spacer(Modifier.height(4.dp))
                        // This branch also catches "pending", which has no body branch of its own.
                        // A pending provider therefore sees the no-credentials text and a create
                        // button, while statusBorderColor gives the card a cyan border.
                        CreateCredentialsButton(
                            label = stringResource(R.string.provider_btn_create_credentials),
                            onClick = onInitiateQualification,
                        )
                    }
                }
            }

            // Inline error (non-blocking)
            if (credentialError != null) {
                // The error line is added under whatever body was chosen, including the spinner. A
                // null credentialError hides it, but an empty string still adds an empty Text and
                // one more 12dp gap.
                Text(
                    text = credentialError,
                    color = PNSemanticTheme.colors.error,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

// Filled call-to-action button in the redesign cyan.
@Composable
private fun CreateCredentialsButton(
    label: String,
    onClick: () -> Unit,
) {
    // The container colour comes from the redesign palette, while the text is fixed to white
    // whatever the theme.
    val redesignCyan = LocalPNRedesignColors.current.primaryCyan
    // The Material3 Button is named in full here rather than imported; its own default padding is
    // replaced by 20dp across and 8dp down.
    androidx.compose.material3.Button(
        onClick = onClick,
        shape = RoundedCornerShape(10.dp),
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(
            containerColor = redesignCyan,
            contentColor = Color.White,
        ),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
    ) {
        Text(
            text = label,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun statusBorderColor(status: String): Color = when (status) {
    "supply_eligible", "qualified"          -> PNSemanticTheme.colors.success.copy(alpha = 0.4f)
    "rejected", "suspended", "not_eligible" -> PNSemanticTheme.colors.warning.copy(alpha = 0.4f)
    "revoked"                               -> PNSemanticTheme.colors.error.copy(alpha = 0.4f)
    "pending"                               -> LocalPNRedesignColors.current.primaryCyan.copy(alpha = 0.3f)
    else                                    -> PNSemanticTheme.colors.borderDefault.copy(alpha = 0.6f)
}
