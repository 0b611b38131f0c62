/*
 * Turns raw billing data into the models the advertiser cabinet screen shows. buildData sorts
 * transactions newest first and keeps the outgoing spends that did not fail. Wherever backend
 * figures are present it uses them: billing info, the analytics overview and trend, the crypto
 * config and the unified balance. Where they are missing it falls back to estimates computed
 * locally from those spends. Every local estimate comes from deriveCampaignMetrics, which reads
 * impressions, clicks, CTR, CPC and similar numbers from each transaction's description and
 * reference type, and otherwise derives them from the spent amount and per-format rates.
 * transactionsToCampaigns reuses that pipeline to show each spend as a campaign, while the
 * top-level extension maps backend campaign records directly.
 */
package com.raldenor.feature.advertisercabinet

import com.raldenor.core.network.model.marketplace.CryptoTopupConfigResponse
import com.raldenor.domain.marketplace.model.AdvertiserAnalytics
import com.raldenor.domain.marketplace.model.AdvertiserCampaignMetrics
import com.raldenor.domain.marketplace.model.AdvertiserOverviewMetrics
import com.raldenor.domain.marketplace.model.BalanceData
import com.raldenor.domain.marketplace.model.BillingInfo
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.model.Transaction
import com.raldenor.domain.marketplace.model.TransactionStatus
import com.raldenor.domain.marketplace.model.TransactionType
import com.raldenor.domain.marketplace.repository.ProviderStats
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Maps a backend campaign record to the UI model. Status and format strings are matched
 * case-insensitively, an unknown status becomes ACTIVE and an unknown format becomes NATIVE, and
 * money values are rounded to cents.
 */
fun AdvertiserCampaignMetrics.toAdvertiserCampaign(): AdvertiserCampaign {
    val normalizedStatus = status.lowercase(Locale.ENGLISH)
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

    val format = when (this.format.lowercase(Locale.ENGLISH)) {
        "banner" -> CampaignFormat.BANNER
        "interstitial" -> CampaignFormat.INTERSTITIAL
        "rewarded" -> CampaignFormat.REWARDED
        else -> CampaignFormat.NATIVE
    }

    // Both dates are rendered in the device time zone with English month abbreviations, whatever
    // the device locale.
    val startDate = startAt.atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))
    val endDate = endAt.atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))

    // The daily budget is the total budget spread over 30 days, so 300.00 gives 10.00. Rewarded
    // campaigns are labelled as video creatives and all other formats as images.
    return AdvertiserCampaign(
        id = id,
        name = name,
        status = status,
        format = format,
        budgetUsd = budgetUsd.setScale(2, RoundingMode.HALF_UP),
        spentUsd = spentUsd.setScale(2, RoundingMode.HALF_UP),
        impressions = impressions,
        clicks = clicks,
        ctrPercent = BigDecimal.valueOf(ctrPercent).setScale(2, RoundingMode.HALF_UP),
        cpcUsd = cpcUsd.setScale(2, RoundingMode.HALF_UP),
        startDateLabel = startDate,
        endDateLabel = endDate,
        dailyBudgetUsd = budgetUsd.divide(BigDecimal("30"), 2, RoundingMode.HALF_UP),
        creative = CampaignCreative(
            type = if (format == CampaignFormat.REWARDED) CreativeType.VIDEO else CreativeType.IMAGE,
            name = "backend-derived",
        ),
        conversions = conversions,
        viewRatePercent = viewRatePercent,
    )
}

/**
 * Has no fields, so results depend only on the arguments, the current time and the device time
 * zone.
 */
class AdvertiserAnalyticsHelper {

    /**
     * Builds the whole cabinet model in one pass. Each nullable input is an optional backend
     * response, and when it is null it is replaced by a local estimate or a built-in default.
     * cachedPnodePriceUsd is passed through unchanged to the contracts block.
     */
    fun buildData(
        billingInfo: BillingInfo?,
        unifiedBalance: BalanceData?,
        transactions: List<Transaction>,
        advertiserAnalytics: AdvertiserAnalytics?,
        servers: List<ServerInstance>,
        providerStats: ProviderStats?,
        cryptoCfg: CryptoTopupConfigResponse?,
        cachedPnodePriceUsd: BigDecimal
    ): AdvertiserCabinetData {
        // The list is sorted newest first, so firstOrNull below means the latest transaction and
        // the billing history keeps this order.
        val txSorted = transactions.sortedByDescending { it.createdAt }
        // Only outgoing transactions that were neither failed nor cancelled feed the spend total,
        // overview, trend and audience estimates.
        val spendTxs = txSorted.filter { isSpendTransactionForAnalytics(it) }
        val calculatedSpent = calculateSpentTotal(spendTxs)

        val balance = billingInfo?.balance?.setScale(2, RoundingMode.HALF_UP) ?: BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
        // The backend totalSpent wins, and the locally summed spends are used only when billing
        // info or its total is missing.
        val totalSpent = billingInfo?.totalSpent?.setScale(2, RoundingMode.HALF_UP) ?: calculatedSpent.setScale(2, RoundingMode.HALF_UP)

        // The account reference comes from the newest transaction's user id with dashes dropped
        // and the first 8 chars uppercased, so ab12-cd34-ef56 becomes ADV-AB12CD34. It is empty
        // when there are no transactions or the id is blank.
        val accountRef = txSorted.firstOrNull()?.userId
            ?.takeIf { it.isNotBlank() }
            ?.let { "ADV-${it.replace("-", "").take(8).uppercase()}" }
            .orEmpty()

        // The display name keeps the dashes and takes 6 chars, so ab12-cd34 gives ADV-AB12-C. The
        // fallback runs only when the user id is missing or blank, and accountRef is then empty as
        // well, so the name becomes the dash.
        val advertiserName = txSorted.firstOrNull()?.userId
            ?.takeIf { it.isNotBlank() }
            ?.let { "ADV-${it.take(6).uppercase()}" }
            ?: accountRef.ifEmpty { "—" }

        // Backend analytics, when present, supply all three periods. Otherwise each period is
        // estimated from the local spend transactions.
        val overviewByPeriod = advertiserAnalytics?.let { analytics ->
            mapOf(
                AdvertiserPeriod.TODAY to analytics.overview.today.toUiOverviewMetrics(),
                AdvertiserPeriod.WEEK to analytics.overview.week.toUiOverviewMetrics(),
                AdvertiserPeriod.MONTH to analytics.overview.month.toUiOverviewMetrics()
            )
        } ?: mapOf(
            AdvertiserPeriod.TODAY to buildOverview(spendTxs, AdvertiserPeriod.TODAY),
            AdvertiserPeriod.WEEK to buildOverview(spendTxs, AdvertiserPeriod.WEEK),
            AdvertiserPeriod.MONTH to buildOverview(spendTxs, AdvertiserPeriod.MONTH)
        )

        // An empty backend trend counts as missing and falls back to the locally built 14-day
        // series.
        val trendSeries = advertiserAnalytics
            ?.trend
            ?.takeIf { it.isNotEmpty() }
            ?.let { trend ->
                TrendSeries(
                    impressions = trend.map { it.impressions },
                    clicks = trend.map { it.clicks },
                    spent = trend.map { it.spentUsd.setScale(2, RoundingMode.HALF_UP) }
                )
            }
            ?: buildTrendSeries(spendTxs)

        // Each crypto payment setting falls back to its built-in default on its own when the
        // config response or that field is null.
        val payloadReceiver = cryptoCfg?.receiverWallet
            ?: "0xcE3Fd4d1902908fEA134E4b28e21155E0dc72996"
        val payloadChainId = cryptoCfg?.chainId ?: 56
        val explorerTxBaseUrl = cryptoCfg?.explorerTxBaseUrl
            ?: "https://bscscan.com/tx/"
        // Takes the first token whose symbol is USDT in any letter case and that is marked active.
        // Inactive entries are skipped.
        val usdtContract = cryptoCfg
            ?.tokens
            ?.firstOrNull { it.symbol.equals("USDT", ignoreCase = true) && it.isActive }
            ?.contract
            ?: "0x55d398326f99059fF775485246999027B3197955"

        // The available balance prefers the unified balance, while the profile below shows the
        // billing balance. Pending earnings default to zero.
        val cabinetBalance = unifiedBalance?.customerBalance ?: balance
        val cabinetPending = unifiedBalance?.pendingEarnings ?: BigDecimal.ZERO

        return AdvertiserCabinetData(
            advertiser = AdvertiserProfile(
                name = advertiserName,
                accountId = accountRef,
                balanceUsd = balance,
                totalSpentUsd = totalSpent,
                isActive = true
            ),
            overview = overviewByPeriod,
            chartData = trendSeries,
            formats = defaultFormats(),
            audience = buildAudienceOverview(spendTxs, servers, providerStats),
            billing = BillingOverview(history = toBillingHistory(txSorted)),
            contracts = AdvertiserContracts(
                bscChainId = payloadChainId,
                receiverWallet = payloadReceiver,
                usdtContract = usdtContract,
                pnodeContract = "0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344",
                pnodePriceUsd = cachedPnodePriceUsd,
                explorerTxBaseUrl = explorerTxBaseUrl
            ),
            availableBalanceUsd = cabinetBalance,
            pendingBalanceUsd = cabinetPending
        )
    }

    /**
     * Shows each spend transaction as its own campaign, newest first. Metrics come from
     * deriveCampaignMetrics, and the budget is parsed from the text or estimated from the spent
     * amount.
     */
    fun transactionsToCampaigns(transactions: List<Transaction>): List<AdvertiserCampaign> {
        // Month abbreviations here follow the default locale, unlike the formatter pinned to
        // English in toAdvertiserCampaign.
        val fmt = DateTimeFormatter.ofPattern("dd MMM yyyy")
        val zoneId = ZoneId.systemDefault()
        return transactions
            .asSequence()
            .filter { isSpendTransactionForAnalytics(it) }
            .sortedByDescending { it.createdAt }
            .map { tx ->
                val amount = tx.amount.abs().setScale(2, RoundingMode.HALF_UP)
                val metrics = deriveCampaignMetrics(tx)
                val date = fmt.format(tx.createdAt.atZone(zoneId))
                val name = tx.description?.takeIf { it.isNotBlank() } ?: "Billing spend $date"
                val startDate = date
                // A completed spend starts and ends on the same day. Any other status gets an end
                // date 30 days after the transaction date.
                val endDate = when (tx.status) {
                    TransactionStatus.COMPLETED -> fmt.format(tx.createdAt.atZone(zoneId).toLocalDate())
                    else -> fmt.format(tx.createdAt.atZone(zoneId).toLocalDate().plusDays(30))
                }
                val status = when (tx.status) {
                    TransactionStatus.COMPLETED -> CampaignStatus.COMPLETED
                    TransactionStatus.PENDING -> CampaignStatus.ACTIVE
                    TransactionStatus.FAILED, TransactionStatus.CANCELLED -> CampaignStatus.PAUSED
                }
                // A positive budget written in the text, such as budget: 120 or budget=$1 500,
                // takes precedence. A zero or unparseable value falls through to the estimate.
                val budget = parseDecimalMetric(
                    combineTxText(tx),
                    Regex("(?i)(?:budget)\\s*[:=]?\\s*([\$]?\\s*[\\d][\\d\\s_,.]{0,15})")
                )
                    ?.takeIf { it > BigDecimal.ZERO }
                    ?: if (status == CampaignStatus.COMPLETED) {
                        amount
                    } else {
                        // For unfinished spends the budget is assumed to be 25% above what was
                        // spent, so 40.00 spent gives 50.00, and the daily budget is then 1.67.
                        amount.multiply(BigDecimal("1.25")).setScale(2, RoundingMode.HALF_UP)
                    }
                // Parsed budgets are always positive, so only a zero spend with no parsed budget
                // reaches this branch.
                val dailyBudget = if (budget <= BigDecimal.ZERO) {
                    BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
                } else {
                    // Spread the budget evenly over 30 days.
                    budget.divide(BigDecimal("30"), 2, RoundingMode.HALF_UP)
                }

                // Unlike the backend mapping, the creative here is always an image, whatever
                // format was inferred.
                AdvertiserCampaign(
                    id = tx.id,
                    name = name,
                    status = status,
                    format = inferCampaignFormat(tx),
                    budgetUsd = budget,
                    spentUsd = amount,
                    impressions = metrics.impressions,
                    clicks = metrics.clicks,
                    ctrPercent = metrics.ctrPercent,
                    cpcUsd = metrics.cpcUsd,
                    startDateLabel = startDate,
                    endDateLabel = endDate,
                    dailyBudgetUsd = dailyBudget,
                    creative = CampaignCreative(
                        type = CreativeType.IMAGE,
                        name = "backend-derived"
                    ),
                    conversions = metrics.conversions,
                    viewRatePercent = metrics.viewRatePercent
                )
            }
            .toList()
    }

    /**
     * A fixed catalogue with one entry for each of the four CampaignFormat values. The CPM ranges
     * are display strings, kept apart from the numeric rates in estimateMetricsBySpend.
     */
    private fun defaultFormats(): List<AdFormatInfo> = listOf(
        AdFormatInfo(
            key = CampaignFormat.BANNER,
            label = "Banner",
            icon = "BN",
            size = "320x50 / 728x90",
            cpmRange = "1.50 - 3.50",
            description = "Classic format with broad reach",
            colorKey = "blue"
        ),
        AdFormatInfo(
            key = CampaignFormat.INTERSTITIAL,
            label = "Interstitial",
            icon = "IS",
            size = "Full screen",
            cpmRange = "5.00 - 10.00",
            description = "Fullscreen transitions between screens",
            colorKey = "purple"
        ),
        AdFormatInfo(
            key = CampaignFormat.REWARDED,
            label = "Rewarded Video",
            icon = "RV",
            size = "Video 15-30 sec",
            cpmRange = "8.00 - 16.00",
            description = "User watches ad in exchange for reward",
            colorKey = "green"
        ),
        AdFormatInfo(
            key = CampaignFormat.NATIVE,
            label = "Native Ad",
            icon = "NA",
            size = "Adaptive",
            cpmRange = "3.00 - 7.00",
            description = "Embedded directly into application UI",
            colorKey = "orange"
        )
    )

    /**
     * Estimates audience figures from spend transactions, the user's servers and provider stats.
     * The reach computed here also sizes the geo breakdown.
     */
    private fun buildAudienceOverview(
        transactions: List<Transaction>,
        servers: List<ServerInstance>,
        providerStats: ProviderStats?
    ): AudienceOverview {
        // Seven hour-of-day buckets cover hours 0 to 23 exactly once. The 00-06 label covers hours
        // 0 to 5 and is listed last.
        val buckets = listOf(
            "06-09" to (6..8),
            "09-12" to (9..11),
            "12-15" to (12..14),
            "15-18" to (15..17),
            "18-21" to (18..20),
            "21-00" to (21..23),
            "00-06" to (0..5)
        )
        val zoneId = ZoneId.systemDefault()
        val peakRaw = buckets.map { (label, range) ->
            val count = transactions.count { tx ->
                tx.createdAt.atZone(zoneId).hour in range
            }
            label to count
        }
        val maxCount = peakRaw.maxOfOrNull { it.second } ?: 0
        // Each bucket is scaled against the busiest one, so counts of 2 and 4 give 50 and 100.
        // With no transactions every bucket is 0.
        val peakHours = peakRaw.map { (label, count) ->
            val value = if (maxCount <= 0) 0 else ((count.toFloat() / maxCount.toFloat()) * 100f).roundToInt()
            PeakHour(label = label, activityPercent = value)
        }

        // Reach counts only impressions from the last 30 days, rolling back from now.
        val monthScopeFrom = Instant.now().minus(30, ChronoUnit.DAYS)
        val monthImpressions = transactions
            .filter { it.createdAt >= monthScopeFrom }
            .sumOf { tx -> deriveCampaignMetrics(tx).impressions }

        // Each online node counts as 120 reachable users, and missing stats count as zero.
        val reachFromOnlineNodes = providerStats?.onlineNodes?.times(120) ?: 0
        // Reach is the largest of the transaction count, 30% of the month's impressions and the
        // node-based figure. For example, 4000 impressions, 5 online nodes and 3 transactions give
        // max(3, 1200, 600) = 1200.
        val estimatedReach = max(
            transactions.size,
            max((monthImpressions * 0.30f).roundToInt(), reachFromOnlineNodes)
        )

        return AudienceOverview(
            totalReach = estimatedReach,
            geo = buildGeoBreakdown(transactions, estimatedReach),
            devices = buildDeviceSplit(transactions, servers),
            peakHours = peakHours,
            nodeTypes = buildNodeTypeSplit(servers, providerStats)
        )
    }

    /**
     * Local estimate for one period. TODAY starts at local midnight, while WEEK and MONTH are
     * rolling 7 and 30 days back from now.
     */
    private fun buildOverview(
        transactions: List<Transaction>,
        period: AdvertiserPeriod
    ): OverviewMetrics {
        val now = Instant.now()
        val from = when (period) {
            AdvertiserPeriod.TODAY ->
                LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
            AdvertiserPeriod.WEEK ->
                now.minus(7, ChronoUnit.DAYS)
            AdvertiserPeriod.MONTH ->
                now.minus(30, ChronoUnit.DAYS)
        }

        val scoped = transactions.filter { it.createdAt >= from }
        val metrics = scoped.map { deriveCampaignMetrics(it) }
        // Spend is the sum of absolute amounts, so debits stored as negatives count as positive
        // spend, rounded to cents.
        val spent = BigDecimal.valueOf(scoped.sumOf { it.amount.abs().toDouble() }).setScale(2, RoundingMode.HALF_UP)
        val impressions = metrics.sumOf { it.impressions }
        val clicks = metrics.sumOf { it.clicks }
        val conversions = metrics.sumOf { it.conversions }
        // CTR is recomputed from the summed clicks and impressions rather than averaged over
        // transactions, so 72 clicks on 4000 impressions give 1.80.
        val ctr = if (impressions <= 0) {
            BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
        } else {
            BigDecimal.valueOf(clicks.toLong())
                .multiply(BigDecimal("100"))
                .divide(BigDecimal.valueOf(impressions.toLong()), 2, RoundingMode.HALF_UP)
        }
        return OverviewMetrics(
            impressions = impressions,
            clicks = clicks,
            ctrPercent = ctr,
            spentUsd = spent,
            conversions = conversions
        )
    }

    /**
     * Builds fourteen daily points ending today, oldest first. Days without transactions give
     * zeros, so each list has exactly 14 entries.
     */
    private fun buildTrendSeries(transactions: List<Transaction>): TrendSeries {
        val zoneId = ZoneId.systemDefault()
        val today = LocalDate.now(zoneId)
        val dates = (13 downTo 0).map { today.minusDays(it.toLong()) }
        // Grouping by local date in the device zone decides which day a late-night spend falls on.
        val byDay = transactions.groupBy { it.createdAt.atZone(zoneId).toLocalDate() }

        val spentByDay = dates.map { day ->
            val dayRows = byDay[day].orEmpty()
            BigDecimal.valueOf(dayRows.sumOf { it.amount.abs().toDouble() }).setScale(2, RoundingMode.HALF_UP)
        }
        val impressionsByDay = dates.map { day ->
            val dayRows = byDay[day].orEmpty()
            dayRows.sumOf { tx -> deriveCampaignMetrics(tx).impressions }
        }
        val clicksByDay = dates.map { day ->
            val dayRows = byDay[day].orEmpty()
            dayRows.sumOf { tx -> deriveCampaignMetrics(tx).clicks }
        }
        return TrendSeries(
            impressions = impressionsByDay,
            clicks = clicksByDay,
            spent = spentByDay
        )
    }

    /**
     * Returns an unscaled sum of absolute amounts, and the caller rounds it to cents.
     */
    private fun calculateSpentTotal(transactions: List<Transaction>): BigDecimal {
        return BigDecimal.valueOf(transactions.sumOf { it.amount.abs().toDouble() })
    }

    /**
     * The billing history lists every transaction passed in, not only spends, in the order given,
     * which buildData makes newest first.
     */
    private fun toBillingHistory(transactions: List<Transaction>): List<BillingRecord> {
        if (transactions.isEmpty()) return emptyList()
        val fmt = DateTimeFormatter.ofPattern("dd MMM yyyy")
        val zoneId = ZoneId.systemDefault()
        return transactions.map { tx -> toBillingRecord(tx, fmt, zoneId) }
    }

    /**
     * Matches keywords in the description and reference type, checked in order, so text that
     * mentions both video and banner gives REWARDED. Anything unmatched is NATIVE.
     */
    private fun inferCampaignFormat(tx: Transaction): CampaignFormat {
        val haystack = listOfNotNull(tx.description, tx.referenceType).joinToString(" ")
        val normalized = haystack.lowercase()
        return when {
            normalized.contains("video") || normalized.contains("reward") -> CampaignFormat.REWARDED
            normalized.contains("interstitial") || normalized.contains("fullscreen") -> CampaignFormat.INTERSTITIAL
            normalized.contains("banner") -> CampaignFormat.BANNER
            else -> CampaignFormat.NATIVE
        }
    }

    /**
     * Metric set for one transaction, used both for the rate-based estimate and for the final
     * result.
     */
    private data class DerivedCampaignMetrics(
        val impressions: Int,
        val clicks: Int,
        val conversions: Int,
        val ctrPercent: BigDecimal,
        val cpcUsd: BigDecimal,
        val viewRatePercent: Int
    )

    /**
     * Per-format rates: cpm is USD per 1000 impressions, ctrPercent is the click-through
     * percentage and cvrPercent the click-to-conversion percentage.
     */
    private data class MetricsCoefficients(
        val cpm: Double,
        val ctrPercent: Double,
        val cvrPercent: Double,
        val viewRatePercent: Int
    )

    /**
     * Reads each metric from the transaction text when it is written there, and otherwise falls
     * back to the spend-based estimate. A description that holds real numbers therefore overrides
     * the guesses one field at a time.
     */
    private fun deriveCampaignMetrics(tx: Transaction): DerivedCampaignMetrics {
        val format = inferCampaignFormat(tx)
        val spend = tx.amount.abs().setScale(2, RoundingMode.HALF_UP)
        val text = combineTxText(tx)

        val estimated = estimateMetricsBySpend(spend, format)

        val impressions = parseIntMetric(
            text,
            Regex("(?i)(?:impressions?)\\s*[:=]?\\s*([\\d][\\d\\s_]*)")
        ) ?: estimated.impressions

        /**
         * Clicks come from an explicit count first. Failing that, a CTR in the text is applied to
         * impressions, so 2000 impressions at ctr 2.5% give 50. Otherwise the estimate is used.
         */
        val clicks = parseIntMetric(
            text,
            Regex("(?i)(?:clicks?)\\s*[:=]?\\s*([\\d][\\d\\s_]*)")
        ) ?: run {
            val ctrFromText = parseDecimalMetric(
                text,
                Regex("(?i)\\bctr\\b\\s*[:=]?\\s*([\\d][\\d\\s_,.]*)\\s*%?")
            )
            if (ctrFromText != null && impressions > 0) {
                (impressions.toDouble() * ctrFromText.toDouble() / 100.0).roundToInt()
            } else {
                null
            }
        } ?: estimated.clicks

        /**
         * When conversions are missing, the estimate's conversions-per-click ratio is applied to
         * the actual clicks. An estimate of 2 conversions per 72 clicks with 36 real clicks gives
         * 1.
         */
        val conversions = parseIntMetric(
            text,
            Regex("(?i)(?:conversions?)\\s*[:=]?\\s*([\\d][\\d\\s_]*)")
        ) ?: if (clicks > 0) {
            (clicks.toDouble() * estimated.conversions.toDouble() / max(1, estimated.clicks).toDouble()).roundToInt()
        } else {
            0
        }

        val safeImpressions = impressions.coerceAtLeast(0)
        val safeClicks = clicks.coerceAtLeast(0)
        val safeConversions = conversions.coerceAtLeast(0)

        /**
         * When there are impressions, CTR is recomputed from clicks and any CTR in the text is
         * ignored. Only with zero impressions is the text CTR used, otherwise 0.00.
         */
        val ctrValue = when {
            safeImpressions <= 0 -> parseDecimalMetric(
                text,
                Regex("(?i)\\bctr\\b\\s*[:=]?\\s*([\\d][\\d\\s_,.]*)\\s*%?")
            )?.setScale(2, RoundingMode.HALF_UP) ?: BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
            else -> BigDecimal.valueOf(safeClicks.toLong())
                .multiply(BigDecimal("100"))
                .divide(BigDecimal.valueOf(safeImpressions.toLong()), 2, RoundingMode.HALF_UP)
        }

        /**
         * A CPC written in the text wins. Otherwise it is spend divided by clicks, or 0.00 when
         * there are no clicks.
         */
        val cpcValue = parseDecimalMetric(
            text,
            Regex("(?i)\\bcpc\\b\\s*[:=]?\\s*([\$]?\\s*[\\d][\\d\\s_,.]*)")
        )?.setScale(2, RoundingMode.HALF_UP) ?: when {
            safeClicks <= 0 -> BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
            else -> spend.divide(BigDecimal.valueOf(safeClicks.toLong()), 2, RoundingMode.HALF_UP)
        }

        /**
         * The view rate may be written as view rate or vr, and the result is clamped to 0..100.
         */
        val viewRatePercent = parseIntMetric(
            text,
            Regex("(?i)(?:view\\s*rate|vr)\\s*[:=]?\\s*([\\d][\\d\\s_]*)\\s*%?")
        ) ?: estimated.viewRatePercent

        return DerivedCampaignMetrics(
            impressions = safeImpressions,
            clicks = safeClicks,
            conversions = safeConversions,
            ctrPercent = ctrValue,
            cpcUsd = cpcValue,
            viewRatePercent = viewRatePercent.coerceIn(0, 100)
        )
    }

    /**
     * Turns spend into metrics using the format's rates. For a banner with 10.00 spent: 10 / 2.50
     * * 1000 = 4000 impressions, 1.8% of those gives 72 clicks, and 2.2% of the clicks gives 2
     * conversions (1.584 rounded). CTR is 1.80 and CPC is 10.00 / 72 = 0.14.
     */
    private fun estimateMetricsBySpend(
        spend: BigDecimal,
        format: CampaignFormat
    ): DerivedCampaignMetrics {
        val spendUsd = spend.toDouble().coerceAtLeast(0.0)
        // Format-based estimates.
        val coefficients = when (format) {
            CampaignFormat.BANNER -> MetricsCoefficients(cpm = 2.50, ctrPercent = 1.80, cvrPercent = 2.20, viewRatePercent = 72)
            CampaignFormat.INTERSTITIAL -> MetricsCoefficients(cpm = 7.50, ctrPercent = 3.20, cvrPercent = 3.00, viewRatePercent = 85)
            CampaignFormat.REWARDED -> MetricsCoefficients(cpm = 12.00, ctrPercent = 4.80, cvrPercent = 5.50, viewRatePercent = 93)
            CampaignFormat.NATIVE -> MetricsCoefficients(cpm = 5.00, ctrPercent = 2.50, cvrPercent = 3.60, viewRatePercent = 88)
        }

        // Any positive spend yields at least one impression, while a zero spend yields all zeros.
        val impressions = if (spendUsd <= 0.0) 0 else {
            ((spendUsd / coefficients.cpm) * 1000.0).roundToInt().coerceAtLeast(1)
        }
        val clicks = if (impressions == 0) 0 else {
            ((impressions.toDouble() * coefficients.ctrPercent) / 100.0).roundToInt().coerceAtLeast(0)
        }
        val conversions = if (clicks == 0) 0 else {
            ((clicks.toDouble() * coefficients.cvrPercent) / 100.0).roundToInt().coerceAtLeast(0)
        }
        val ctr = if (impressions == 0) {
            BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
        } else {
            BigDecimal.valueOf(clicks.toLong())
                .multiply(BigDecimal("100"))
                .divide(BigDecimal.valueOf(impressions.toLong()), 2, RoundingMode.HALF_UP)
        }
        val cpc = if (clicks == 0) {
            BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)
        } else {
            spend.divide(BigDecimal.valueOf(clicks.toLong()), 2, RoundingMode.HALF_UP)
        }

        return DerivedCampaignMetrics(
            impressions = impressions,
            clicks = clicks,
            conversions = conversions,
            ctrPercent = ctr,
            cpcUsd = cpc,
            viewRatePercent = coefficients.viewRatePercent
        )
    }

    /**
     * Splits reach across countries found by keyword in each transaction's text. When no country
     * is mentioned, the whole reach is reported as Global at 100.0%.
     */
    private fun buildGeoBreakdown(
        transactions: List<Transaction>,
        totalReach: Int
    ): List<GeoStat> {
        if (totalReach <= 0) return emptyList()
        val markers = listOf(
            "USA" to listOf(" usa ", " us ", " united states"),
            "Germany" to listOf(" germany", " de ", " deutschland"),
            "UK" to listOf(" uk ", " britain", " england"),
            "Ukraine" to listOf(" ukraine", " ua "),
            "Turkey" to listOf(" turkey", " tr "),
            "Brazil" to listOf(" brazil", " br ")
        )
        val weighted = LinkedHashMap<String, Int>()
        for (tx in transactions) {
            // Padding the text with spaces lets tokens like us match a whole word at its start or
            // end. One transaction can count toward several countries.
            val text = " ${combineTxText(tx).lowercase()} "
            for ((country, tokens) in markers) {
                if (tokens.any { token -> text.contains(token) }) {
                    weighted[country] = (weighted[country] ?: 0) + 1
                }
            }
        }
        val totalWeight = weighted.values.sum()
        if (totalWeight <= 0) {
            return listOf(
                GeoStat("Global", totalReach, BigDecimal("100.0"))
            )
        }
        // Reach is shared out by hit count, largest first, and ties keep the order in which
        // countries were first seen. Reach 1200 with USA at 3 and Germany at 1 gives 900 (75.0%)
        // and 300 (25.0%). Each listed country gets at least one user.
        return weighted
            .entries
            .sortedByDescending { it.value }
            .map { (country, points) ->
                val users = ((totalReach.toDouble() * points.toDouble()) / totalWeight.toDouble())
                    .roundToInt()
                    .coerceAtLeast(1)
                val percent = BigDecimal.valueOf((users * 100.0) / totalReach.toDouble())
                    .setScale(1, RoundingMode.HALF_UP)
                GeoStat(country = country, users = users, percent = percent)
            }
    }

    /**
     * Counts platform mentions, one point per transaction and two per server. Text that names both
     * platforms scores for both.
     */
    private fun buildDeviceSplit(
        transactions: List<Transaction>,
        servers: List<ServerInstance>
    ): DeviceSplit {
        var android = 0
        var ios = 0
        for (tx in transactions) {
            val text = combineTxText(tx).lowercase()
            if (text.contains("android")) android += 1
            if (text.contains("ios") || text.contains("iphone") || text.contains("ipad")) ios += 1
        }
        for (server in servers) {
            val text = "${server.displayName} ${server.providerNodeId}".lowercase()
            if (text.contains("android")) android += 2
            if (text.contains("ios") || text.contains("iphone") || text.contains("ipad")) ios += 2
        }
        val total = android + ios
        // With no mentions both shares are 0 rather than a 50/50 split.
        if (total <= 0) return DeviceSplit(androidPercent = 0, iosPercent = 0)
        val androidPct = ((android * 100.0) / total.toDouble()).roundToInt().coerceIn(0, 100)
        // iOS takes the remainder, so the two always sum to 100; counts of 3 and 1 give 75 and 25.
        val iosPct = (100 - androidPct).coerceIn(0, 100)
        return DeviceSplit(androidPercent = androidPct, iosPercent = iosPct)
    }

    /**
     * Each server goes into the first keyword group it matches, mobile before desktop, and every
     * other server counts toward the server share.
     */
    private fun buildNodeTypeSplit(
        servers: List<ServerInstance>,
        providerStats: ProviderStats?
    ): NodeTypeSplit {
        var mobile = 0
        var desktop = 0
        var other = 0
        for (server in servers) {
            val text = buildServerText(server).lowercase()
            when {
                text.contains("android") || text.contains("ios") || text.contains("phone") || text.contains("mobile") -> mobile += 1
                text.contains("desktop") || text.contains("laptop") || text.contains("windows") || text.contains("mac") || text.contains("pc") -> desktop += 1
                else -> other += 1
            }
        }
        // When no servers are loaded, all of the provider's nodes count as other, which gives a
        // 100% server share.
        if (servers.isEmpty() && providerStats != null && providerStats.totalNodes > 0) {
            other = providerStats.totalNodes
        }
        val total = mobile + desktop + other
        if (total <= 0) return NodeTypeSplit(mobilePercent = 0, desktopPercent = 0, serverPercent = 0)
        val mobilePct = ((mobile * 100.0) / total.toDouble()).roundToInt().coerceIn(0, 100)
        val desktopPct = ((desktop * 100.0) / total.toDouble()).roundToInt().coerceIn(0, 100)
        // The server share is the remainder, floored at 0. With 1 mobile and 7 desktop, the
        // rounded shares 13 and 88 already make 101, so it becomes 0.
        val serverPct = (100 - mobilePct - desktopPct).coerceIn(0, 100)
        return NodeTypeSplit(mobilePercent = mobilePct, desktopPercent = desktopPct, serverPercent = serverPct)
    }

    private fun buildServerText(server: ServerInstance): String {
        val planName = server.order?.plan?.name.orEmpty()
        return "${server.displayName} ${server.providerNodeId} $planName"
    }

    /**
     * A spend is a transaction not flagged isPositive that did not fail and was not cancelled, so
     * pending ones count.
     */
    private fun isSpendTransactionForAnalytics(tx: Transaction): Boolean {
        if (tx.isPositive) return false
        return tx.status != TransactionStatus.FAILED && tx.status != TransactionStatus.CANCELLED
    }

    /**
     * This is the text that every parser and keyword matcher searches. Null parts are skipped, so
     * it can be empty.
     */
    private fun combineTxText(tx: Transaction): String = listOfNotNull(tx.description, tx.referenceType).joinToString(" ")

    /**
     * Tries the patterns in order and keeps only the digits of the first match, so 12 500 or
     * 12_500 become 12500. A number too large for Int returns null at once instead of trying later
     * patterns.
     */
    private fun parseIntMetric(text: String, vararg patterns: Regex): Int? {
        for (pattern in patterns) {
            val match = pattern.find(text) ?: continue
            val raw = match.groupValues.getOrNull(1).orEmpty()
            val normalized = raw.filter { it.isDigit() }
            if (normalized.isNotBlank()) return normalized.toIntOrNull()
        }
        return null
    }

    /**
     * Removes dollar signs, underscores and spaces and turns commas into dots, so 1,5 becomes 1.5.
     * A value such as 1,234.56 becomes 1.234.56, which does not parse and returns null.
     */
    private fun parseDecimalMetric(text: String, vararg patterns: Regex): BigDecimal? {
        for (pattern in patterns) {
            val match = pattern.find(text) ?: continue
            val raw = match.groupValues.getOrNull(1).orEmpty()
            val normalized = raw
                .replace("$", "")
                .replace("_", "")
                .replace(" ", "")
                .replace(",", ".")
                .trim()
            if (normalized.isNotBlank()) return normalized.toBigDecimalOrNull()
        }
        return null
    }

    /**
     * A non-null preferredMethod replaces the method label that would otherwise be derived from
     * the transaction type.
     */
    private fun toBillingRecord(
        tx: Transaction,
        formatter: DateTimeFormatter,
        zoneId: ZoneId,
        preferredMethod: String? = null
    ): BillingRecord {
        val amount = tx.amount.abs().setScale(2, RoundingMode.HALF_UP)
        val method = preferredMethod
            ?: when (tx.type) {
                TransactionType.DEPOSIT -> "USDT BEP-20"
                TransactionType.BONUS -> "\$PNODE"
                else -> tx.description ?: tx.type.value
            }
        // The reference id is used when present and not blank, otherwise the transaction id.
        // Anything over 20 chars is shown as its first 10 and last 6 chars around an ellipsis, 19
        // chars in all.
        val txRef = tx.referenceId.takeIf { !it.isNullOrBlank() } ?: tx.id
        val shortTx = if (txRef.length <= 20) txRef else "${txRef.take(10)}...${txRef.takeLast(6)}"

        return BillingRecord(
            dateLabel = formatter.format(tx.createdAt.atZone(zoneId)),
            type = tx.type.value,
            amountUsd = amount,
            method = method,
            txHash = shortTx,
            txHashFull = txRef,
            status = tx.status.value
        )
    }

    /**
     * Converts the backend's double CTR to a two-decimal BigDecimal and rounds spend to cents,
     * while the counts pass through unchanged.
     */
    private fun AdvertiserOverviewMetrics.toUiOverviewMetrics(): OverviewMetrics {
        return OverviewMetrics(
            impressions = impressions,
            clicks = clicks,
            ctrPercent = BigDecimal.valueOf(ctrPercent).setScale(2, RoundingMode.HALF_UP),
            spentUsd = spentUsd.setScale(2, RoundingMode.HALF_UP),
            conversions = conversions
        )
    }

}
