/*
 * Holds the advertiser cabinet screen state and turns each user intent into a state change, a
 * repository call or a one-shot effect. onIntent is the single entry point. Simple intents copy
 * fields of the immutable state directly. Campaign actions, top-up and campaign creation run
 * suspend repository calls in viewModelScope and write back either the returned result or an error
 * message. The two wizards, top-up and create campaign, keep their own step and error in nested
 * state objects that reset to defaults on open and close. The top-up flow goes method, amount,
 * wallet, submit, then transaction hash, and the hash claim then polls the server until the credit
 * is confirmed, rejected or the attempts run out.
 */
package com.raldenor.feature.advertisercabinet

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies the application context, which is used here only to resolve string resources for
 * messages. context, repository and _state are internal rather than private, so other code in this
 * module, such as the campaign submission helper, can use them.
 */
@HiltViewModel
class AdvertiserCabinetViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val repository: AdvertiserCabinetRepository,
    private val userPreferences: UserPreferences,
    private val networkPulseRepository: NetworkPulseRepository
) : ViewModel() {
    /**
     * Passed straight through from the pulse repository; this view model never writes to it.
     */
    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse

    /**
     * The whole screen lives in this one flow. Every change goes through update with copy, and
     * update applies each change atomically against the latest value, so concurrent coroutines do
     * not lose each other's fields.
     */
    internal val _state = MutableStateFlow(AdvertiserCabinetState())
    val state: StateFlow<AdvertiserCabinetState> = _state.asStateFlow()

    /**
     * The channel is buffered, so an effect sent while no one is collecting waits in the buffer as
     * long as there is room. receiveAsFlow hands each effect to a single collector, so it is
     * delivered once, unlike state, which is replayed.
     */
    private val _effect = Channel<AdvertiserCabinetEffect>(Channel.BUFFERED)
    val effect: Flow<AdvertiserCabinetEffect> = _effect.receiveAsFlow()

    /**
     * Loading starts as soon as the view model is created, before any intent arrives.
     */
    init {
        loadData()
    }

    /**
     * Intents that need no I/O are applied here synchronously. The ones that touch the network or
     * preferences go to methods that launch coroutines, so onIntent itself never suspends.
     */
    fun onIntent(intent: AdvertiserCabinetIntent) {
        when (intent) {
            is AdvertiserCabinetIntent.SelectTab -> _state.update { it.copy(activeTab = intent.tab) }
            is AdvertiserCabinetIntent.SelectPeriod -> _state.update { it.copy(selectedPeriod = intent.period) }
            is AdvertiserCabinetIntent.ToggleTheme -> toggleTheme()
            // Refresh reruns the full load, which sets isLoading again and clears any screen
            // error.
            AdvertiserCabinetIntent.RefreshData -> loadData()

            is AdvertiserCabinetIntent.ToggleCampaignExpand -> toggleCampaignExpand(intent.id)

            is AdvertiserCabinetIntent.PauseCampaign -> pauseCampaign(intent.id)
            is AdvertiserCabinetIntent.ResumeCampaign -> resumeCampaign(intent.id)
            is AdvertiserCabinetIntent.CancelCampaign -> cancelCampaign(intent.id)
            is AdvertiserCabinetIntent.PayCampaign -> payCampaign(intent.id)
            is AdvertiserCabinetIntent.OpenReport -> _state.update { it.copy(reportCampaignId = intent.id) }
            // Closing the report clears only the selected campaign id.
            AdvertiserCabinetIntent.CloseReport -> _state.update { it.copy(reportCampaignId = null) }

            // Opening builds a fresh TopupFlowState, and so does closing, so any earlier step,
            // amount, wallet, intent id or hash is dropped either way.
            AdvertiserCabinetIntent.OpenTopup -> _state.update { it.copy(topup = TopupFlowState(isOpen = true)) }
            AdvertiserCabinetIntent.CloseTopup -> _state.update { it.copy(topup = TopupFlowState()) }
            is AdvertiserCabinetIntent.SelectTopupMethod -> selectTopupMethod(intent.method)
            is AdvertiserCabinetIntent.UpdateTopupAmount -> updateTopupAmount(intent.amount)
            is AdvertiserCabinetIntent.UpdateTopupWalletAddress -> updateTopupWalletAddress(intent.value)
            AdvertiserCabinetIntent.TopupNext -> topupNext()
            AdvertiserCabinetIntent.TopupPrev -> topupPrev()
            AdvertiserCabinetIntent.TopupConnectWallet -> connectTopupWallet()
            is AdvertiserCabinetIntent.SelectWallet -> _state.update { it.copy(topup = it.topup.copy(walletType = intent.walletType)) }
            AdvertiserCabinetIntent.SubmitTopup -> submitTopup()
            is AdvertiserCabinetIntent.UpdateTopupTxHash -> updateTopupTxHash(intent.value)
            AdvertiserCabinetIntent.SubmitTopupTxHash -> submitTopupTxHash()

            // The creation wizard uses the same reset pattern: open and close both start from a
            // default CreateCampaignState that differs only in isOpen.
            AdvertiserCabinetIntent.OpenCreateCampaign -> _state.update { it.copy(createCampaign = CreateCampaignState(isOpen = true)) }
            AdvertiserCabinetIntent.CloseCreateCampaign -> _state.update { it.copy(createCampaign = CreateCampaignState()) }
            AdvertiserCabinetIntent.CreateNext -> createCampaignNext()
            AdvertiserCabinetIntent.CreatePrev -> createCampaignPrev()
            is AdvertiserCabinetIntent.UpdateCampaignName -> updateCreateCampaign { it.copy(name = intent.value) }
            is AdvertiserCabinetIntent.SelectCampaignFormat -> updateCreateCampaign { it.copy(format = intent.value) }
            is AdvertiserCabinetIntent.UpdateCampaignBudget -> updateCreateCampaign { it.copy(budgetUsdInput = normalizeDecimalInput(intent.value)) }
            is AdvertiserCabinetIntent.UpdateCampaignDailyBudget -> updateCreateCampaign { it.copy(dailyBudgetUsdInput = normalizeDecimalInput(intent.value)) }
            is AdvertiserCabinetIntent.UpdateCampaignStartDate -> updateCreateCampaign { it.copy(startDate = intent.value) }
            is AdvertiserCabinetIntent.UpdateCampaignEndDate -> updateCreateCampaign { it.copy(endDate = intent.value) }
            is AdvertiserCabinetIntent.ToggleCampaignGeo -> toggleCreateGeo(intent.value)
            is AdvertiserCabinetIntent.ToggleCampaignDevice -> toggleCreateDevice(intent.value)
            is AdvertiserCabinetIntent.SelectCampaignHours -> updateCreateCampaign { it.copy(hours = intent.value) }
            is AdvertiserCabinetIntent.CreativePicked -> updateCreateCampaign {
                // A picked creative marks the upload as done and clears the wizard error, which
                // lets the CREATIVE step advance. creativeType is set here, and RemoveCreative
                // leaves it untouched.
                it.copy(
                    creativeUploaded = true,
                    creativeName = intent.name,
                    creativeUri = intent.uri,
                    creativeType = intent.type,
                    errorMessage = null
                )
            }
            AdvertiserCabinetIntent.RequireCreativeFormatSelection -> requireCreativeFormatSelection()
            // Removing the creative clears its name and uri, so both the CREATIVE step and
            // submitCampaign reject the draft again until a new file is picked.
            AdvertiserCabinetIntent.RemoveCreative -> updateCreateCampaign {
                it.copy(
                    creativeUploaded = false,
                    creativeName = "",
                    creativeUri = "",
                    errorMessage = null
                )
            }
            AdvertiserCabinetIntent.SubmitCampaign -> submitCampaign()

            // Clears the one-time message once the UI has handled it.
            AdvertiserCabinetIntent.ConsumeMessage -> _state.update { it.copy(message = null) }
            AdvertiserCabinetIntent.ClearError -> _state.update { it.copy(errorMessage = null) }
        }
    }

    /**
     * Both requests run one after the other in the same coroutine. Each is wrapped in a Result, so
     * a failure in the first still lets the second run. State takes the new data and campaigns
     * only if both succeed; otherwise the previous data and campaigns stay and only the error
     * message and loading flag change.
     */
    private fun loadData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }
            val dataResult: Result<AdvertiserCabinetData> = try {
                Result.success(repository.loadCabinetData())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            val campaignsResult: Result<List<AdvertiserCampaign>> = try {
                Result.success(repository.loadCampaigns())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }

            if (dataResult.isSuccess && campaignsResult.isSuccess) {
                _state.update {
                    it.copy(
                        isLoading = false,
                        data = dataResult.getOrNull(),
                        campaigns = campaignsResult.getOrNull().orEmpty()
                    )
                }
            } else {
                // The message prefers the cabinet data error, then the campaign error, then a
                // generic string. For example, if only loadCampaigns throws with the message
                // "timeout", that text is shown.
                val message = dataResult.exceptionOrNull()?.message
                    ?: campaignsResult.exceptionOrNull()?.message
                    ?: context.getString(R.string.adv_error_load_cabinet)
                _state.update { it.copy(isLoading = false, errorMessage = message) }
            }
        }
    }

    /**
     * Cycles SYSTEM to LIGHT to DARK and back to SYSTEM. It reads the stored mode once with first,
     * writes the next one, and the screen learns of the change through the preferences, not
     * through this state.
     */
    private fun toggleTheme() {
        viewModelScope.launch {
            val mode = userPreferences.themeMode.first()
            val next = when (mode) {
                ThemeMode.SYSTEM -> ThemeMode.LIGHT
                ThemeMode.LIGHT -> ThemeMode.DARK
                ThemeMode.DARK -> ThemeMode.SYSTEM
            }
            userPreferences.setThemeMode(next)
        }
    }

    /**
     * Tapping the expanded campaign collapses it, and tapping another one moves the expansion
     * there, so at most one campaign is expanded at a time.
     */
    private fun toggleCampaignExpand(id: String) {
        _state.update {
            val nextExpanded = if (it.expandedCampaignId == id) null else id
            it.copy(expandedCampaignId = nextExpanded)
        }
    }

    /**
     * Pause, resume, cancel and pay share one shape. The repository returns the updated campaign,
     * which replaces the entry with the same id in the list. On failure, the exception message, or
     * a localized fallback when it has none, becomes the screen error.
     */
    private fun pauseCampaign(id: String) {
        viewModelScope.launch {
            val result: Result<AdvertiserCampaign> = try {
                Result.success(repository.pauseCampaign(id))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result
                .onSuccess { updated -> replaceCampaignInState(updated) }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            errorMessage = error.message
                                ?: context.getString(R.string.adv_error_pause_failed)
                        )
                    }
                }
        }
    }

    private fun resumeCampaign(id: String) {
        viewModelScope.launch {
            val result: Result<AdvertiserCampaign> = try {
                Result.success(repository.resumeCampaign(id))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result
                .onSuccess { updated -> replaceCampaignInState(updated) }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            errorMessage = error.message
                                ?: context.getString(R.string.adv_error_resume_failed)
                        )
                    }
                }
        }
    }

    private fun cancelCampaign(id: String) {
        viewModelScope.launch {
            val result: Result<AdvertiserCampaign> = try {
                Result.success(repository.cancelCampaign(id))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result
                .onSuccess { updated ->
                    replaceCampaignInState(updated)
                    // Only cancel and pay post a success message; pause and resume just update the
                    // list.
                    _state.update {
                        it.copy(message = context.getString(R.string.adv_campaign_cancelled))
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            errorMessage = error.message
                                ?: context.getString(R.string.adv_error_cancel_failed)
                        )
                    }
                }
        }
    }

    private fun payCampaign(id: String) {
        viewModelScope.launch {
            val result: Result<AdvertiserCampaign> = try {
                Result.success(repository.payCampaign(id))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result
                .onSuccess { updated ->
                    replaceCampaignInState(updated)
                    _state.update {
                        it.copy(message = context.getString(R.string.adv_campaign_paid))
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            errorMessage = error.message
                                ?: context.getString(R.string.adv_error_payment_failed)
                        )
                    }
                }
        }
    }

    /**
     * Matches by id only. If no campaign in the list has that id, the list stays unchanged and the
     * returned campaign is not added.
     */
    private fun replaceCampaignInState(updated: AdvertiserCampaign) {
        _state.update { s ->
            s.copy(campaigns = s.campaigns.map { cmp -> if (cmp.id == updated.id) updated else cmp })
        }
    }

    /**
     * Picking a method also clears a leftover wizard error, such as the one topupNext sets when no
     * method was chosen.
     */
    private fun selectTopupMethod(method: TopupMethod) {
        _state.update { s ->
            s.copy(
                topup = s.topup.copy(
                    method = method,
                    errorMessage = null
                )
            )
        }
    }

    /**
     * The amount is kept as normalized text, not as a number; topupNext and submitTopup parse it
     * when they need it.
     */
    private fun updateTopupAmount(amount: String) {
        _state.update { s ->
            s.copy(topup = s.topup.copy(amountUsdInput = normalizeDecimalInput(amount), errorMessage = null))
        }
    }

    /**
     * Editing the address disconnects the wallet and clears the confirmed address, so after any
     * change connectTopupWallet must succeed again before submitTopup accepts it.
     */
    private fun updateTopupWalletAddress(value: String) {
        _state.update {
            it.copy(
                topup = it.topup.copy(
                    walletAddressInput = value.trim(),
                    walletConnected = false,
                    walletAddress = "",
                    errorMessage = null
                )
            )
        }
    }

    /**
     * Advances only from METHOD and AMOUNT, each after its own check. WALLET and STATUS are no-ops
     * here: STATUS is reached only through submitTopup.
     */
    private fun topupNext() {
        val s = _state.value.topup
        when (s.step) {
            TopupStep.METHOD -> {
                if (s.method == null) {
                    setTopupError(context.getString(R.string.adv_error_select_topup_method))
                    return
                }
                _state.update { st -> st.copy(topup = s.copy(step = TopupStep.AMOUNT, errorMessage = null)) }
            }
            TopupStep.AMOUNT -> {
                val amount = parseAmount(s.amountUsdInput)
                // Input such as "0" or "0.00" parses but fails the positive check, and text that
                // is not a number parses to null; both show the same error.
                if (amount == null || amount <= BigDecimal.ZERO) {
                    setTopupError(context.getString(R.string.adv_error_enter_valid_amount));
                    return
                }
                _state.update { st -> st.copy(topup = s.copy(step = TopupStep.WALLET, errorMessage = null)) }
            }
            TopupStep.WALLET -> Unit
            TopupStep.STATUS -> Unit
        }
    }

    /**
     * Steps back one screen, and METHOD stays on METHOD. Going back from STATUS to WALLET keeps
     * the stored intent id and hash, because only step and error are copied.
     */
    private fun topupPrev() {
        val s = _state.value.topup
        val prev = when (s.step) {
            TopupStep.METHOD -> TopupStep.METHOD
            TopupStep.AMOUNT -> TopupStep.METHOD
            TopupStep.WALLET -> TopupStep.AMOUNT
            TopupStep.STATUS -> TopupStep.WALLET
        }
        _state.update { st -> st.copy(topup = s.copy(step = prev, errorMessage = null)) }
    }

    /**
     * The address must be 0x followed by exactly 40 hex digits in either case. Connecting only
     * records the address in state and makes no network call.
     */
    private fun connectTopupWallet() {
        val address = _state.value.topup.walletAddressInput.trim()
        if (!isValidBscWallet(address)) {
            setTopupError(context.getString(R.string.adv_error_invalid_bsc_address)); return
        }
        _state.update {
            it.copy(topup = it.topup.copy(walletConnected = true, walletAddress = address, errorMessage = null))
        }
    }

    /**
     * Checks run in a fixed order: cabinet data, method, amount, connected wallet; the first
     * failure stops the submit. Missing cabinet data goes to the screen error, the other failures
     * go to the wizard error. The contracts from the loaded data are handed to createTopupTx.
     */
    private fun submitTopup() {
        val current = _state.value
        val s = current.topup
        val data = current.data
        val method = s.method
        val amount = parseAmount(s.amountUsdInput)

        if (data == null) {
            _state.update { it.copy(errorMessage = context.getString(R.string.adv_error_no_cabinet_data)) }
            return
        }
        if (method == null) {
            setTopupError(context.getString(R.string.adv_error_select_topup_method));
            return
        }
        if (amount == null || amount <= BigDecimal.ZERO) {
            setTopupError(context.getString(R.string.adv_error_enter_valid_amount));
            return
        }
        if (!s.walletConnected) {
            setTopupError(context.getString(R.string.adv_error_specify_wallet));
            return
        }

        // The wizard moves to STATUS as PENDING before the request, so progress is visible while
        // createTopupTx runs.
        viewModelScope.launch {
            _state.update {
                it.copy(
                    topup = it.topup.copy(
                        txStatus = TopupStatus.PENDING,
                        step = TopupStep.STATUS,
                        errorMessage = null,
                        statusMessage = context.getString(R.string.adv_topup_creating_request)
                    )
                )
            }

            val txResult: Result<TopupTxResult> = try {
                // Method, amount and wallet address come from the snapshot read before launch, so
                // edits made while the request runs do not affect it.
                Result.success(repository.createTopupTx(method, amount, s.walletAddress, data.contracts))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            txResult
                .onSuccess { tx ->
                    _effect.send(AdvertiserCabinetEffect.OpenExternalUrl(tx.paymentUri))
                    _state.update {
                        it.copy(
                            topup = it.topup.copy(
                                txStatus = TopupStatus.PENDING,
                                statusMessage = context.getString(R.string.adv_topup_send_tx_paste_hash),
                                intentId = tx.intentId,
                                txHash = "",
                                txExplorerUrl = ""
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        // On failure the wizard stays on STATUS, marked FAILED; TopupPrev leads
                        // back to WALLET, from where submitTopup can run again.
                        it.copy(
                            topup = it.topup.copy(
                                step = TopupStep.STATUS,
                                txStatus = TopupStatus.FAILED,
                                statusMessage = context.getString(R.string.adv_topup_not_completed),
                                errorMessage = error.message
                                    ?: context.getString(R.string.adv_error_topup)
                            )
                        )
                    }
                }
        }
    }

    /**
     * The hash is trimmed here and again before validation, so pasted whitespace never reaches the
     * format check.
     */
    private fun updateTopupTxHash(value: String) {
        _state.update {
            it.copy(topup = it.topup.copy(txHash = value.trim(), errorMessage = null))
        }
    }

    /**
     * Validates the pasted hash, marks the top-up as CONFIRMING, claims the hash once, then polls
     * the status until it is credited, failed, expired or the attempts run out.
     */
    private fun submitTopupTxHash() {
        val current = _state.value
        val data = current.data
        val topup = current.topup
        // A second tap while the claim is being verified sends nothing.
        if (topup.txStatus == TopupStatus.CONFIRMING) return
        val intentId = topup.intentId.trim()
        val txHash = topup.txHash.trim()
        // The amount is used only in the success message. It is rounded to cents, so input
        // "12.345" becomes 12.35, and input that does not parse becomes 0.00.
        val amount = (parseAmount(topup.amountUsdInput) ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)

        if (data == null) {
            _state.update { it.copy(errorMessage = context.getString(R.string.adv_error_no_cabinet_data)) }
            return
        }
        if (intentId.isBlank()) {
            setTopupError(context.getString(R.string.adv_error_no_intent_id)); return
        }
        // The hash must be 0x followed by exactly 64 hex digits; anything else is rejected before
        // any network call.
        if (!txHash.matches(Regex("^0x[a-fA-F0-9]{64}$"))) {
            setTopupError(context.getString(R.string.adv_error_invalid_tx_hash)); return
        }

        // Setting CONFIRMING makes the guard above ignore repeated taps until the flow ends. The
        // explorer link is the base URL from the loaded contracts with the hash appended.
        viewModelScope.launch {
            _state.update {
                it.copy(
                    topup = it.topup.copy(
                        txStatus = TopupStatus.CONFIRMING,
                        statusMessage = context.getString(R.string.adv_topup_verifying_tx),
                        txExplorerUrl = data.contracts.explorerTxBaseUrl + txHash,
                        errorMessage = null
                    )
                )
            }

            val claimResult: Result<TopupStatusResult> = try {
                Result.success(repository.claimTopup(intentId, txHash))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            // A failed claim call ends the flow here, so polling starts only after the claim
            // request has returned a result.
            val initialClaim = claimResult.getOrElse { error ->
                _state.update {
                    it.copy(
                        topup = it.topup.copy(
                            txStatus = TopupStatus.FAILED,
                            statusMessage = context.getString(R.string.adv_topup_not_completed),
                            errorMessage = error.message
                                ?: context.getString(R.string.adv_error_claim)
                        )
                    )
                }
                return@launch
            }

            // Status strings are compared in lower case, so "FAILED" and "failed" are treated
            // alike. Any status other than failed or expired falls through to polling.
            val initialStatus = initialClaim.status.lowercase()
            if (initialStatus == "failed" || initialStatus == "expired") {
                _state.update {
                    it.copy(
                        topup = it.topup.copy(
                            txStatus = TopupStatus.FAILED,
                            statusMessage = context.getString(R.string.adv_topup_not_completed),
                            errorMessage = initialClaim.errorMessage
                                ?: context.getString(R.string.adv_error_tx_rejected)
                        )
                    )
                }
                return@launch
            }

            // Poll the top-up status until it is credited, rejected or the attempts run out
            repeat(60) {
                // There are 60 attempts with a 5-second delay after each, so polling gives up
                // after about 300 seconds plus request time. A failed status request or an unknown
                // status is not an error; it is simply retried on the next attempt.
                val statusResult: Result<TopupStatusResult> = try {
                    Result.success(repository.getTopupStatus(intentId))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                val result = statusResult.getOrNull()
                if (result != null) {
                    when (result.status.lowercase()) {
                        "credited" -> {
                            // Once the top-up is credited, cabinet data is reloaded. If the reload
                            // fails, the old data stays and success is still reported.
                            val refreshedResult: Result<AdvertiserCabinetData> = try {
                                Result.success(repository.loadCabinetData())
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                Result.failure(e)
                            }
                            val refreshed = refreshedResult.getOrNull()
                            if (refreshed != null) {
                                _state.update { st -> st.copy(data = refreshed) }
                            }
                            // The success message shows the rounded input amount, so "50" appears
                            // as 50.00.
                            _state.update {
                                it.copy(
                                    topup = it.topup.copy(
                                        txStatus = TopupStatus.SUCCESS,
                                        statusMessage = context.getString(R.string.adv_topup_success),
                                        errorMessage = null
                                    ),
                                    message = context.getString(
                                        R.string.adv_topup_credited,
                                        amount.toPlainString()
                                    )
                                )
                            }
                            return@launch
                        }
                        "failed", "expired" -> {
                            _state.update {
                                it.copy(
                                    topup = it.topup.copy(
                                        txStatus = TopupStatus.FAILED,
                                        statusMessage = context.getString(R.string.adv_topup_not_completed),
                                        errorMessage = result.errorMessage
                                            ?: context.getString(R.string.adv_error_generic)
                                    )
                                )
                            }
                            return@launch
                        }
                    }
                }

                // The delay comes after the check, so the first status request runs right after
                // the claim.
                delay(5_000)
            }

            // Reached only when all 60 attempts ended without a credited, failed or expired
            // status; the wizard then shows a timeout as FAILED.
            _state.update {
                it.copy(
                    topup = it.topup.copy(
                        txStatus = TopupStatus.FAILED,
                        statusMessage = context.getString(R.string.adv_topup_not_confirmed),
                        errorMessage = context.getString(R.string.adv_error_confirmation_timeout)
                    )
                )
            }
        }
    }

    /**
     * Each step checks only its own field before advancing. TARGETING has no check, so geo,
     * devices and hours may stay at their defaults. LAUNCH does not advance, because submission is
     * a separate intent.
     */
    private fun createCampaignNext() {
        val create = _state.value.createCampaign
        when (create.step) {
            CreateCampaignStep.BASIC -> {
                if (create.name.isBlank()) {
                    setCreateError(context.getString(R.string.adv_error_enter_campaign_name));
                    return
                }
                updateCreateCampaign { it.copy(step = CreateCampaignStep.FORMAT) }
            }
            CreateCampaignStep.FORMAT -> {
                if (create.format == null) {
                    setCreateError(context.getString(R.string.adv_error_select_format));
                    return
                }
                updateCreateCampaign { it.copy(step = CreateCampaignStep.CREATIVE) }
            }
            CreateCampaignStep.CREATIVE -> {
                if (!create.creativeUploaded) {
                    setCreateError(context.getString(R.string.adv_error_upload_creative));
                    return
                }
                updateCreateCampaign { it.copy(step = CreateCampaignStep.TARGETING) }
            }
            CreateCampaignStep.TARGETING -> updateCreateCampaign { it.copy(step = CreateCampaignStep.BUDGET) }
            CreateCampaignStep.BUDGET -> {
                // A budget of "0" or text that does not parse blocks this step. The daily budget
                // is not checked here.
                val budget = parseAmount(create.budgetUsdInput)
                if (budget == null || budget <= BigDecimal.ZERO) {
                    setCreateError(context.getString(R.string.adv_error_enter_budget));
                    return
                }
                updateCreateCampaign { it.copy(step = CreateCampaignStep.LAUNCH) }
            }
            CreateCampaignStep.LAUNCH -> Unit
        }
    }

    /**
     * Mirrors topupPrev: steps back one screen, and BASIC stays on BASIC.
     */
    private fun createCampaignPrev() {
        val create = _state.value.createCampaign
        val prev = when (create.step) {
            CreateCampaignStep.BASIC -> CreateCampaignStep.BASIC
            CreateCampaignStep.FORMAT -> CreateCampaignStep.BASIC
            CreateCampaignStep.CREATIVE -> CreateCampaignStep.FORMAT
            CreateCampaignStep.TARGETING -> CreateCampaignStep.CREATIVE
            CreateCampaignStep.BUDGET -> CreateCampaignStep.TARGETING
            CreateCampaignStep.LAUNCH -> CreateCampaignStep.BUDGET
        }
        updateCreateCampaign { it.copy(step = prev) }
    }

    /**
     * Only reports, through the wizard error, that a creative file must be chosen; no other field
     * changes.
     */
    private fun requireCreativeFormatSelection() {
        setCreateError(context.getString(R.string.adv_error_select_creative_file))
    }

    /**
     * Repeats the checks the steps made, because draft fields can still be edited after their step
     * was passed. A daily budget that does not parse becomes zero instead of blocking submission.
     */
    private fun submitCampaign() {
        val create = _state.value.createCampaign
        val format = create.format
        val budget = parseAmount(create.budgetUsdInput)
        val dailyBudget = parseAmount(create.dailyBudgetUsdInput) ?: BigDecimal.ZERO

        if (create.step != CreateCampaignStep.LAUNCH) {
            setCreateError(context.getString(R.string.adv_error_go_to_launch));
            return
        }
        if (format == null) {
            setCreateError(context.getString(R.string.adv_error_format_not_selected));
            return
        }
        if (budget == null || budget <= BigDecimal.ZERO) {
            setCreateError(context.getString(R.string.adv_error_invalid_budget));
            return
        }
        if (!create.creativeUploaded || create.creativeName.isBlank()) {
            setCreateError(context.getString(R.string.adv_error_creative_not_uploaded));
            return
        }

        // Missing cabinet data counts as a zero balance, so any positive budget is then rejected.
        // For example, a balance of 40.00 against a budget of 50 puts both values into the error
        // text.
        val currentBalance = _state.value.data?.advertiser?.balanceUsd ?: BigDecimal.ZERO
        if (currentBalance < budget) {
            setCreateError(
                context.getString(
                    R.string.adv_error_insufficient_funds,
                    currentBalance.toPlainString(),
                    budget.toPlainString()
                )
            )
            return
        }

        // The submission itself is delegated to AdvertiserCabinetViewModelSubmitCampaign, which
        // gets the validated draft values and this view model and runs in the launched coroutine's
        // scope.
        viewModelScope.launch {
            AdvertiserCabinetViewModelSubmitCampaign(create, format, budget, dailyBudget, this@AdvertiserCabinetViewModel).invoke(this)
        }
    }

    /**
     * Top-up errors stay inside the wizard state; screen-level errors use errorMessage on the root
     * state.
     */
    private fun setTopupError(message: String) {
        _state.update { it.copy(topup = it.topup.copy(errorMessage = message)) }
    }

    /**
     * Internal so that code outside this class in the module can report creation errors through
     * the same path.
     */
    internal fun setCreateError(message: String) {
        updateCreateCampaign { it.copy(errorMessage = message) }
    }

    /**
     * add returns false when the value is already present, so one call either adds or removes it.
     * Toggling "DE" twice leaves the set as it started.
     */
    private fun toggleCreateGeo(value: String) {
        updateCreateCampaign {
            val next = it.geo.toMutableSet().apply {
                if (!add(value)) remove(value)
            }
            it.copy(geo = next)
        }
    }

    private fun toggleCreateDevice(value: String) {
        updateCreateCampaign {
            val next = it.devices.toMutableSet().apply {
                if (!add(value)) remove(value)
            }
            it.copy(devices = next)
        }
    }

    /**
     * Every change to the creation wizard goes through this helper, so it is applied atomically to
     * the latest root state.
     */
    private fun updateCreateCampaign(transform: (CreateCampaignState) -> CreateCampaignState) {
        _state.update { it.copy(createCampaign = transform(it.createCampaign)) }
    }
    /**
     * Reduces input to digits and at most one decimal point. Commas become dots, other characters
     * are dropped, a dot at the very first position is dropped, and only the first remaining dot
     * is kept. Example: "1,2.3a" becomes "1.2.3a", then "1.2.3", then "1.23"; "-5" becomes "5".
     */
    private fun normalizeDecimalInput(raw: String): String {
        val normalized = raw.replace(',', '.')
        val filtered = normalized.filterIndexed { index, char ->
            char.isDigit() || (char == '.' && index != 0)
        }

        val firstDot = filtered.indexOf('.')
        if (firstDot == -1) return filtered

        val prefix = filtered.substring(0, firstDot + 1)
        val suffix = filtered.substring(firstDot + 1).replace(".", "")
        return prefix + suffix
    }

    /**
     * Accepts both comma and dot and returns null for anything BigDecimal cannot parse. It does
     * not reject negative or zero values, so callers check for a positive amount themselves.
     */
    private fun parseAmount(raw: String): BigDecimal? {
        val cleaned = raw.trim().replace(',', '.')
        return cleaned.toBigDecimalOrNull()
    }

    private fun isValidBscWallet(address: String): Boolean = address.matches(Regex("^0x[a-fA-F0-9]{40}$"))
}
