package com.raldenor.feature.profile.walletdetail

/**
 * Sealed; only Rejected carries data, and the other cases are singletons.
 */
sealed interface WalletSignResolution {
    data object ReadOwnedWallet : WalletSignResolution

    data object CheckIntent : WalletSignResolution

    data object Confirmed : WalletSignResolution

    data object IgnorePreviousActor : WalletSignResolution

    data class Rejected(
        val reason: String,
    ) : WalletSignResolution
}

/**
 * Decides what a confirmed receipt means for [intent], given the member's owned-wallet read.
 *
 * - An intent of another actor than [currentActorUserId] is ignored (IgnorePreviousActor).
 * - A receipt that does not match the intent (identity, challenge or address) sends the caller
 *   back to check the intent (CheckIntent).
 * - Without a wallet read, or with a read taken before the receipt was accepted, the owned wallet
 *   has to be read again (ReadOwnedWallet).
 * - The wallet must belong to the same actor and carry the receipt's binding and address;
 *   only then is the bind Confirmed.
 */
internal fun resolveWalletSignOutcome(
    intent: WalletSignIntent,
    currentActorUserId: String?,
    receipt: WalletSignReadback.Confirmed,
    wallet: OwnedSignedWallet?,
): WalletSignResolution {
    if (currentActorUserId == null || intent.actorUserId != currentActorUserId) {
        return WalletSignResolution.IgnorePreviousActor
    }
    if (
        receipt.intent != WalletSignIntentIdentity(intent.actorUserId, intent.clientIntentId) ||
        receipt.challengeId != intent.challengeId ||
        !receipt.address.equals(intent.address, ignoreCase = true)
    ) {
        return WalletSignResolution.CheckIntent
    }
    if (wallet == null || wallet.asOf.isBefore(receipt.acceptedAt)) {
        return WalletSignResolution.ReadOwnedWallet
    }
    if (wallet.actorUserId != intent.actorUserId) return WalletSignResolution.IgnorePreviousActor
    if (
        wallet.bindingId != receipt.bindingId ||
        !wallet.address.equals(receipt.address, ignoreCase = true)
    ) {
        return WalletSignResolution.CheckIntent
    }
    return WalletSignResolution.Confirmed
}
