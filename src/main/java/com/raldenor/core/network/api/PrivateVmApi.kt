/*
 * Retrofit suspend endpoints for the owner's private VMs under api/v1/cabinet/private-vms: list
 * them, read one VM's details, turn a firewall rescue mode on or off, apply a UFW rule and read
 * rule history. Every call after the list is keyed by the guest_id path segment. Each call returns
 * a Retrofit Response, so HTTP error codes do not throw: callers must check isSuccessful and read
 * errorBody themselves. Network failures still throw from the suspend call.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.privatevm.RescueActionResponseDto
import com.raldenor.core.network.model.privatevm.UfwApplyRequestDto
import com.raldenor.core.network.model.privatevm.UfwApplyResponseDto
import com.raldenor.core.network.model.privatevm.UfwHistoryResponseDto
import com.raldenor.core.network.model.privatevm.VMGuestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Cabinet: the owner's own VMs ("My VMs"). */
interface PrivateVmApi {

    /**
     * Takes no paging parameters, so the whole list comes back in one response.
     */
    @GET("api/v1/cabinet/private-vms")
    suspend fun listMyVMs(): Response<List<VMGuestDto>>

    /**
     * Retrofit URL-encodes guestId before putting it into the path.
     */
    @GET("api/v1/cabinet/private-vms/{guest_id}")
    suspend fun getVMDetails(@Path("guest_id") guestId: String): Response<VMGuestDto>

    // ── Firewall Rescue ──────────────────────────────────

    @POST("api/v1/cabinet/private-vms/{guest_id}/rescue/enable")
    suspend fun rescueEnable(@Path("guest_id") guestId: String): Response<RescueActionResponseDto>

    /**
     * Pairs with rescueEnable and returns the same response type, so one handler can cover both
     * results.
     */
    @POST("api/v1/cabinet/private-vms/{guest_id}/rescue/disable")
    suspend fun rescueDisable(@Path("guest_id") guestId: String): Response<RescueActionResponseDto>

    // ── Firewall Rules ──────────────────────────────────────────────

    @POST("api/v1/cabinet/private-vms/{guest_id}/firewall/apply-rule")
    suspend fun firewallApplyRule(
        @Path("guest_id") guestId: String,
        @Body body: UfwApplyRequestDto,
    ): Response<UfwApplyResponseDto>

    /**
     * A Kotlin caller that omits limit still sends it, as limit=10 in the query string.
     */
    @GET("api/v1/cabinet/private-vms/{guest_id}/firewall/history")
    suspend fun firewallHistory(@Path("guest_id") guestId: String, @Query("limit") limit: Int = 10): Response<UfwHistoryResponseDto>
}
