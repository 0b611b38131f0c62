/*
 * Immutable state of a multi-step campaign creation form: open flag, current step, name, format,
 * dates, targeting and creative details. Budgets stay as raw input strings, devices defaults to
 * android and ios, and a null errorMessage means no error.
 */
package com.raldenor.feature.advertisercabinet

data class CreateCampaignState(
    val isOpen: Boolean = false,
    val step: CreateCampaignStep = CreateCampaignStep.BASIC,
    val name: String = "",
    val format: CampaignFormat? = null,
    val budgetUsdInput: String = "",
    val dailyBudgetUsdInput: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val geo: Set<String> = emptySet(),
    val devices: Set<String> = setOf("android", "ios"),
    val hours: String = "all",
    val creativeUploaded: Boolean = false,
    val creativeName: String = "",
    val creativeUri: String = "",
    val creativeType: CreativeType = CreativeType.IMAGE,
    val errorMessage: String? = null,
)
