/*
 * Renders the weekly schedule settings screen from a ScheduleViewModel. State arrives as a
 * lifecycle-aware flow, and user actions go back as ScheduleIntent values through onIntent.
 * One-shot effects are collected separately and shown as snackbars. While isLoading is true only a
 * centered loading indicator is shown; otherwise the screen shows a scrollable column with the
 * always-on switch, seven day rows and a save button. Day rows become read-only whenever alwaysOn
 * is true.
 */
package com.raldenor.feature.schedule

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNSwitch
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.util.Locale

/**
 * The default viewModel comes from Hilt, scoped to the current navigation entry or owner, so
 * callers normally pass only onNavigateBack.
 */
@Composable
fun ScheduleScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: ScheduleViewModel = hiltViewModel(),
) {
    val colors = LocalPNRedesignColors.current
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    // System back presses are routed to onNavigateBack instead of the default dispatcher, so the
    // default no-op lambda makes back do nothing.
    BackHandler(onBack = onNavigateBack)

    // The Unit key starts the collector once per entry into composition and cancels it when the
    // screen leaves.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is ScheduleEffect.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed, so effects are shown
                    // one at a time and later ones wait in the flow.
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }

    PNRedesignScaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        if (state.isLoading) {
            // The box fills the scaffold's content area so the indicator sits centered within the
            // padded region.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues.sanitizedPaddingValues()),
                contentAlignment = Alignment.Center,
            ) {
                PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            }
        } else {
            // Scaffold padding is applied before the horizontal padding and the scroll modifier,
            // so scrolled content stays inside both insets.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(paddingValues.sanitizedPaddingValues())
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                        .verticalScroll(rememberScrollState()),
            ) {
                // Always-on toggle
                PNRedesignBlock {
                    // The arguments are positional: label, checked value, then a callback that
                    // wraps the new boolean in ToggleAlwaysOn.
                    PNSwitch(
                        stringResource(R.string.schedule_always_on),
                        state.alwaysOn,
                        { viewModel.onIntent(ScheduleIntent.ToggleAlwaysOn(it)) },
                    )
                }

                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))

                Text(
                    text = stringResource(R.string.schedule_custom),
                    color = colors.tintDeep,
                    style = PNRedesignTypography.blockName,
                )
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

                // Passing !state.alwaysOn disables every day checkbox while always-on is set. Each
                // day's stored schedule is still shown.
                DayScheduleItem(
                    day = stringResource(R.string.schedule_monday),
                    schedule = state.monday,
                    enabled = !state.alwaysOn,
                    onToggle = { enabled ->
                        viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.MONDAY, enabled))
                    },
                )
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                // Each remaining row pairs a label, a state field and the DayOfWeek sent on
                // toggle; these three must match, or a tap would change a different day than the
                // one shown.
                DayScheduleItem(stringResource(R.string.schedule_tuesday), state.tuesday, !state.alwaysOn) { viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.TUESDAY, it)) }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                DayScheduleItem(stringResource(R.string.schedule_wednesday), state.wednesday, !state.alwaysOn) { viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.WEDNESDAY, it)) }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                DayScheduleItem(stringResource(R.string.schedule_thursday), state.thursday, !state.alwaysOn) { viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.THURSDAY, it)) }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                DayScheduleItem(stringResource(R.string.schedule_friday), state.friday, !state.alwaysOn) { viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.FRIDAY, it)) }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                DayScheduleItem(stringResource(R.string.schedule_saturday), state.saturday, !state.alwaysOn) { viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.SATURDAY, it)) }
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                DayScheduleItem(stringResource(R.string.schedule_sunday), state.sunday, !state.alwaysOn) { viewModel.onIntent(ScheduleIntent.ToggleDayEnabled(DayOfWeek.SUNDAY, it)) }

                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))

                // isSaving drives the button's loading state. Whether repeated taps are ignored
                // while saving is decided by the button or the view model.
                PNRedesignButton(
                    text = stringResource(R.string.schedule_save),
                    onClick = { viewModel.onIntent(ScheduleIntent.SaveClicked) },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = state.isSaving,
                )
            }
        }
    }
}

/**
 * Renders one day as a checkbox, a label and, when the day is on, its time range. The enabled flag
 * only controls interactivity and label color. The time range depends solely on schedule.enabled.
 */
@Composable
private fun DayScheduleItem(
    day: String,
    schedule: DaySchedule,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val view = LocalView.current

    PNRedesignBlock {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox is controlled: it shows schedule.enabled and changes only after the
            // view model emits new state.
            Checkbox(
                checked = schedule.enabled,
                onCheckedChange = { HapticUtils.performTick(view); onToggle(it) },
                enabled = enabled,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = day,
                    color = if (enabled) colors.textPrimary else PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.infoNote,
                )
                // Days that are off show no time text, so the row shrinks to the label alone.
                if (schedule.enabled) {
                    Text(
                        text =
                            String.format(
                                Locale.US,
                                "%02d:%02d - %02d:%02d",
                                schedule.startHour,
                                schedule.startMinute,
                                schedule.endHour,
                                schedule.endMinute,
                            ),
                        color = PNSemanticTheme.colors.textSecondary,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }
}
