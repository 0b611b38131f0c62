/*
 * Renders the resource-allocation settings screen from the view model's state stream and sends
 * each user action back as a ResourceAllocationIntent. ResourceAllocationScreen picks one of three
 * bodies: a centered loading indicator, an error block with a retry button, or the editable
 * content. The content then chooses between VM limits bounded by a corridor of min and max values
 * and provider percentage sliders. One-shot effects arrive on a separate stream and are shown in a
 * snackbar the screen owns. The section composables and SliderCard emit their children straight
 * into the caller's scrolling Column, so that Column's spacing separates them.
 */
package com.raldenor.feature.resourceallocation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNResourceSlider
import com.raldenor.core.designsystem.component.PNSlider
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Holds no editable values of its own. Every displayed value is read from viewModel.state, and
 * every edit, retry and save goes to viewModel.onIntent, so a change appears only once the view
 * model emits a new state.
 */
@Composable
fun ResourceAllocationScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: ResourceAllocationViewModel = hiltViewModel(),
) {
    val colors = LocalPNRedesignColors.current

    // Takes over system back while this screen is composed. With the default empty lambda, back
    // presses are consumed and do nothing.
    BackHandler(onBack = onNavigateBack)

    // Collects state only while the lifecycle is at least STARTED, and each new value recomposes
    // the reads below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition, because the effect collector and
    // SnackbarHost must share one instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so the collector starts once when the screen enters composition and is
    // cancelled when it leaves. showSnackbar suspends until the snackbar is dismissed or times
    // out, so later effects wait and are shown one at a time.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is ResourceAllocationEffect.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(effect.message)
                }
            }
        }
    }

    // The branches are checked in order. Loading wins over an error, and the content appears only
    // when the screen is not loading and error is null.
    PNRedesignScaffold(
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { padding ->
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding.sanitizedPaddingValues()),
                contentAlignment = Alignment.Center,
            ) {
                PNRedesignLoadingIndicator()
            }
        } else if (state.error != null) {
            val errorColors = LocalPNRedesignColors.current
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding.sanitizedPaddingValues()),
                contentAlignment = Alignment.Center,
            ) {
                PNRedesignBlock(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = PNRedesignSpacing.screenPaddingHorizontal,
                            vertical = 0.dp,
                        ),
                ) {
                    Column(
                        modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A delegated property cannot be smart-cast, so the elvis is needed to
                        // keep the text non-null. This branch is entered only with a non-null
                        // error, so the string resource is just a typed fallback.
                        Text(
                            text = state.error ?: stringResource(R.string.resource_error_loading),
                            style = PNRedesignTypography.hint.copy(color = errorColors.textPrimary),
                        )
                        // Retry only sends the intent. The error body stays until the view model
                        // emits a state with isLoading set or a null error.
                        PNRedesignButton(
                            text = stringResource(R.string.action_retry),
                            onClick = { viewModel.onIntent(ResourceAllocationIntent.RetryClicked) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        } else {
            // Scaffold insets are applied before the horizontal padding, and verticalScroll comes
            // last, so the scrolling area sits inside both paddings.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding.sanitizedPaddingValues())
                    .padding(
                        horizontal = PNRedesignSpacing.screenPaddingHorizontal,
                        vertical = 0.dp,
                    )
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
            ) {
                PNRedesignBlock {
                    Column(
                        modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    ) {
                        Text(
                            text = stringResource(R.string.resource_allocation_hint),
                            style = PNRedesignTypography.hint.copy(color = colors.textPrimary),
                        )
                        // With no corridor yet, both device totals read 0 rather than being
                        // hidden.
                        Text(
                            text = stringResource(
                                R.string.resource_total_device_ram,
                                state.corridor?.totalDeviceRamMb ?: 0,
                            ),
                            style = PNRedesignTypography.hint.copy(color = colors.textPrimary),
                        )
                        Text(
                            text = stringResource(
                                R.string.resource_total_device_storage,
                                state.corridor?.totalDeviceStorageMb ?: 0,
                            ),
                            style = PNRedesignTypography.hint.copy(color = colors.textPrimary),
                        )
                    }
                }

                // The VM section needs the corridor for its bounds. If hasVmMode is true but
                // corridor is null, the provider sliders are shown instead.
                if (state.hasVmMode && state.corridor != null) {
                    VmLimitsSection(state = state, onIntent = viewModel::onIntent)
                } else {
                    ProviderLimitsSection(state = state, onIntent = viewModel::onIntent)
                }

                // Save sends one intent whichever section is shown, and isSaving is passed to the
                // button as its loading flag.
                PNRedesignButton(
                    text = stringResource(R.string.resource_save),
                    onClick = { viewModel.onIntent(ResourceAllocationIntent.SaveClicked) },
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = state.isSaving,
                )
            }
        }
    }
}

/**
 * Edits three float percentages. Each hint number is a literal that matches its slider's upper
 * bound (70, 70 and 50), so changing a range means changing its hint too.
 */
@Composable
private fun ProviderLimitsSection(
    state: ResourceAllocationState,
    onIntent: (ResourceAllocationIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Text(
        text = stringResource(R.string.resource_mode_provider_title),
        color = PNSemanticTheme.colors.textPrimary,
        style = PNRedesignTypography.blockName,
    )
    // The value text truncates with toInt, so a state value of 45.7f reads 45 while the slider
    // keeps the fraction.
    SliderCard(
        title = stringResource(R.string.resource_cpu_usage),
        valueText = stringResource(R.string.resource_percent, state.cpuPercentage.toInt()),
        hint = stringResource(R.string.resource_max_recommended, 70),
    ) {
        // Each drag step sends the slider's raw float. The thumb then shows whatever cpuPercentage
        // the view model puts back into state.
        PNSlider(
            value = state.cpuPercentage,
            onValueChange = { onIntent(ResourceAllocationIntent.CpuChanged(it)) },
            valueRange = 20f..70f,
            modifier = Modifier.fillMaxWidth(),
            contentDescription = "CPU",
        )
    }
    SliderCard(
        title = stringResource(R.string.resource_ram_usage),
        valueText = stringResource(R.string.resource_percent, state.ramPercentage.toInt()),
        hint = stringResource(R.string.resource_max_recommended, 70),
    ) {
        PNSlider(
            value = state.ramPercentage,
            onValueChange = { onIntent(ResourceAllocationIntent.RamChanged(it)) },
            valueRange = 20f..70f,
            modifier = Modifier.fillMaxWidth(),
            contentDescription = "RAM",
        )
    }
    SliderCard(
        title = stringResource(R.string.resource_storage_usage),
        valueText = stringResource(R.string.resource_percent, state.storagePercentage.toInt()),
        hint = stringResource(R.string.resource_max_recommended, 50),
    ) {
        // Storage uses a lower band than CPU and RAM, 10 to 50 instead of 20 to 70.
        PNSlider(
            value = state.storagePercentage,
            onValueChange = { onIntent(ResourceAllocationIntent.StorageChanged(it)) },
            valueRange = 10f..50f,
            modifier = Modifier.fillMaxWidth(),
            contentDescription = "Storage",
        )
    }
}

/**
 * Edits four limits whose slider bounds all come from the corridor rather than from literals.
 */
@Composable
private fun VmLimitsSection(
    state: ResourceAllocationState,
    onIntent: (ResourceAllocationIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // Copies the corridor into a local so the reads below are non-null. With no corridor nothing
    // is drawn, not even the title.
    val corridor = state.corridor ?: return
    // Resolved once and shared by all four sliders below.
    val sliderTotalLabel = stringResource(R.string.resource_slider_total_label)
    val sliderSelectedLabel = stringResource(R.string.resource_slider_selected_label)
    Text(
        text = stringResource(R.string.resource_mode_vm_title),
        color = PNSemanticTheme.colors.textPrimary,
        style = PNRedesignTypography.blockName,
    )

    PNRedesignBlock {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            // The RAM and storage caps show the device total, not maxValue. As a result, the
            // selectable maximum can be lower than the figure shown as the total.
            PNResourceSlider(
                label = stringResource(R.string.resource_vm_ram_limit),
                value = state.vmRamLimitMb,
                totalCapText = "${corridor.totalDeviceRamMb} MB",
                selectedValue = "${state.vmRamLimitMb} MB",
                onValueChange = { onIntent(ResourceAllocationIntent.VmRamChanged(it)) },
                minValue = corridor.minRamMb,
                maxValue = corridor.maxRamMb,
                valueUnit = " MB",
                totalLabel = sliderTotalLabel,
                selectedLabel = sliderSelectedLabel,
            )
            PNResourceSlider(
                label = stringResource(R.string.resource_vm_storage_limit),
                value = state.vmStorageLimitMb,
                totalCapText = "${corridor.totalDeviceStorageMb} MB",
                selectedValue = "${state.vmStorageLimitMb} MB",
                onValueChange = { onIntent(ResourceAllocationIntent.VmStorageChanged(it)) },
                minValue = corridor.minStorageMb,
                maxValue = corridor.maxStorageMb,
                valueUnit = " MB",
                totalLabel = sliderTotalLabel,
                selectedLabel = sliderSelectedLabel,
            )
            // Network and battery have no device total, so their cap text is the corridor range
            // itself. For example, a corridor of 5 to 50 reads "5-50 MB/10s".
            PNResourceSlider(
                label = stringResource(R.string.resource_vm_network_limit),
                value = state.vmNetworkLimitMbPer10s,
                totalCapText = "${corridor.minNetworkMbPer10s}-${corridor.maxNetworkMbPer10s} MB/10s",
                selectedValue = "${state.vmNetworkLimitMbPer10s} MB/10s",
                onValueChange = { onIntent(ResourceAllocationIntent.VmNetworkChanged(it)) },
                minValue = corridor.minNetworkMbPer10s,
                maxValue = corridor.maxNetworkMbPer10s,
                valueUnit = " MB/10s",
                totalLabel = sliderTotalLabel,
                selectedLabel = sliderSelectedLabel,
            )
            // selectedValue already carries its unit, and valueUnit passes the same suffix to the
            // slider separately. Keep the two in step when changing a unit.
            PNResourceSlider(
                label = stringResource(R.string.resource_vm_battery_stop),
                value = state.vmBatteryStopPercent,
                totalCapText = "${corridor.minBatteryStopPercent}-${corridor.maxBatteryStopPercent}%",
                selectedValue = "${state.vmBatteryStopPercent}%",
                onValueChange = { onIntent(ResourceAllocationIntent.VmBatteryChanged(it)) },
                minValue = corridor.minBatteryStopPercent,
                maxValue = corridor.maxBatteryStopPercent,
                valueUnit = "%",
                totalLabel = sliderTotalLabel,
                selectedLabel = sliderSelectedLabel,
            )
        }
    }
}

/**
 * Emits three siblings without a wrapper: the title, the block and the right-aligned hint. The
 * parent Column's spacedBy gap therefore separates them, just as it separates the cards.
 */
@Composable
private fun SliderCard(
    title: String,
    valueText: String,
    hint: String,
    content: @Composable () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Text(
        text = title,
        color = PNSemanticTheme.colors.textPrimary,
        style = PNRedesignTypography.blockName,
    )

    PNRedesignBlock {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.Top,
        ) {
            // The slider comes first, followed by a fixed 4 dp gap and the formatted value.
            content()
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = valueText,
                color = PNSemanticTheme.colors.textPrimary,
                style = PNRedesignTypography.hint,
            )
        }
    }

    // TextAlign.End only moves the text because fillMaxWidth gives it the full row to align
    // within.
    Text(
        text = hint,
        modifier = Modifier.fillMaxWidth(),
        color = PNSemanticTheme.colors.textSecondary,
        textAlign = TextAlign.End,
        style = PNRedesignTypography.hint,
    )
}
