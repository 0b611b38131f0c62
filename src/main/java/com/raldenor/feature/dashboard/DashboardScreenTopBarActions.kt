/*
 * Draws three top-bar actions and sends their taps two ways: the settings button calls the
 * injected navigation callback, and the profile circle sends an intent to the view model. Both the
 * badge and the avatar initial read stateDelegate, so a new DashboardState recomposes them. The
 * class keeps no mutable state of its own and must be invoked inside a composable RowScope.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBadgedBox
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * The dashboard top-bar action cluster: a badged action box, the settings
 * button and a 48dp circular profile block showing the avatar initial.
 * Colours come from the passed `colors`, and every tap goes through haptic
 * feedback (`LocalHapticFeedback.current` + `HapticUtils`).
 *
 * The `RowScope` receiver lets this run inside the top bar's actions row.
 */
internal class DashboardScreenTopBarActions(
    private val onNavigateToSettings: () -> Unit,
    private val viewModel: DashboardViewModel,
    private val stateDelegate: State<DashboardState>,
    private val colors: PNRedesignColorScheme,
) {
    /**
     * As an operator extension on RowScope, an instance is called as a function from inside a
     * Row's content, so its children lay out horizontally in that row.
     */
    @Composable
    operator fun RowScope.invoke() {
        // These are read once per composition and shared by the badge content and the settings
        // click, and both pass them to HapticUtils.
        val view = LocalView.current
        val hapticFeedback = LocalHapticFeedback.current
        // Badged action box.
        PNRedesignBadgedBox(
            badge = { DashboardSettingsBadge(stateDelegate) },
        ) {
            DashboardSettingsBadgeContent(view, hapticFeedback, viewModel, colors, stateDelegate)
        }

        IconButton(
            onClick = {
                HapticUtils.performClick(view, hapticFeedback)
                onNavigateToSettings()
            },
            modifier = Modifier.testTag("btn_settings"),
        ) {
            SettingsIcon(colors)
        }

        // This is resolved here because stringResource is composable and cannot be called inside
        // the non-composable semantics block below.
        val profileCd = stringResource(R.string.dashboard_action_profile)
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .semantics { contentDescription = profileCd }
                .hapticClickable {
                    // Unlike settings, profile navigation goes through the view model as an intent
                    // rather than a direct callback.
                    viewModel.onIntent(DashboardIntent.NavigateToProfile)
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Avatar initial on a filled circle.
            Box(
                modifier = Modifier.fillMaxSize().background(colors.primaryCyan, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Reading stateDelegate.value during composition subscribes this Text, so it
                // recomposes whenever the avatar initial changes.
                Text(
                    text = stateDelegate.value.avatarInitial,
                    style = PNRedesignTypography.blockName,
                    color = Color.White,
                )
            }
        }
    }
}
