/*
 * Holds the whole advertiser cabinet screen state as one immutable value, replaced through copy. A
 * fresh instance starts loading, dark theme, dashboard tab, weekly period, with no data,
 * campaigns, selection or messages.
 */
package com.raldenor.feature.advertisercabinet

/**
 * Null expandedCampaignId or reportCampaignId means no campaign is expanded or reported.
 */
data class AdvertiserCabinetState(
    val isLoading: Boolean = true,
    val theme: AdvertiserThemeMode = AdvertiserThemeMode.DARK,
    val activeTab: AdvertiserTab = AdvertiserTab.DASHBOARD,
    val selectedPeriod: AdvertiserPeriod = AdvertiserPeriod.WEEK,
    val data: AdvertiserCabinetData? = null,
    val campaigns: List<AdvertiserCampaign> = emptyList(),
    val expandedCampaignId: String? = null,
    val reportCampaignId: String? = null,
    val topup: TopupFlowState = TopupFlowState(),
    val createCampaign: CreateCampaignState = CreateCampaignState(),
    val message: String? = null,
    val errorMessage: String? = null,
)
