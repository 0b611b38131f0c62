/*
 * Drives the referral screen by holding one ReferralState in a MutableStateFlow and sending
 * one-shot ReferralEffect values, such as toasts, clipboard copies, shares and navigation, through
 * a buffered channel. UI intents enter through onIntent. Each intent then does one of three
 * things: it flips a state field directly, it launches a coroutine in viewModelScope that calls
 * ReferralRepository and writes the outcome back with update, or it is forwarded to the withdraw
 * or gamification delegate, which share the same state flow, channel and repository. Construction
 * starts collecting the cached referral flow and the messaging server events, loads the dashboard,
 * and checks a SharedPreferences flag for onboarding. When the dashboard brings no usable code,
 * the code is fetched or regenerated, and the selected tab decides which loaders run on selection
 * and on refresh.
 */
package com.raldenor.feature.referral

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.referral.model.ReferralBadgeModel
import com.raldenor.domain.referral.model.ReferralBadgeTier
import com.raldenor.domain.referral.model.ReferralChallengeProgress
import com.raldenor.domain.referral.model.ReferralChallengeType
import com.raldenor.domain.referral.model.ReferralGamification
import com.raldenor.domain.referral.model.ReferralLevelStat
import com.raldenor.domain.referral.model.ReferralPromo
import com.raldenor.domain.referral.model.ReferralRewardType
import com.raldenor.domain.referral.repository.ReferralRepository
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.WsServerEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The application Context is used only to open the "referral_prefs" SharedPreferences for the
 * onboarding flag.
 */
@HiltViewModel
class ReferralViewModel @Inject constructor(
    private val repository: ReferralRepository,
    private val messagingEventSource: MessagingEventSource,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * Every write in this class goes through update, which applies the lambda atomically to the
     * latest value, so parallel loaders do not overwrite each other's fields. It is internal
     * rather than private, so other code in the module that is handed this view model, such as the
     * collectors, can reach it.
     */
    internal val _state = MutableStateFlow(ReferralState())
    val state: StateFlow<ReferralState> = _state.asStateFlow()

    /**
     * With BUFFERED capacity, send suspends only when the buffer is full. receiveAsFlow hands each
     * effect to a single collector and does not replay it to later collectors.
     */
    private val _effects = Channel<ReferralEffect>(Channel.BUFFERED)
    val effects: Flow<ReferralEffect> = _effects.receiveAsFlow()

    /**
     * Property initializers run in declaration order before init, so both delegates already exist
     * when init starts loading. After a successful withdrawal this delegate calls back into
     * loadDashboard.
     */
    private val withdrawDelegate = ReferralWithdrawDelegate(
        scope = viewModelScope,
        state = _state,
        effects = _effects,
        repository = repository,
        onWithdrawalSuccess = { loadDashboard() },
    )

    /**
     * Shares the same state flow, channel and repository as the withdraw delegate. When the
     * delegate reports a level change, the gamification profile is reloaded.
     */
    private val gamificationDelegate = ReferralGamificationDelegate(
        scope = viewModelScope,
        state = _state,
        effects = _effects,
        repository = repository,
        onLevelChanged = { loadGamificationProfile() },
    )

    /**
     * The first three calls only launch coroutines in viewModelScope. checkFirstOpen reads
     * SharedPreferences synchronously on the constructing thread. The cache is observed before the
     * dashboard request is launched, so cached values can fill state while the network call is in
     * flight.
     */
    init {
        observeCachedData()
        loadDashboard()
        observeReferralWsEvents()
        checkFirstOpen()
    }

    /**
     * Never suspends: loaders launch their own coroutines and return at once. Dialog-open flags
     * for team creation are toggled inline, without a separate method.
     */
    fun onIntent(intent: ReferralIntent) {
        when (intent) {
            is ReferralIntent.LoadDashboard -> loadDashboard()
            is ReferralIntent.LoadEarnings -> loadEarnings()
            is ReferralIntent.LoadWithdrawals -> loadWithdrawals()
            is ReferralIntent.LoadLeaderboard -> loadLeaderboard()
            is ReferralIntent.LoadChallenges -> loadChallenges()
            is ReferralIntent.LoadGamificationProfile -> loadGamificationProfile()
            is ReferralIntent.LoadLevelStats -> loadLevelStats()
            is ReferralIntent.RegenerateCode -> regenerateCode()
            is ReferralIntent.GenerateCode -> generateCode()
            is ReferralIntent.CopyCode -> copyCode()
            is ReferralIntent.CopyLink -> copyLink()
            is ReferralIntent.ShareVia -> shareVia(intent.platform)
            is ReferralIntent.ShowWithdrawDialog -> withdrawDelegate.showDialog()
            is ReferralIntent.DismissWithdrawDialog -> withdrawDelegate.dismissDialog()
            is ReferralIntent.UpdateWithdrawAmount -> withdrawDelegate.updateAmount(intent.amount)
            is ReferralIntent.UpdateWithdrawWallet -> withdrawDelegate.updateWallet(intent.wallet)
            is ReferralIntent.ConfirmWithdraw -> withdrawDelegate.confirm()
            is ReferralIntent.SelectTab -> selectTab(intent.tab)
            is ReferralIntent.DismissError -> dismissError()
            is ReferralIntent.DismissCopiedToast -> dismissCopiedToast()
            is ReferralIntent.Refresh -> refresh()
            is ReferralIntent.ToggleLevelStats -> toggleLevelStats()
            is ReferralIntent.ClaimChallengeReward -> gamificationDelegate.claimChallengeReward(intent.challengeId)
            is ReferralIntent.DismissBadgeDialog -> gamificationDelegate.dismissBadgeDialog()
            is ReferralIntent.DismissConfetti -> gamificationDelegate.dismissConfetti()
            is ReferralIntent.OpenMarket -> openMarket()
            is ReferralIntent.LoadMoreEarnings -> loadMoreEarnings()
            is ReferralIntent.DismissOnboarding -> dismissOnboarding()
            is ReferralIntent.LoadTeams -> loadTeams()
            is ReferralIntent.CreateTeam -> createTeam(intent.name, intent.description)
            is ReferralIntent.TeamSelected -> {}
            is ReferralIntent.OpenCreateTeamDialog -> _state.update { it.copy(createTeamDialogOpen = true) }
            is ReferralIntent.DismissCreateTeamDialog -> _state.update { it.copy(createTeamDialogOpen = false) }
        }
    }

    // ── Cache observation ─────────────────────────────────────────────────────

    private fun observeCachedData() {
        // The cache only fills code and stats while nothing live has loaded (see CachedDataCollector).
        viewModelScope.launch {
            // Collection runs for as long as the repository flow emits, or until viewModelScope is
            // cancelled when the view model is cleared.
            repository.observeCachedReferral().collect(CachedDataCollector(this@ReferralViewModel))
        }
    }

    // ── Load ─────────────────────────────────────────────────────────────────

    internal fun loadDashboard() {
        // Each call starts a fresh coroutine, so overlapping calls (init, tab selection, rank-up
        // events, withdrawal success) can run at once. The last result to arrive wins.
        viewModelScope.launch {
            // Clears any previous error and raises every section's loading flag before the
            // request. isActivityLoading is not raised here, but it is cleared on both outcomes
            // below.
            _state.update {
                it.copy(
                    isLoading = true,
                    error = null,
                    isStatsLoading = true,
                    isCodeLoading = true,
                    isHeroLoading = true,
                    isRankLoading = true,
                )
            }
            // getDashboard suspends this coroutine, so the supplementary loaders at the end start
            // only after this result, success or failure, has been applied.
            repository.getDashboard()
                .onSuccess { dashboard ->
                    // Пустой код с сервера считаем отсутствующим → fallback на generateCode().
                    val loadedCode = dashboard.code.takeIf { it.code.isNotBlank() }
                    // Example: the server returns code "" while the cache already put a code in
                    // state. loadedCode is null, so the cached code stays visible, and all loading
                    // flags are cleared together.
                    _state.update { state ->
                        state.copy(
                            isLoading = false,
                            // Сохраняем текущий код, если сервер не вернул код
                            code = loadedCode ?: state.code,
                            stats = dashboard.stats,
                            recentEarnings = dashboard.recentEarnings,
                            recentReferrals = dashboard.recentReferrals,
                            ranks = dashboard.ranks,
                            isStatsLoading = false,
                            isCodeLoading = false,
                            isHeroLoading = false,
                            isRankLoading = false,
                            isActivityLoading = false,
                        )
                    }
                    // Runs whenever the dashboard code was blank, even if a cached code is kept in
                    // state. generateCode then asks for the code and forces a regeneration if that
                    // is also blank or fails.
                    if (loadedCode == null) generateCode()
                }
                .onFailure {
                    // A failed dashboard clears every loading flag and sets LoadingFailed. Stats,
                    // earnings and ranks keep their previous values.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = ReferralError.LoadingFailed,
                            isStatsLoading = false,
                            isCodeLoading = false,
                            isHeroLoading = false,
                            isRankLoading = false,
                            isActivityLoading = false,
                        )
                    }
                    // При ошибке оставляем текущий код; если его нет — пробуем generateCode
                    if (_state.value.code == null) generateCode()
                }
            // Дополнительные данные для дашборда
            loadActivePromo()
            // Each of these launches its own coroutine, so they run in parallel with each other. A
            // failure in one only logs and never sets the dashboard error.
            loadLevelStats()
            // Fetches only the top three entries into dashboardLeaderboard, then the user's own
            // position.
            loadLeaderboardForDashboard()
        }
    }

    /**
     * Resets paging: the first page always starts at offset 0 and replaces recentEarnings rather
     * than appending to it.
     */
    private fun loadEarnings() {
        viewModelScope.launch {
            _state.update { it.copy(isActivityLoading = true, earningsOffset = 0) }
            repository.getEarningsPage(limit = 50, offset = 0)
                .onSuccess { page ->
                    _state.update {
                        // earningsOffset becomes the count actually received. Example: 50 items
                        // arrive, so the next loadMoreEarnings asks for offset 50.
                        it.copy(
                            isActivityLoading = false,
                            recentEarnings = page.earnings,
                            earningsTotal = page.total,
                            earningsOffset = page.earnings.size,
                            hasMoreEarnings = page.hasMore,
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "loadEarnings failed", e)
                    // The offset is realigned to the number of earnings currently shown, which may
                    // be the dashboard's recent list. Example: with 10 recent earnings shown, the
                    // next page request starts at offset 10.
                    _state.update { s -> s.copy(isActivityLoading = false, error = ReferralError.LoadingFailed, earningsOffset = s.recentEarnings.size) }
                    // send suspends this coroutine if the effect buffer is full, instead of
                    // dropping the message.
                    _effects.send(ReferralEffect.ShowError("Произошла ошибка. Попробуйте позже"))
                }
        }
    }

    /**
     * Appends the next page. Returns early when the server reported no more pages, or when a page
     * request is already marked in flight.
     */
    private fun loadMoreEarnings() {
        // The offset is taken from this snapshot, read before the coroutine starts, not from the
        // state at request time.
        val current = _state.value
        if (!current.hasMoreEarnings || current.isLoadingMoreEarnings) return
        viewModelScope.launch {
            _state.update { it.copy(isLoadingMoreEarnings = true) }
            repository.getEarningsPage(limit = 50, offset = current.earningsOffset)
                .onSuccess { page ->
                    _state.update {
                        // The offset is advanced from the live state. Example: offset 50 plus a
                        // page of 50 becomes 100. hasMore from the server decides whether further
                        // pages are requested.
                        it.copy(
                            isLoadingMoreEarnings = false,
                            recentEarnings = it.recentEarnings + page.earnings,
                            earningsTotal = page.total,
                            earningsOffset = it.earningsOffset + page.earnings.size,
                            hasMoreEarnings = page.hasMore,
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "loadMoreEarnings failed", e)
                    _state.update { s -> s.copy(isLoadingMoreEarnings = false) }
                    // trySend never suspends. If the buffer is full, this error is dropped instead
                    // of waited on.
                    _effects.trySend(ReferralEffect.ShowError("Произошла ошибка. Попробуйте позже"))
                }
        }
    }

    /**
     * Wraps the suspend helper so the Load intent can start it without suspending.
     */
    private fun loadWithdrawals() {
        viewModelScope.launch {
            refreshWithdrawals()
        }
    }

    /**
     * Shared by the intent path and refreshEarnings. A call made while a load is in flight returns
     * at once and does not queue a second request.
     */
    private suspend fun refreshWithdrawals() {
        if (_state.value.isWithdrawalsLoading) return
        // Clears the previous error flag at the start, so the UI does not show a stale error
        // during the retry.
        _state.update { it.copy(isWithdrawalsLoading = true, withdrawalsError = false) }
        try {
            repository.getWithdrawals()
                .onSuccess { withdrawals ->
                    _state.update {
                        // hasLoadedWithdrawals is set only on success. After a failure the
                        // previous list stays and withdrawalsError is raised.
                        it.copy(
                            withdrawals = withdrawals,
                            hasLoadedWithdrawals = true,
                            withdrawalsError = false,
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "Withdrawal history load failed", e)
                    _state.update { it.copy(withdrawalsError = true) }
                }
        } finally {
            // The finally block clears the flag even if the request throws or the coroutine is
            // cancelled, so later calls are not blocked by the guard above.
            _state.update { it.copy(isWithdrawalsLoading = false) }
        }
    }

    /**
     * Loads the full top 50, then the user's position. The two requests run in sequence in one
     * coroutine, and the position is fetched whatever the first outcome was.
     */
    private fun loadLeaderboard() {
        viewModelScope.launch {
            _state.update { it.copy(isLeaderboardLoading = true) }
            repository.getLeaderboard(limit = 50)
                .onSuccess { leaderboard ->
                    _state.update { it.copy(isLeaderboardLoading = false, leaderboard = leaderboard) }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "loadLeaderboard failed", e)
                    // Unlike the dashboard variant, a failure here sets the screen error and also
                    // sends an error message.
                    _state.update { s -> s.copy(isLeaderboardLoading = false, error = ReferralError.LoadingFailed) }
                    _effects.send(ReferralEffect.ShowError("Произошла ошибка. Попробуйте позже"))
                }
            // Load user's leaderboard position
            repository.getUserLeaderboardPosition()
                .onSuccess { pair ->
                    if (pair != null) {
                        // A null pair means the user has no position. In that case the previously
                        // stored rank and entry are kept, not cleared.
                        val (rank, entry) = pair
                        _state.update {
                            it.copy(
                                userLeaderboardPosition = rank,
                                userLeaderboardEntry = entry,
                            )
                        }
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "Failed to load user leaderboard position: ${e.message}")
                }
        }
    }

    /**
     * Domain challenges are converted with the ReferralChallengeProgress mapper below before being
     * stored.
     */
    private fun loadChallenges() {
        viewModelScope.launch {
            _state.update { it.copy(isChallengesLoading = true) }
            repository.getChallenges()
                .onSuccess { items ->
                    _state.update {
                        it.copy(
                            isChallengesLoading = false,
                            challenges = items.map { item -> item.toUi() },
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "loadChallenges failed", e)
                    _state.update { s -> s.copy(isChallengesLoading = false, error = ReferralError.LoadingFailed) }
                    _effects.send(ReferralEffect.ShowError("Произошла ошибка. Попробуйте позже"))
                }
        }
    }

    // Загрузка геймификации
    private fun loadGamificationProfile() {
        // Also re-run by the gamification delegate on a level change. A failure sets the screen
        // error and sends a message.
        viewModelScope.launch {
            _state.update { it.copy(isGamificationLoading = true) }
            repository.getGamificationProfile()
                .onSuccess { profile ->
                    _state.update {
                        it.copy(
                            isGamificationLoading = false,
                            gamificationProfile = profile.toUi(),
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "loadGamificationProfile failed", e)
                    _state.update { s -> s.copy(isGamificationLoading = false, error = ReferralError.LoadingFailed) }
                    _effects.send(ReferralEffect.ShowError("Произошла ошибка. Попробуйте позже"))
                }
        }
    }

    // Загрузка статистики по уровням
    private fun loadLevelStats() {
        // No loading flag is used here, and a failure only logs, so the previous levelStats list
        // stays on screen.
        viewModelScope.launch {
            repository.getLevelStats()
                .onSuccess { stats ->
                    val levelStats = stats.map { stat -> stat.toUi() }
                    _state.update { it.copy(levelStats = levelStats) }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "Failed to load level stats: ${e.message}")
                }
        }
    }

    // Загрузка активной промо
    private fun loadActivePromo() {
        // A null promo clears activePromo, because promo?.toUi() yields null. A failure keeps
        // whatever promo was shown before.
        viewModelScope.launch {
            repository.getActivePromo()
                .onSuccess { promo ->
                    _state.update { it.copy(activePromo = promo?.toUi()) }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "Failed to load active promo: ${e.message}")
                }
        }
    }

    // Загрузка лидерборда для дашборда (топ-3)
    private fun loadLeaderboardForDashboard() {
        // Clears isLeaderboardLoading on both outcomes. That flag is shared with the full
        // leaderboard load, so either request finishing clears it.
        viewModelScope.launch {
            repository.getLeaderboard(limit = 3)
                .onSuccess { leaderboard ->
                    _state.update { it.copy(dashboardLeaderboard = leaderboard, isLeaderboardLoading = false) }
                }
                .onFailure { e ->
                    _state.update { it.copy(isLeaderboardLoading = false) }
                    Log.w("ReferralViewModel", "Failed to load leaderboard for dashboard: ${e.message}")
                }
            // Also load user's position for dashboard
            repository.getUserLeaderboardPosition()
                .onSuccess { pair ->
                    if (pair != null) {
                        val (rank, entry) = pair
                        _state.update {
                            it.copy(
                                userLeaderboardPosition = rank,
                                userLeaderboardEntry = entry,
                            )
                        }
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "Failed to load user leaderboard position: ${e.message}")
                }
        }
    }

    // ── Code management ──────────────────────────────────────────────────────
    /**
     * Перегенерировать код принудительно.
     */
    private fun regenerateCode() {
        // User-triggered regeneration. It never touches isCodeLoading, and on failure it sets only
        // the screen error, with no message sent.
        viewModelScope.launch {
            repository.regenerateCode()
                .onSuccess { code ->
                    _state.update { it.copy(code = code) }
                    _effects.send(ReferralEffect.ShowToast(R.string.referral_code_regenerated))
                }
                .onFailure { _state.update { it.copy(error = ReferralError.LoadingFailed) } }
        }
    }

    /**
     * Получить или создать код: при ошибке или пустом коде — принудительная генерация.
     */
    private fun generateCode() {
        // Raises isCodeLoading, which regenerateCodeInternal clears on every path when getCode
        // fails or returns blank.
        viewModelScope.launch {
            _state.update { it.copy(isCodeLoading = true) }
            repository.getCode()
                .onSuccess { code ->
                    if (code.code.isNotBlank()) {
                        // Only a non-blank code is accepted. Whitespace-only counts as blank,
                        // because isNotBlank is used.
                        _state.update { it.copy(code = code, isCodeLoading = false) }
                    } else {
                        // Сервер вернул пустой код — принудительно генерируем
                        regenerateCodeInternal()
                    }
                }
                .onFailure {
                    // Не удалось получить код — генерируем принудительно
                    regenerateCodeInternal()
                }
        }
    }

    /**
     * Внутренний вспомогательный метод — вызывается только из generateCode().
     * В любом исходе сбрасывает isGeneratingCode.
     */
    private suspend fun regenerateCodeInternal() {
        // A suspend function, so it runs inside generateCode's coroutine, and the toast is sent
        // only after the new code is in state.
        repository.regenerateCode()
            .onSuccess { code ->
                _state.update { it.copy(code = code, isCodeLoading = false) }
                // The same toast as the manual regenerate path, so the user also sees it when a
                // blank or failed fetch led to automatic regeneration.
                _effects.send(ReferralEffect.ShowToast(R.string.referral_code_regenerated))
            }
            .onFailure {
                // Снимаем блокировку, пользователь может повторить вручную
                _state.update { it.copy(isCodeLoading = false) }
                // isCodeLoading is cleared on this path, but no screen error is set, so the screen
                // is left without a code.
                Log.w("ReferralViewModel", "Failed to generate referral code")
            }
    }

    // ── Copy / Share ──────────────────────────────────────────────────────────

    /**
     * Эмитим CopyToClipboard — копирование выполняет UI.
     */
    private fun copyCode() {
        // Does nothing when no code is loaded yet. The flag is set only after the effect has been
        // queued, and DismissCopiedToast clears it.
        val code = _state.value.code?.code ?: return
        viewModelScope.launch {
            _effects.send(ReferralEffect.CopyToClipboard(code))
            _state.update { it.copy(showCopiedToast = true) }
        }
    }

    private fun copyLink() {
        // Same flow as copyCode, but it copies the link field instead of the code.
        val link = _state.value.code?.link ?: return
        viewModelScope.launch {
            _effects.send(ReferralEffect.CopyToClipboard(link))
            _state.update { it.copy(showCopiedToast = true) }
        }
    }

    /**
     * Шеринг через ReferralEffect.ShareLink.
     */
    private fun shareVia(platform: SharePlatform) {
        // Returns without an effect when no code is loaded. The platform is passed through
        // unchanged for the UI to act on.
        val code = _state.value.code ?: return
        val url = code.link
        // The share text embeds the same link that is sent as the url, so both carry the identical
        // address.
        val text = "Join RaldeNor and earn crypto! Use my referral link: $url"
        viewModelScope.launch {
            _effects.send(ReferralEffect.ShareLink(platform, url, text))
        }
    }

    // ── Tab ───────────────────────────────────────────────────────────────────

    /**
     * Переключить таб. Данные грузятся при открытии таба.
     * Для вкладки PARTNER_KIT нужны данные дашборда.
     */
    private fun selectTab(tab: ReferralTab) {
        // The tab is stored before any loading starts, so refresh and the UI see the new tab at
        // once.
        _state.update { it.copy(selectedTab = tab) }
        // Every selection reloads its tab's data, except NETWORK, which loads nothing, and TEAMS,
        // which loads only when empty.
        when (tab) {
            ReferralTab.DASHBOARD -> loadDashboard()
            // PARTNER_KIT shows dashboard data, so it triggers the full dashboard load, including
            // the supplementary loaders.
            ReferralTab.PARTNER_KIT -> loadDashboard()
            ReferralTab.NETWORK -> {}
            ReferralTab.CHALLENGES -> {
                loadChallenges()
                loadGamificationProfile()
            }
            ReferralTab.EARNINGS -> {
                loadEarnings()
                loadWithdrawals()
            }
            ReferralTab.LEADERBOARD -> loadLeaderboard()
            ReferralTab.TEAMS -> {
                // Teams are fetched only while the list is empty. A user with no teams therefore
                // triggers a new request on every selection of this tab.
                if (_state.value.teams.isEmpty()) loadTeams()
            }
        }
    }

    // ── Refresh ───────────────────────────────────────────────────────────────

    /**
     * Обновляет данные только выбранного таба.
     */
    private fun refresh() {
        // Refreshes only the selected tab. The dashboard, earnings, leaderboard and challenges
        // helpers are suspend and are awaited inside the try block.
        viewModelScope.launch {
            _state.update { it.copy(isRefreshing = true) }
            try {
                when (_state.value.selectedTab) {
                    ReferralTab.DASHBOARD -> refreshDashboard()
                    ReferralTab.EARNINGS -> refreshEarnings()
                    ReferralTab.LEADERBOARD -> refreshLeaderboard()
                    ReferralTab.CHALLENGES -> refreshChallenges()
                    ReferralTab.PARTNER_KIT -> refreshDashboard()
                    ReferralTab.NETWORK -> {}
                    // loadTeams launches its own coroutine and returns at once, so isRefreshing
                    // drops before the teams response arrives.
                    ReferralTab.TEAMS -> loadTeams()
                }
            } finally {
                // The finally block clears isRefreshing even if a helper throws or the coroutine
                // is cancelled.
                _state.update { it.copy(isRefreshing = false) }
            }
        }
    }

    /**
     * Lighter than loadDashboard: it raises no loading flags, never falls back to generateCode and
     * runs no supplementary loaders. A failure sets only the error.
     */
    private suspend fun refreshDashboard() {
        repository.getDashboard()
            .onSuccess { dashboard ->
                // Пустой код с сервера считаем отсутствующим → оставляем текущий _state.code.
                val loadedCode = dashboard.code.takeIf { it.code.isNotBlank() }
                _state.update { state ->
                    state.copy(
                        isLoading = false,
                        code = loadedCode ?: state.code,
                        stats = dashboard.stats,
                        recentEarnings = dashboard.recentEarnings,
                        recentReferrals = dashboard.recentReferrals,
                        ranks = dashboard.ranks,
                        error = null,
                        isStatsLoading = false,
                        isCodeLoading = false,
                        isHeroLoading = false,
                        isRankLoading = false,
                        isActivityLoading = false,
                    )
                }
            }
            .onFailure {
                _state.update { it.copy(error = ReferralError.LoadingFailed) }
            }
    }

    /**
     * The first page replaces the list and resets paging exactly as loadEarnings does, then
     * withdrawals reload sequentially in the same coroutine.
     */
    private suspend fun refreshEarnings() {
        repository.getEarningsPage(limit = 50, offset = 0)
            .onSuccess { page ->
                _state.update {
                    it.copy(
                        isActivityLoading = false,
                        recentEarnings = page.earnings,
                        earningsTotal = page.total,
                        earningsOffset = page.earnings.size,
                        hasMoreEarnings = page.hasMore,
                    )
                }
            }
            .onFailure { e ->
                Log.w("ReferralViewModel", "refreshEarnings: earnings page reload failed: ${e.message}")
                // A failed earnings reload only logs and clears the activity flag. Existing
                // earnings stay shown, and the withdrawals reload still runs.
                _state.update { it.copy(isActivityLoading = false) }
            }
        refreshWithdrawals()
    }

    /**
     * Failures are silent here, unlike loadLeaderboard: no error state and no message. The user's
     * position is not reloaded.
     */
    private suspend fun refreshLeaderboard() {
        repository.getLeaderboard(limit = 50)
            .onSuccess { leaderboard ->
                _state.update { it.copy(leaderboard = leaderboard, isLeaderboardLoading = false) }
            }
            .onFailure { e ->
                Log.w("ReferralViewModel", "refreshLeaderboard failed: ${e.message}")
                _state.update { it.copy(isLeaderboardLoading = false) }
            }
    }

    /**
     * Replaces the challenge list on success. A failure only clears the loading flag and keeps the
     * old list.
     */
    private suspend fun refreshChallenges() {
        repository.getChallenges()
            .onSuccess { items ->
                _state.update {
                    it.copy(
                        challenges = items.map { item -> item.toUi() },
                        isChallengesLoading = false,
                    )
                }
            }
            .onFailure {
                _state.update { it.copy(isChallengesLoading = false) }
            }
    }

    /**
     * Pure UI toggle. The expanded flag does not trigger loading of level stats.
     */
    private fun toggleLevelStats() {
        _state.update { it.copy(isLevelStatsExpanded = !it.isLevelStatsExpanded) }
    }

    // ── Teams ─────────────────────────────────────────────────────────────────

    private fun loadTeams() {
        // Clears teamsError before the request, so a retry hides the previous message while it
        // loads.
        viewModelScope.launch {
            _state.update { it.copy(isTeamsLoading = true, teamsError = null) }
            repository.getMyTeams()
                .onSuccess { teams ->
                    _state.update {
                        // Converts each domain team and its members field by field into the
                        // screen's team and member types.
                        it.copy(
                            isTeamsLoading = false,
                            teams = teams.map { d -> ReferralTeam(
                                id = d.id,
                                name = d.name,
                                description = d.description,
                                createdBy = d.createdBy,
                                isActive = d.isActive,
                                members = d.members.map { m -> ReferralTeamMember(
                                    id = m.id,
                                    userId = m.userId,
                                    role = m.role,
                                    sharePercent = m.sharePercent,
                                    joinedAt = m.joinedAt,
                                ) },
                                code = d.code,
                                createdAt = d.createdAt,
                            ) },
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "loadTeams failed", e)
                    // Teams failures use their own teamsError string rather than the shared screen
                    // error, so they do not affect the other tabs.
                    _state.update {
                        it.copy(
                            isTeamsLoading = false,
                            teamsError = "Произошла ошибка. Попробуйте позже",
                        )
                    }
                }
        }
    }

    /**
     * Creating a team does not reload the list. The returned team is converted and appended
     * locally.
     */
    private fun createTeam(name: String, description: String) {
        viewModelScope.launch {
            repository.createTeam(name, description)
                .onSuccess { team ->
                    val newTeam = ReferralTeam(
                        id = team.id,
                        name = team.name,
                        description = team.description,
                        createdBy = team.createdBy,
                        isActive = team.isActive,
                        members = team.members.map { m -> ReferralTeamMember(
                            id = m.id,
                            userId = m.userId,
                            role = m.role,
                            sharePercent = m.sharePercent,
                            joinedAt = m.joinedAt,
                        ) },
                        code = team.code,
                        createdAt = team.createdAt,
                    )
                    // The dialog is closed only on success. On failure it stays open and an error
                    // message is sent.
                    _state.update {
                        it.copy(
                            teams = it.teams + newTeam,
                            createTeamDialogOpen = false,
                        )
                    }
                }
                .onFailure { e ->
                    Log.w("ReferralViewModel", "createTeam failed", e)
                    _effects.send(ReferralEffect.ShowError("Произошла ошибка. Попробуйте позже"))
                }
        }
    }

    /**
     * Открыть маркет.
     */
    private fun openMarket() {
        // Navigation is sent as an effect, so the UI performs it exactly once.
        viewModelScope.launch { _effects.send(ReferralEffect.NavigateToMarket) }
    }

    /**
     * Clears only the shared screen error. The withdrawals and teams errors are kept separately
     * and are not touched.
     */
    private fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    private fun dismissCopiedToast() {
        _state.update { it.copy(showCopiedToast = false) }
    }

    // Мапперы
    private fun ReferralGamification.toUi() = ReferralGamificationProfile(
        userId = userId,
        level = level,
        xp = xp,
        xpToNextLevel = xpToNextLevel,
        badges = badges.map { it.toUiBadge() },
        streak = streak,
        multiplier = multiplier,
        totalPointsEarned = totalPointsEarned,
    )

    /**
     * The when is an expression and has no else branch, so a new ReferralBadgeTier value must be
     * mapped here before this compiles.
     */
    private fun ReferralBadgeModel.toUiBadge() = ReferralBadge(
        id = id,
        name = name,
        description = description,
        iconUrl = iconUrl,
        tier = when (tier) {
            ReferralBadgeTier.BRONZE -> BadgeTier.BRONZE
            ReferralBadgeTier.SILVER -> BadgeTier.SILVER
            ReferralBadgeTier.GOLD -> BadgeTier.GOLD
            ReferralBadgeTier.PLATINUM -> BadgeTier.PLATINUM
            ReferralBadgeTier.DIAMOND -> BadgeTier.DIAMOND
        },
        earnedAt = earnedAt,
        isEarned = isEarned,
    )

    /**
     * Challenge and reward types map one to one. Each when is exhaustive for the same compile-time
     * reason as the badge tier.
     */
    private fun ReferralChallengeProgress.toUi() = UserChallengeProgress(
        id = id,
        challengeId = challengeId,
        title = title,
        description = description,
        type = when (type) {
            ReferralChallengeType.DAILY -> ChallengeType.DAILY
            ReferralChallengeType.WEEKLY -> ChallengeType.WEEKLY
            ReferralChallengeType.MONTHLY -> ChallengeType.MONTHLY
            ReferralChallengeType.SPECIAL -> ChallengeType.SPECIAL
            ReferralChallengeType.ONE_TIME -> ChallengeType.ONE_TIME
        },
        target = target,
        current = current,
        reward = ChallengeReward(
            type = when (reward.type) {
                ReferralRewardType.PNODE -> RewardType.PNODE
                ReferralRewardType.MULTIPLIER_BOOST -> RewardType.MULTIPLIER_BOOST
                ReferralRewardType.BADGE -> RewardType.BADGE
                ReferralRewardType.XP_BONUS -> RewardType.XP_BONUS
            },
            amount = reward.amount,
            xp = reward.xp,
        ),
        expiresAt = expiresAt,
        isCompleted = isCompleted,
        isClaimed = isClaimed,
    )

    /**
     * A plain field-by-field copy of each level stat into the screen model.
     */
    private fun ReferralLevelStat.toUi() = LevelStat(
        level = level,
        percentage = percentage,
        referrals = referrals,
        earnings = earnings,
        isActive = isActive,
    )

    /**
     * Null promos never reach this mapper, because loadActivePromo calls it through a safe call.
     */
    private fun ReferralPromo.toUi() = ActivePromo(
        id = id,
        title = title,
        description = description,
        multiplier = multiplier,
        expiresAt = expiresAt,
        bannerUrl = bannerUrl,
    )

    // ── First Open ───────────────────────────────────────────────────────────

    private fun checkFirstOpen() {
        // dismissOnboarding writes this same file and key, so both names must match. Without a
        // stored value the default false shows the dialog.
        val prefs = appContext.getSharedPreferences("referral_prefs", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("onboarding_shown", false)) {
            _state.update { it.copy(showOnboardingDialog = true) }
        }
    }

    /**
     * The dialog is hidden in state first. apply then writes the flag asynchronously, so the
     * dialog stays suppressed on later launches.
     */
    private fun dismissOnboarding() {
        _state.update { it.copy(showOnboardingDialog = false) }
        appContext.getSharedPreferences("referral_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("onboarding_shown", true).apply()
    }

    // WebSocket-события рефералов для обновления UI в реальном времени
    private fun observeReferralWsEvents() {
        // Each server event is passed to a collector holding this view model. Collection stops
        // when viewModelScope is cancelled.
        viewModelScope.launch {
            messagingEventSource.serverEvents.collect(WsEventCollector(this@ReferralViewModel))
        }
    }

    /**
     * The payload is not read: each event adds exactly one direct referral. Example: 4 becomes 5.
     * If stats have not loaded, they stay null and the event has no effect.
     */
    internal fun handleReferralNew(payload: Map<String, Any?>) {
        // Увеличиваем счётчик прямых рефералов при появлении нового реферала
        val directReferrals = _state.value.stats?.directReferrals ?: 0
        _state.update { state ->
            val updatedStats = state.stats?.copy(
                directReferrals = directReferrals + 1
            )
            state.copy(stats = updatedStats)
        }
    }

    /**
     * Adds the event's amount to the total earnings without a reload. Example: a total of 100 and
     * an amount of "12.5" give 112.5.
     */
    internal fun handleReferralEarning(payload: Map<String, Any?>) {
        // A missing or null amount returns before any state change.
        val amountStr = payload["amount"]?.toString() ?: return
        // The value is parsed with BigDecimal's string constructor, which throws
        // NumberFormatException for text that is not a decimal number.
        val amount = BigDecimal(amountStr)
        // A copy on null stats yields null, so an earning that arrives before the dashboard has
        // loaded changes nothing.
        _state.update { state ->
            val currentTotal = state.stats?.totalEarnings ?: BigDecimal.ZERO
            val updatedStats = state.stats?.copy(
                totalEarnings = currentTotal.add(amount)
            )
            state.copy(stats = updatedStats)
        }
    }

    /**
     * The payload is ignored, and a full dashboard reload runs, which also reruns the promo, level
     * stats and leaderboard loaders.
     */
    internal fun handleReferralRankUp(payload: Map<String, Any?>) {
        // При повышении ранга перезагружаем дашборд
        loadDashboard()
    }
}
