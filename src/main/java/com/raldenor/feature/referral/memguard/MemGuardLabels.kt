/*
 * memGuardLabels reads every MemGuard license string during composition and collects them in one
 * MemGuardLabels value. The value is remembered per context and configuration, so ordinary
 * recomposition reuses it and a configuration change rebuilds it. Plain labels are looked up once,
 * when the value is built. Labels that take arguments are lambdas that format on each call. notice
 * maps each MemGuardNotice value to its own string resource.
 */
package com.raldenor.feature.referral.memguard

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.raldenor.shared.localizedresources.R

/**
 * Lets source(id) stand for getString(id) so the long constructor call stays short; it is private
 * to this file.
 */
private operator fun Resources.invoke(id: Int): String = getString(id)

@Composable
internal fun memGuardLabels(): MemGuardLabels {
    // Reading these composition locals ties the result to them, so a change in either triggers
    // recomposition with fresh inputs.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Both values are keys, so any new configuration, such as a locale change, makes remember
    // rebuild every string.
    return remember(context, configuration) {
        // A context made from the composed configuration keeps the strings in step with the
        // configuration Compose reports, even if the base context still holds an older one.
        val source = context.createConfigurationContext(configuration).resources
        // All plain strings are fixed here; only the lambda fields below read resources later,
        // through the captured Resources.
        MemGuardLabels(
            title = source(R.string.memguard_license_title),
            intro = source(R.string.memguard_license_intro),
            back = source(R.string.memguard_license_back),
            windows = source(R.string.memguard_license_windows),
            transfer = source(R.string.memguard_license_transfer),
            windowsNote = source(R.string.memguard_license_windows_note),
            available = source(R.string.memguard_license_available),
            issued = source(R.string.memguard_license_issued),
            reserved = source(R.string.memguard_license_reserved),
            unknown = source(R.string.memguard_license_unknown),
            updated = source(R.string.memguard_license_updated),
            check = source(R.string.memguard_license_check),
            signIn = source(R.string.memguard_sign_in),
            amount = source(R.string.memguard_license_amount),
            calculate = source(R.string.memguard_license_calculate),
            quote = source(R.string.memguard_license_quote),
            baseNew = source(R.string.memguard_license_base_new),
            bonusNew = source(R.string.memguard_license_bonus_new),
            totalNew = source(R.string.memguard_license_total_new),
            carry = source(R.string.memguard_license_carry),
            availableAfter = source(R.string.memguard_license_available_after),
            quoteStale = source(R.string.memguard_license_quote_stale),
            network = source(R.string.memguard_license_network),
            token = source(R.string.memguard_license_token),
            ownWallet = source(R.string.memguard_license_own_wallet),
            receiver = source(R.string.memguard_license_receiver),
            copyAddress = source(R.string.memguard_license_copy_address),
            copied = source(R.string.memguard_license_address_copied),
            transferCopied = source(R.string.memguard_license_transfer_copied),
            manualCopy = source(R.string.memguard_license_manual_copy),
            close = source(R.string.memguard_license_close),
            walletNeeded = source(R.string.memguard_license_wallet_needed),
            openWallet = source(R.string.memguard_license_open_wallet),
            history = source(R.string.memguard_license_history),
            noPayments = source(R.string.memguard_license_no_payments),
            more = source(R.string.memguard_license_more),
            result = source(R.string.memguard_license_result),
            paid = source(R.string.memguard_license_paid),
            carryBefore = source(R.string.memguard_license_carry_before),
            carryAfter = source(R.string.memguard_license_carry_after),
            rulesVersion = source(R.string.memguard_license_rules_version),
            base = source(R.string.memguard_license_base),
            accumulation = { paid, minimum -> source.getString(R.string.memguard_license_accumulation, paid, minimum) },
            confirmations = { count, minimum -> source.getString(R.string.memguard_license_confirmations, count, minimum) },
            bonusRate = { percent -> source.getString(R.string.memguard_license_bonus_rate, percent) },
            notice = {
                source(
                    when (it) {
                        // The when has no else branch, so a new MemGuardNotice value will not
                        // compile until it gets a string here.
                        MemGuardNotice.LOADING -> R.string.memguard_license_loading
                        MemGuardNotice.READY -> R.string.memguard_license_ready
                        MemGuardNotice.EMPTY -> R.string.memguard_license_empty
                        MemGuardNotice.READ_ERROR -> R.string.memguard_license_read_error
                        MemGuardNotice.SIGN_IN -> R.string.memguard_license_sign_in
                        MemGuardNotice.RATE_LIMIT -> R.string.memguard_license_rate_limit
                        // This uses the same resource as the quoteStale label, so both show
                        // identical text.
                        MemGuardNotice.QUOTE_STALE -> R.string.memguard_license_quote_stale
                        MemGuardNotice.WAIT_NETWORK -> R.string.memguard_license_wait_network
                        MemGuardNotice.PAYMENT_FOUND -> R.string.memguard_license_payment_found
                        MemGuardNotice.PAYMENT_ACCEPTED -> R.string.memguard_license_payment_accepted
                        MemGuardNotice.OWNER_REVIEW -> R.string.memguard_license_owner_review
                        MemGuardNotice.REORG_HOLD -> R.string.memguard_license_reorg_hold
                        MemGuardNotice.PAYMENT_NOT_FOUND -> R.string.memguard_license_payment_not_found
                        MemGuardNotice.PAYMENT_UNKNOWN -> R.string.memguard_license_payment_unknown
                        MemGuardNotice.AMOUNT_INVALID -> R.string.memguard_license_amount_invalid
                        MemGuardNotice.SALES_OFF -> R.string.memguard_license_sales_off
                        MemGuardNotice.DELIVERY_OFF -> R.string.memguard_license_delivery_off
                        MemGuardNotice.PAYMENT_LEFT_UNCREDITED ->
                            R.string.memguard_license_payment_left_uncredited
                        MemGuardNotice.PAYMENT_REFUNDED -> R.string.memguard_license_payment_refunded
                    }
                )
            },
        )
    }
}

/**
 * The lambda fields compare by identity, so two separately built instances are unequal even when
 * all their text matches.
 */
data class MemGuardLabels(
    val title: String,
    val intro: String,
    val back: String,
    val windows: String,
    val transfer: String,
    val windowsNote: String,
    val available: String,
    val issued: String,
    val reserved: String,
    val unknown: String,
    val updated: String,
    val check: String,
    val signIn: String,
    val amount: String,
    val calculate: String,
    val quote: String,
    val baseNew: String,
    val bonusNew: String,
    val totalNew: String,
    val carry: String,
    val availableAfter: String,
    val quoteStale: String,
    val network: String,
    val token: String,
    val ownWallet: String,
    val receiver: String,
    val copyAddress: String,
    val copied: String,
    val transferCopied: String,
    val manualCopy: String,
    val close: String,
    val walletNeeded: String,
    val openWallet: String,
    val history: String,
    val noPayments: String,
    val more: String,
    val result: String,
    val paid: String,
    val carryBefore: String,
    val carryAfter: String,
    val rulesVersion: String,
    val base: String,
    val accumulation: (String, String) -> String,
    val confirmations: (String, String) -> String,
    val bonusRate: (String) -> String,
    val notice: (MemGuardNotice) -> String
)
