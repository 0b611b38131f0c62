/*
 * Drives the AMM proof screen by loading the target pair for the current proof scope and running a
 * small proof through the repository, publishing each change as a copied AmmProofState on a
 * StateFlow. Pair loads are tagged with a generation counter so only the newest load writes its
 * result. Proof runs are guarded by an in-flight flag and a set of consumed launch keys. A
 * successful run starts a pair reload that keeps the success status. Scope strings and launch keys
 * are normalized by two top-level helpers before use.
 */
package com.raldenor.feature.customercabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.AmmProofRepository
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AmmProofViewModel @Inject constructor(
    private val repository: AmmProofRepository,
) : ViewModel() {
    /**
     * Set before a proof coroutine starts and cleared in the success, failure and exception
     * branches; while it is true, runTinyProof returns immediately.
     */
    private var proofRunInFlight = false
    private val _state = MutableStateFlow(AmmProofState())
    val state: StateFlow<AmmProofState> = _state.asStateFlow()
    /**
     * Normalized launch keys already used; nothing removes entries, so a key can start a run only
     * once for this ViewModel's lifetime.
     */
    private val consumedProofLaunchKeys = mutableSetOf<String>()
    private var proofScopeKeys: Set<String> = emptySet()
    /**
     * Incremented by every pair load; a load whose captured value no longer matches discards its
     * result, so an older response can't overwrite a newer scope's pair.
     */
    private var pairLoadGeneration = 0

    init {
        refreshPair()
    }

    fun refreshPair() {
        refreshPair(clearProofStatus = true)
    }

    fun updateScope(rawScope: String?) {
        val parsedScope = parseProofScope(rawScope)
        // Equivalent scope strings produce equal sets, e.g. "A/B, a_b" and "a-b" both give
        // {"a-b"}, so no reload happens.
        if (parsedScope == proofScopeKeys) return
        proofScopeKeys = parsedScope
        _state.update { current ->
            current.copy(proofScope = parsedScope.joinToString(","))
        }
        refreshPair()
    }

    private fun refreshPair(clearProofStatus: Boolean) {
        val generation = ++pairLoadGeneration
        viewModelScope.launch {
            // A reload started after a proof run passes false here, so the completed run's success
            // flag stays visible while the pair refreshes.
            _state.update { current ->
                if (clearProofStatus) current.copy(isLoading = true, error = null, success = false) else current.copy(isLoading = true, error = null)
            }
            try {
                repository.loadTargetPair(proofScopeKeys)
                    .onSuccess { pair ->
                        if (generation != pairLoadGeneration) return@launch
                        _state.update { current ->
                            current.copy(
                                isLoading = false,
                                pairLabel = pair.label,
                                pairStatus = pair.status,
                                pairId = pair.pairId,
                                reserves = pair.reserveSummary,
                            )
                        }
                    }
                    .onFailure { error ->
                        if (generation != pairLoadGeneration) return@launch
                        _state.update { current ->
                            current.copy(isLoading = false, error = error.message)
                        }
                    }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually cancels instead of being
                // reported as a load error.
                throw e
            } catch (e: Exception) {
                if (generation != pairLoadGeneration) return@launch
                _state.update { current ->
                    current.copy(isLoading = false, error = e.message)
                }
            }
        }
    }

    fun runTinyProof(launchKey: String? = null) {
        if (proofRunInFlight) return
        // Null or blank keys give null; e.g. " Pay Now! " becomes "pay now!", then "pay-now-"
        // after the regex, then "pay-now" after trimming dashes, capped at 96 characters.
        val normalizedLaunchKey = normalizeProofLaunchKey(launchKey)
        // A launch key starts at most one proof run.
        if (normalizedLaunchKey != null && !consumedProofLaunchKeys.add(normalizedLaunchKey)) {
            return
        }
        proofRunInFlight = true
        // A keyed run gets an id derived only from its key; an unkeyed run uses the current epoch
        // milliseconds.
        val runId = normalizedLaunchKey?.let { "android-amm-proof-$it" }
            ?: "android-amm-proof-${System.currentTimeMillis()}"
        // Captured so a scope change while the run is in progress doesn't alter the scope sent for
        // this run.
        val proofScopeKeysSnapshot = proofScopeKeys
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, runId = runId, steps = listOf("run: $runId"), error = null, success = false) }
            try {
                repository.runTinyProof(runId, proofScopeKeysSnapshot)
                    .onSuccess { result ->
                        _state.update { current ->
                            current.copy(
                                isLoading = false,
                                runId = result.runId,
                                steps = listOf("run: ${result.runId}") + result.steps,
                                success = true,
                            )
                        }
                        // Reloads the pair details without clearing the success flag set just
                        // above.
                        refreshPair(clearProofStatus = false)
                        proofRunInFlight = false
                    }
                    .onFailure { error ->
                        _state.update { current ->
                            current.copy(
                                isLoading = false,
                                steps = current.steps + "stopped: ${error.message ?: "unknown_error"}",
                                error = error.message,
                                success = false,
                            )
                        }
                        proofRunInFlight = false
                    }
            } catch (e: CancellationException) {
                proofRunInFlight = false
                throw e
            } catch (e: Exception) {
                // Unlike the onFailure branch, this leaves success untouched, which is still false
                // from the run's start.
                _state.update { current ->
                    current.copy(
                        isLoading = false,
                        steps = current.steps + "stopped: ${e.message ?: "unknown_error"}",
                        error = e.message,
                    )
                }
                proofRunInFlight = false
            }
        }
    }
}

/**
 * Splits on commas, trims and lowercases each entry, and maps "/" and "_" to "-"; e.g. "
 * BSC/Usdt_x ,," yields {"bsc-usdt-x"}, and null or blank input gives an empty set.
 */
internal fun parseProofScope(rawScope: String?): Set<String> = rawScope
    .orEmpty()
    .split(",")
    .map { it.trim().lowercase(Locale.ROOT).replace("/", "-").replace("_", "-") }
    .filter { it.isNotBlank() }
    .toSet()

// Falls back to the hex hash of the trimmed value when nothing survives sanitizing.
internal fun normalizeProofLaunchKey(value: String?): String? = value
    ?.trim()
    ?.takeIf { it.isNotEmpty() }
    ?.let { trimmed ->
        trimmed
            .lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9._-]+"), "-")
            .trim('-')
            .take(96)
            .ifBlank { Integer.toHexString(trimmed.hashCode()) }
    }
