/*
 * Uploads images, arbitrary files and recorded voice notes for the inbox, and drives one
 * MediaRecorder for voice capture. Image and file uploads read a content URI on the IO dispatcher,
 * wrap the bytes in a multipart part named "file", post it through messagingApi.uploadImage and
 * return the server URL in a Result. Voice capture must begin with startRecording, which sets the
 * recorder, file and start time; stopRecording, cancelRecording or cleanupRecorder then tear them
 * down, and a file returned by stopRecording goes to uploadAndSendVoice. Coroutine cancellation is
 * rethrown and other failures become Result.failure.
 */
package com.raldenor.feature.inbox.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import com.raldenor.core.network.api.AttachmentInputDto
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.SendMessageRequest
import com.raldenor.feature.inbox.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class MediaUseCase @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val messagingApi: MessagingApi,
) {
    /**
     * Set only after a successful startRecording and cleared by stopRecording, cancelRecording or
     * cleanupRecorder; outside code can read it but not replace it.
     */
    var mediaRecorder: MediaRecorder? = null
        private set
    var voiceRecordingFile: java.io.File? = null
        private set
    /**
     * Epoch millis of the last start; stopRecording subtracts it from the current time to get the
     * clip length.
     */
    var voiceRecordStartMs: Long = 0
        private set

    /**
     * Thrown inside the upload methods and handed to callers wrapped in Result.failure.
     */
    class MediaException(message: String) : Exception(message)

    suspend fun uploadImage(uriString: String): Result<String> {
        return try {
            val uri = Uri.parse(uriString)
            val cr = appContext.contentResolver
            // Unknown types fall back to image/jpeg, so only a provider that reports image/gif
            // takes the pass-through branch.
            val origMime = cr.getType(uri) ?: "image/jpeg"
            val isGif = origMime == "image/gif"

            // Both branches yield bytes, MIME type and extension; bytes is null when the stream
            // cannot be opened or the image cannot be decoded.
            val (bytes, mimeType, ext) = if (isGif) {
                // GIFs: upload as-is
                val raw = withContext(Dispatchers.IO) {
                    cr.openInputStream(uri)?.use { it.readBytes() }
                }
                Triple(raw, origMime, "gif")
            } else {
                // Compress non-GIF images to WebP
                withContext(Dispatchers.IO) { compressImage(uri) }
            }
            bytes ?: throw MediaException("Failed to read image")
            val fileName = "image_${System.currentTimeMillis()}.$ext"
            val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            val multipartPart = MultipartBody.Part.createFormData("file", fileName, requestBody)
            val response = messagingApi.uploadImage(multipartPart)
            if (!response.isSuccessful) throw MediaException(appContext.getString(R.string.inbox_error_upload_audio))
            // A missing body or null url collapses to an empty string, which the next check
            // rejects.
            val uploadedUrl = response.body()?.url ?: ""
            if (uploadedUrl.isBlank()) throw MediaException("Upload returned empty URL")
            Result.success(uploadedUrl)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun uploadRawFile(uriString: String): Result<String> {
        return try {
            val uri = Uri.parse(uriString)
            val cr = appContext.contentResolver
            // Unknown types are sent as application/octet-stream, and the bytes go up unmodified.
            val mimeType = cr.getType(uri) ?: "application/octet-stream"
            val bytes = withContext(Dispatchers.IO) {
                cr.openInputStream(uri)?.use { it.readBytes() }
            } ?: throw MediaException("Failed to read file")
            // Uses the provider's display name when it has one, otherwise a timestamped name with
            // no extension.
            val fileName = getFileName(uri) ?: "file_${System.currentTimeMillis()}"
            val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            val multipartPart = MultipartBody.Part.createFormData("file", fileName, requestBody)
            val response = messagingApi.uploadImage(multipartPart)
            if (!response.isSuccessful) throw MediaException(appContext.getString(R.string.inbox_error_upload_audio))
            val uploadedUrl = response.body()?.url ?: ""
            if (uploadedUrl.isBlank()) throw MediaException("Upload returned empty URL")
            Result.success(uploadedUrl)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    @Throws(IOException::class)
    fun startRecording(): java.io.File {
        // Kept in the app cache directory; the millis timestamp gives each recording its own name.
        val file = java.io.File(appContext.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        // Stored before setup so cancelRecording or cleanupRecorder can still delete this file if
        // prepare or start throws below.
        voiceRecordingFile = file
        // The Context constructor is only available from Android 12 (API 31); older versions use
        // the deprecated no-argument one.
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(appContext)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        try {
            // MediaRecorder needs this order: source, output format, encoder and its settings,
            // output path, then prepare and start; AAC in an MPEG-4 container matches the .m4a
            // name.
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128000)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            // Releases the native recorder and rethrows, so mediaRecorder keeps its earlier value.
            recorder.release()
            throw e
        }
        mediaRecorder = recorder
        voiceRecordStartMs = System.currentTimeMillis()
        return file
    }

    fun stopRecording(): Pair<java.io.File, Int>? {
        // Measured before stop is called, from the start time set in startRecording.
        val durationMs = (System.currentTimeMillis() - voiceRecordStartMs).toInt()
        // stop can throw, for example when no valid audio was captured; the error is logged and
        // ignored so release still runs.
        try { mediaRecorder?.stop() } catch (e: Exception) { android.util.Log.w("MediaUseCase", "recorder stop", e) }
        mediaRecorder?.release()
        mediaRecorder = null
        // Returns null without touching disk when no recording file was set.
        val file = voiceRecordingFile ?: return null
        voiceRecordingFile = null

        // Clips under one second are discarded; a stop 800 ms after start deletes the file and
        // returns null, while 2500 ms returns the file with 2500.
        if (durationMs < 1000) {
            file.delete()
            return null
        }
        return Pair(file, durationMs)
    }

    fun cancelRecording() {
        try { mediaRecorder?.stop() } catch (e: Exception) { android.util.Log.w("MediaUseCase", "recorder stop", e) }
        mediaRecorder?.release()
        mediaRecorder = null
        voiceRecordingFile?.delete()
        voiceRecordingFile = null
    }

    /**
     * Same teardown as cancelRecording: recorder stopped and released, partial file deleted, both
     * fields cleared.
     */
    fun cleanupRecorder() {
        try { mediaRecorder?.stop() } catch (e: Exception) { android.util.Log.w("MediaUseCase", "recorder stop", e) }
        mediaRecorder?.release()
        mediaRecorder = null
        voiceRecordingFile?.delete()
        voiceRecordingFile = null
    }

    suspend fun uploadAndSendVoice(conversationId: String, file: java.io.File, durationMs: Int): Result<Unit> {
        return try {
            val bytes = withContext(Dispatchers.IO) { file.readBytes() }
            // Sent as audio/mp4 to match the MPEG-4 container chosen in startRecording.
            val requestBody = bytes.toRequestBody("audio/mp4".toMediaTypeOrNull())
            val multipartPart = MultipartBody.Part.createFormData("file", file.name, requestBody)
            val uploadResponse = messagingApi.uploadImage(multipartPart)
            if (!uploadResponse.isSuccessful) throw MediaException(appContext.getString(R.string.inbox_error_upload_audio))
            val uploadData = uploadResponse.body()
                ?: throw MediaException("Upload returned empty response")

            // Server-reported type and size take priority, and local values fill in when the
            // response omits them.
            val attachment = AttachmentInputDto(
                uploadId = uploadData.uploadId,
                kind = "audio",
                url = uploadData.url,
                mimeType = uploadData.contentType ?: "audio/mp4",
                sizeBytes = uploadData.size ?: bytes.size.toLong(),
                durationMs = durationMs,
            )
            // A voice message with empty text whose only content is the audio attachment.
            val request = SendMessageRequest("voice", "", attachments = listOf(attachment))
            val response = messagingApi.sendMessage(conversationId, request)
            if (!response.isSuccessful) throw MediaException(appContext.getString(R.string.inbox_error_send_voice))
            // The local file is deleted only after both the upload and the send succeed, so after
            // a failure it is still on disk for another call.
            withContext(Dispatchers.IO) { file.delete() }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads the DISPLAY_NAME column and returns null when there is no cursor, no row or no such
     * column.
     */
    fun getFileName(uri: Uri): String? {
        val cr = appContext.contentResolver
        val cursor = cr.query(uri, null, null, null, null)
        return cursor?.use {
            if (it.moveToFirst()) {
                val idx = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (idx >= 0) it.getString(idx) else null
            } else null
        }
    }

    /**
     * Returns null bytes with image/jpeg and jpg when bounds or pixels cannot be decoded, which
     * makes uploadImage fail with "Failed to read image".
     */
    private fun compressImage(uri: Uri): Triple<ByteArray?, String, String> {
        val cr = appContext.contentResolver
        val maxDim = 1920

        // First decode just the bounds to get dimensions
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Opens the stream twice because this bounds-only pass consumes it without allocating
        // pixels.
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        val origW = options.outWidth
        val origH = options.outHeight
        if (origW <= 0 || origH <= 0) {
            return Triple(null, "image/jpeg", "jpg")
        }

        // Calculate sample size for initial decode (power-of-2 downscale)
        var sampleSize = 1
        if (origW > maxDim || origH > maxDim) {
            val halfW = origW / 2
            val halfH = origH / 2
            // Doubles the sample size until half of each side divided by it drops below 1920; for
            // 4000x3000, halves are 2000 and 1500, 2000 >= 1920 gives 2, then 1000 and 750 stop,
            // so the decode is roughly 2000x1500. A 3000x2000 image keeps 1.
            while (halfW / sampleSize >= maxDim || halfH / sampleSize >= maxDim) {
                sampleSize *= 2
            }
        }

        // Decode with sample size
        val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val sampled = cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOpts) }
            ?: return Triple(null, "image/jpeg", "jpg")

        // Scale down precisely if still over maxDim
        val scaled = if (sampled.width > maxDim || sampled.height > maxDim) {
            // Fits the longer side to 1920 exactly; 2000x1500 gives scale 0.96 and 1920x1440, and
            // 3000x2000 gives 0.64 and 1920x1280.
            val scale = maxDim.toFloat() / maxOf(sampled.width, sampled.height)
            val newW = (sampled.width * scale).toInt()
            val newH = (sampled.height * scale).toInt()
            Bitmap.createScaledBitmap(sampled, newW, newH, true).also {
                // createScaledBitmap can return the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (it !== sampled) sampled.recycle()
            }
        } else {
            sampled
        }

        val out = ByteArrayOutputStream()
        @Suppress("DEPRECATION")
        val webpFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            Bitmap.CompressFormat.WEBP_LOSSY
        else
            Bitmap.CompressFormat.WEBP
        // Encodes at quality 80, and the bitmap is recycled right after because only the bytes are
        // returned.
        scaled.compress(webpFormat, 80, out)
        scaled.recycle()
        return Triple(out.toByteArray(), "image/webp", "webp")
    }
}
