/*
 * Builds the login screen body and picks a compact or a regular layout from the size its
 * BoxWithConstraints parent allows. The class keeps everything the composable needs as constructor
 * fields: theme colors and strokes, the view and haptic handle for click feedback, the view model
 * that receives intents, and a State read for the app version and update-check status. Content
 * must run as an extension on BoxWithConstraintsScope because it reads maxWidth and maxHeight. The
 * register and update-check actions leave this code only as LoginIntent values sent to
 * viewModel.onIntent, while the forgot-password callback and provider list are passed through to
 * LoginScreenFields.
 */
package com.raldenor.feature.auth.login

import android.content.Context
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignStrokeScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Holds the dependencies as fields so Content needs no parameter list; reading stateDelegate.value
 * during composition makes Content recompose when LoginState changes.
 */
class LoginScreenBoxContent(
    private val colors: PNRedesignColorScheme,
    private val strokes: PNRedesignStrokeScheme,
    private val view: View,
    private val hapticFeedback: HapticFeedback,
    private val viewModel: LoginViewModel,
    private val stateDelegate: State<LoginState>,
    private val onNavigateToForgotPassword: () -> Unit,
    private val oauthProviders: List<String>,
    private val context: Context,
) {
    /**
     * Computes one compact flag, derives every style, gap and size from it, then lays out the
     * header, the bordered fields block, the register link and a version/update row, stacked top
     * to bottom.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Small screens get a tighter, scrollable, top-aligned layout
        val isCompactAuthViewport = maxWidth < 600.dp && maxHeight < 840.dp
        // The compact flag needs both bounds under their limits: at 400x700dp it is true, while
        // 400x900dp or 700x700dp keep the regular layout. The scroll state is remembered on every
        // pass, even though only the compact column scrolls, so its slot stays in place when the
        // flag flips.
        val scrollState = rememberScrollState()
        // Each value from here down is a compact/regular pair keyed off the same flag, so resizing
        // across the threshold swaps every pair at once.
        val titleTypography =
            if (isCompactAuthViewport) PNRedesignTypography.blockName else PNRedesignTypography.sectionTitle
        val subtitleTypography =
            if (isCompactAuthViewport) PNRedesignTypography.label else PNRedesignTypography.hint
        val registerEntryTypography =
            if (isCompactAuthViewport) PNRedesignTypography.label else PNRedesignTypography.blockName
        val versionTypography =
            if (isCompactAuthViewport) PNRedesignTypography.label else PNRedesignTypography.hint
        // A 0dp gap still emits a Spacer, but one of zero height, so compact mode removes that
        // space without changing the child order.
        val titleSubtitleGap = if (isCompactAuthViewport) 0.dp else 8.dp
        val headerToBlockGap = if (isCompactAuthViewport) 6.dp else 32.dp
        val interComponentGap = if (isCompactAuthViewport) 8.dp else 16.dp
        val forgotPasswordTopGap = if (isCompactAuthViewport) 0.dp else 8.dp
        val primaryButtonTopGap = if (isCompactAuthViewport) 6.dp else 16.dp
        val dividerTopGap = if (isCompactAuthViewport) 6.dp else 24.dp
        val oauthTopGap = if (isCompactAuthViewport) 6.dp else 16.dp
        val oauthVerticalGap = if (isCompactAuthViewport) 4.dp else 12.dp
        val sectionGapRegisterToBottom = if (isCompactAuthViewport) 0.dp else 16.dp
        val sectionGapBottom = if (isCompactAuthViewport) 0.dp else 24.dp
        // The button size and the gaps above feed LoginScreenFields and are not used directly in
        // this method.
        val primaryButtonSize = if (isCompactAuthViewport) PNRedesignButtonSize.Sm else PNRedesignButtonSize.Md
        val bottomRowHorizontalPadding = if (isCompactAuthViewport) 4.dp else 16.dp
        val bottomRowGap = if (isCompactAuthViewport) 2.dp else 8.dp

        // Compact content is pinned to the top so a scrolled column starts at its first item;
        // regular content is centered both ways.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = if (isCompactAuthViewport) Alignment.TopCenter else Alignment.Center,
        ) {
            // Only the compact column gets verticalScroll, so in regular mode content taller than
            // the box has no way to scroll.
            Column(
                modifier = if (isCompactAuthViewport) {
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(top = 2.dp, bottom = 2.dp)
                } else {
                    Modifier.fillMaxWidth()
                },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = stringResource(R.string.login_title),
                    style = titleTypography,
                    color = colors.primaryCyan,
                )

                Spacer(modifier = Modifier.height(titleSubtitleGap))

                // In compact mode the subtitle is held to one unwrapped line, so a long subtitle
                // is cut off rather than pushing the form down.
                Text(
                    text = stringResource(R.string.login_subtitle),
                    style = subtitleTypography,
                    color = colors.textNote,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = if (isCompactAuthViewport) 1 else Int.MAX_VALUE,
                    softWrap = !isCompactAuthViewport,
                )

                Spacer(modifier = Modifier.height(headerToBlockGap))

                // Draws the fields inside a bordered block using strokes.basic and passes every
                // spacing value down, so the fields follow the same compact flag as the rest of
                // the screen.
                PNRedesignBlock(
                    modifier = Modifier.fillMaxWidth(),
                    strokeBrush = strokes.basic,
                ) {
                    LoginScreenFields(
                        viewModel = viewModel,
                        interComponentGap = interComponentGap,
                        forgotPasswordTopGap = forgotPasswordTopGap,
                        primaryButtonTopGap = primaryButtonTopGap,
                        view = view,
                        hapticFeedback = hapticFeedback,
                        primaryButtonSize = primaryButtonSize,
                        dividerTopGap = dividerTopGap,
                        oauthTopGap = oauthTopGap,
                        oauthVerticalGap = oauthVerticalGap,
                        stateDelegate = stateDelegate,
                        colors = colors,
                        onNavigateToForgotPassword = onNavigateToForgotPassword,
                        oauthProviders = oauthProviders,
                        context = context,
                    )
                }

                Spacer(modifier = Modifier.height(sectionGapRegisterToBottom))

                // The register prompt may take two lines; its whole padded, full-width area is
                // clickable.
                Text(
                    text = stringResource(R.string.login_no_account),
                    style = registerEntryTypography,
                    color = colors.textPrimary,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = 4.dp,
                            vertical = if (isCompactAuthViewport) 2.dp else 4.dp,
                        )
                        .hapticClickable {
                            // Haptic feedback is played first, then the navigation intent is sent,
                            // so the feedback fires before the view model reacts.
                            HapticUtils.performClick(view, hapticFeedback)
                            viewModel.onIntent(LoginIntent.NavigateToRegister)
                        },
                )

                Spacer(modifier = Modifier.height(sectionGapBottom))

                // Compact mode uses a plain clickable text for the update check; regular mode uses
                // a text-variant PNRedesignButton that can show a loading state.
                if (isCompactAuthViewport) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = bottomRowHorizontalPadding),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(bottomRowGap),
                    ) {
                        // Prefixes the version from state with "v"; for example, appVersion
                        // "2.4.1" is shown as "v2.4.1".
                        Text(
                            text = "v${stateDelegate.value.appVersion}",
                            style = versionTypography,
                            color = colors.textNote,
                            maxLines = 1,
                        )
                        // weight(1f) gives this text all the width the version leaves, and
                        // TextAlign.End pushes it to the right edge. While isCheckingUpdate is
                        // true, the click is disabled and the color drops to textNote. Because
                        // clickable comes before padding in the chain, the padded area is part of
                        // the touch target.
                        Text(
                            text = stringResource(R.string.check_update),
                            style = versionTypography,
                            color = if (stateDelegate.value.isCheckingUpdate) colors.textNote else colors.textPrimary,
                            textAlign = TextAlign.End,
                            softWrap = false,
                            maxLines = 1,
                            modifier = Modifier
                                .weight(1f)
                                .clickable(
                                    enabled = !stateDelegate.value.isCheckingUpdate,
                                    role = Role.Button,
                                ) {
                                    HapticUtils.performClick(view, hapticFeedback)
                                    viewModel.onIntent(LoginIntent.CheckUpdateClicked)
                                }
                                .padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                } else {
                    // SpaceBetween keeps the version at the left edge and the update button at the
                    // right, whatever the row's width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = bottomRowHorizontalPadding),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // The regular layout fixes the hint style here; it does not use
                        // versionTypography.
                        Text(
                            text = "v${stateDelegate.value.appVersion}",
                            style = PNRedesignTypography.hint,
                            color = colors.textNote,
                            maxLines = 1,
                        )

                        // The button's loading flag follows isCheckingUpdate, and the click path
                        // matches the compact text: haptic first, then the CheckUpdateClicked
                        // intent.
                        PNRedesignButton(
                            text = stringResource(R.string.check_update),
                            onClick = {
                                HapticUtils.performClick(view, hapticFeedback)
                                viewModel.onIntent(LoginIntent.CheckUpdateClicked)
                            },
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                            loading = stateDelegate.value.isCheckingUpdate,
                        )
                    }
                }
            }
        }
    }
}
