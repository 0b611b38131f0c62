/*
 * Loads and refreshes the wallet part of the profile screen by writing into a shared ProfileState
 * flow and sending one-shot effects through a channel. loadWalletData starts four repository
 * requests at once, then awaits them in a fixed order, applying each success to the state and
 * recording each failure. It then reads the money hub balance and picks at most one error message
 * to show. startPriceUpdates and stopPriceUpdates manage a repeating loop that calls
 * refreshTokenPrice, and every coroutine runs in the injected scope.
 */
package com.raldenor.feature.profile

import android.content.Context
import android.util.Log
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.creditsPnodeOrNull
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class WalletSectionDelegate(
    private val state: MutableStateFlow<ProfileState>,
    private val effects: Channel<ProfileEffect>,
    private val scope: CoroutineScope,
    private val profileRepository: ProfileRepository,
    private val moneyHubRepository: MoneyHubRepository,
    private val context: Context
) {
    /**
     * Holds the current repeating price loop so a later start or stop can cancel it.
     */
    private var priceUpdateJob: Job? = null

    fun loadWalletData() {
        scope.launch {
            // The balance is cleared up front, so if the money hub read fails or lacks credits the
            // balance stays null instead of keeping an old value.
            state.update {
                it.copy(
                    isLoadingWallet = true,
                    error = null,
                    creditsPnodeBalance = null
                )
            }

            try {
                var walletError: Throwable? = null
                var priceError: Throwable? = null
                var historyError: Throwable? = null
                var txError: Throwable? = null

                // All four requests start together as children of this launch; each returns a
                // Result, so ordinary failures arrive as values rather than exceptions.
                val deferredWallet = async { profileRepository.getWalletInfo() }
                val deferredPrice = async { profileRepository.getTokenPrice() }
                val deferredHistory = async { profileRepository.getPriceHistory(period = "24h") }
                val deferredTransactions = async { profileRepository.getRecentTransactions(limit = 10) }

                val walletResult = deferredWallet.await()
                walletResult.onSuccess { wallet ->
                    state.update {
                        it.copy(
                            walletInfo = wallet
                        )
                    }
                }.onFailure { error ->
                    walletError = error
                    Log.e(TAG, "Failed to load wallet info", error)
                }

                // A null result means the price request did not finish in time
                val priceResult = withTimeoutOrNull(PRICE_LOAD_TIMEOUT_MS) { deferredPrice.await() }
                if (priceResult == null) {
                    priceError = Exception("Price load timed out")
                    Log.e(TAG, "Token price load timed out after ${PRICE_LOAD_TIMEOUT_MS}ms")
                    // A timeout clears the price, while a failed Result below keeps whatever price
                    // was already in state.
                    state.update { it.copy(tokenPrice = null) }
                } else {
                    priceResult.onSuccess { price ->
                        state.update {
                            it.copy(
                                tokenPrice = price
                            )
                        }
                    }.onFailure { error ->
                        priceError = error
                        Log.e(TAG, "Failed to load token price", error)
                    }
                }

                // This wait starts after the price wait ends; a timeout empties the history, but a
                // failure keeps the old list.
                val historyResult = withTimeoutOrNull(PRICE_LOAD_TIMEOUT_MS) { deferredHistory.await() }
                if (historyResult == null) {
                    historyError = Exception("Price history load timed out")
                    Log.e(TAG, "Price history load timed out after ${PRICE_LOAD_TIMEOUT_MS}ms")
                    state.update {
                        it.copy(
                            priceHistory24h = emptyList()
                        )
                    }
                } else {
                    historyResult.onSuccess { history ->
                        state.update {
                            it.copy(
                                priceHistory24h = history
                            )
                        }
                    }.onFailure { error ->
                        historyError = error
                        Log.e(TAG, "Failed to load price history", error)
                    }
                }

                // Transactions have no timeout, so this waits as long as the request takes.
                deferredTransactions.await()
                    .onSuccess { transactions ->
                        state.update {
                            it.copy(
                                recentTransactions = transactions
                            )
                        }
                    }.onFailure { error ->
                        txError = error
                        Log.e(TAG, "Failed to load transactions", error)
                    }

                // The money hub is read only after the other four have settled, not in parallel
                // with them.
                moneyHubRepository.getMoneyHub().onSuccess { envelope ->
                    envelope.creditsPnodeOrNull()?.let { balance ->
                        state.update {
                            it.copy(
                                creditsPnodeBalance = balance.toPlainString()
                            )
                        }
                    } ?: Log.w(TAG, "money_hub snapshot incomplete: credits not read")
                }.onFailure { error ->
                    Log.w(TAG, "money_hub unavailable: ${error.message}")
                }

                // Values kept from an earlier load count here, so a stale price still suppresses
                // the market-data message.
                val hasMarketData = state.value.tokenPrice != null || state.value.priceHistory24h.isNotEmpty()
                // The first match wins. Example: the wallet failed with "Wallet not connected",
                // price timed out and history is empty; the first branch is skipped and the
                // market-data message is chosen.
                val surfacedError = when {
                    walletError != null && !walletError.isWalletNotConnectedError() -> walletError?.message
                    !hasMarketData && (priceError != null || historyError != null) -> context.getString(R.string.profile_market_data_unavailable)
                    txError != null && state.value.recentTransactions.isEmpty() -> context.getString(R.string.profile_tx_history_unavailable)
                    else -> null
                }
                // A null or blank message leaves the error that was cleared at the start.
                if (!surfacedError.isNullOrBlank()) {
                    state.update { it.copy(error = surfacedError) }
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not shown as an error; the finally block still
                // resets isLoadingWallet.
                throw e
            } catch (e: Exception) {
                // Reached by exceptions thrown outside the Result handling, for example from
                // getString or a repository that throws.
                Log.e(TAG, "Failed to load wallet data", e)
                state.update {
                    it.copy(
                        error = e.message
                    )
                }
            } finally {
                // Runs after success, failure or cancellation, so the loading flag is always
                // reset.
                state.update { it.copy(isLoadingWallet = false) }
            }
        }
    }

    fun startPriceUpdates() {
        // Cancelling first keeps a second call from leaving two loops running.
        priceUpdateJob?.cancel()
        priceUpdateJob = scope.launch {
            while (true) {
                // The first refresh comes one interval after starting; delay is where cancellation
                // stops the loop.
                delay(PRICE_UPDATE_INTERVAL_MS)
                // Each tick launches a separate coroutine in scope, so cancelling the loop does
                // not cancel a refresh already in flight.
                refreshTokenPrice()
            }
        }
    }

    fun stopPriceUpdates() {
        priceUpdateJob?.cancel()
    }

    /**
     * On failure only a log is written and the last price in state stays.
     */
    fun refreshTokenPrice() {
        scope.launch {
            profileRepository.getTokenPrice().onSuccess { price ->
                state.update { it.copy(tokenPrice = price) }
            }.onFailure { error ->
                Log.e(TAG, "Failed to refresh token price", error)
            }
        }
    }

    fun navigateToWalletDetails() {
        scope.launch {
            // Sent from a coroutine because send can suspend until the channel accepts the effect.
            effects.send(ProfileEffect.NavigateToWalletDetails)
        }
    }

    fun dismissWalletError() {
        // Clears the shared error field whichever load set it.
        state.update { it.copy(error = null) }
    }

    private fun Throwable?.isWalletNotConnectedError(): Boolean {
        // A null receiver or null message becomes an empty string, which matches nothing and
        // returns false.
        val msg = this?.message?.lowercase() ?: ""
        // The check is by lowercase substring; the second clause needs all three Cyrillic
        // fragments present.
        return msg.contains("not connected") || msg.contains("wallet not connected") ||
            (msg.contains("кошел") && msg.contains("не") && msg.contains("подключ"))
    }

    companion object {
        private const val TAG = "WalletSectionDelegate"
        private const val PRICE_UPDATE_INTERVAL_MS = 10_000L
        private const val PRICE_LOAD_TIMEOUT_MS = 10_000L
    }
}
