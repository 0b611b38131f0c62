package com.raldenor.feature.advertisercabinet

import com.raldenor.core.network.model.campaign.CampaignResponse
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

internal fun CampaignResponse.toAdvertiserCampaign(): AdvertiserCampaign {
    // Fixed locale keeps matching independent of device language; unknown statuses fall back to
    // DRAFT.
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
    // Any ad type other than the three listed, including unknown ones, maps to NATIVE.
    val mappedFormat = when (adType.lowercase(Locale.ENGLISH)) {
        "banner" -> CampaignFormat.BANNER
        "rewarded" -> CampaignFormat.REWARDED
        "interstitial" -> CampaignFormat.INTERSTITIAL
        else -> CampaignFormat.NATIVE
    }
    // Credits are hundredths of a dollar
    val totalBudgetUsd = BigDecimal.valueOf(budgetCredits).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
    val spentUsd = BigDecimal.valueOf(spentCredits).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
    val dailyCredits = dailyBudgetCredits
    val dailyBudgetUsd = when {
        // A null, zero or negative daily budget uses the 30-day spread; e.g. 1500 credits gives
        // 15.00 total and 0.50 per day.
        dailyCredits != null && dailyCredits > 0L ->
            BigDecimal.valueOf(dailyCredits).divide(BigDecimal("100"), 2, RoundingMode.HALF_UP)
        // Without a daily budget, spread the total over 30 days
        else -> totalBudgetUsd.divide(BigDecimal("30"), 2, RoundingMode.HALF_UP)
    }

    // Impressions, clicks, CTR and CPC are always zero from this mapping; a missing end date
    // becomes an empty string.
    return AdvertiserCampaign(
        id = id,
        name = title,
        status = mappedStatus,
        format = mappedFormat,
        totalBudgetUsd = totalBudgetUsd,
        spentUsd = spentUsd,
        impressions = 0,
        clicks = 0,
        ctrUsd = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP),
        cpcUsd = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP),
        startDate = startAt ?: createdAt,
        endDate = endAt ?: "",
        dailyBudgetUsd = dailyBudgetUsd,
        creative = CampaignCreative(
            type = if (mappedFormat == CampaignFormat.REWARDED) CreativeType.VIDEO else CreativeType.IMAGE,
            name = description ?: "campaign",
        ),
        0,
        0,
    )
}
