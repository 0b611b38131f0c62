package com.raldenor.feature.advertisercabinet

import com.raldenor.domain.marketplace.model.AdvertiserCampaignMetrics
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

fun AdvertiserCampaignMetrics.toAdvertiserCampaign(): AdvertiserCampaign {
    // Locale.ENGLISH keeps lowercasing stable on devices with locales such as Turkish.
    val normalizedStatus = status.lowercase(Locale.ENGLISH)
    // Unrecognised status strings fall back to ACTIVE.
    val status = when (normalizedStatus) {
        "draft" -> CampaignStatus.DRAFT
        "pending_payment" -> CampaignStatus.PENDING_PAYMENT
        "pending_review" -> CampaignStatus.PENDING_REVIEW
        "approved" -> CampaignStatus.APPROVED
        "active" -> CampaignStatus.ACTIVE
        "paused" -> CampaignStatus.PAUSED
        "completed" -> CampaignStatus.COMPLETED
        "rejected" -> CampaignStatus.REJECTED
        "cancelled" -> CampaignStatus.CANCELLED
        else -> CampaignStatus.ACTIVE
    }

    // Any format other than banner, interstitial or rewarded becomes NATIVE.
    val format = when (this.format.lowercase(Locale.ENGLISH)) {
        "banner" -> CampaignFormat.BANNER
        "interstitial" -> CampaignFormat.INTERSTITIAL
        "rewarded" -> CampaignFormat.REWARDED
        else -> CampaignFormat.NATIVE
    }

    // Dates use the device time zone and English month abbreviations, as dd MMM yyyy.
    val startDate = startAt.atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))
    val endDate = endAt.atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))

    // Money rounds half-up to two decimals; dailyBudget spreads the budget over 30 days, so 100
    // gives 3.33.
    return AdvertiserCampaign(
        id = id,
        name = name,
        status = status,
        format = format,
        budgetUsd = budgetUsd.setScale(2, RoundingMode.HALF_UP),
        spentUsd = spentUsd.setScale(2, RoundingMode.HALF_UP),
        impressions = impressions,
        clicks = clicks,
        ctr = BigDecimal.valueOf(ctrPercent).setScale(2, RoundingMode.HALF_UP),
        cpc = cpcUsd.setScale(2, RoundingMode.HALF_UP),
        startDate = startDate,
        endDate = endDate,
        dailyBudget = budgetUsd.divide(BigDecimal("30"), 2, RoundingMode.HALF_UP),
        creative = CampaignCreative(
            type = if (format == CampaignFormat.REWARDED) CreativeType.VIDEO else CreativeType.IMAGE,
            name = "backend-derived",
        ),
        conversions = conversions,
        viewRatePercent = viewRatePercent,
    )
}
