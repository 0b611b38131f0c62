/*
 * Turns advertiser campaign actions into calls on CabinetApi and maps each server reply back to
 * AdvertiserCampaign. createCampaign converts dollar amounts to whole hundredths and picks a fixed
 * per-format value. When the creative is not a web URL, it uploads it through uploadCreative
 * before posting the request. The pay, pause, resume and cancel methods share one pattern: call
 * the endpoint, throw on a non-success code or an empty body, and map the reply with
 * toAdvertiserCampaign. uploadCreative copies content into a temporary cache file, sends it as a
 * multipart part named with resolveFileName's result, and deletes the file in a finally block.
 */
package com.raldenor.feature.advertisercabinet

import android.content.Context
import android.net.Uri
import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.model.campaign.CampaignResponse
import com.raldenor.core.network.model.campaign.CreateCampaignApiRequest
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Holds only the context, which supplies the content resolver and cache directory, and the API
 * client. Every public method is suspend and reports failure by throwing Exception.
 */
class CampaignOperations(
    private val appContext: Context,
    private val cabinetApi: CabinetApi,
) {

    /**
     * A creative upload happens before the campaign request, so a failed upload throws and no
     * campaign is created.
     */
    suspend fun createCampaign(request: CreateCampaignRequest): AdvertiserCampaign {
        val adType = when (request.format) {
            CampaignFormat.BANNER -> "banner"
            CampaignFormat.INTERSTITIAL -> "interstitial"
            CampaignFormat.REWARDED -> "rewarded"
            CampaignFormat.NATIVE -> "native"
        }
        // Multiplying by 100 and calling toLong drops any fraction: 12.345 becomes 1234.5, which
        // becomes 1234.
        val totalBudgetTonnes = (request.budgetUsd * BigDecimal("100")).toLong()
        // This value depends on format alone and is sent as cpmCredits; nothing in the request can
        // change it.
        val costPerImpressionTonnes = when (request.format) {
            CampaignFormat.BANNER -> 250L
            CampaignFormat.INTERSTITIAL -> 750L
            CampaignFormat.REWARDED -> 1200L
            CampaignFormat.NATIVE -> 500L
        }
        // A daily budget of zero or less is sent as null, so 0 gives null while 5.50 gives 550.
        val dailyBudgetTonnes = if (request.dailyBudgetUsd > BigDecimal.ZERO) {
            (request.dailyBudgetUsd * BigDecimal("100")).toLong()
        } else null

        // Empty geo or device collections become null rather than empty lists, so the request
        // carries no targeting for them.
        val targetGeo = request.geo.takeIf { it.isNotEmpty() }?.toList()
        val targetDevices = request.devices.takeIf { it.isNotEmpty() }?.toList()
        // Web URLs are used as-is; any other URI is local content that is uploaded first.
        val creativeMediaUrl = if (request.creativeUri.isNotBlank()) {
            // The prefix check ignores case, so a value starting with "HTTPS" is also passed
            // through unchanged.
            if (request.creativeUri.startsWith("http", ignoreCase = true)) {
                request.creativeUri
            } else {
                uploadCreative(request.creativeUri)
            }
        } else null

        // The campaign name is sent as title and the creative name as description. Blank start and
        // end dates become null.
        val body = CreateCampaignApiRequest(
            title = request.name,
            description = request.creativeName,
            adType = adType,
            mediaUrl = creativeMediaUrl,
            targetCountries = targetGeo,
            targetDeviceTypes = targetDevices,
            budgetCredits = totalBudgetTonnes,
            cpmCredits = costPerImpressionTonnes,
            dailyBudgetCredits = dailyBudgetTonnes,
            startAt = request.startDate.ifBlank { null },
            endAt = request.endDate.ifBlank { null },
        )

        val response = cabinetApi.createCampaign(body)
        // A non-success status throws with the HTTP code, and a successful reply with no body also
        // throws.
        if (!response.isSuccessful) throw Exception("Failed to create campaign: ${response.code()}")
        return response.body()?.toAdvertiserCampaign()
            ?: throw Exception("Empty response from server")
    }

    /**
     * Like pause, resume and cancel, this returns the server's updated copy of the campaign,
     * mapped through toAdvertiserCampaign.
     */
    suspend fun payCampaign(id: String): AdvertiserCampaign {
        val response = cabinetApi.payCampaign(id)
        if (!response.isSuccessful) throw Exception("Failed to pay for campaign: ${response.code()}")
        return response.body()?.toAdvertiserCampaign()
            ?: throw Exception("Empty response from server")
    }

    suspend fun pauseCampaign(id: String): AdvertiserCampaign {
        val response = cabinetApi.pauseCampaign(id)
        if (!response.isSuccessful) throw Exception("Failed to pause campaign: ${response.code()}")
        return response.body()?.toAdvertiserCampaign()
            ?: throw Exception("Empty response from server")
    }

    suspend fun resumeCampaign(id: String): AdvertiserCampaign {
        val response = cabinetApi.resumeCampaign(id)
        if (!response.isSuccessful) throw Exception("Failed to resume campaign: ${response.code()}")
        return response.body()?.toAdvertiserCampaign()
            ?: throw Exception("Empty response from server")
    }

    suspend fun cancelCampaign(id: String): AdvertiserCampaign {
        val response = cabinetApi.cancelCampaign(id)
        if (!response.isSuccessful) throw Exception("Failed to cancel campaign: ${response.code()}")
        return response.body()?.toAdvertiserCampaign()
            ?: throw Exception("Empty response from server")
    }

    /**
     * Returns the server's media URL for a content URI. The stream is first copied to a file
     * because asRequestBody reads from a File, and a reply with a blank URL is rejected.
     */
    private suspend fun uploadCreative(creativeUri: String): String {
        val uri = Uri.parse(creativeUri)
        val resolver = appContext.contentResolver
        val mimeType = resolver.getType(uri) ?: "application/octet-stream"
        val fileName = resolveFileName(uri)
        // For "promo.PNG" the extension is "png" and the suffix ".png". A name with no dot gives
        // "" and the suffix ".bin".
        val extension = fileName.substringAfterLast('.', "").lowercase(Locale.ENGLISH)
        val localSuffix = if (extension.isBlank()) ".bin" else ".$extension"

        val tempFile = File.createTempFile("campaign_creative_", localSuffix, appContext.cacheDir)
        try {
            // A null stream from the resolver is turned into an exception, and the finally block
            // still removes the empty temp file.
            resolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempFile).use { output -> input.copyTo(output) }
            } ?: throw Exception("Cannot open creative URI")

            // getType falling back to "application/octet-stream" covers only a missing type; a
            // string that cannot be parsed gives a null media type here.
            val partBody = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
            val filePart = MultipartBody.Part.createFormData(
                name = "creative",
                filename = fileName,
                body = partBody,
            )
            val response = cabinetApi.uploadCampaignCreative(filePart)
            if (!response.isSuccessful) {
                throw Exception("Failed to upload creative: ${response.code()}")
            }
            val uploaded = response.body() ?: throw Exception("Empty creative upload response")
            if (uploaded.mediaUrl.isBlank()) {
                throw Exception("Creative upload returned empty media URL")
            }
            return uploaded.mediaUrl
        } finally {
            // This runs whether the upload succeeds or throws, so the cached copy is removed in
            // both cases.
            tempFile.delete()
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME. A missing column, an empty cursor, or a null or blank
     * name falls through to the URI path.
     */
    private fun resolveFileName(uri: Uri): String {
        val resolver = appContext.contentResolver
        resolver.query(
            uri,
            arrayOf(android.provider.OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0 && cursor.moveToFirst()) {
                cursor.getString(nameIndex)?.takeIf { it.isNotBlank() }?.let { return it }
            }
        }
        // Uses the last path segment, or a timestamped "creative_<millis>.bin" name when that
        // segment is null or blank.
        return uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
            ?: "creative_${System.currentTimeMillis()}.bin"
    }
}

/**
 * Maps a server campaign to the UI model, converting hundredths back to dollars with two decimals
 * and HALF_UP rounding.
 */
internal fun CampaignResponse.toAdvertiserCampaign(): AdvertiserCampaign {
    // Matching ignores case, and any status not listed here maps to DRAFT.
    val mappedStatus = when (status.lowercase(Locale.ENGLISH)) {
        "draft" -> CampaignStatus.DRAFT
        "pending_payment" -> CampaignStatus.PENDING_PAYMENT
        "pending_review" -> CampaignStatus.PENDING_REVIEW
        "approved" -> CampaignStatus.APPROVED
        "rejected" -> CampaignStatus.REJECTED
        "active" -> CampaignStatus.ACTIVE
        "paused" -> CampaignStatus.PAUSED
        "completed" -> CampaignStatus.COMPLETED
        "cancelled" -> CampaignStatus.CANCELLED
        else -> CampaignStatus.DRAFT
    }
    // Only banner, rewarded and interstitial are matched; "native" and any other value map to
    // NATIVE.
    val mappedFormat = when (adType.lowercase(Locale.ENGLISH)) {
        "banner" -> CampaignFormat.BANNER
        "rewarded" -> CampaignFormat.REWARDED
        "interstitial" -> CampaignFormat.INTERSTITIAL
        else -> CampaignFormat.NATIVE
    }
    // Credits are hundredths of a dollar
    val totalBudgetUsd = BigDecimal.valueOf(budgetCredits).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
    // For example, 12345 credits become 123.45, since the division keeps two places and rounds
    // half up.
    val spentUsd = BigDecimal.valueOf(spentCredits).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
    val dailyCredits = dailyBudgetCredits
    // A null or non-positive daily value uses the 30-day spread, so a total of 100.00 gives 3.33
    // per day.
    val dailyBudgetUsd = when {
        dailyCredits != null && dailyCredits > 0L ->
            BigDecimal.valueOf(dailyCredits).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
        // Without a daily budget, spread the total over 30 days
        else -> totalBudgetUsd.divide(BigDecimal("30"), 2, RoundingMode.HALF_UP)
    }

    // Impressions, clicks, conversions and view rate are fixed at zero, and CTR and CPC at 0.00,
    // whatever the response holds. startAt falls back to createdAt, and a missing endAt becomes an
    // empty label. REWARDED gets a VIDEO creative and every other format gets IMAGE, with a null
    // description named "campaign".
    return AdvertiserCampaign(
        id = id,
        name = title,
        status = mappedStatus,
        format = mappedFormat,
        budgetUsd = totalBudgetUsd,
        spentUsd = spentUsd,
        impressions = 0,
        clicks = 0,
        ctrPercent = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP),
        cpcUsd = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP),
        startDateLabel = startAt ?: createdAt,
        endDateLabel = endAt ?: "",
        dailyBudgetUsd = dailyBudgetUsd,
        creative = CampaignCreative(
            type = if (mappedFormat == CampaignFormat.REWARDED) CreativeType.VIDEO else CreativeType.IMAGE,
            name = description ?: "campaign",
        ),
        conversions = 0,
        viewRatePercent = 0,
    )
}
