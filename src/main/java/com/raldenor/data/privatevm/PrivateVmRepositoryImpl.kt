/*
 * Adapts the PrivateVm HTTP API into repository calls that return Result, turning response DTOs
 * into domain models and non-success status codes into PrivateVmException subtypes. Each method
 * makes its API call inside runCatching, so any thrown exception, network errors included, becomes
 * a Result.failure rather than propagating. Both rescue methods issue a second request to fetch
 * details after a successful toggle. Apart from the injected api, the class holds no state.
 */
package com.raldenor.data.privatevm

import com.raldenor.core.network.api.PrivateVmApi
import com.raldenor.core.network.model.privatevm.UfwApplyRequestDto
import com.raldenor.domain.server.model.UfwApplyResult
import com.raldenor.domain.server.model.UfwChange
import com.raldenor.domain.server.model.VMGuest
import com.raldenor.domain.server.repository.PrivateVmException
import com.raldenor.domain.server.repository.PrivateVmRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton PrivateVM repository implementation.
 * Wraps Retrofit responses into [Result] for callers.
 */
@Singleton
class PrivateVmRepositoryImpl @Inject constructor(
    private val api: PrivateVmApi,
) : PrivateVmRepository {

    override suspend fun listMyVMs(): Result<List<VMGuest>> = runCatching {
        val resp = api.listMyVMs()
        if (!resp.isSuccessful) throw PrivateVmException.Http(resp.code())
        // A missing body becomes an empty list rather than a failure, unlike getVMDetails.
        resp.body().orEmpty().map { it.toDomain() }
    }

    override suspend fun getVMDetails(guestId: String): Result<VMGuest> = runCatching {
        val resp = api.getVMDetails(guestId)
        if (!resp.isSuccessful) throw PrivateVmException.Http(resp.code())
        // A successful response with no body is a failure here, because a single guest cannot be
        // defaulted.
        val body = resp.body() ?: throw PrivateVmException.EmptyBody("getVMDetails($guestId)")
        body.toDomain()
    }

    override suspend fun enableRescue(guestId: String): Result<VMGuest> = runCatching {
        val resp = api.rescueEnable(guestId)
        when {
            // getOrThrow rethrows a failed re-fetch inside the outer runCatching, so a rescue that
            // was enabled can still yield a failure if the follow-up details call fails.
            resp.isSuccessful -> {
                // Re-fetch the guest so the caller sees its updated state.
                getVMDetails(guestId).getOrThrow()
            }
            // Retry-After is read only as whole seconds; a missing or non-numeric header (for
            // example 429 with "Retry-After: 30s") gives RateLimited(null).
            resp.code() == 429 ->
                throw PrivateVmException.RateLimited(resp.headers()["Retry-After"]?.toIntOrNull())
            resp.code() == 503 ->
                throw PrivateVmException.ServiceUnavailable
            resp.code() == 409 ->
                throw PrivateVmException.Conflict("rescue/enable")
            else ->
                throw PrivateVmException.Http(resp.code())
        }
    }

    override suspend fun disableRescue(guestId: String): Result<VMGuest> = runCatching {
        val resp = api.rescueDisable(guestId)
        when {
            // There is no 429 branch here, so a rate-limited disable surfaces as Http(429) rather
            // than RateLimited.
            resp.isSuccessful -> getVMDetails(guestId).getOrThrow()
            resp.code() == 503 ->
                throw PrivateVmException.ServiceUnavailable
            resp.code() == 409 ->
                throw PrivateVmException.Conflict("rescue/disable")
            else ->
                throw PrivateVmException.Http(resp.code())
        }
    }

    override suspend fun applyUfwRule(
        guestId: String,
        rule: String,
        strictProbe: Boolean,
    ): Result<UfwApplyResult> = runCatching {
        val resp = api.firewallApplyRule(guestId, UfwApplyRequestDto(rule, strictProbe))
        when {
            resp.isSuccessful -> {
                val body = resp.body() ?: throw PrivateVmException.EmptyBody("firewall/apply-rule")
                body.toDomain()
            }
            resp.code() == 429 ->
                throw PrivateVmException.RateLimited(resp.headers()["Retry-After"]?.toIntOrNull())
            resp.code() == 503 ->
                throw PrivateVmException.ServiceUnavailable
            // A 400 maps to InvalidRule with a fixed message, so the backend's error body is not
            // passed on.
            resp.code() == 400 ->
                throw PrivateVmException.InvalidRule("rule rejected by backend")
            resp.code() == 409 ->
                throw PrivateVmException.Conflict("firewall/apply-rule")
            else ->
                throw PrivateVmException.Http(resp.code())
        }
    }

    override suspend fun ufwHistory(guestId: String, limit: Int): Result<List<UfwChange>> =
        runCatching {
            val resp = api.firewallHistory(guestId, limit)
            if (!resp.isSuccessful) throw PrivateVmException.Http(resp.code())
            // A null body or null items list both give an empty history.
            resp.body()?.items.orEmpty().map { it.toDomain() }
        }
}
