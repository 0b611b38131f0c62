/*
 * Converts the network journal API response into repository data, putting fallbacks in place of
 * null or blank fields. toNetworkJournalData maps the top level and sends each item through
 * toNetworkJournalEventData, which in turn maps the optional finance gate. Status fields go
 * through safeJournalStatus, which also uppercases them. Free text goes through safeValue or
 * orEmpty and keeps its original case.
 */
@file:JvmName("NetworkJournalRepositoryKt")

package com.raldenor.core.data.repository

import com.raldenor.core.network.api.NetworkJournalEventResponse
import com.raldenor.core.network.api.NetworkJournalFinanceGateResponse
import com.raldenor.core.network.api.NetworkJournalResponse
import java.util.Locale

/**
 * A missing or blank top-level status falls back on the item count: no items gives "EMPTY", and
 * one or more gives "LIMITED".
 */
internal fun NetworkJournalResponse.toNetworkJournalData(): NetworkJournalData =
    NetworkJournalData(
        status = status.safeJournalStatus(default = if (items.isEmpty()) NetworkJournalStatus.EMPTY else NetworkJournalStatus.LIMITED),
        events = items.map { it.toNetworkJournalEventData() },
        degradedReasons = degradedReasons,
        asOf = asOf,
        generatedAt = generatedAt,
        ttlSeconds = ttlSeconds,
        proofBoundary = proofBoundary,
        suppressedByGate = suppressedByGate,
        canonicalRowsSeen = canonicalRowsSeen
    )

/**
 * Missing freshness or source objects yield LIMITED statuses and empty strings rather than nulls;
 * only coarseTimestamp and freshnessAsOf can stay null.
 */
private fun NetworkJournalEventResponse.toNetworkJournalEventData(): NetworkJournalEventData =
    NetworkJournalEventData(
        journalId = journalId.orEmpty(),
        eventFamily = eventFamily.safeValue("unknown"),
        eventType = eventType.orEmpty(),
        safeLabel = safeLabel.safeValue("Network activity"),
        status = status.safeJournalStatus(default = NetworkJournalStatus.LIMITED),
        operationStatus = operationStatus.orEmpty(),
        reconciliationStatus = reconciliationStatus.orEmpty(),
        coarseTimestamp = coarseTimestamp,
        freshnessStatus = freshness?.status.safeJournalStatus(default = NetworkJournalStatus.LIMITED),
        freshnessAsOf = freshness?.asOf,
        sourceLayer = source?.layer.orEmpty(),
        sourceAvailability = source?.availability.safeJournalStatus(default = NetworkJournalStatus.LIMITED),
        sourceReference = source?.reference.orEmpty(),
        proofKind = proof?.kind.orEmpty(),
        digestPrefix = proof?.digestPrefix.orEmpty(),
        redactionClass = redactionClass.orEmpty(),
        financeVisibilityState = financeVisibilityState.orEmpty(),
        financeGate = financeGate.toNetworkJournalFinanceGateData()
    )

/**
 * A null gate becomes the all-default data, with state LIMITED. The state is not uppercased,
 * unlike the journal statuses.
 */
private fun NetworkJournalFinanceGateResponse?.toNetworkJournalFinanceGateData(): NetworkJournalFinanceGateData =
    if (this == null) {
        NetworkJournalFinanceGateData()
    } else {
        NetworkJournalFinanceGateData(
            state = state.safeValue(NetworkJournalFinanceGateState.LIMITED),
            reason = reason.orEmpty(),
            publicTreatment = publicTreatment.orEmpty(),
            requiredProofLayers = requiredProofLayers,
            fullBlockedUntil = fullBlockedUntil
        )
    }

/**
 * Uppercases with Locale.ROOT so that "stale" becomes "STALE" regardless of the device locale; the
 * default is uppercased too.
 */
private fun String?.safeJournalStatus(default: String): String =
    safeValue(default).uppercase(Locale.ROOT)

/**
 * Treats whitespace-only text like null but returns non-blank input untrimmed.
 */
private fun String?.safeValue(default: String): String =
    if (this.isNullOrBlank()) default else this
