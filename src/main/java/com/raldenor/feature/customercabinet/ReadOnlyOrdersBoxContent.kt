/*
 * Renders the scrollable body of the orders screen inside a BoxWithConstraints: a mode chip row, a
 * market picker with the current price, catalog and price error states with retry, a reserve
 * timestamp with a risk note, and order sections that depend on the mode. Screen data is read from
 * ReadOnlyOrdersState, and user actions go to ReadOnlyOrdersViewModel; the mode, market and order
 * actions run through withCurrentDraft. A mode choice is also written into the MutableState
 * holders owned by the caller and, when modeKey is non-null, into SharedPreferences. Every pointer
 * or key input increments the shared inputRevision, which the order sections receive both as a
 * value and as a lambda that reads it live.
 */
package com.raldenor.feature.customercabinet

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

// Content of the orders screen's BoxWithConstraints, holding the screen state it reads and writes.
internal class ReadOnlyOrdersBoxContent(
    private val displayMode: OrdersUiMode,
    private val manualScroll: NestedScrollConnection,
    private val inputRevision: MutableLongState,
    private val state: ReadOnlyOrdersState,
    private val labels: ReadOnlyOrderLabels,
    private val semantic: PNSemanticColors,
    private val viewModel: ReadOnlyOrdersViewModel,
    private val actorReady: Boolean,
    private val modeReady: Boolean,
    private val actorId: String,
    private val onOpenSupport: () -> Unit,
    private val onLogin: () -> Unit,
    private val uiMode: MutableState<OrdersUiMode>,
    private val entryModeOverride: MutableState<String?>,
    private val overrideMarketId: MutableState<String?>,
    private val forcedSimpleOverride: MutableState<Boolean>,
    private val modeKey: String?,
    private val modePreferences: SharedPreferences,
    private val locale: Locale,
    private val zone: ZoneId
) {

    /**
     * As an operator invoke, an instance can be called like a function with the
     * BoxWithConstraintsScope, which gives access to maxWidth and Modifier.align.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        with(boxScope) {
            // On wide layouts the content is a 600dp column centred at the top; for example, an
            // 800dp box leaves 100dp on each side. At 640dp or less the content fills the width.
            val contentWidth = if (maxWidth > 640.dp) Modifier.align(Alignment.TopCenter).width(600.dp) else Modifier.fillMaxWidth()
            // Only SIMPLE mode on a narrow layout uses the smaller gapSmall padding. SIMPLE mode
            // wider than 640dp, and every other mode at any width, use screenPaddingHorizontal.
            val horizontalPadding = if (displayMode == OrdersUiMode.SIMPLE) if (maxWidth > 640.dp) PNRedesignSpacing.screenPaddingHorizontal else PNRedesignSpacing.gapSmall else PNRedesignSpacing.screenPaddingHorizontal
            // Any pointer or key input bumps the input revision.
            val contentModifier = contentWidth
                .pointerInput(Unit) {
                    // The Initial pass sees each event before the children do, and the loop never
                    // consumes it, so buttons and chips below still get their clicks. Keying
                    // pointerInput on Unit starts this loop once, and it is not restarted on
                    // recomposition.
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent(PointerEventPass.Initial)
                            inputRevision.longValue += 1
                        }
                    }
                }
                .onPreviewKeyEvent {
                    // Returning false leaves the key event unconsumed, so focused children still
                    // handle it after the revision is bumped.
                    inputRevision.longValue += 1
                    false
                }
                .nestedScroll(manualScroll)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = horizontalPadding)
            // nestedScroll sits before verticalScroll in the modifier chain, so manualScroll takes
            // part in the nested scrolling of that scroll container. The padding comes after
            // verticalScroll, so it scrolls with the content.
            Column(contentModifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per OrdersUiMode entry, each with weight 1f, so the chips split the
                    // row equally. All chips are disabled until modeReady is true.
                    for (mode in OrdersUiMode.entries) {
                        val isSelected = displayMode == mode
                        FilterChip(
                            selected = isSelected,
                            onClick = {
                                withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) {
                                    // The caller's state holders are updated before
                                    // viewModel.selectUiMode. This records the chosen mode, its
                                    // stored value, the market selected at that moment, and a
                                    // cleared forcedSimpleOverride.
                                    uiMode.value = mode
                                    entryModeOverride.value = mode.storedValue
                                    overrideMarketId.value = state.selectedMarketId
                                    forcedSimpleOverride.value = false
                                    viewModel.selectUiMode(mode)
                                    if (modeKey != null) {
                                        // apply() queues the preference write asynchronously.
                                        // Nothing is persisted when modeKey is null.
                                        modePreferences.edit().putString(modeKey, mode.storedValue).apply()
                                    }
                                }
                            },
                            label = {
                                Text(
                                    text = if (mode == OrdersUiMode.SIMPLE) labels.simpleMode else labels.lightMode,
                                    style = PNRedesignTypography.hint,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis)
                            },
                            modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                            enabled = modeReady)
                    }
                }
                // The spinner shows alongside anything else below; it does not replace the rest of
                // the content.
                if (state.loadingCatalog) {
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
                // The unavailable message shows on an error, or once loading has finished with no
                // markets. For example, loadingCatalog=true with an empty list and no error shows
                // only the spinner.
                if (state.catalogError || (!state.loadingCatalog && state.markets.isEmpty())) {
                    Text(
                        text = labels.catalogUnavailable,
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.hint)
                }
                // Retry appears only on a catalog error and is disabled while a load is running,
                // so this button cannot start a second catalog load.
                if (state.catalogError) {
                    TextButton(
                        onClick = viewModel::loadCatalog,
                        enabled = !state.loadingCatalog) {
                        Text(
                            text = labels.retry,
                            style = PNRedesignTypography.hint)
                    }
                }
                if (state.markets.isNotEmpty()) {
                    // Keying remember on selectedMarketId resets the menu to closed whenever the
                    // selected market changes.
                    var marketsExpanded by remember(state.selectedMarketId) { mutableStateOf(false) }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) {
                            TextButton(
                                onClick = { marketsExpanded = true },
                                modifier = Modifier.semantics {
                                    // The spoken label pairs the screen title with the market
                                    // symbol, or an em dash when no market is resolved.
                                    contentDescription = "${labels.title}: ${state.market?.symbol ?: "\u2014"}"
                                },
                                enabled = !state.loadingCatalog) {
                                Text(text = state.market?.let { "${it.symbol} / ${it.quote}" } ?: "\u2014")
                            }
                            DropdownMenu(
                                expanded = marketsExpanded,
                                onDismissRequest = { marketsExpanded = false }) {
                                // The selected market is marked with a check mark after its
                                // symbol/quote pair.
                                state.markets.forEach { market ->
                                    val isSelected = market.id == state.selectedMarketId
                                    DropdownMenuItem(
                                        text = { Text(market.symbol + " / " + market.quote + if (isSelected) " \u2713" else "") },
                                        onClick = {
                                            marketsExpanded = false
                                            withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) {
                                                // The menu is closed before the selection runs, so
                                                // it closes even if withCurrentDraft does not run
                                                // the block.
                                                viewModel.selectMarket(market.id)
                                            }
                                        })
                                }
                            }
                        }
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = labels.priceCaption,
                                color = semantic.textSecondary,
                                style = PNRedesignTypography.hint)
                            // While a price is loading, a small spinner takes the place of the
                            // price text.
                            if (state.loadingPrice) {
                                CircularProgressIndicator(Modifier.size(24.dp))
                            }
                            else {
                                // When displayPrice is present, the quote currency is appended, or
                                // nothing if the market is null. A null displayPrice shows an em
                                // dash.
                                Text(
                                    text = state.displayPrice?.let { "$it ${state.market?.quote ?: ""}" } ?: "\u2014",
                                    color = semantic.textPrimary,
                                    style = MaterialTheme.typography.titleMedium)
                            }
                        }
                    }
                    // Only one of three branches runs. An error shows the message with retry. With
                    // no error and no load running, a null price shows the message. A loaded price
                    // that has no displayPrice shows the message without retry.
                    if (state.priceError) {
                        Column {
                            Text(
                                text = labels.priceUnavailable,
                                color = semantic.textSecondary,
                                style = PNRedesignTypography.hint)
                            TextButton(
                                onClick = viewModel::retryPrice,
                                enabled = !state.loadingPrice) {
                                Text(
                                    text = labels.retry,
                                    style = PNRedesignTypography.hint)
                            }
                        }
                    }
                    else if (!state.loadingPrice && state.price == null) {
                        Text(
                            text = labels.priceUnavailable,
                            color = semantic.textSecondary,
                            style = PNRedesignTypography.hint)
                    }
                    else if (state.price != null && state.displayPrice == null) {
                        Text(
                            text = labels.priceUnavailable,
                            color = semantic.textSecondary,
                            style = PNRedesignTypography.hint)
                    }
                }
                // The practice view shows the closed label as a warning above the sections.
                if (state.simpleView == SimpleView.PRACTICE) {
                    Text(
                        text = labels.closed,
                        color = semantic.warning,
                        style = PNRedesignTypography.hint)
                }
                val snapshot = state.price
                if (snapshot != null) {
                    // The formatter is rebuilt only when the timestamp, locale or zone changes.
                    // Instant.parse needs ISO-8601 instant text and throws DateTimeParseException
                    // otherwise. DecimalStyle.of(locale) makes the digits follow the locale.
                    val reserveTime = remember(snapshot.reserveUpdatedAt, locale, zone) {
                        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                            .withLocale(locale)
                            .withDecimalStyle(DecimalStyle.of(locale))
                            .withZone(zone)
                            .format(Instant.parse(snapshot.reserveUpdatedAt))
                    }
                    // The formatted time replaces the literal {time} placeholder; if the label has
                    // none, it is shown unchanged.
                    Text(
                        text = labels.asOf.replace("{time}", reserveTime),
                        color = semantic.textSecondary,
                        style = PNRedesignTypography.hint)
                    Text(
                        text = labels.risk,
                        color = semantic.warning,
                        style = PNRedesignTypography.hint)
                }
                // The cancel-recovery notice needs both a ready actor and a non-null live value.
                if (actorReady) {
                    state.live?.let { live ->
                        CancelRecoveryNotice(live, viewModel::removePosition)
                    }
                }
                // Section choice: SIMPLE outside practice shows the live section, SIMPLE in
                // practice shows the practice orders, and any other mode shows the light block,
                // but only when a market is resolved.
                if (displayMode == OrdersUiMode.SIMPLE && state.simpleView != SimpleView.PRACTICE) {
                    // Reading longValue during composition subscribes this scope, so each input
                    // increment recomposes it. The section gets the value read now plus a lambda
                    // that reads the current value later.
                    val revision = inputRevision.longValue
                    SimpleLiveSection(
                        state,
                        labels,
                        modeReady,
                        revision,
                        { inputRevision.longValue },
                        viewModel,
                        { action: () -> Unit -> withCurrentDraft(viewModel, modeReady, actorId, state, displayMode, action) },
                        onOpenSupport,
                        onLogin)
                }
                else if (displayMode == OrdersUiMode.SIMPLE) {
                    val revision = inputRevision.longValue
                    PracticeOrdersSection(
                        state,
                        labels,
                        modeReady,
                        revision,
                        { inputRevision.longValue },
                        viewModel,
                        { action: () -> Unit -> withCurrentDraft(viewModel, modeReady, actorId, state, displayMode, action) })
                }
                else if (state.market != null) {
                    PNRedesignBlock(
                        title = if (state.simpleView == SimpleView.PRACTICE) labels.closed else labels.lightMode,
                        titleMaxLines = 2) {
                        LightOrdersContent(state, labels, modeReady, viewModel) { action: () -> Unit ->
                            withCurrentDraft(viewModel, modeReady, actorId, state, displayMode, action)
                        }
                    }
                }
                // In LIGHT mode outside practice, the live section follows the light block. For
                // example, LIGHT with a market and a non-practice view shows both the block and
                // this section. Without a market, only this section appears.
                if (displayMode == OrdersUiMode.LIGHT && state.simpleView != SimpleView.PRACTICE) {
                    val liveRevision = inputRevision.longValue
                    SimpleLiveSection(
                        state,
                        labels,
                        modeReady,
                        liveRevision,
                        { inputRevision.longValue },
                        viewModel,
                        { action: () -> Unit -> withCurrentDraft(viewModel, modeReady, actorId, state, displayMode, action) },
                        onOpenSupport,
                        onLogin)
                }
                // Bottom spacing lets the last section scroll clear of the screen edge.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
