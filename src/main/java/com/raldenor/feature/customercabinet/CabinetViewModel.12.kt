/*
 * Keeps the customer cabinet screen's UI state in one StateFlow and queues one-shot events in a
 * buffered channel. The shown methods handle API keys and theme cycling. Each launches in
 * viewModelScope, calls a repository or preferences store, and folds the Result back into state
 * through update-and-copy. Only a successful repository call changes the key list.
 */
package com.raldenor.feature.customercabinet

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.domain.marketplace.model.CabinetApiKey
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Its defaults describe the absence of a backup: exists is false, and the timestamp and size are
 * zero.
 */
data class BackupStatusUi(
    val exists: Boolean = false,
    val lastModifiedMs: Long = 0L,
    val sizeBytes: Long = 0L,
)

/**
 * createdKey is filled only after a successful create, and scopes default to the single entry
 * "read".
 */
data class ApiKeyDialogState(
    val isVisible: Boolean = false,
    val name: String = "",
    val scopes: List<String> = listOf("read"),
    val isSubmitting: Boolean = false,
    val createdKey: String? = null,
)

/**
 * Every field has a default, so CabinetState() is the initial screen before anything loads.
 */
data class CabinetState(
    val merchantName: String = "",
    val merchantId: String = "",
    val voiceCommandsEnabled: Boolean = false,
    val dailyLimitSats: String = "",
    val weeklyLimitSats: String = "",
    val pinSet: Boolean = false,
    val errorMessage: String? = null,
    val merchantLoadError: Boolean = false,
    val resetVerifyToken: String = "",
    val resetVerifyTokenVisible: Boolean = false,
    val resetVerifyTokenBusy: Boolean = false,
    val mnemonicBusy: Boolean = false,
    val mnemonicWordCount: Int? = null,
    // Privacy manifest fields
    val manifestVersion: Int = 0,
    val manifestMode: String = "",
    val ownerConfirmed: Boolean = false,
    val cognitiveLoad: Int = 0,
    val blacklistApps: List<String> = emptyList(),
    val manifestBusy: Boolean = false,
    // API Keys
    val apiKeys: List<CabinetApiKey> = emptyList(),
    val isLoadingKeys: Boolean = false,
    val apiKeyDialog: ApiKeyDialogState = ApiKeyDialogState(),
    // Theme
    val isDarkTheme: Boolean = false,
    // Admin password
    val showChangePasswordDialog: Boolean = false,
    val isChangingPassword: Boolean = false,
    val changePasswordError: String? = null,
    // Voice prompt mode
    val voicePromptMode: String = "short",
    val promptModeBusy: Boolean = false,
    // Monthly limit
    val monthlyLimitSats: String = "",
    // Backup
    val backupStatus: BackupStatusUi = BackupStatusUi(),
    val backupBusy: Boolean = false,
    val isFirstCreation: Boolean = true,
    val passwordDialog: PasswordDialogUi? = null,
    val totpDialog: TotpDialogUi? = null,
)

/**
 * Effects are single deliveries, not state. ShowError names a string resource plus format
 * arguments instead of holding text.
 */
sealed interface CabinetEffect {
    data class ShowError(
        val messageResId: Int,
        val formatArgs: List<Any> = emptyList(),
        val useRawMessage: Boolean = false,
    ) : CabinetEffect
    data object Logout : CabinetEffect
    data object PinSet : CabinetEffect
    data class ShareVerifyToken(val token: String) : CabinetEffect
    data class RevealMnemonic(val words: List<String>) : CabinetEffect
    data class ApiKeyCreated(val key: String) : CabinetEffect
    data object ShowChangePassword : CabinetEffect
    data class ShareBackup(val filePath: String) : CabinetEffect
    data class ShowBackupSuccess(val message: String, val formatArgs: List<Any> = emptyList()) : CabinetEffect
    data class ShowRestoreSuccess(val message: String, val formatArgs: List<Any> = emptyList()) : CabinetEffect
    data class OpenBackupFileMenu(val isFirstCreation: Boolean) : CabinetEffect
}

class CabinetViewModel(
    private val marketplaceRepository: MarketplaceRepository,
    private val nodeManager: NodeManager,
    private val userPreferences: UserPreferences,
    private val backupUseCase: BackupUseCase,
) : ViewModel() {

    /**
     * Writers use update with copy, which retries on contention, so concurrent coroutines touching
     * different fields do not overwrite each other.
     */
    private val _state = MutableStateFlow(CabinetState())
    val state: StateFlow<CabinetState> = _state.asStateFlow()
    internal val voiceEnabled = MutableStateFlow(false)
    /**
     * With a BUFFERED channel, send suspends only when the buffer is full, and each effect reaches
     * one receiver once.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)

    /**
     * isLoadingKeys is set before the call and cleared on both outcomes. On failure the previous
     * apiKeys list is kept.
     */
    private fun loadApiKeys() {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingKeys = true) }
            marketplaceRepository.getApiKeys().onSuccess { keys ->
                _state.update {
                    it.copy(
                        isLoadingKeys = false,
                        apiKeys = keys,
                    )
                }
            }.onFailure {
                _state.update { it.copy(isLoadingKeys = false) }
            }
        }
    }

    private fun submitCreateApiKey() {
        // The dialog is read once before launching, so the request uses this name and these scopes
        // even if the dialog changes while it runs.
        val dlg = _state.value.apiKeyDialog
        // Blank or whitespace-only names return early, with no request and no submitting flag.
        if (dlg.name.isBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(apiKeyDialog = it.apiKeyDialog.copy(isSubmitting = true)) }
            val name = dlg.name.trim()
            val scopes = dlg.scopes
            marketplaceRepository.createApiKey(name = name, scopes = scopes).onSuccess { created ->
                _state.update {
                    it.copy(
                        apiKeys = listOf(
                            CabinetApiKey(
                                created.id,
                                created.name,
                                created.keyPrefix,
                                created.scopes,
                                null,
                                created.createdAt,
                            )
                        ) + it.apiKeys,
                        apiKeyDialog = ApiKeyDialogState(createdKey = created.fullKey),
                    )
                }
                // The full key is also sent as an effect, so the UI gets it even if it only reacts
                // to events.
                _effects.send(CabinetEffect.ApiKeyCreated(created.fullKey))
            }.onFailure { e ->
                _state.update { it.copy(apiKeyDialog = it.apiKeyDialog.copy(isSubmitting = false)) }
                _effects.send(
                    CabinetEffect.ShowError(
                        messageResId = com.raldenor.feature.customercabinet.R.string.cabinet_api_key_create_error,
                        formatArgs = listOf(e.message ?: ""),
                    )
                )
            }
        }
    }

    private fun toggleTheme() {
        viewModelScope.launch {
            // first() takes the current stored mode once instead of collecting. The result cycles
            // SYSTEM to LIGHT to DARK to SYSTEM, so three calls starting from LIGHT end at LIGHT.
            val current = userPreferences.themeMode.first()
            val next = when (current) {
                ThemeMode.SYSTEM -> ThemeMode.LIGHT
                ThemeMode.LIGHT -> ThemeMode.DARK
                ThemeMode.DARK -> ThemeMode.SYSTEM
            }
            userPreferences.setThemeMode(next)
        }
    }

    /**
     * The key is removed locally only after the repository reports success. A failure is only
     * logged and leaves the list as it was.
     */
    private fun deleteApiKey(keyId: String) {
        viewModelScope.launch {
            marketplaceRepository.deleteApiKey(keyId).onSuccess {
                _state.update {
                    it.copy(apiKeys = it.apiKeys.filter { k -> k.id != keyId })
                }
            }.onFailure { e ->
                Log.e("CabinetViewModel", "deleteApiKey failed", e)
            }
        }
    }
}
