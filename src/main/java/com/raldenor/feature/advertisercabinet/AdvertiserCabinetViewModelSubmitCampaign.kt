/*
 * Builds a campaign creation request from the form state and sends it through the view model's
 * repository, then folds the outcome back into the view model's state flow. It runs as a suspend
 * lambda on a CoroutineScope but never uses that scope. On success the new campaign is put first
 * in the list and expanded, the CAMPAIGNS tab is selected, and the form is reset. On failure the
 * error text goes to setCreateError.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class AdvertiserCabinetViewModelSubmitCampaign(
    private val create: CreateCampaignState,

    private val format: CampaignFormat,

    private val budget: BigDecimal,

    private val daily: BigDecimal,

    private val viewModel: AdvertiserCabinetViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The name is trimmed, and both amounts are rounded half-up to two decimals, so 12.345
        // becomes 12.35 and 12.344 becomes 12.34. The other fields pass through as entered.
        val request = CreateCampaignRequest(
            create.name.trim(),
            format,
            budget.setScale(2, RoundingMode.HALF_UP),
            daily.setScale(2, RoundingMode.HALF_UP),
            create.startDate,
            create.endDate,
            create.geo,
            create.devices,
            create.hours,
            create.creativeName,
            create.creativeUri,
            create.creativeType,
        )
        // Cancellation is rethrown so the coroutine stops; other errors become a failed result.
        val result = try {
            Result.success(viewModel.repository.createCampaign(request))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure<AdvertiserCampaign>(e)
        }
        // update applies the copy to the latest state, so campaigns already present stay behind
        // the new one.
        result.onSuccess { campaign ->
            viewModel._state.update { state ->
                state.copy(
                    activeTab = AdvertiserTab.CAMPAIGNS,
                    campaigns = listOf(campaign) + state.campaigns,
                    expandedCampaignId = campaign.id,
                    createCampaign = CreateCampaignState(),
                    message = viewModel.context.getString(R.string.adv_campaign_created, campaign.name),
                )
            }
        }
        // An error without a message falls back to the generic create-campaign error string.
        result.onFailure { error ->
            val message = error.message
                ?: viewModel.context.getString(R.string.adv_error_create_campaign)
            viewModel.setCreateError(message)
        }
    }
}
