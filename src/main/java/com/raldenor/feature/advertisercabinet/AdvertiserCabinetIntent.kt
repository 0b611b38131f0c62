/*
 * Defines every user action on the advertiser cabinet screen as one sealed hierarchy, so a `when`
 * over it is checked for completeness by the compiler. Actions fall into tab selection, the top-up
 * flow, the campaign creation wizard, actions on existing campaigns and screen-wide actions.
 * Actions with no payload are `data object`s; the rest are `data class`es that carry only the
 * value the action needs.
 */
package com.raldenor.feature.advertisercabinet

sealed class AdvertiserCabinetIntent {
    data class SelectTab(val tab: AdvertiserTab) : AdvertiserCabinetIntent()

    data object OpenCreateCampaign : AdvertiserCabinetIntent()

    data object CloseCreateCampaign : AdvertiserCabinetIntent()
    data object OpenTopup : AdvertiserCabinetIntent()
    data object CloseTopup : AdvertiserCabinetIntent()
    data class SelectTopupMethod(val method: TopupMethod) : AdvertiserCabinetIntent()
    /**
     * Amount and the other text inputs travel as the raw `String` typed by the user, so partial or
     * invalid numbers can still reach whatever handles these intents.
     */
    data class UpdateTopupAmount(val amount: String) : AdvertiserCabinetIntent()
    data class UpdateTopupWalletAddress(val value: String) : AdvertiserCabinetIntent()
    data object TopupConnectWallet : AdvertiserCabinetIntent()
    data class SelectWallet(val walletType: WalletType) : AdvertiserCabinetIntent()
    data object SubmitTopup : AdvertiserCabinetIntent()
    data class UpdateTopupTxHash(val value: String) : AdvertiserCabinetIntent()
    data object SubmitTopupTxHash : AdvertiserCabinetIntent()

    /**
     * Step navigation for the top-up flow carries no target step, so it moves relative to the
     * current one.
     */
    data object TopupNext : AdvertiserCabinetIntent()
    data object TopupPrev : AdvertiserCabinetIntent()

    data class UpdateCampaignName(val value: String) : AdvertiserCabinetIntent()
    data class UpdateCampaignBudget(val value: String) : AdvertiserCabinetIntent()
    data class UpdateCampaignDailyBudget(val value: String) : AdvertiserCabinetIntent()
    data class UpdateCampaignStartDate(val value: String) : AdvertiserCabinetIntent()
    data class UpdateCampaignEndDate(val value: String) : AdvertiserCabinetIntent()
    data class SelectCampaignFormat(val value: CampaignFormat) : AdvertiserCabinetIntent()
    /**
     * The creative is passed as a URI string plus its display name and a `CreativeType`, not as
     * loaded content.
     */
    data class CreativePicked(val uri: String, val name: String, val type: CreativeType) : AdvertiserCabinetIntent()

    data object RequireCreativeFormatSelection : AdvertiserCabinetIntent()
    data object RemoveCreative : AdvertiserCabinetIntent()
    data class ToggleCampaignGeo(val value: String) : AdvertiserCabinetIntent()
    data class ToggleCampaignDevice(val value: String) : AdvertiserCabinetIntent()

    /**
     * Step navigation for the creation wizard, which, like the top-up steps, carries no target
     * step.
     */
    data object CreateNext : AdvertiserCabinetIntent()
    data object CreatePrev : AdvertiserCabinetIntent()
    data class SelectCampaignHours(val value: String) : AdvertiserCabinetIntent()
    data object SubmitCampaign : AdvertiserCabinetIntent()

    data class SelectPeriod(val period: AdvertiserPeriod) : AdvertiserCabinetIntent()
    /**
     * Actions on an existing campaign name it only by its string `id`.
     */
    data class ToggleCampaignExpand(val id: String) : AdvertiserCabinetIntent()
    data class PauseCampaign(val id: String) : AdvertiserCabinetIntent()
    data class ResumeCampaign(val id: String) : AdvertiserCabinetIntent()
    data class CancelCampaign(val id: String) : AdvertiserCabinetIntent()
    data class PayCampaign(val id: String) : AdvertiserCabinetIntent()
    data class OpenReport(val id: String) : AdvertiserCabinetIntent()
    data object ToggleTheme : AdvertiserCabinetIntent()
    data object CloseReport : AdvertiserCabinetIntent()
    data object RefreshData : AdvertiserCabinetIntent()
    data object ClearError : AdvertiserCabinetIntent()
    data object ConsumeMessage : AdvertiserCabinetIntent()
}
