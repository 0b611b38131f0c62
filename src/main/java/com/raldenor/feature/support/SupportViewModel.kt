/*
 * Holds the support screen's data in one state flow and sends one-time navigation effects through
 * a channel. Creating the view model starts two coroutines at the same time: a load that reads the
 * open-ticket count and the user's name and email, and a context refresh that turns the API's
 * sections into a SupportContextState. Both write to the shared state with update, and each
 * changes only its own fields, so the order in which they finish does not matter. A load failure
 * puts its message in error, which stays there until ClearError. Any failure in the context
 * refresh is ignored.
 */
package com.raldenor.feature.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.network.api.ContextApi
import com.raldenor.core.network.api.ContextResponseDto
import com.raldenor.domain.support.model.SupportInfo
import com.raldenor.domain.support.repository.SupportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SupportViewModel @Inject constructor(
    private val repository: SupportRepository,
    private val securityPreferences: SecurityPreferences,
    private val contextApi: ContextApi
) : ViewModel() {

    /**
     * update copies the current value atomically, so writes from loadData and
     * refreshSupportContext running at the same time do not erase each other's fields.
     */
    private val _state = MutableStateFlow(SupportState())
    val state: StateFlow<SupportState> = _state.asStateFlow()

    /**
     * Buffered, so effects sent before the screen collects are kept until they are received;
     * receiveAsFlow hands each effect to only one collector.
     */
    private val _effect = Channel<SupportEffect>(Channel.BUFFERED)
    val effect: Flow<SupportEffect> = _effect.receiveAsFlow()

    /**
     * Neither job waits for the other, so contextState can arrive before or after the load result.
     */
    init {
        loadData()
        viewModelScope.launch { refreshSupportContext() }
    }

    /**
     * LoadData can be sent again to retry after an error.
     */
    fun onIntent(intent: SupportIntent) {
        when (intent) {
            is SupportIntent.LoadData -> loadData()
            is SupportIntent.NavigateToChat -> navigateToChat()
            is SupportIntent.NavigateToTickets -> navigateToTickets()
            is SupportIntent.NavigateToHelpCenter -> navigateToHelpCenter()
            is SupportIntent.ClearError -> clearError()
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            // Set before the suspending calls so loading shows while both repository requests run.
            _state.update { it.copy(isLoading = true) }

            try {
                val supportInfoResult = repository.getSupportInfo()
                val ticketsResult = repository.getTickets(1, 1, "open")

                // Only the total is read; if the tickets call failed, getOrNull gives null and the
                // count becomes 0.
                val openTicketsCount = ticketsResult.getOrNull()?.total ?: 0

                val pendingCount = 0

                val supportInfo: SupportInfo? = supportInfoResult.getOrNull()

                // A missing name shows as "User" and a missing email as an empty string.
                val displayName = securityPreferences.getDisplayName() ?: "User"
                val userEmail = securityPreferences.getUserEmail() ?: ""

                // error is not reset here, so a message from an earlier failed load stays until
                // ClearError.
                _state.update {
                    it.copy(
                        isLoading = false,
                        openTicketsCount = openTicketsCount,
                        unreadMessagesCount = pendingCount,
                        userName = displayName,
                        userEmail = userEmail
                    )
                }

            } catch (e: CancellationException) {
                // Rethrowing lets cancellation, such as when viewModelScope ends, stop the
                // coroutine instead of being shown as an error.
                throw e
            } catch (e: Exception) {
                // e.message can be null, in which case loading ends with no error text.
                _state.update {
                    it.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
            }
        }
    }

    private fun navigateToChat() {
        // Launched so onIntent does not suspend; send waits only if the buffer is full.
        viewModelScope.launch {
            _effect.send(SupportEffect.NavigateToChat)
        }
    }

    private fun navigateToTickets() {
        viewModelScope.launch {
            _effect.send(SupportEffect.NavigateToTickets)
        }
    }

    private fun navigateToHelpCenter() {
        viewModelScope.launch {
            _effect.send(SupportEffect.NavigateToHelpCenter)
        }
    }

    private fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /**
     * A thrown error, a failed response or an empty body returns without touching state, so any
     * earlier contextState stays.
     */
    private suspend fun refreshSupportContext() {
        val response = try {
            contextApi.getSupportContext()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return
        }

        try {
            if (!response.isSuccessful) return
            val dto = response.body() ?: return
            val isFresh = dto.freshness.is_fully_fresh
            // Falls back to five minutes when the server gives no positive max age
            val maxAge = if (dto.freshness.max_age_seconds > 0) dto.freshness.max_age_seconds else 300L
            // Example: max_age_seconds 120 expires 120000 ms from now; 0 or a negative value uses
            // 300, which is 300000 ms.
            val expiresAt = System.currentTimeMillis() + maxAge * 1000L

            val ctxState = SupportContextState(
                isLoading = false,
                isStale = !isFresh,
                freshUntilMs = expiresAt,
                responseMode = extractSectionString(dto, "response_mode", "mode"),
                replyPressure = extractSectionString(dto, "reply_pressure", "level"),
                supportSummary = extractSectionString(dto, "support_summary", "summary"),
                suggestedArticleIds = extractArticleIds(dto),
                suggestedArticleTitles = extractArticleTitles(dto),
                warningCode = dto.warnings.firstOrNull()?.code
            )
            // Replaces only contextState and leaves the fields set by loadData as they are.
            _state.update { it.copy(contextState = ctxState) }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
        }
    }

    private fun extractSectionString(
        dto: ContextResponseDto,
        sectionId: String,
        payloadKey: String
    ): String? {
        // The first section with the id is used. Keys are tried in this order: payloadKey,
        // "value", "content", "text". Values that are not strings are skipped, so {"mode": 3,
        // "value": "brief"} gives "brief".
        val section = dto.sections.find { it.section_id == sectionId } ?: return null
        return (section.payload[payloadKey] as? String)
            ?: section.payload["value"] as? String
            ?: section.payload["content"] as? String
            ?: section.payload["text"] as? String
    }

    /**
     * The id comes from the payload "id" or from the suffix: "article_42" with no string id gives
     * "42". A bare "article_" is dropped.
     */
    private fun extractArticleIds(dto: ContextResponseDto): List<String> {
        return dto.sections
            .filter { it.section_id.startsWith("article_") }
            .mapNotNull { section ->
                (section.payload["id"] as? String)
                    ?: section.section_id.removePrefix("article_").takeIf { it.isNotBlank() }
            }
    }

    /**
     * Built separately from the ids, so a section with no title, content or text makes this list
     * shorter, and indexes no longer line up with the ids.
     */
    private fun extractArticleTitles(dto: ContextResponseDto): List<String> {
        return dto.sections
            .filter { it.section_id.startsWith("article_") }
            .mapNotNull { section ->
                (section.payload["title"] as? String)
                    ?: section.payload["content"] as? String
                    ?: section.payload["text"] as? String
            }
    }
}
