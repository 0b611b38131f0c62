/*
 * Checks MemGuard license and referral attribution responses and turns them into domain models.
 * Any malformed field fails the whole mapping with MemGuardReferralException("protocol_error").
 * Each public mapper takes the caller's expected actor id, and its first step is mgOwner. Because
 * named arguments are evaluated in the order written, an actor problem is reported before any
 * other field error. Amounts and versions stay decimal strings that are checked by regex and never
 * parsed into numbers, so large values cannot overflow.
 */
package com.raldenor.data.referral

import com.raldenor.core.network.model.referral.MemGuardLicensePaymentPageResponse
import com.raldenor.core.network.model.referral.MemGuardLicensePolicyResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseQuoteResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseReceiptResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseSnapshotResponse
import com.raldenor.core.network.model.referral.ReferralAttributionResponse
import com.raldenor.domain.referral.model.MemGuardBonusTier
import com.raldenor.domain.referral.model.MemGuardLicensePayment
import com.raldenor.domain.referral.model.MemGuardLicensePaymentPage
import com.raldenor.domain.referral.model.MemGuardLicensePolicy
import com.raldenor.domain.referral.model.MemGuardLicenseQuote
import com.raldenor.domain.referral.model.MemGuardLicenseReceipt
import com.raldenor.domain.referral.model.MemGuardLicenseReceiptView
import com.raldenor.domain.referral.model.MemGuardLicenseSnapshot
import com.raldenor.domain.referral.model.MemGuardReferralException
import com.raldenor.domain.referral.model.MemGuardVerifiedWallet
import com.raldenor.domain.referral.model.ReferralAttribution
import java.time.Instant

/**
 * Canonical non-negative integers: "0" or a number with no leading zero. For example, "007" and
 * "-5" are rejected, while "42" is accepted.
 */
private val mgUnsigned = Regex("0|[1-9][0-9]*")
/**
 * Like mgUnsigned but allows a leading minus, so "-12" passes while "-0" and "+3" are rejected.
 */
private val mgSigned = Regex("0|-?[1-9][0-9]*")
/**
 * Accepts only the lowercase 8-4-4-4-12 UUID form, so an uppercase UUID fails.
 */
private val mgUuid = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
/**
 * Allowed payment statuses, shared by the snapshot's latestPaymentStatus and by every payment-page
 * item.
 */
private val mgPayments = setOf(
    "observed", "confirming", "owner_review", "credited", "reorg_hold", "left_uncredited", "refunded",
)

/**
 * Returns Nothing, so it can stand on the right of ?: and inside also blocks while keeping the
 * surrounding expression's type.
 */
@Suppress("TooGenericExceptionThrown")
private fun mgBad(): Nothing =
    throw MemGuardReferralException("protocol_error")

/**
 * Rejects null, empty and whitespace-only values, and returns the value untrimmed.
 */
private fun mgText(value: String?): String =
    value?.takeIf(String::isNotBlank) ?: mgBad()

/**
 * Non-blank but non-canonical input still fails; for example, " 12" passes mgText and then fails
 * the regex.
 */
private fun mgRaw(value: String?): String =
    mgText(value).also { if (!it.matches(mgUnsigned)) mgBad() }

/**
 * Absent stays null, but a value that is present must be a valid unsigned string.
 */
private fun mgOptionalRaw(value: String?): String? = value?.let(::mgRaw)

/**
 * Used for receipt view fields that may be negative. Null passes through, and any other value must
 * match mgSigned.
 */
private fun mgDelta(value: String?): String? = value?.also {
    if (!it.matches(mgSigned)) mgBad()
}

/**
 * Instant.parse serves only as a check, and the original string is returned. Any parse exception
 * becomes protocol_error.
 */
private fun mgTime(value: String?): String = mgText(value).also {
    try {
        Instant.parse(it)
    } catch (e: Exception) {
        mgBad()
    }
}

/**
 * A malformed expected id is the caller's error, so it throws invalid_actor rather than
 * protocol_error. Ids made only of zeros and hyphens are refused on both sides.
 */
private fun mgOwner(value: String?, expected: String): String {
    if (!expected.matches(mgUuid) || expected.all { it == '0' || it == '-' }) {
        throw MemGuardReferralException("invalid_actor")
    }
    val actual = mgText(value)
    if (!actual.matches(mgUuid) || actual.all { it == '0' || it == '-' }) {
        mgBad()
    }
    // Carries the server-reported id as the fourth constructor argument so callers can see which
    // actor came back.
    if (actual != expected) {
        @Suppress("TooGenericExceptionThrown")
        throw MemGuardReferralException("actor_changed", null, null, actual)
    }
    return actual
}

/** Required field: null folds to `protocol_error`. */
private fun <T> mgRequired(value: T?): T = value ?: mgBad()

/**
 * Both the tier list and each entry in it are required. A tier's threshold and bonus percent must
 * be canonical unsigned strings.
 */
private fun MemGuardLicensePolicyResponse.toMemGuardPolicy(): MemGuardLicensePolicy = MemGuardLicensePolicy(
    priceRaw = mgRaw(priceRaw),
    minimumRaw = mgRaw(minimumRaw),
    tiers = mgRequired(tiers).map { tier ->
        val item = mgRequired(tier)
        MemGuardBonusTier(mgRaw(item.thresholdRaw), mgRaw(item.bonusPercent))
    },
    chainId = mgRequired(chainId),
    tokenContract = mgText(tokenContract),
    decimals = mgRequired(decimals),
    receiver = mgText(receiver),
)

/**
 * Most fields are optional, but eligibility must be one of three values, and salesEnabled and
 * deliveryEnabled must be present.
 */
internal fun MemGuardLicenseSnapshotResponse.toMemGuardDomain(
    expectedActorId: String,
): MemGuardLicenseSnapshot = MemGuardLicenseSnapshot(
    userId = mgOwner(userId, expectedActorId),
    serverNow = mgTime(serverNow),
    accountVersion = mgOptionalRaw(accountVersion),
    rulesVersion = rulesVersion?.let(::mgText),
    paidTotalRaw = mgOptionalRaw(paidTotalRaw),
    carryRaw = mgOptionalRaw(carryRaw),
    baseGranted = mgOptionalRaw(baseGranted),
    bonusGranted = mgOptionalRaw(bonusGranted),
    issued = mgOptionalRaw(issued),
    reserved = mgOptionalRaw(reserved),
    available = mgOptionalRaw(available),
    finalityMode = finalityMode?.also { if (it !in setOf("finalized", "confirmations")) mgBad() },
    minimumConfirmations = mgOptionalRaw(minimumConfirmations),
    observedFinalizedHeight = mgOptionalRaw(observedFinalizedHeight),
    eligibility = mgText(eligibility).also { if (it !in setOf("eligible", "ineligible", "unknown")) mgBad() },
    holdReason = holdReason?.let(::mgText),
    salesEnabled = mgRequired(salesEnabled),
    deliveryEnabled = mgRequired(deliveryEnabled),
    verifiedWallet = verifiedWallet?.let {
        // A wallet may be absent, but if it is present both its address and bindingId must be
        // non-blank.
        MemGuardVerifiedWallet(mgText(it.address), mgText(it.bindingId))
    },
    policy = policy?.toMemGuardPolicy(),
    latestPaymentStatus = latestPaymentStatus?.also { if (it !in mgPayments) mgBad() },
    confirmations = mgOptionalRaw(confirmations),
    receiptId = receiptId?.let(::mgText),
    paymentInstructionsReady = paymentInstructionsReady == true,
    // The TTL only counts when instructions are ready; a missing or
    // non-positive TTL maps to 0.
    paymentInstructionsValidForMs = if (paymentInstructionsReady == true) {
        paymentInstructionsValidForMs?.takeIf { it > 0L } ?: 0L
    } else {
        0L
    },
)

/**
 * Every field of a quote is required and validated.
 */
internal fun MemGuardLicenseQuoteResponse.toMemGuardDomain(
    expectedActorId: String,
): MemGuardLicenseQuote = MemGuardLicenseQuote(
    userId = mgOwner(userId, expectedActorId),
    inputAmountRaw = mgRaw(inputAmountRaw),
    baseNew = mgRaw(baseNew),
    bonusNew = mgRaw(bonusNew),
    carryNew = mgRaw(carryNew),
    availableAfter = mgRaw(availableAfter),
    bonusPercent = mgRaw(bonusPercent),
    accountVersion = mgRaw(accountVersion),
    rulesVersion = mgText(rulesVersion),
    asOf = mgTime(asOf),
)

/**
 * A null list or a null entry fails the page, and a single invalid item rejects the whole page.
 */
internal fun MemGuardLicensePaymentPageResponse.toMemGuardDomain(
    expectedActorId: String,
): MemGuardLicensePaymentPage = MemGuardLicensePaymentPage(
    userId = mgOwner(userId, expectedActorId),
    items = mgRequired(items).map { rawItem ->
        val item = mgRequired(rawItem)
        MemGuardLicensePayment(
            paymentId = mgText(item.paymentId),
            receiptId = item.receiptId?.let(::mgText),
            txHash = mgText(item.txHash),
            amountRaw = mgRaw(item.amountRaw),
            status = mgText(item.status).also { if (it !in mgPayments) mgBad() },
            acceptedAt = item.acceptedAt?.let(::mgTime),
            confirmations = mgOptionalRaw(item.confirmations),
        )
    },
    nextCursor = nextCursor?.let(::mgText),
    accountVersion = mgRaw(accountVersion),
    asOf = mgTime(asOf),
)

/**
 * View amounts use mgDelta because they may be signed. view.status is only checked for
 * non-blankness, not against mgPayments.
 */
internal fun MemGuardLicenseReceiptResponse.toMemGuardDomain(
    expectedActorId: String,
): MemGuardLicenseReceipt = MemGuardLicenseReceipt(
    userId = mgOwner(userId, expectedActorId),
    id = mgText(id),
    operationKind = mgText(operationKind),
    acceptedAt = mgTime(acceptedAt),
    accountVersionBefore = mgRaw(accountVersionBefore),
    accountVersionAfter = mgRaw(accountVersionAfter),
    rulesVersion = mgText(rulesVersion),
    causeReceiptId = causeReceiptId?.let(::mgText),
    view = view?.let { view ->
        MemGuardLicenseReceiptView(
            status = mgText(view.status),
            amountRaw = mgDelta(view.amountRaw),
            baseNew = mgDelta(view.baseNew),
            bonusNew = mgDelta(view.bonusNew),
            carryBeforeRaw = mgDelta(view.carryBeforeRaw),
            carryAfterRaw = mgDelta(view.carryAfterRaw),
            paidTotalAfterRaw = mgDelta(view.paidTotalAfterRaw),
            availableAfter = mgDelta(view.availableAfter),
            txHash = view.txHash?.let(::mgText),
            issuanceId = view.issuanceId?.let(::mgText),
        )
    },
)

// contract=referral.attribution.v1 accepts only the state/source/reason
// combinations below; anything else is a protocol error.
internal fun ReferralAttributionResponse.toMemGuardDomain(
    expectedActorId: String,
): ReferralAttribution {
    // Runs before the contract check, so a different actor yields actor_changed even when the rest
    // is malformed.
    val owner = mgOwner(userId, expectedActorId)
    // For example, state "none" with source "personal" is invalid, and state "unknown" accepts any
    // source. A null or unrecognized state falls to false.
    val valid = contract == "referral.attribution.v1" &&
        when (state) {
            "attached" -> source in setOf(
                "personal",
                "memguard",
                "unknown_legacy",
            ) && reason in setOf(
                "accepted",
                "already_attached",
            )

            "none" -> source == null && reason in setOf(
                "no_candidate",
                "invalid_candidate",
                "inactive_ticket",
            )

            "unknown" -> reason == "temporary_error"
            else -> false
        }
    if (!valid) mgBad()
    // source is passed on unchecked here because the combination check above already fixed it, and
    // it may be null for "none" or "unknown".
    return ReferralAttribution(
        userId = owner,
        contract = mgText(contract),
        state = mgText(state),
        source = source,
        reason = mgText(reason),
        acceptedAt = acceptedAt?.let(::mgTime),
        receiptId = receiptId?.let(::mgText),
    )
}
