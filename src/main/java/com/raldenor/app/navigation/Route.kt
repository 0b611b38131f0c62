package com.raldenor.app.navigation

import android.net.Uri
import com.raldenor.feature.customercabinet.SwapDirection

/**
 * Navigation destinations of the app. [path] is the route pattern registered in the NavHost;
 * destinations with arguments build concrete routes through their createPath helpers.
 */
sealed class Route(val path: String) {
    data object Onboarding : Route("onboarding")
    data object Login : Route("login")
    data object Register : Route("register")
    data object ForgotPassword : Route("forgot_password")
    data object RoleSelection : Route("role_selection")
    data object TwoFactorVerify : Route("two_factor_verify?userId={userId}") {
        fun createPath(userId: String): String = "two_factor_verify?userId=${Uri.encode(userId)}"
    }

    data object Dashboard : Route("dashboard")
    data object CustomerCabinet : Route("customer_cabinet")
    data object InvestorCabinet : Route("investor_cabinet")
    data object AdvertiserCabinet : Route("advertiser_cabinet")
    data object ValidatorCabinet : Route("validator_cabinet")
    data object AgentCabinet : Route("agent_cabinet")

    data object Profile : Route("profile")
    data object EditProfile : Route("edit_profile")
    data object WalletDetail : Route("wallet_detail") {
        fun memGuardPurchasePath(): String = "$path?memguardPurchase=true"
    }
    data object TokenInfo : Route("token_info")
    data object Settings : Route("settings")
    data object TwoFactor : Route("two_factor")
    data object Schedule : Route("schedule")
    data object About : Route("about")
    data object Admin : Route("admin")

    data object ResourceAllocation : Route("resource_allocation")
    data object PersonalServer : Route("personal_server")
    data object NetworkProvider : Route("network_provider")
    data object ProviderWithdraw : Route("provider_withdraw")
    data object ProviderMiningStats : Route("provider_mining_stats")
    data object Marketplace : Route("marketplace")
    data object WorkloadDetail : Route("workload_detail/{category}") {
        fun createPath(category: String): String = "workload_detail/${Uri.encode(category)}"
    }
    data object StreakInfo : Route("streak_info")
    data object RankInfo : Route("rank_info")
    data object NetworkInfo : Route("network_info")
    data object BonusInfo : Route("bonus_info")
    data object VsNetworkInfo : Route("vs_network_info")
    data object MultipliersInfo : Route("multipliers_info")

    data object MyDevices : Route("my_devices")
    data object DeviceDetail : Route("device_detail/{deviceId}") {
        fun createPath(deviceId: String): String = "device_detail/${Uri.encode(deviceId)}"
    }
    data object DevicePairing : Route("device_pairing?code={code}") {
        fun createPath(code: String? = null): String =
            if (code.isNullOrBlank()) "device_pairing" else "device_pairing?code=${Uri.encode(code)}"
    }

    data object Referral : Route("referral")
    data object ReferralMarket : Route("referral_market")
    data object ReferralMemGuard : Route("referral_memguard")

    data object Inbox : Route("inbox")
    data object NotificationCenter : Route("notification_center")
    data object ContactDirectory : Route("contact_directory")
    data object Support : Route("support")

    data object Wallet : Route("wallet")
    data object Topup : Route("topup")
    data object ExchangeOrders : Route("exchange_orders")
    data object Arbitrage : Route("arbitrage")
    data object AmmProof : Route("amm_proof")
    data object CustomerProxy : Route("customer_proxy")
    data object Swap : Route("swap?direction={direction}") {
        fun createPath(direction: String? = null): String =
            if (direction.isNullOrBlank()) "swap" else "swap?direction=${Uri.encode(direction)}"

        fun createBuyPnodePath(): String = createPath(SwapDirection.USDT_TO_PNODE.apiValue)

        fun createGetBnbPath(): String = createPath(SwapDirection.USDT_TO_BNB.apiValue)
    }
    data object ServerTerminal : Route("server_terminal/{serverId}") {
        fun createPath(serverId: String): String = "server_terminal/${Uri.encode(serverId)}"
    }
    data object TransferHistory : Route("transfer_history?asset={asset}") {
        fun createPath(asset: String? = null): String =
            if (asset.isNullOrBlank()) "transfer_history" else "transfer_history?asset=${Uri.encode(asset)}"
    }
    data object TransferReceipt : Route("transfer_receipt/{transferId}") {
        fun createPath(transferId: Long): String = "transfer_receipt/$transferId"
    }

    data object InvestorMarket : Route("investor_market")
    data object InvestorTopUp : Route("investor_topup")
    data object InvestorPremium : Route("investor_premium")
    data object InvestorWalletChange : Route("investor_wallet_change")
    data object BuyPosition : Route("buy_position")
    data object Withdraw : Route("investor_withdraw")
    data object Convert : Route("convert")
}
