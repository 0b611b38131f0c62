/*
 * Loads one transfer by id into a StateFlow and turns it into a receipt. The receipt can be shared
 * as plain text through the system chooser or drawn to a PNG saved in shared storage. Both export
 * paths read the transfer already held in state and return quietly when none is loaded, so
 * loadTransfer must succeed first. The application context is used both to start activities and to
 * write through the ContentResolver.
 */
package com.raldenor.feature.customercabinet

import kotlinx.coroutines.Dispatchers
import android.provider.MediaStore
import android.graphics.Paint
import android.graphics.Color
import android.graphics.Canvas
import android.graphics.Bitmap
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TransferReceiptViewModel @Inject constructor(
    private val walletRepository: WalletRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(TransferReceiptUiState())
    val uiState: StateFlow<TransferReceiptUiState> = _uiState.asStateFlow()

    /**
     * Load transfer details by ID.
     *
     * @param id The internal transfer ID to fetch.
     */
    fun loadTransfer(id: Long) {
        // Any earlier error is cleared before loading. A previously loaded transfer stays in state
        // until a new one arrives.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            walletRepository.getTransferById(id)
                .onSuccess { transfer ->
                    _uiState.update {
                        it.copy(isLoading = false, transfer = transfer)
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A failure with no message falls back to a fixed text, so the error field
                        // is always set on failure.
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "Ошибка загрузки"
                        )
                    }
                }
        }
    }

    /** Share the receipt as plain text via system chooser. */
    fun shareReceipt() {
        val t = _uiState.value.transfer ?: return
        val text = buildString {
            appendLine("RaldeNor — Transfer Receipt")
            appendLine("TX ID: #${t.id}")
            appendLine("Asset: ${t.assetType}")
            appendLine("Amount: ${t.grossAmount} ${t.assetType}")
            appendLine("Fee: ${t.feeAmount} ${t.assetType}")
            appendLine("Net: ${t.netAmount} ${t.assetType}")
            appendLine("From: ${t.fromDisplay}")
            appendLine("To: ${t.toDisplay}")
            // If createdAt is ISO-8601, take(19) keeps only the seconds-precision date-time, and
            // the "T" becomes a space. Fractions and the zone offset are dropped.
            appendLine("Date: ${t.createdAt.take(19).replace("T", " ")}")
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // FLAG_ACTIVITY_NEW_TASK is needed on both intents because startActivity is called from
        // the application context, not from an activity.
        context.startActivity(Intent.createChooser(intent, "Share Receipt").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /** Draws the receipt lines onto a PNG and stores it in Pictures/RaldeNor. */
    fun saveAsPng() {
        val t = _uiState.value.transfer ?: return
        // isSharing stays true until the IO coroutine finishes, whether saving succeeds or fails.
        _uiState.update { it.copy(isSharing = true) }
        viewModelScope.launch(Dispatchers.IO) {
            val lines = listOf(
                "RaldeNor — Transfer Receipt", "TX ID: #${t.id}", "Asset: ${t.assetType}",
                "Amount: ${t.grossAmount} ${t.assetType}", "Fee: ${t.feeAmount} ${t.assetType}",
                "Net: ${t.netAmount} ${t.assetType}", "From: ${t.fromDisplay}", "To: ${t.toDisplay}",
                "Date: ${t.createdAt.take(19).replace("T", " ")}",
            )
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 32f; color = Color.BLACK }
            // The height is an 80 px margin plus 48 px per line. The nine receipt lines give 80 +
            // 9 × 48 = 512 px, on a canvas 900 px wide.
            val bitmap = Bitmap.createBitmap(900, 80 + lines.size * 48, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).apply {
                drawColor(Color.WHITE)
                // Baselines start at y = 70 and step down 48 px each. The last line therefore sits
                // at 70 + 8 × 48 = 454, inside the 512 px height.
                lines.forEachIndexed { i, line -> drawText(line, 40f, 70f + i * 48, paint) }
            }
            runCatching {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "receipt_${t.id}.png")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/RaldeNor")
                }
                // insert returns null when the provider refuses the row. checkNotNull turns that
                // into an exception, which runCatching catches and reports through the error
                // field.
                val uri = checkNotNull(context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
                // compress returns false if encoding fails. check turns that into a failure as
                // well, so its message reaches the UI.
                check(context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) })
            }.onFailure { e ->
                _uiState.update { it.copy(error = e.message ?: "Ошибка сохранения") }
            }
            // This runs after runCatching in every case, clearing the busy flag whether the save
            // succeeded or not.
            _uiState.update { it.copy(isSharing = false) }
        }
    }
}
