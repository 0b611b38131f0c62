/*
 * Numbers auction stages 0 to 3; fromInt maps any other value, such as 7, to BIDDING.
 */
package com.raldenor.domain.referral.model

enum class AuctionStep(val step: Int) {
    INVITE(0),
    BIDDING(1),
    FINALIZING(2),
    FINAL(3);

    companion object {
        fun fromInt(value: Int): AuctionStep {
            return entries.find { it.step == value } ?: BIDDING
        }
    }
}
