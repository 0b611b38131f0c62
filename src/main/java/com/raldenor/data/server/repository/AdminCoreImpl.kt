/*
 * Wraps the admin endpoints of AdminApi so that callers get Result values and never have to catch
 * exceptions, and maps the network models to domain models. Every public method runs on
 * Dispatchers.IO. Each one returns Success, an Error with the HTTP code and a message, or an Error
 * holding the caught exception, and each one rethrows cancellation. checkAdminAccess builds on
 * getAdminMe and reads the device-trust flag from the mapped profile. trustAdminDevice is the one
 * multi-step flow: it asks for an enroll challenge, signs a payload built from that challenge with
 * the device key, and then enrolls the device with the master password and an integrity token in
 * one request.
 */
package com.raldenor.data.server.repository

import android.os.Build

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.data.integrity.IntegrityTokenProvider
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.core.network.model.admin.AdminDeviceChallengeRequest
import com.raldenor.core.network.model.admin.AdminDeviceEnrollRequest
import com.raldenor.core.network.model.admin.AdminMeResponse
import com.raldenor.core.network.model.admin.AdminOpsOverviewResponse
import com.raldenor.core.network.model.admin.OverviewResponse
import com.raldenor.core.network.model.admin.SetMasterPasswordRequest
import com.raldenor.domain.server.model.AdminDashboardStats
import com.raldenor.domain.server.model.AdminDeviceTrust
import com.raldenor.domain.server.model.AdminMe
import com.raldenor.domain.server.model.AdminOpsCampaignsQueue
import com.raldenor.domain.server.model.AdminOpsNodesQueue
import com.raldenor.domain.server.model.AdminOpsOverview
import com.raldenor.domain.server.model.AdminOpsQueues
import com.raldenor.domain.server.model.AdminOpsTasksQueue
import com.raldenor.domain.server.model.AdminOpsWithdrawalsQueue
import com.raldenor.domain.server.model.AdminPermissionFlags

import java.time.Instant
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The class holds only these three read-only collaborators and no mutable state, so its methods
 * share nothing between calls.
 */
class AdminCoreImpl(
    private val adminApi: AdminApi,
    private val deviceIdProvider: DeviceIdProvider,
    private val integrityTokenProvider: IntegrityTokenProvider,
) {
    /**
     * Fetches the caller's admin profile. Success bodies go through the AdminMeResponse mapper. A
     * 401 or 403 prefers the server's error text, and any other failure keeps only the HTTP status
     * message.
     */
    suspend fun getAdminMe(): Result<AdminMe> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getMe()
            if (response.isSuccessful) {
                // A successful status with no body is still treated as an error, built without a
                // code argument.
                val body = response.body()
                    ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(body.toDomain())
            } else if (response.code() == 403 || response.code() == 401) {
                // For 401 and 403 the helper's extracted message is used, and the HTTP status text
                // takes its place when that message is blank.
                val msg = AdminRepositoryHelpers.extractErrorMessage(response).ifBlank { response.message() }
                Result.Error(AppError(response.code(), msg))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch, so a cancelled coroutine stops
            // instead of being reported as an Error result.
            throw e
        } catch (e: Exception) {
            // Any other exception, such as a network failure, becomes an Error that keeps the
            // exception as its cause and uses "Unknown error" when the exception has no message.
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Reduces the profile to an access answer. A trusted device gives Success(true), a 403 from
     * getAdminMe gives Success(false), and anything else is an Error. For example, a 401 stays
     * Error(401), while a valid profile on an untrusted device becomes Error(403, "admin device
     * not trusted") rather than false, so callers see the two 403 cases differently.
     */
    suspend fun checkAdminAccess(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            when (val meResult = getAdminMe()) {
                is Result.Success -> {
                    // Trust is checked only after the profile loads, so a valid admin on an
                    // untrusted device is not granted access.
                    if (!meResult.data.deviceTrust.isTrusted) {
                        return@withContext Result.Error(AppError(403, "admin device not trusted"))
                    }
                    Result.Success(true)
                }
                is Result.Error -> {
                    if (meResult.error.code == 403) {
                        Result.Success(false)
                    } else {
                        Result.Error(meResult.error)
                    }
                }
                is Result.Loading -> Result.Loading
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Sends both passwords in a single request. Any non-success status becomes an Error carrying
     * the extracted message, or the status text when that message is blank.
     */
    suspend fun setMasterPassword(
        currentPassword: String,
        masterPassword: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.setMasterPassword(
                SetMasterPasswordRequest(
                    currentPassword = currentPassword,
                    masterPassword = masterPassword,
                ),
            )
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                val msg = AdminRepositoryHelpers.extractErrorMessage(response).ifBlank { response.message() }
                Result.Error(AppError(response.code(), msg))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Enrolls this device as trusted using two requests. The challenge must come first, because
     * its id and nonce feed the signed payload, the enroll body and the integrity token request.
     * The deviceId and keyId are read once and reused in all three places, so the signed values
     * are the same ones that are sent.
     */
    suspend fun trustAdminDevice(masterPassword: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val deviceId = deviceIdProvider.getDeviceId()
            val keyId = deviceIdProvider.getAdminKeyId()
            // The purpose here is the same "enroll" literal that is passed to
            // buildChallengePayload below, so the signed payload names the purpose the challenge
            // was requested for.
            val challengeResp = adminApi.createAdminDeviceChallenge(
                AdminDeviceChallengeRequest(
                    deviceId = deviceId,
                    keyId = keyId,
                    purpose = "enroll",
                ),
            )
            // A refused challenge stops the flow before any signing or key access and returns the
            // server's code and message.
            if (!challengeResp.isSuccessful) {
                val msg = AdminRepositoryHelpers.extractErrorMessage(challengeResp).ifBlank { challengeResp.message() }
                return@withContext Result.Error(AppError(challengeResp.code(), msg))
            }
            val challenge = challengeResp.body()
                ?: return@withContext Result.Error(AppError(message = "Empty challenge response"))
            val payload = AdminRepositoryHelpers.buildChallengePayload(
                purpose = "enroll",
                challengeId = challenge.challengeId,
                nonce = challenge.nonce,
                deviceId = deviceId,
                keyId = keyId,
            )
            // The signature covers the payload built from the challenge fields, not the enroll
            // request body.
            val signature = deviceIdProvider.signAdminPayload(payload)
            // Bundles the challenge id, the signature, the public key, the certificate chain and
            // an integrity token requested with the challenge nonce. Device model and OS release
            // come from android.os.Build, and serialNumber is always sent as null.
            val enrollReq = AdminDeviceEnrollRequest(
                challengeId = challenge.challengeId,
                deviceId = deviceId,
                keyId = keyId,
                deviceName = deviceIdProvider.getDeviceName(),
                fingerprint = deviceIdProvider.getDeviceFingerprint(),
                masterPassword = masterPassword,
                publicKey = deviceIdProvider.getAdminPublicKeyBase64(),
                attestationChain = deviceIdProvider.getAdminCertificateChainBase64(),
                integrityToken = integrityTokenProvider.requestToken(challenge.nonce),
                signature = signature,
                deviceModel = Build.MODEL,
                osVersion = Build.VERSION.RELEASE,
                serialNumber = null,
            )
            // Once the challenge has succeeded, only the status of this enroll response decides
            // the result.
            val enrollResp = adminApi.enrollAdminDevice(enrollReq)
            if (enrollResp.isSuccessful) {
                Result.Success(Unit)
            } else {
                val msg = AdminRepositoryHelpers.extractErrorMessage(enrollResp).ifBlank { enrollResp.message() }
                Result.Error(AppError(enrollResp.code(), msg))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Unlike the other calls, a failed status here ignores any error body and reports only the
     * HTTP status message.
     */
    suspend fun getDashboardStats(): Result<AdminDashboardStats> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getOverview()
            if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    Result.Error(AppError(message = "Empty response"))
                } else {
                    Result.Success(body.toDomain())
                }
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Same shape as getAdminMe, but here every failed status, not only 401 and 403, tries the
     * server's error text first.
     */
    suspend fun getOpsOverview(): Result<AdminOpsOverview> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getOpsOverview()
            if (response.isSuccessful) {
                val body = response.body()
                    ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(body.toDomain())
            } else {
                val msg = AdminRepositoryHelpers.extractErrorMessage(response).ifBlank { response.message() }
                Result.Error(AppError(response.code(), msg))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Copies the overview counters one to one. Only updatedAt is converted, through the shared
     * parseInstant helper.
     */
    private fun OverviewResponse.toDomain(): AdminDashboardStats {
        return AdminDashboardStats(
            totalUsers = totalUsers,
            activeUsers24h = activeUsers24h,
            totalNodes = totalNodes,
            onlineNodes = onlineNodes,
            tasksToday = tasksToday,
            tasksCompletedToday = tasksCompletedToday,
            tasksFailedToday = tasksFailedToday,
            creditsDistributedToday = creditsDistributedToday,
            avgTaskDurationMs = avgTaskDurationMs,
            networkReliabilityPercent = networkReliabilityPercent,
            updatedAt = AdminRepositoryHelpers.parseInstant(updatedAt),
        )
    }

    /**
     * updatedAt is read as whole seconds since the epoch, so a value of 90 becomes the Instant 90
     * seconds after the epoch. If the value carries a fractional part, toLong drops it. Each queue
     * that is null in the response stays null in the domain model, so no zero counts are invented
     * for missing queues.
     */
    private fun AdminOpsOverviewResponse.toDomain(): AdminOpsOverview {
        return AdminOpsOverview(
            updatedAt = Instant.ofEpochSecond(updatedAt.toLong()),
            queues = AdminOpsQueues(
                tasks = queues.tasks?.let {
                    // Task queue counts are copied unchanged, with no totals or derived values.
                    AdminOpsTasksQueue(
                        pending = it.pending,
                        assigned = it.assigned,
                        running = it.running,
                        failed = it.failed,
                    )
                },
                campaigns = queues.campaigns?.let { AdminOpsCampaignsQueue(pendingReview = it.pendingReview) },
                withdrawals = queues.withdrawals?.let { AdminOpsWithdrawalsQueue(pending = it.pending) },
                nodes = queues.nodes?.let {
                    // Node status counts are copied unchanged. Nothing here checks that they add
                    // up to any node total.
                    AdminOpsNodesQueue(
                        online = it.online,
                        offline = it.offline,
                        busy = it.busy,
                        maintenance = it.maintenance,
                    )
                },
            ),
        )
    }

    /**
     * role becomes its name in lowercase, so a role named ADMIN becomes "admin". The permission
     * flags and device-trust fields are copied unchanged. lastVerifiedAt and serverTime pass
     * through without conversion, unlike updatedAt in the other two mappers.
     */
    private fun AdminMeResponse.toDomain(): AdminMe =
        AdminMe(
            userId = userId,
            role = role.name.lowercase(),
            permissions = AdminPermissionFlags(
                canViewAnalytics = permissions.canViewAnalytics,
                canExportData = permissions.canExportData,
                canSendPush = permissions.canSendPush,
                canSendModals = permissions.canSendModals,
                canSendToGroups = permissions.canSendToGroups,
                canSendToAll = permissions.canSendToAll,
                canViewUsers = permissions.canViewUsers,
                canEditUsers = permissions.canEditUsers,
                canBanUsers = permissions.canBanUsers,
                canManageBalance = permissions.canManageBalance,
                canViewNodes = permissions.canViewNodes,
                canKickNodes = permissions.canKickNodes,
                canMaintenanceNodes = permissions.canMaintenanceNodes,
                canViewTasks = permissions.canViewTasks,
                canCancelTasks = permissions.canCancelTasks,
                canRetryTasks = permissions.canRetryTasks,
                canManageReferrals = permissions.canManageReferrals,
                canManageCampaigns = permissions.canManageCampaigns,
                canManageAdmins = permissions.canManageAdmins,
            ),
            deviceTrust = AdminDeviceTrust(
                isTrusted = deviceTrust.isTrusted,
                deviceId = deviceTrust.deviceId,
                keyId = deviceTrust.keyId,
                lastVerifiedAtEpochSec = deviceTrust.lastVerifiedAt,
            ),
            serverTimeEpochSec = serverTime,
        )
}
