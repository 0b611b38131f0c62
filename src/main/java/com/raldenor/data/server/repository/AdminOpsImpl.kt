/*
 * Adapts an admin HTTP API into domain results for admin accounts, the support queue, messaging
 * agents and admin direct messages. Each public suspend method moves to the IO dispatcher, calls
 * one AdminApi endpoint, maps the response DTOs into domain models and wraps the outcome in
 * Result, so callers never see a raw response or a thrown exception other than cancellation.
 * Methods that read a body turn a null body into an "Empty response" error, a non-success status
 * into an error carrying the HTTP code, and any other exception into an error with its message.
 * The conversation, agent-assignment and DM methods first try
 * AdminRepositoryHelpers.extractErrorMessage and use the status message only when that comes back
 * blank. Role and permission strings from callers become enums before sending and come back as
 * lowercase names, so the two directions round-trip.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.AdminDMMessageAttachmentInputDto
import com.raldenor.core.network.model.admin.AdminDMSendMessageRequest
import com.raldenor.core.network.model.admin.AdminDto
import com.raldenor.core.network.model.admin.AdminPermission
import com.raldenor.core.network.model.admin.AdminRole
import com.raldenor.core.network.model.admin.AdminStartDMRequest
import com.raldenor.core.network.model.admin.AssignConversationRequest
import com.raldenor.core.network.model.admin.ConversationStatusChangeRequest
import com.raldenor.core.network.model.admin.CreateAdminRequest
import com.raldenor.core.network.model.admin.PermissionsRequest
import com.raldenor.domain.server.model.AdminDMConversation
import com.raldenor.domain.server.model.AdminDMMessage
import com.raldenor.domain.server.model.AdminDMMessageAttachment
import com.raldenor.domain.server.model.AdminDMMessageAttachmentInput
import com.raldenor.domain.server.model.AdminDMReactionSummary
import com.raldenor.domain.server.model.AdminInfo
import com.raldenor.domain.server.model.MessagingAgent
import com.raldenor.domain.server.model.SupportQueueEntry
import com.raldenor.domain.server.model.SupportQueueResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds nothing but the API client, so no call depends on another having run first and every
 * method can be used on its own.
 */
class AdminOpsImpl(
    private val adminApi: AdminApi,
) {

    suspend fun getAdmins(): Result<List<AdminInfo>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getAdmins()
            if (response.isSuccessful) {
                // The labelled return leaves the whole withContext block early, so a 2xx reply
                // without a body is reported as an error instead of reaching the mapping below.
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(body.admins.map { it.toDomain() })
            } else {
                // Only the HTTP code and the status text are kept here; any error body the server
                // sent is not read.
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            // Rethrown first because the broader catch below would otherwise swallow cancellation
            // and turn a cancelled coroutine into an ordinary Result.Error.
            throw e
        } catch (e: Exception) {
            // Exceptions with a null message, for example some I/O failures, still produce a
            // readable error, and the original is kept as cause for logging.
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun createAdmin(userId: String, role: String, permissions: List<String>?): Result<AdminInfo> = withContext(Dispatchers.IO) {
        try {
            // Matching ignores case, so "Moderator" and "MODERATOR" both give MODERATOR, while any
            // unrecognised text such as "owner" is sent as ADMIN rather than rejected.
            val adminRole = parseAdminRole(role)
            // A null list stays null in the request, but unknown names are dropped one by one: a
            // list of three names with one unknown sends two, and a list of only unknown names
            // sends an empty list, not null.
            val adminPermissions = permissions?.mapNotNull { parseAdminPermission(it) }
            val response = adminApi.createAdmin(
                CreateAdminRequest(
                    userId = userId,
                    role = adminRole,
                    permissions = adminPermissions,
                )
            )
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(body.admin.toDomain())
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Despite reading a single admin's permissions, the result is the full AdminInfo mapped from
     * body.admin.
     */
    suspend fun getAdminPermissions(adminId: String): Result<AdminInfo> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getAdminPermissions(adminId)
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(body.admin.toDomain())
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun updateAdminPermissions(
        adminId: String,
        permissions: List<String>,
        role: String?,
    ): Result<AdminInfo> = withContext(Dispatchers.IO) {
        try {
            // Here permissions is never null, so the request always carries a list (possibly
            // emptied by unknown names), and the server receives it as the admin's permission set.
            val adminPermissions = permissions.mapNotNull { parseAdminPermission(it) }
            // Unlike createAdmin, a null role is passed through as null instead of defaulting, so
            // an update can change permissions without touching the role.
            val adminRole = role?.let { parseAdminRole(it) }
            val response = adminApi.updateAdminPermissions(
                adminId = adminId,
                request = PermissionsRequest(
                    permissions = adminPermissions,
                    role = adminRole,
                ),
            )
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(body.admin.toDomain())
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Success depends only on the status code; no body is read, so a 2xx with or without content
     * both give Success(Unit).
     */
    suspend fun deleteAdmin(adminId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.deleteAdmin(adminId)
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Filters are forwarded unchanged, with null meaning the filter is left out of the call; limit
     * and offset select the page while total comes from the server and counts all matches, not
     * just this page.
     */
    suspend fun getSupportQueue(
        status: String?,
        priority: String?,
        assignedTo: String?,
        limit: Int,
        offset: Int,
    ): Result<SupportQueueResult> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getSupportQueue(status, priority, assignedTo, limit, offset)
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(
                    SupportQueueResult(
                        conversations = body.conversations.map { dto ->
                            SupportQueueEntry(
                                id = dto.id,
                                subject = dto.subject,
                                supportStatus = dto.supportStatus,
                                priority = dto.priority,
                                assignedTo = dto.assignedTo,
                                createdAt = dto.createdAt,
                                lastMessageAt = dto.lastMessageAt,
                                unreadCount = dto.unreadCount,
                            )
                        },
                        total = body.total,
                    )
                )
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Any 2xx response counts as done; the assigned conversation is not read back, so callers must
     * refetch the queue to see the change.
     */
    suspend fun assignConversation(conversationId: String, agentId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.assignConversation(conversationId, AssignConversationRequest(agentId))
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                val message = AdminRepositoryHelpers.extractErrorMessage(response)
                // extractErrorMessage gives the server's own explanation when present; if it is
                // blank or whitespace, the HTTP status message is used instead.
                Result.Error(AppError(code = response.code(), message = message.ifBlank { response.message() }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * The status string is sent as given with no local check against known values, so an invalid
     * status only surfaces as a server error.
     */
    suspend fun changeConversationStatus(conversationId: String, status: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.changeConversationStatus(conversationId, ConversationStatusChangeRequest(status))
            if (response.isSuccessful) {
                Result.Success(Unit)
            } else {
                val message = AdminRepositoryHelpers.extractErrorMessage(response)
                Result.Error(AppError(code = response.code(), message = message.ifBlank { response.message() }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Agent DTOs are copied field for field into MessagingAgent; no filtering by online state or
     * capacity happens here.
     */
    suspend fun getMessagingAgents(): Result<List<MessagingAgent>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getAgents()
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                Result.Success(
                    body.agents.map { dto ->
                        MessagingAgent(
                            id = dto.id,
                            userId = dto.userId,
                            displayName = dto.displayName,
                            isOnline = dto.isOnline,
                            maxConcurrent = dto.maxConcurrent,
                            activeConversations = dto.activeConversations,
                        )
                    }
                )
            } else {
                Result.Error(AppError(code = response.code(), message = response.message()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Only the conversation id is taken from the reply; a 2xx response can still fail here if the
     * conversation or its id is missing.
     */
    suspend fun startAdminDM(userId: String): Result<AdminDMConversation> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.startAdminDM(AdminStartDMRequest(userId = userId))
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                // A missing conversation gives a null id, which orEmpty turns into "", so both
                // that case and an id of spaces fail the blank check below.
                val conversationId = body.conversation?.id.orEmpty()
                if (conversationId.isBlank()) {
                    Result.Error(AppError(message = "Empty conversation id"))
                } else {
                    Result.Success(AdminDMConversation(id = conversationId))
                }
            } else {
                val message = AdminRepositoryHelpers.extractErrorMessage(response)
                Result.Error(AppError(code = response.code(), message = message.ifBlank { response.message() }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Returns at most limit messages in the order the server sends them; there is no offset or
     * cursor, so older history beyond limit is not reachable through this method.
     */
    suspend fun getAdminDMMessages(
        conversationId: String,
        limit: Int,
    ): Result<List<AdminDMMessage>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getAdminDMMessages(conversationId, limit)
            if (response.isSuccessful) {
                val body = response.body() ?: return@withContext Result.Error(AppError(message = "Empty response"))
                // Each message is mapped together with its nested attachments and reaction
                // summaries, so one malformed nested field throws inside the map and the whole
                // call becomes a Result.Error.
                Result.Success(
                    body.messages.map { dto ->
                        AdminDMMessage(
                            id = dto.id,
                            seq = dto.seq,
                            senderId = dto.senderId,
                            senderRole = dto.senderRole,
                            messageType = dto.messageType,
                            textContent = dto.textContent,
                            attachments = dto.attachments.map { attachment ->
                                AdminDMMessageAttachment(
                                    kind = attachment.kind,
                                    url = attachment.url,
                                    thumbnailUrl = attachment.thumbnailUrl,
                                    mimeType = attachment.mimeType,
                                    sizeBytes = attachment.sizeBytes,
                                    width = attachment.width,
                                    height = attachment.height,
                                    durationMs = attachment.durationMs,
                                )
                            },
                            reactions = dto.reactions.map { reaction ->
                                AdminDMReactionSummary(reaction.emoji, reaction.count, reaction.reacted)
                            },
                            replyToMessageId = dto.replyToMessageId,
                            replyToSeq = dto.replyToSeq,
                            replyToSenderId = dto.replyToSenderId,
                            replyToText = dto.replyToText,
                            createdAt = dto.createdAt,
                        )
                    }
                )
            } else {
                val message = AdminRepositoryHelpers.extractErrorMessage(response)
                Result.Error(AppError(code = response.code(), message = message.ifBlank { response.message() }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Sends one DM message and reports only whether the server accepted it; the stored message is
     * not returned, so callers match it later by clientMessageId.
     */
    suspend fun sendAdminDMMessage(
        conversationId: String,
        text: String,
        clientMessageId: String,
        messageType: String,
        attachments: List<AdminDMMessageAttachmentInput>,
        metadata: Map<String, Any?>?,
        replyToMessageId: String?,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Text is always sent as textContent, even when empty for attachment-only messages,
            // and metadata is passed through as an untyped map without inspection.
            val response = adminApi.sendAdminDMMessage(
                conversationId = conversationId,
                body = AdminDMSendMessageRequest(
                    messageType = messageType,
                    textContent = text,
                    clientMessageId = clientMessageId,
                    attachments = attachments.map { attachment ->
                        AdminDMMessageAttachmentInputDto(
                            kind = attachment.kind,
                            url = attachment.url,
                            mimeType = attachment.mimeType,
                            sizeBytes = attachment.sizeBytes,
                            thumbnailUrl = attachment.thumbnailUrl,
                            width = attachment.width,
                            height = attachment.height,
                            durationMs = attachment.durationMs,
                        )
                    },
                    metadata = metadata,
                    replyToMessageId = replyToMessageId,
                ),
            )
            if (response.isSuccessful) {
                // The reply body is ignored, so an accepted send gives Success(Unit) even if the
                // server echoes the saved message.
                Result.Success(Unit)
            } else {
                val message = AdminRepositoryHelpers.extractErrorMessage(response)
                Result.Error(AppError(code = response.code(), message = message.ifBlank { response.message() }))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Enum values are lowercased, so SUPER_ADMIN becomes "super_admin", which parseAdminRole
     * accepts again on the way back. lastLoginAt is parsed only when present, while createdAt is
     * always parsed; anything parseInstant throws escapes to the caller's catch and turns the
     * whole call into a Result.Error.
     */
    private fun AdminDto.toDomain(): AdminInfo {
        return AdminInfo(
            id = id,
            email = email,
            displayName = displayName,
            role = role.name.lowercase(),
            permissions = permissions.map { it.name.lowercase() },
            isActive = isActive,
            lastLoginAt = lastLoginAt?.let { AdminRepositoryHelpers.parseInstant(it) },
            createdAt = AdminRepositoryHelpers.parseInstant(createdAt),
        )
    }

    // Unknown role names fall back to ADMIN.
    private fun parseAdminRole(role: String): AdminRole = when (role.lowercase()) {
        "super_admin" -> AdminRole.SUPER_ADMIN
        "moderator" -> AdminRole.MODERATOR
        "support" -> AdminRole.SUPPORT
        "analyst" -> AdminRole.ANALYST
        else -> AdminRole.ADMIN
    }

    // Returns null for permission names that don't match any AdminPermission.
    private fun parseAdminPermission(perm: String): AdminPermission? {
        // valueOf throws on unknown names, which runCatching turns into null so mapNotNull can
        // skip them; uppercase is locale-invariant, so "super_admin" style input maps the same on
        // every device locale.
        return runCatching {
            AdminPermission.valueOf(perm.uppercase())
        }.getOrNull()
    }
}
