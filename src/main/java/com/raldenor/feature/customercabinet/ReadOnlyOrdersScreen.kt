@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

/*
 * Renders an orders screen for one actor and a practice section where an order is drawn on a
 * price–amount plane. The top composable picks a display mode from three sources: a pending
 * simple-entry request, a per-market override, and a stored preference. Until the view model
 * reports the same actor and mode, it shows a masked copy of the state, and draft-changing actions
 * pass through a guard that re-reads the view model's state when they fire. The practice section
 * queues scroll-and-focus reveals stamped with an input revision, and a manual scroll or a pause
 * invalidates them. The plane turns drags and arrow keys into 0..1 coordinates, fixes the context
 * when input starts, and ends each input with a commit or a cancel.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.redesign.PNJadePlate
import com.raldenor.core.designsystem.component.redesign.PNJadePlateInk
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.component.redesign.PNRedesignTopBar
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.math.BigDecimal
import java.math.MathContext
import java.time.ZoneId

private suspend fun AwaitPointerEventScope.awaitSimpleOrdersGesture(
    keyboardContext: MutableState<ReadOnlyPlaneContext?>,
    latestContext: State<ReadOnlyPlaneContext?>,
    pinned: Ref.ObjectRef<ReadOnlyPlaneContext?>,
    onCancel: (ReadOnlyPlaneContext) -> Unit,
    pointerInputScope: PointerInputScope,
    point: MutableState<Offset?>,
    startPoint: MutableState<Offset?>,
    onPoint: (ReadOnlyPlaneContext, Float, Float, Boolean) -> Unit,
    onCommit: (ReadOnlyPlaneContext) -> Unit
) {
    val down = awaitFirstDown()
    // A pending keyboard interaction is cancelled before the pointer takes over.
    keyboardContext.value?.let(onCancel)
    keyboardContext.value = null
    // Pin the context at press time so later updates to latestContext cannot retarget this
    // gesture; it is cleared in finally.
    pinned.element = latestContext.value
    var committed = false
    try {
        down.consume()
        pointerInputScope.move(pinned, point, startPoint, onPoint, down.position, start = true)
        var tracked = down
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == tracked.id } ?: break
            // A second pressed pointer abandons the gesture.
            if (change.isConsumed || event.changes.any { it.id != tracked.id && it.pressed }) break
            pointerInputScope.move(pinned, point, startPoint, onPoint, change.position, start = false)
            change.consume()
            if (!change.pressed) {
                committed = true
                // The release position was already reported through move before this commit.
                pinned.element?.let(onCommit)
                break
            }
            tracked = change
        }
    } finally {
        // Reached on any exit without a release, including coroutine cancellation or the tracked
        // pointer vanishing, so the pinned context is cancelled and both points are reset.
        if (!committed) {
            pinned.element?.let(onCancel)
            point.value = null
            startPoint.value = null
        }
        pinned.element = null
    }
}

// Maps a pointer position onto the plot inside the same 24 dp inset as the canvas and reports it
// against the pinned context; plates too small for the inset ignore input.
private fun PointerInputScope.move(
    pinned: Ref.ObjectRef<ReadOnlyPlaneContext?>,
    point: MutableState<Offset?>,
    startPoint: MutableState<Offset?>,
    onPoint: (ReadOnlyPlaneContext, Float, Float, Boolean) -> Unit,
    position: Offset,
    start: Boolean,
) {
    val context = pinned.element ?: return
    val inset = 24.dp.toPx()
    if (size.width <= 2 * inset || size.height <= 2 * inset) return
    val normalized = Offset(
        ((position.x - inset) / (size.width - 2 * inset)).coerceIn(0f, 1f),
        ((position.y - inset) / (size.height - 2 * inset)).coerceIn(0f, 1f),
    )
    point.value = normalized
    if (start) startPoint.value = normalized
    onPoint(context, normalized.x, normalized.y, start)
}


/**
 * Binds the view model to the given actor and a chosen UI mode, wires lifecycle events to its
 * foreground and background calls, and passes state and callbacks to the content;
 * simpleEntryRequest is a counter where any new positive value forces the simple mode once.
 */
@Composable
fun ReadOnlyOrdersScreen(
    labels: ReadOnlyOrderLabels,
    onBack: () -> Unit,
    actorId: String? = null,
    simpleEntryRequest: Long = 0,
    onOpenSupport: () -> Unit = {},
    onLogin: () -> Unit = {},
    viewModel: ReadOnlyOrdersViewModel = hiltViewModel(),
) {
    val observedState by viewModel.state.collectAsStateWithLifecycle()
    BackHandler(onBack = onBack)
    // A null or blank actorId is never ready, so in that case the screen always shows the masked
    // state below.
    val actorReady = !actorId.isNullOrBlank() && observedState.actorId == actorId
    val context = LocalContext.current
    val modePreferences = remember(context) {
        context.getSharedPreferences("orders-ui-modes", Context.MODE_PRIVATE)
    }
    // The key depends on both actor and selected market, and the remember keys match, so switching
    // market re-reads the stored mode; a null key or a failed read both count as no stored value.
    val modeKey = ordersUiModePreferenceKey(actorId, observedState.selectedMarketId)
    val uiModeState = remember(actorId, observedState.selectedMarketId) {
        mutableStateOf(
            OrdersUiMode.fromStored(
                modeKey?.let { runCatching { modePreferences.getString(it, null) }.getOrNull() },
            ),
        )
    }
    var uiMode by uiModeState
    // Holds the last simpleEntryRequest already handled. It is saveable so the request is not
    // replayed after recreation, and keyed by actor so a new actor starts from zero.
    var consumedSimpleEntry by rememberSaveable(actorId) { mutableStateOf(0L) }
    val entryModeOverrideState = rememberSaveable(actorId) { mutableStateOf<String?>(null) }
    var entryModeOverride by entryModeOverrideState
    val overrideMarketIdState = rememberSaveable(actorId) { mutableStateOf<String?>(null) }
    var overrideMarketId by overrideMarketIdState
    val forcedSimpleOverrideState = rememberSaveable(actorId) { mutableStateOf(false) }
    var forcedSimpleOverride by forcedSimpleOverrideState
    // For example, request 3 with consumed 2 is pending; once the effect below records 3, passing
    // 3 again no longer forces anything.
    val simpleEntryPending = simpleEntryRequest > 0 && simpleEntryRequest != consumedSimpleEntry
    // Precedence: a pending or forced simple entry wins, then an override but only for the market
    // it was chosen on, then the remembered mode. An override set on market A is ignored once
    // market B is selected.
    val displayUiMode = when {
        simpleEntryPending || forcedSimpleOverride -> OrdersUiMode.SIMPLE
        overrideMarketId == observedState.selectedMarketId -> entryModeOverride
            ?.let(OrdersUiMode::fromStored) ?: uiMode
        else -> uiMode
    }
    // The view model must agree on both actor and mode; until bindActor and selectUiMode take
    // effect, the masked copy is shown.
    val modeReady = actorReady && observedState.uiMode == displayUiMode
    val state = if (modeReady) {
        observedState
    } else {
        // The masked copy clears the draft and all practice progress, so values from another actor
        // or mode are neither shown nor confirmed, while other fields such as the market and
        // loading flags pass through.
        observedState.copy(
            draft = ReadOnlyOrderDraft(),
            uiMode = displayUiMode,
            practiceStage = PracticeInputStage.CHOOSE,
            practiceTriggerError = false,
            practiceError = false,
            practiceResult = null,
            live = observedState.live?.let {
                // For the same actor the live instrument is kept, but its reference price and
                // owned base are blanked until the mode matches.
                if (actorReady) {
                    it.copy(
                        axis = null,
                        accountReady = false,
                    )
                } else {
                    // Another actor's live preview is not carried over.
                    SimpleLiveState()
                }
            },
        )
    }
    // Reads viewModel.state.value at call time rather than the composed snapshot, so a callback
    // captured in an earlier composition does nothing if the actor, market or mode has since
    // changed.
    fun withCurrentDraft(
        expectedState: ReadOnlyOrdersState,
        action: () -> Unit,
    ) {
        val current = viewModel.state.value
        if (
            modeReady &&
            current.actorId == actorId &&
            current.selectedMarketId == expectedState.selectedMarketId &&
            current.uiMode == displayUiMode
        ) {
            action()
        }
    }
    // Marks the request consumed in the same step as forcing simple mode, so it runs once per new
    // request value; forcedSimpleOverride stays set until the user picks a mode through onMode.
    LaunchedEffect(simpleEntryRequest, actorId) {
        if (simpleEntryRequest > 0 && simpleEntryRequest != consumedSimpleEntry) {
            uiMode = OrdersUiMode.SIMPLE
            entryModeOverride = OrdersUiMode.SIMPLE.storedValue
            forcedSimpleOverride = true
            consumedSimpleEntry = simpleEntryRequest
        }
    }
    // Runs again on every change of actor or displayed mode, binding the actor before selecting
    // the mode, so that the view model's actorId and uiMode come to match and modeReady turns
    // true.
    LaunchedEffect(actorId, displayUiMode, viewModel) {
        viewModel.bindActor(actorId)
        viewModel.selectUiMode(displayUiMode)
    }
    // Counter read by the practice section: any pending reveal stamped with an older value is no
    // longer carried out.
    val inputRevisionState = remember { mutableLongStateOf(0) }
    var inputRevision by inputRevisionState
    val manualScroll = remember {
        object : NestedScrollConnection {
            /**
             * Only observes: it returns Offset.Zero so nothing is consumed, and scrolls from
             * sources other than user input leave the revision unchanged.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Manual scrolling moves the input revision on.
                if (source == NestedScrollSource.UserInput) inputRevision += 1
                return Offset.Zero
            }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // ON_PAUSE bumps the revision so a reveal queued before the pause does not fire on return;
    // disposal also calls onBackground, so leaving composition is treated like stopping.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> viewModel.onForeground()
                Lifecycle.Event.ON_PAUSE -> inputRevision += 1
                Lifecycle.Event.ON_STOP -> viewModel.onBackground()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Catch up if the owner is already started.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            viewModel.onForeground()
        }
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            viewModel.onBackground()
        }
    }

    val palette = PNSemanticTheme.colors
    val configuration = LocalConfiguration.current
    // Ordering uses the first configured locale and the system default zone, both read again on
    // each composition.
    val orderingLocale = configuration.locales[0]
    val zoneId = ZoneId.systemDefault()
    PNRedesignScaffold(
        topBar = {
            PNRedesignTopBar(
                title = labels.title,
                onBackClick = onBack,
            )
        },
    ) { padding ->
        BoxWithConstraints(
            Modifier.padding(padding).fillMaxSize(),
        ) {
            // Receives the possibly masked state; mode, market and draft changes pass through the
            // guard.
            ReadOnlyOrdersBoxContent(
                displayUiMode, manualScroll, inputRevisionState, state, labels, palette, viewModel,
                actorReady, modeReady, actorId.orEmpty(), onOpenSupport, onLogin, uiModeState,
                entryModeOverrideState, overrideMarketIdState, forcedSimpleOverrideState, modeKey,
                modePreferences, orderingLocale, zoneId,
            )(this)
        }
    }
}

/**
 * Shows the practice flow: choose an order family, draw on the plane, then review and confirm.
 * Both reveals are stored as (revision, context) pairs and only carried out while the revision and
 * the view model still match.
 */
@Composable
internal fun PracticeOrdersSection(
    state: ReadOnlyOrdersState,
    labels: ReadOnlyOrderLabels,
    modeReady: Boolean,
    inputRevision: Long,
    currentInputRevision: () -> Long,
    viewModel: ReadOnlyOrdersViewModel,
    guard: (() -> Unit) -> Unit,
) {
    val palette = PNSemanticTheme.colors
    val lifecycleOwner = LocalLifecycleOwner.current
    val planeScroll = remember { BringIntoViewRequester() }
    val planeFocus = remember { FocusRequester() }
    val reviewScroll = remember { BringIntoViewRequester() }
    val reviewFocus = remember { FocusRequester() }
    // Both reveal slots reset when the actor or market changes, which drops any queued reveal for
    // the previous one.
    var planeReveal by remember(
        state.actorId, state.selectedMarketId,
    ) { mutableStateOf<Pair<Long, ReadOnlyPlaneContext>?>(null) }
    var reviewReveal by remember(
        state.actorId, state.selectedMarketId,
    ) { mutableStateOf<Pair<Long, ReadOnlyPlaneContext>?>(null) }
    Text(labels.practiceNotice, color = palette.textPrimary, style = PNRedesignTypography.infoNote)
    // No family is highlighted in the CHOOSE stage, and choosing is blocked while the mode is not
    // ready or the catalog or price is loading.
    SimpleFamilyGrid(
        selectedType = state.draft.type.takeIf { state.practiceStage != PracticeInputStage.CHOOSE },
        selectedBuy = state.draft.buy,
        enabled = modeReady && !state.loadingCatalog && !state.loadingPrice,
        onFamily = { type, buy ->
            guard {
                reviewReveal = null
                // Choosing a family drops any pending review reveal and queues a plane reveal only
                // when the view model returns a context; at revision 4 the pair is (4, context).
                planeReveal = viewModel.selectPracticePlaneForReveal(type, buy)?.let { currentInputRevision() to it }
            }
        },
    )
    val context = viewModel.practicePlaneContext()
    // The plane also needs the DRAW stage, so it stays inert after a commit moves the flow on.
    val planeEnabled = modeReady && !state.loadingCatalog && !state.loadingPrice &&
        state.practiceStage == PracticeInputStage.DRAW
    Column(Modifier.bringIntoViewRequester(planeScroll)) {
        if (context.illustrative) {
            Text(
                "${labels.practiceValues} · ${labels.practiceCurrentPrice}: ${context.referencePrice}",
                color = palette.textSecondary,
                style = PNRedesignTypography.hint,
            )
            Spacer(Modifier.height(8.dp))
        }
        // Point and cancel events go straight to the view model; only the commit is guarded, and a
        // review reveal is queued only when the view model accepts it.
        SimpleOrdersPlane(
            labels = labels,
            draft = state.draft,
            context = context,
            enabled = planeEnabled,
            onPoint = viewModel::editFromPlane,
            onCancel = viewModel::cancelPlaneGesture,
            onCommit = { committed ->
                guard {
                    planeReveal = null
                    if (viewModel.commitPracticePlaneForReveal(committed)) {
                        reviewReveal = currentInputRevision() to committed
                    }
                }
            },
            modifier = Modifier.focusRequester(planeFocus),
            priceAxis = viewModel.practicePlaneAxis(context),
            draftPoint = practicePlaneDraftPoint(context, state.draft)?.let { (x, y) -> Offset(x, y) },
        )
    }
    val plane = planeReveal
    // The effect is composed only while the stamp equals the current revision; after a manual
    // scroll or a pause the queued reveal is never launched.
    if (planeEnabled && plane != null && plane.first == inputRevision) {
        LaunchedEffect(plane) {
            // Evaluated both before and after the suspending scroll: the revision must be
            // unchanged, the lifecycle at least RESUMED, and the view model must still accept the
            // context.
            fun canReveal() =
                plane.first == currentInputRevision() &&
                    lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                    viewModel.canRevealPracticePlane(plane.second)
            if (canReveal()) {
                planeScroll.bringIntoView()
                // Re-check after scrolling; the request may be stale by now.
                if (canReveal()) planeFocus.requestFocus()
            }
            // Identity check so that a newer request queued while bringIntoView was suspended is
            // kept rather than cleared.
            if (planeReveal === plane) planeReveal = null
        }
    }
    // The trigger message takes priority when the error is about the trigger; otherwise a general
    // unavailable message is shown.
    if (state.practiceError) Text(
        if (state.practiceTriggerError) labels.practiceTrigger else labels.practiceUnavailable,
        color = palette.warning,
        style = PNRedesignTypography.hint,
    )
    Column(
        modifier = Modifier.bringIntoViewRequester(reviewScroll),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val type = when (state.draft.type) {
            ReadOnlyOrderType.MARKET -> labels.market
            ReadOnlyOrderType.LIMIT -> labels.limit
            ReadOnlyOrderType.STOP_MARKET -> labels.stopMarket
            ReadOnlyOrderType.STOP_LIMIT -> labels.stopLimit
        }
        val side = if (state.draft.buy) labels.buy else labels.sell
        // The block gets the focus requester and becomes focusable only while confirmation is
        // possible, which is also why the review reveal requires canConfirmPractice.
        PNRedesignBlock(
            title = "$side · $type",
            modifier = if (state.canConfirmPractice) Modifier.focusRequester(reviewFocus).focusable() else Modifier,
            titleMaxLines = 3,
        ) {
            // Blank fields are shown as a dash, and price and trigger rows appear only for types
            // that have them.
            Text("${labels.amount}: ${state.draft.amount.ifBlank { "—" }}", color = palette.textPrimary)
            if (state.draft.type.hasPrice) Text("${labels.price}: ${state.draft.price.ifBlank { "—" }}", color = palette.textPrimary)
            if (state.draft.type.hasTrigger) Text("${labels.trigger}: ${state.draft.trigger.ifBlank { "—" }}", color = palette.textPrimary)
            if (context.illustrative) Text(
                labels.practiceValues,
                color = palette.textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
        // Once a result exists in the RESULT stage, the confirm button is replaced by a note
        // announced politely to accessibility services.
        if (state.practiceStage == PracticeInputStage.RESULT && state.practiceResult != null) {
            Text(
                labels.practiceConfirmed,
                modifier = Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                color = palette.textPrimary,
                style = PNRedesignTypography.infoNote,
            )
        }
        else PNRedesignButton(
            text = labels.practiceConfirm,
            modifier = Modifier.fillMaxWidth(),
            onClick = { guard(viewModel::confirmPractice) },
            enabled = modeReady && state.canConfirmPractice,
        )
    }
    val review = reviewReveal
    // Same gating as the plane reveal, plus canConfirmPractice so the focus requester is actually
    // attached when focus is requested.
    if (modeReady && state.canConfirmPractice && review != null && review.first == inputRevision) {
        LaunchedEffect(review) {
            fun canReveal() =
                review.first == currentInputRevision() &&
                    lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                    viewModel.canRevealPracticeReview(review.second)
            if (canReveal()) {
                reviewScroll.bringIntoView()
                if (canReveal()) reviewFocus.requestFocus()
            }
            if (reviewReveal === review) reviewReveal = null
        }
    }
}

/** The eight order families: each order type as a buy and as a sell. */
@Composable
internal fun SimpleFamilyGrid(
    selectedType: ReadOnlyOrderType?,
    selectedBuy: Boolean,
    enabled: Boolean,
    onFamily: (ReadOnlyOrderType, Boolean) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ReadOnlyOrderType.entries.forEach { type ->
            val family = stringResource(
                when (type) {
                    ReadOnlyOrderType.MARKET -> R.string.exchange_simple_family_market
                    ReadOnlyOrderType.LIMIT -> R.string.exchange_simple_family_limit
                    ReadOnlyOrderType.STOP_MARKET -> R.string.exchange_simple_family_stop_market
                    ReadOnlyOrderType.STOP_LIMIT -> R.string.exchange_simple_family_stop_limit
                },
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(true, false).forEach { buy ->
                    FilterChip(
                        selected = selectedType == type && selectedBuy == buy,
                        onClick = { onFamily(type, buy) },
                        label = {
                            Text("$family · ${stringResource(if (buy) R.string.exchange_simple_buy else R.string.exchange_simple_sell)}")
                        },
                        modifier = Modifier.weight(1f),
                        enabled = enabled,
                    )
                }
            }
        }
    }
}

/**
 * Interactive plate mapping touch or arrow keys to normalized (x, y) in 0..1, with y growing
 * downward. Each input reports its first point, then moves, then a commit or cancel, all against a
 * single context fixed at the start; optional price-axis lines are drawn across it.
 */
@Composable
fun SimpleOrdersPlane(
    labels: ReadOnlyOrderLabels,
    draft: ReadOnlyOrderDraft,
    context: ReadOnlyPlaneContext,
    enabled: Boolean,
    onPoint: (ReadOnlyPlaneContext, Float, Float, Boolean) -> Unit,
    onCancel: (ReadOnlyPlaneContext) -> Unit,
    onCommit: (ReadOnlyPlaneContext) -> Unit,
    modifier: Modifier = Modifier,
    priceAxis: ExchangeLiveAxis? = null,
    referenceTitle: String = "",
    draftPoint: Offset? = null,
) {
    val palette = PNSemanticTheme.colors
    // Drawn in plate ink rather than theme colors.
    val line = PNJadePlateInk.copy(alpha = 0.18f)
    val origin = PNJadePlateInk
    // Lets the long-lived pointer coroutine read the newest context when each gesture begins,
    // without restarting on unrelated recompositions.
    val latestContext = rememberUpdatedState(context)
    // Local point, start point and keyboard context reset whenever any keyed context field
    // changes; the focus flag is not keyed.
    var localDraft by remember(
        context.actorId, context.marketId, context.mode,
        context.type, context.buy, context.referencePrice,
    ) { mutableStateOf<Offset?>(null) }
    val startPoint = remember(
        context.actorId, context.marketId, context.mode,
        context.type, context.buy, context.referencePrice,
    ) { mutableStateOf<Offset?>(null) }
    val keyboardContext = remember(
        context.actorId, context.marketId, context.mode,
        context.type, context.buy, context.referencePrice,
    ) { mutableStateOf<ReadOnlyPlaneContext?>(null) }
    var hasFocus by remember { mutableStateOf(false) }
    PNJadePlate(
        modifier = modifier
            .fillMaxWidth()
            .height(280.dp)
            .semantics {
                contentDescription = "${labels.price} · ${labels.amount}"
                // The state description repeats the draft values with a dash for blanks, so
                // assistive technology hears the current amount and price.
                stateDescription = "${labels.amount}: ${draft.amount.ifBlank { "—" }}; " +
                    "${labels.price}: ${draft.price.ifBlank { "—" }}"
            }
            .onFocusChanged {
                hasFocus = it.isFocused
                // Losing focus cancels an unfinished keyboard edit so the view model does not keep
                // a half-made input.
                if (!it.isFocused) {
                    keyboardContext.value?.let(onCancel)
                    keyboardContext.value = null
                }
            }
            .onKeyEvent { event ->
                if (!enabled || event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // With no local point, keys start from the centre; a first Right press gives
                // (0.51, 0.5).
                val current = localDraft ?: Offset(0.5f, 0.5f)
                // Each press moves one hundredth of the plot and is clamped to 0..1; Up lowers y
                // because y grows downward.
                val step = 0.01f
                val moved = when (event.key) {
                    Key.DirectionLeft -> Offset((current.x - step).coerceAtLeast(0f), current.y)
                    Key.DirectionRight -> Offset((current.x + step).coerceAtMost(1f), current.y)
                    Key.DirectionUp -> Offset(current.x, (current.y - step).coerceAtLeast(0f))
                    Key.DirectionDown -> Offset(current.x, (current.y + step).coerceAtMost(1f))
                    // Commits only when a keyboard edit was started, but the key is consumed
                    // either way.
                    Key.Enter, Key.Spacebar -> {
                        keyboardContext.value?.let(onCommit)
                        keyboardContext.value = null
                        return@onKeyEvent true
                    }
                    // Escape cancels the edit and also clears the local marks, so the drawn point
                    // falls back to draftPoint.
                    Key.Escape -> {
                        keyboardContext.value?.let(onCancel)
                        keyboardContext.value = null
                        localDraft = null
                        startPoint.value = null
                        return@onKeyEvent true
                    }
                    else -> return@onKeyEvent false
                }
                // True for the first move of a keyboard edit; it is passed as the first flag and
                // records the start point, just like a pointer down.
                val keyboardRevision = keyboardContext.value == null
                val startedContext = keyboardContext.value ?: context.also {
                    keyboardContext.value = it
                }
                localDraft = moved
                if (keyboardRevision) startPoint.value = moved
                // The context is pinned at the first move until Enter, Escape or focus loss.
                onPoint(startedContext, moved.x, moved.y, keyboardRevision)
                true
            }
            .focusable()
            .pointerInput(
                enabled, context.actorId, context.marketId, context.mode,
                context.type, context.buy, context.referencePrice,
            ) {
                // When disabled no gesture is handled; the keys make the block restart when
                // enabled or the context changes.
                if (!enabled) return@pointerInput
                // The context is pinned when a gesture starts.
                var pinned: ReadOnlyPlaneContext? = null
                fun move(position: Offset, first: Boolean) {
                    val currentGesture = pinned ?: return
                    // Uses the same 24 dp inset as the canvas, so touches map onto the drawn plot.
                    // With width 300 px and inset 24 px, x = 162 gives (162 − 24) / 252 ≈ 0.55,
                    // and plates too small for the inset ignore input.
                    val inset = 24.dp.toPx()
                    if (size.width <= 2 * inset || size.height <= 2 * inset) return
                    val normalized = Offset(
                        ((position.x - inset) / (size.width - 2 * inset)).coerceIn(0f, 1f),
                        ((position.y - inset) / (size.height - 2 * inset)).coerceIn(0f, 1f),
                    )
                    localDraft = normalized
                    if (first) startPoint.value = normalized
                    onPoint(currentGesture, normalized.x, normalized.y, first)
                }
                awaitEachGesture {
                    val down = awaitFirstDown()
                    down.consume()
                    // A touch cancels any keyboard edit in progress before it fixes its own
                    // context.
                    keyboardContext.value?.let(onCancel)
                    keyboardContext.value = null
                    pinned = latestContext.value
                    move(down.position, true)
                    // drag returns true when the pointer is released and false when the gesture is
                    // cancelled, which chooses between commit and cancel below. The finally also
                    // runs when the block restarts mid-drag, so such a gesture is cancelled too; a
                    // cancel clears the local marks, as Escape does.
                    var released = false
                    try {
                        released = drag(down.id) { change ->
                            change.consume()
                            move(change.position, false)
                        }
                    } finally {
                        pinned?.let { if (released) onCommit(it) else onCancel(it) }
                        if (!released) {
                            localDraft = null
                            startPoint.value = null
                        }
                        pinned = null
                    }
                }
            },
        contentPadding = PaddingValues(0.dp),
    ) {
        // High and low price lines are drawn only when the axis has a price, while the reference
        // lines come from the axis either way.
        val pricedAxis = priceAxis?.takeIf { it.hasPrice }
        val priceHigh = pricedAxis?.priceHigh
        val priceLow = pricedAxis?.priceLow
        val referenceLow = priceAxis?.referenceLow
        val referenceHigh = priceAxis?.referenceHigh
        BoxWithConstraints(Modifier.fillMaxSize()) {
            Canvas(Modifier.fillMaxSize()) {
                val inset = 24.dp.toPx()
                val plotWidth = size.width - 2 * inset
                val plotHeight = size.height - 2 * inset
                fun toPlot(point: Offset) = Offset(inset + point.x * plotWidth, inset + point.y * plotHeight)
                fun priceLine(value: BigDecimal?, color: Color, width: Float) {
                    // Lines with no value, or with a price outside the axis range, are skipped.
                    val fraction = value?.let { priceY(priceHigh, priceLow, it) } ?: return
                    val y = inset + fraction * plotHeight
                    drawLine(color, Offset(inset, y), Offset(size.width - inset, y), width)
                }
                priceLine(priceHigh, line, 1f)
                priceLine(priceLow, line, 1f)
                priceLine(referenceLow, origin, 2f)
                priceLine(referenceHigh, origin, 2f)
                // The origin ink draws the amount axis along the bottom and the price axis along
                // the left edge of the plot.
                drawLine(origin, Offset(inset, size.height - inset), Offset(size.width - inset, size.height - inset), 2f)
                drawLine(origin, Offset(inset, inset), Offset(inset, size.height - inset), 2f)
                // The start point is a small faint dot; the current point prefers the local drag
                // over draftPoint and grows from 6 to 8 px when focused.
                startPoint.value?.let { drawCircle(line, 5f, toPlot(it)) }
                (localDraft ?: draftPoint)?.let { drawCircle(origin, if (hasFocus) 8f else 6f, toPlot(it)) }
            }
            if (referenceTitle.isNotEmpty()) {
                Text(
                    referenceTitle,
                    Modifier.align(Alignment.TopEnd).padding(12.dp),
                    color = origin,
                    style = PNRedesignTypography.hint,
                )
            }
        }
        Text(
            labels.price,
            Modifier.align(Alignment.TopStart).padding(12.dp),
            color = PNJadePlateInk,
            style = PNRedesignTypography.hint,
        )
        Text(
            labels.amount,
            Modifier.align(Alignment.BottomEnd).padding(12.dp),
            color = PNJadePlateInk,
            style = PNRedesignTypography.hint,
        )
    }
}


/**
 * Returns the vertical position of a price as a fraction from the top of the axis, or null when
 * either bound is missing.
 */
private fun priceY(
    top: BigDecimal?, bottom: BigDecimal?, price: BigDecimal,
): Float? {
    if (top == null || bottom == null) return null
    // Fraction from the top of the axis; values outside the axis are dropped.
    val value = top.subtract(price).divide(top.subtract(bottom), MathContext.DECIMAL64).toFloat()
    return value.takeIf { it in 0f..1f }
}
