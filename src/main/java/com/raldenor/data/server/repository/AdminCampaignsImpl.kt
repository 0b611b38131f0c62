/*
 * Moderation, review-note and audit-log requests for admins go through the injected AdminApi, and
 * each HTTP response becomes a Result holding a domain model. Every public method switches to
 * Dispatchers.IO and follows the same steps. A successful response with a body is mapped into the
 * domain model. A successful response without a body becomes Error("Empty response"). A
 * non-success response carries its status code and message. Any other exception is wrapped as an
 * Error, except cancellation, which is rethrown. The only state is the adminApi reference, so the
 * calls can be made in any order.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.AuditLogDto
import com.raldenor.core.network.model.admin.AuditLogsResponse
import com.raldenor.core.network.model.campaign.AddCampaignNoteRequest
import com.raldenor.core.network.model.campaign.CampaignResponse
import com.raldenor.core.network.model.campaign.RejectCampaignApiRequest
import com.raldenor.domain.server.model.AdminCampaignDetail
import com.raldenor.domain.server.model.AdminCampaignEvent
import com.raldenor.domain.server.model.AdminCampaignItem
import com.raldenor.domain.server.model.AdminCampaignReviewNote
import com.raldenor.domain.server.model.AdminCampaignStats
import com.raldenor.domain.server.model.AuditLogEntry
import com.raldenor.domain.server.model.PaginatedAdminCampaigns
import com.raldenor.domain.server.model.PaginatedAuditLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no mutable state besides the constructor-supplied AdminApi, so results depend only on the
 * arguments and the server's answer.
 */
class AdminCampaignsImpl(
    private val adminApi: AdminApi,
) {
    /**
     * Pages count from 1 with a fixed size of 20, and the status filter is passed to the API
     * unchanged, null included.
     */
    suspend fun getAdminCampaigns(status: String?, page: Int): Result<PaginatedAdminCampaigns> =
        withContext(Dispatchers.IO) {
            try {
                val limit = 20
                // Turns the 1-based page into a row offset: page 1 gives offset 0 and page 3 gives
                // (3 - 1) * 20 = 40.
                val offset = (page - 1) * limit
                val response = adminApi.getAdminCampaigns(status = status, limit = limit, offset = offset)
                if (response.isSuccessful) {
                    // A success status with a null body is still an error; the labelled return
                    // exits the whole withContext block with that Error instead of going on to
                    // map.
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(
                        PaginatedAdminCampaigns(
                            campaigns = (dto.campaigns ?: emptyList()).map { it.toDomain() },
                            total = dto.total,
                        )
                    )
                } else {
                    // A non-success status is not thrown; its HTTP code and status message are
                    // kept so callers can tell, for example, a 404 from a 403.
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                // On the JVM, the coroutine CancellationException is this java.util.concurrent
                // type, so rethrowing it lets cancellation propagate instead of being swallowed by
                // the generic catch below as an ordinary Error.
                throw e
            } catch (e: Exception) {
                // Catches network failures and any exception thrown while mapping the body,
                // because the mapping runs inside the try; a null exception message becomes
                // "Unknown error".
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    suspend fun approveCampaign(campaignId: String, idempotencyKey: String?): Result<AdminCampaignItem> =
        withContext(Dispatchers.IO) {
            try {
                val response = adminApi.approveCampaign(campaignId, idempotencyKey)
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(dto.toDomain())
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * Same flow as approveCampaign, except that the reason travels in a RejectCampaignApiRequest
     * body while the key is a separate argument.
     */
    suspend fun rejectCampaign(
        campaignId: String,
        reason: String,
        idempotencyKey: String?,
    ): Result<AdminCampaignItem> =
        withContext(Dispatchers.IO) {
            try {
                val response = adminApi.rejectCampaign(campaignId, idempotencyKey, RejectCampaignApiRequest(reason = reason))
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(dto.toDomain())
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * Builds the full detail view. Missing target lists become empty lists, so the UI never sees
     * null collections.
     */
    suspend fun getAdminCampaignDetail(campaignId: String): Result<AdminCampaignDetail> =
        withContext(Dispatchers.IO) {
            try {
                val response = adminApi.getAdminCampaign(campaignId)
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    // The optional timestamps are parsed only when present and otherwise stay
                    // null. createdAt and updatedAt are always parsed, and anything parseInstant
                    // throws ends up in the catch below.
                    Result.Success(
                        AdminCampaignDetail(
                            id = dto.id,
                            advertiserId = dto.advertiserId,
                            title = dto.title,
                            description = dto.description,
                            adType = dto.adType,
                            targetUrl = dto.targetUrl,
                            mediaUrl = dto.mediaUrl,
                            targetCountries = dto.targetCountries ?: emptyList(),
                            targetDeviceTypes = dto.targetDeviceTypes ?: emptyList(),
                            budgetCredits = dto.budgetCredits,
                            spentCredits = dto.spentCredits,
                            cpmCredits = dto.cpmCredits,
                            dailyBudgetCredits = dto.dailyBudgetCredits,
                            status = dto.status,
                            rejectionReason = dto.rejectionReason,
                            reviewedBy = dto.reviewedBy,
                            reviewedAt = dto.reviewedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
                            startAt = dto.startAt?.let { AdminRepositoryHelpers.parseInstant(it) },
                            endAt = dto.endAt?.let { AdminRepositoryHelpers.parseInstant(it) },
                            createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
                            updatedAt = AdminRepositoryHelpers.parseInstant(dto.updatedAt),
                        )
                    )
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * Returns the campaign's event history without paging.
     */
    suspend fun getAdminCampaignEvents(campaignId: String): Result<List<AdminCampaignEvent>> =
        withContext(Dispatchers.IO) {
            try {
                val response = adminApi.getAdminCampaignEvents(campaignId)
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(
                        (dto.events ?: emptyList()).map {
                            AdminCampaignEvent(
                                id = it.id,
                                campaignId = it.campaignId,
                                eventType = it.eventType,
                                actorId = it.actorId,
                                details = it.details,
                                createdAt = AdminRepositoryHelpers.parseInstant(it.createdAt),
                            )
                        }
                    )
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * Every stats field, ctr included, is copied from the server; nothing is computed locally.
     */
    suspend fun getAdminCampaignStats(campaignId: String): Result<AdminCampaignStats> =
        withContext(Dispatchers.IO) {
            try {
                val response = adminApi.getAdminCampaignStats(campaignId)
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(
                        AdminCampaignStats(
                            campaignId = dto.campaignId,
                            totalImpressions = dto.totalImpressions,
                            totalClicks = dto.totalClicks,
                            totalCost = dto.totalCost,
                            activeNodes = dto.activeNodes,
                            ctr = dto.ctr,
                        )
                    )
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * Review notes use a page size of 50. Only the list is returned and any total is dropped, so
     * callers can only detect the end by a short or empty page.
     */
    suspend fun getAdminCampaignNotes(campaignId: String, page: Int): Result<List<AdminCampaignReviewNote>> =
        withContext(Dispatchers.IO) {
            try {
                val limit = 50
                // Page 2 gives offset (2 - 1) * 50 = 50.
                val offset = (page - 1) * limit
                val response = adminApi.getAdminCampaignNotes(campaignId, limit = limit, offset = offset)
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(
                        (dto.notes ?: emptyList()).map {
                            AdminCampaignReviewNote(
                                id = it.id,
                                campaignId = it.campaignId,
                                moderatorId = it.moderatorId,
                                note = it.note,
                                createdAt = AdminRepositoryHelpers.parseInstant(it.createdAt),
                            )
                        }
                    )
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * The note text is sent in an AddCampaignNoteRequest, and the created note is read from the
     * nested note field of the response body.
     */
    suspend fun addAdminCampaignNote(campaignId: String, note: String): Result<AdminCampaignReviewNote> =
        withContext(Dispatchers.IO) {
            try {
                val response = adminApi.addAdminCampaignNote(campaignId, AddCampaignNoteRequest(note = note))
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(
                        AdminCampaignReviewNote(
                            id = dto.note.id,
                            campaignId = dto.note.campaignId,
                            moderatorId = dto.note.moderatorId,
                            note = dto.note.note,
                            createdAt = AdminRepositoryHelpers.parseInstant(dto.note.createdAt),
                        )
                    )
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    /**
     * Every filter is nullable and forwarded as is. The date bounds stay strings and are neither
     * parsed nor checked here, and pages count from 1 with 50 entries each.
     */
    suspend fun getAuditLog(
        adminId: String?,
        action: String?,
        resourceType: String?,
        dateFrom: String?,
        dateTo: String?,
        page: Int,
    ): Result<PaginatedAuditLog> =
        withContext(Dispatchers.IO) {
            try {
                val limit = 50
                // Page 1 gives offset 0 and page 4 gives (4 - 1) * 50 = 150.
                val offset = (page - 1) * limit
                val response = adminApi.getAuditLog(
                    adminId = adminId,
                    action = action,
                    resourceType = resourceType,
                    dateFrom = dateFrom,
                    dateTo = dateTo,
                    limit = limit,
                    offset = offset,
                )
                if (response.isSuccessful) {
                    val dto = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                    Result.Success(dto.toDomain())
                } else {
                    Result.Error(AppError(code = response.code(), message = response.message()))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.Error(AppError(message = e.message ?: "Unknown error", throwable = e))
            }
        }

    // Timestamps stay as the raw strings the API returned.
    private fun CampaignResponse.toDomain(): AdminCampaignItem =
        AdminCampaignItem(
            id = id,
            advertiserId = advertiserId,
            title = title,
            description = description,
            adType = adType,
            targetUrl = targetUrl,
            mediaUrl = mediaUrl,
            budgetCredits = budgetCredits,
            spentCredits = spentCredits,
            cpmCredits = cpmCredits,
            status = status,
            rejectionReason = rejectionReason,
            createdAt = createdAt,
            updatedAt = updatedAt,
        )

    private fun AuditLogsResponse.toDomain(): PaginatedAuditLog =
        PaginatedAuditLog(
            logs = logs.map { it.toDomain() },
            total = total,
        )

    /**
     * Only createdAt is converted, to an Instant through parseInstant; the remaining fields, such
     * as adminEmail and ipAddress, are copied unchanged.
     */
    private fun AuditLogDto.toDomain(): AuditLogEntry =
        AuditLogEntry(
            id = id,
            adminId = adminId,
            adminEmail = adminEmail,
            action = action,
            resourceType = resourceType,
            resourceId = resourceId,
            details = details,
            ipAddress = ipAddress,
            createdAt = AdminRepositoryHelpers.parseInstant(createdAt),
        )
}
