/*
 * Runs a multi-step crypto top-up screen: the UI passes TopupIntent values to onIntent, which
 * changes one TopupState held in a StateFlow and sends one-shot TopupEffect values through a
 * buffered channel. The user moves through METHOD, AMOUNT and WALLET, then submitting creates an
 * invoice through the repository. The request carries an idempotency key that is kept for retries
 * of the same intent and replaced after a change of method, amount or wallet, or once the invoice
 * is final. With an invoice in hand the user can claim a transaction hash, and a single polling
 * job then re-reads the server status until it is credited, failed or expired, or until 60
 * attempts pass.
 */
package com.raldenor.feature.topup

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.ResourceProvider
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Config and balance load once, from init. Every other change starts from onIntent or from
 * coroutines it launches in viewModelScope.
 */
@HiltViewModel
class TopupViewModel @Inject constructor(
    private val repository: TopupRepository,
    private val res: ResourceProvider,
) : ViewModel() {

    /**
     * Every write goes through update, which retries its lambda on contention, so coroutines that
     * each change a few fields keep each other's changes.
     */
    private val _state = MutableStateFlow(TopupState())
    val state: StateFlow<TopupState> = _state.asStateFlow()

    /**
     * With a BUFFERED channel, trySend from non-suspending handlers succeeds while the UI is not
     * collecting, up to the buffer size. receiveAsFlow hands each effect to just one collector.
     */
    private val _effect = Channel<TopupEffect>(Channel.BUFFERED)
    val effect: Flow<TopupEffect> = _effect.receiveAsFlow()

    /**
     * Holds the running poll so that startStatusPolling can cancel it before starting another.
     */
    private var statusJob: Job? = null

    /**
     * With the default 5000 ms and 60 attempts, polling gives up after about 300 seconds.
     */
    internal var statusPollDelayMs: Long = 5_000L

    init {
        // Starts at construction, so contracts, prices and balance are requested before the user
        // reaches the steps that read them.
        loadConfig()
    }

    /**
     * OpenWalletBinding only emits a navigation effect and leaves state unchanged. Every other
     * intent goes to a private handler.
     */
    fun onIntent(intent: TopupIntent) {
        when (intent) {
            is TopupIntent.SelectMethod -> selectMethod(intent.method)
            is TopupIntent.UpdateAmount -> updateAmount(intent.amount)
            is TopupIntent.UpdateWalletAddress -> updateWalletAddress(intent.value)
            TopupIntent.ConnectWallet -> connectWallet()
            TopupIntent.Next -> next()
            TopupIntent.Prev -> prev()
            TopupIntent.SubmitTopup -> submitTopup()
            is TopupIntent.UpdateTxHash -> updateTxHash(intent.value)
            TopupIntent.SubmitTxHash -> submitTxHash()
            TopupIntent.Dismiss -> dismiss()
            TopupIntent.Retry -> retry()
            TopupIntent.OpenWalletBinding ->
                _effect.trySend(TopupEffect.NavigateToWalletBinding)
            TopupIntent.OpenInWallet -> openInWallet()
        }
    }

    private fun loadConfig() {
        // The two calls run one after the other, and each failure is absorbed on its own. A failed
        // config leaves contracts null and both prices zero, and a failed balance becomes zero.
        // CancellationException is rethrown so that clearing the ViewModel ends the coroutine
        // rather than counting as a load failure.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val contracts = try {
                repository.loadConfig()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            val balance = try {
                repository.loadBalanceUsd()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            } ?: BigDecimal.ZERO
            // isLoading drops only after both calls have finished, in one update.
            _state.update {
                it.copy(
                    isLoading = false,
                    contracts = contracts,
                    currentBalanceUsd = balance,
                    pnodePriceUsd = contracts?.pnodePriceUsd ?: BigDecimal.ZERO,
                    bnbPriceUsd = contracts?.bnbPriceUsd ?: BigDecimal.ZERO,
                )
            }
        }
    }

    /** Состояние с чистым набором попыток под НОВЫЙ интент (invoice/исходы/idempotency key). */
    private fun TopupState.forNewIntent() = copy(
        intentId = "",
        paymentUri = "",
        intentKey = "",
        invoice = null,
        invoiceFinal = false,
        errorAction = null,
    )

    /**
     * Picking the same method again only clears the error. A different method wipes the intent
     * identity, so the next submit gets a fresh key.
     */
    private fun selectMethod(method: TopupMethod) {
        _state.update {
            if (it.method == method) it.copy(errorMessage = null)
            else it.forNewIntent().copy(method = method, errorMessage = null)
        }
    }

    /**
     * The comparison uses the normalized text. If "1.5" is stored, typing "1,5" normalizes to the
     * same string and keeps the current intent and key.
     */
    private fun updateAmount(raw: String) {
        val normalized = normalizeDecimalInput(raw)
        _state.update {
            if (it.amountUsdInput == normalized) it.copy(errorMessage = null)
            else it.forNewIntent().copy(amountUsdInput = normalized, errorMessage = null)
        }
    }

    private fun updateWalletAddress(value: String) {
        // ввод адреса вне движения intent'а — ключ/исход не трогаем, но кошелёк нужно подключить заново
        _state.update { it.copy(walletConnected = false, walletAddressInput = value, errorMessage = null) }
    }

    private fun connectWallet() {
        val address = _state.value.walletAddressInput.trim()
        // An invalid address sets only the error. walletConnected is already false, because any
        // edit of the address clears it.
        if (!isValidBscWallet(address)) {
            _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_invalid_address)) }
            return
        }
        _state.update {
            // другой адрес кошелька → новый intent
            val s = if (it.walletAddress.equals(address, ignoreCase = true)) it else it.forNewIntent()
            // The comparison ignores case, so the same hex address in upper or lower case keeps
            // the current intent.
            s.copy(walletConnected = true, walletAddress = address, errorMessage = null)
        }
    }

    private fun next() {
        val s = _state.value
        // Each branch checks its own step. A failed check sets errorMessage and keeps the step
        // unchanged.
        when (s.step) {
            TopupStep.METHOD -> {
                if (s.method == null) {
                    _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_select_method)) }
                    return
                }
                _state.update { it.copy(step = TopupStep.AMOUNT, errorMessage = null) }
            }
            TopupStep.AMOUNT -> {
                // parseAmount already returns null for zero or negatives. So "0" gets the
                // invalid-amount message, "0.5" the minimum message, and "10000.01" the maximum
                // message, while "10000" passes.
                val amount = parseAmount(s.amountUsdInput)
                when {
                    amount == null || amount <= BigDecimal.ZERO -> {
                        _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_invalid_amount)) }
                        return
                    }
                    // Сумма от $1 до $10000.
                    amount < BigDecimal.ONE -> {
                        _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_min_amount)) }
                        return
                    }
                    amount > BigDecimal("10000") -> {
                        _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_max_amount)) }
                        return
                    }
                }
                _state.update { it.copy(step = TopupStep.WALLET, errorMessage = null) }
            }
            TopupStep.WALLET -> {
                if (!s.walletConnected) {
                    _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_connect_wallet)) }
                    return
                }
            }
            TopupStep.STATUS -> Unit
        }
    }

    private fun prev() {
        val s = _state.value
        // STATUS can go back only from IDLE or FAILED. While pending, confirming or successful,
        // the step stays put.
        val previous = when (s.step) {
            TopupStep.METHOD -> return
            TopupStep.AMOUNT -> TopupStep.METHOD
            TopupStep.WALLET -> TopupStep.AMOUNT
            // Из статуса назад возвращаем только для неактивного/повторяемого состояния
            TopupStep.STATUS ->
                if (s.txStatus == TopupStatus.IDLE || s.txStatus == TopupStatus.FAILED) TopupStep.WALLET
                else return
        }
        // errorAction is cleared along with the message, so a wallet-binding prompt does not
        // follow the user back.
        _state.update { it.copy(step = previous, errorMessage = null, errorAction = null) }
    }

    /** Создаёт crypto-intent; успех переводит на экран статуса с инвойсом. */
    private fun submitTopup() {
        val s = _state.value
        // Повторный запуск во время отправки игнорируется.
        if (s.isSubmitting) return
        // Checks repeat here because retry can call submitTopup directly, skipping the
        // step-by-step validation in next().
        val method = s.method ?: run {
            _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_select_method)) }
            return
        }
        val amount = parseAmount(s.amountUsdInput) ?: run {
            _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_invalid_amount)) }
            return
        }
        if (!s.walletConnected) {
            _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_connect_wallet)) }
            return
        }
        // Ретрай того же намерения → тот же ключ; новый intent — новый ключ.
        val idempotencyKey = if (s.intentKey.isNullOrBlank() || s.invoiceFinal) {
            // A new UUID is made when no key is stored, since forNewIntent blanks it, or when the
            // last invoice is final (credited, failed or expired).
            UUID.randomUUID().toString()
        } else {
            // The same key is reused after a failure that left the invoice open. The server's
            // replayed flag then selects the same-invoice message in applyInvoiceStatus.
            s.intentKey
        }
        viewModelScope.launch {
            // The key is saved to state before the request. A failed call therefore leaves it in
            // place, and a later retry sends the same key. isSubmitting set here is what the early
            // return above checks.
            _state.update {
                it.copy(
                    isSubmitting = true,
                    errorMessage = null,
                    step = TopupStep.STATUS,
                    txStatus = TopupStatus.PENDING,
                    statusMessage = res.getString(R.string.topup_status_creating),
                    intentKey = idempotencyKey,
                    invoiceFinal = false,
                    errorAction = null,
                )
            }
            // The request uses the snapshot s taken before launch, so an address edited mid-call
            // is not sent.
            val result = try {
                Result.success(
                    repository.createIntent(
                        method = method,
                        amountUsd = amount,
                        walletAddress = s.walletAddress,
                        idempotencyKey = idempotencyKey,
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result.onSuccess { invoice ->
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        invoice = invoice,
                        intentId = invoice.intentId, // ← нужен для claim-txHash даже без invoice-объекта
                        paymentUri = invoice.paymentUri,
                    )
                }
                // Runs after isSubmitting is cleared, so a polling or final status applied here is
                // not blocked by the submit guard.
                applyInvoiceStatus(invoice)
            }.onFailure { error ->
                failIntent(error)
            }
        }
    }

    /** Переводит серверный статус инвойса в состояние экрана. */
    private fun applyInvoiceStatus(invoice: TopupInvoice) {
        // Statuses are matched exactly as sent, unlike the claim and polling paths, which
        // lowercase them. An unlisted status, such as an in-progress one, starts polling on the
        // invoice's intentId.
        when (invoice.status) {
            "credited" -> finishCredited()
            "expired", "failed" ->
                _state.update {
                    it.copy(
                        txStatus = TopupStatus.FAILED,
                        statusMessage = res.getString(R.string.topup_status_failed),
                        errorMessage = res.getString(R.string.topup_error_invoice_closed),
                        invoiceFinal = true,
                    )
                }
            "pending" -> {
                // инвойс ждёт транзакцию
                _state.update {
                    it.copy(
                        txStatus = TopupStatus.PENDING,
                        statusMessage = res.getString(
                            if (invoice.replayed) R.string.topup_status_same_invoice
                            else R.string.topup_status_send_tx
                        ),
                    )
                }
            }
            else -> startStatusPolling(invoice.intentId)
        }
    }

    private fun failIntent(error: Throwable) {
        // Only TopupApiException carries a code. Any other throwable skips both code checks and
        // gets the no-answer text.
        val api = error as? TopupApiException
        // Конфликт ключа: следующая попытка — новый intent с новым ключом.
        if (api?.code == "idempotency_key_conflict") {
            // This reset runs before the failure copy below, so state ends up failed with no key.
            // The next submit then generates a new UUID.
            _state.update { it.forNewIntent() }
        }
        _state.update {
            it.copy(
                isSubmitting = false,
                txStatus = TopupStatus.FAILED,
                statusMessage = res.getString(R.string.topup_status_failed),
                errorMessage = errorText(error),
                errorAction = if (api?.code == "wallet_not_bound" || api?.code == "wallet_address_mismatch") {
                    TopupErrorAction.BIND_WALLET
                } else {
                    null
                },
            )
        }
    }

    /** Понятный текст серверной ошибки по коду API (не подхватываем message API). */
    private fun errorText(error: Throwable): String {
        // Network and other non-API errors map to the no-answer text. Codes not listed fall back
        // to a server message that includes the HTTP status.
        val api = error as? TopupApiException
            ?: return res.getString(R.string.topup_error_no_answer)
        return when (api.code) {
            "rate_limited" -> res.getString(R.string.topup_error_rate_limited)
            "wallet_not_bound" -> res.getString(R.string.topup_error_wallet_not_bound)
            "wallet_address_mismatch" -> res.getString(R.string.topup_error_wallet_mismatch)
            "idempotency_key_conflict" -> res.getString(R.string.topup_error_key_conflict)
            "crypto_topup_not_found" -> res.getString(R.string.topup_error_invoice_not_found)
            "crypto_topup_tx_not_found" -> res.getString(R.string.topup_error_tx_not_found)
            "crypto_topup_tx_claimed_elsewhere",
            "crypto_topup_tx_linked_to_other_intent" -> res.getString(R.string.topup_error_tx_elsewhere)
            "crypto_topup_intent_bound_to_other_tx" -> res.getString(R.string.topup_error_intent_other_tx)
            "invalid_idempotency_key", "invalid_input" -> res.getString(R.string.topup_error_invalid_request)
            else -> res.getString(R.string.topup_error_server, api.httpStatus)
        }
    }

    private fun openInWallet() {
        // The invoice's URI comes first, then the separately stored paymentUri. A null or blank
        // value sends no effect.
        val uri = _state.value.invoice?.paymentUri ?: _state.value.paymentUri
        if (!uri.isNullOrBlank()) {
            _effect.trySend(TopupEffect.OpenExternalUrl(uri))
        }
    }

    private fun updateTxHash(value: String) {
        // хеш не привязан к intent id/ключу — не трогаем идентичность попыток
        _state.update { it.copy(txHashInput = value, errorMessage = null) }
    }

    /** Отправляет claim по введённому хешу транзакции. */
    private fun submitTxHash() {
        val s = _state.value
        // A second tap while the claim is being verified sends nothing.
        if (s.txStatus == TopupStatus.CONFIRMING) return
        // intentId exists only after a successful createIntent, so a hash cannot be claimed before
        // an invoice.
        val intentId = s.intentId.trim()
        val txHash = s.txHashInput.trim()
        if (intentId.isBlank()) {
            _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_no_intent)) }
            return
        }
        // After trimming, the hash must be 0x followed by exactly 64 hex digits in either case.
        if (!txHash.matches(Regex("^0x[a-fA-F0-9]{64}$"))) {
            _state.update { it.copy(errorMessage = res.getString(R.string.topup_error_invalid_tx_hash)) }
            return
        }
        // The hash is appended directly to the base, so the base's own trailing separator is what
        // divides them. Without contracts, a fixed default base is used.
        val explorerUrl = (s.contracts?.explorerTxBaseUrl
            ?: "https://bscscan.com/tx/") + txHash
        viewModelScope.launch {
            // Setting CONFIRMING before the call is what makes the guard at the top reject
            // repeated taps while the claim runs.
            _state.update {
                it.copy(
                    txStatus = TopupStatus.CONFIRMING,
                    txHash = txHash,
                    txExplorerUrl = explorerUrl,
                    statusMessage = res.getString(R.string.topup_status_verifying),
                    errorMessage = null,
                    errorAction = null,
                )
            }
            val result = try {
                Result.success(repository.claimTopup(intentId, txHash))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Claim statuses are lowercased. Failed or expired results use the server's message
            // when one is present. Any other status hands off to polling on the same intentId.
            result
                .onSuccess { claim ->
                    when (claim.status.lowercase()) {
                        "credited" -> finishCredited()
                        "failed", "expired" ->
                            _state.update {
                                it.copy(
                                    txStatus = TopupStatus.FAILED,
                                    statusMessage = res.getString(R.string.topup_status_failed),
                                    errorMessage = claim.errorMessage
                                        ?: res.getString(R.string.topup_error_tx_rejected),
                                    invoiceFinal = true,
                                )
                            }
                        else -> startStatusPolling(intentId)
                    }
                }
                .onFailure { error ->
                    _state.update {
                        // A failed claim leaves invoiceFinal unchanged and keeps the stored
                        // txHash. retry then resumes polling on the open invoice rather than
                        // creating a new one.
                        it.copy(
                            txStatus = TopupStatus.FAILED,
                            statusMessage = res.getString(R.string.topup_status_failed),
                            errorMessage = errorText(error),
                        )
                    }
                }
        }
    }

    /**
     * Опрашивает серверный статус intent'а (до 60 попыток с паузой statusPollDelayMs).
     */
    private fun startStatusPolling(intentId: String) {
        // Cancelling the previous job first means two polling loops never write status at the same
        // time.
        statusJob?.cancel()
        statusJob = viewModelScope.launch {
            _state.update {
                it.copy(
                    txStatus = TopupStatus.CONFIRMING,
                    statusMessage = res.getString(R.string.topup_status_verifying),
                    errorMessage = null,
                    errorAction = null,
                )
            }
            var attempts = 0
            while (attempts < 60) {
                // A failed status request counts as an attempt and the loop goes on. Only
                // cancellation stops it early.
                val status = try {
                    repository.getTopupStatus(intentId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    null
                }
                if (status != null) {
                    // Confirmations are refreshed on every successful read, including reads whose
                    // status is not final.
                    _state.update { it.copy(confirmations = status.confirmations) }
                    // Statuses other than credited, failed and expired fall through, so the loop
                    // waits and asks again.
                    when (status.status.lowercase()) {
                        "credited" -> {
                            finishCredited()
                            return@launch
                        }
                        "failed", "expired" -> {
                            _state.update {
                                it.copy(
                                    txStatus = TopupStatus.FAILED,
                                    statusMessage = res.getString(R.string.topup_status_failed),
                                    errorMessage = status.errorMessage
                                        ?: res.getString(R.string.topup_error_generic),
                                    invoiceFinal = true,
                                )
                            }
                            return@launch
                        }
                    }
                }
                // The delay also follows the last attempt, so the timeout message appears after 60
                // full pauses.
                delay(statusPollDelayMs)
                attempts++
            }
            // A timeout does not set invoiceFinal. If a txHash is stored, retry resumes polling
            // the same intent.
            _state.update {
                it.copy(
                    txStatus = TopupStatus.FAILED,
                    statusMessage = res.getString(R.string.topup_status_not_confirmed),
                    errorMessage = res.getString(R.string.topup_error_timeout),
                )
            }
        }
    }

    private fun finishCredited() {
        // Setting invoiceFinal makes any later submit create a new key instead of replaying the
        // credited invoice.
        _state.update {
            it.copy(
                txStatus = TopupStatus.SUCCESS,
                statusMessage = res.getString(R.string.topup_status_success),
                errorMessage = null,
                invoiceFinal = true,
                errorAction = null,
            )
        }
        // The success message goes out as an effect as well as in state, so the UI can show a
        // one-time snackbar.
        _effect.trySend(TopupEffect.ShowSnackbar(res.getString(R.string.topup_snackbar_credited)))
    }

    private fun dismiss() {
        // Only navigation is requested. State is left as it is.
        _effect.trySend(TopupEffect.NavigateBack)
    }

    /** Возврат к неизменённому intent'у: тот же invoice/ключ, не пересоздаём. */
    private fun retry() {
        // There are three cases. An open invoice with a claimed hash resumes polling. An open
        // invoice with no hash shows the same invoice again. Anything else goes back through
        // submitTopup, where the stored key is reused unless the invoice is final.
        val s = _state.value
        val invoice = s.invoice
        if (invoice != null && !s.invoiceFinal && !s.txHash.isNullOrBlank()) {
            startStatusPolling(invoice.intentId)
        } else if (invoice != null && !s.invoiceFinal) {
            // инвойс открыт, хеша ещё нет — снова показываем тот же инвойс
            _state.update {
                it.copy(
                    txStatus = TopupStatus.PENDING,
                    statusMessage = res.getString(R.string.topup_status_same_invoice),
                    errorMessage = null,
                    errorAction = null,
                )
            }
        } else {
            submitTopup()
        }
    }

    private fun parseAmount(raw: String): BigDecimal? =
        try {
            // A comma counts as the decimal separator, so "1,50" becomes 1.50. Malformed text such
            // as "" or "." makes BigDecimal throw and yields null. Zero and negatives also give
            // null.
            val value = BigDecimal(raw.replace(',', '.').trim())
            if (value > BigDecimal.ZERO) value else null
        } catch (e: Exception) {
            null
        }

    /**
     * The address must be 0x followed by exactly 40 hex digits in either case.
     */
    private fun isValidBscWallet(value: String): Boolean =
        value.matches(Regex("^0x[a-fA-F0-9]{40}$"))

    /** Только цифры и одна точка — иначе BigDecimal(...) падает на вводе "1.2.3". */
    private fun normalizeDecimalInput(raw: String): String {
        // Commas become dots first, so "1,2.3" turns into "1.2.3".
        val dotNormalized = raw.replace(',', '.')
        // The index refers to the comma-normalized string. A dot there at index 0 is dropped, so
        // ".5" becomes "5". Letters are removed in the same pass.
        val filtered = dotNormalized.filterIndexed { index, c ->
            c.isDigit() || (c == '.' && index != 0)
        }
        // только первая точка остаётся разделителем
        val firstDot = filtered.indexOf('.')
        // Dots after the first one are removed. For "1.2.3" the first dot is at index 1, giving
        // "1." + "23" = "1.23".
        return if (firstDot == -1) filtered else filtered.substring(0, firstDot + 1) + filtered.substring(firstDot + 1).replace(".", "")
    }
}
