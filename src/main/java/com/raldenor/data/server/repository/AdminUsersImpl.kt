package com.raldenor.data.server.repository

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.AddUserNoteRequest
import com.raldenor.core.network.model.admin.AdminLedgerEntryDto
import com.raldenor.core.network.model.admin.AdminNodeDetailDto
import com.raldenor.core.network.model.admin.AdminNodeDto
import com.raldenor.core.network.model.admin.AdminTaskDetailDto
import com.raldenor.core.network.model.admin.AdminTaskDto
import com.raldenor.core.network.model.admin.AdminUserDetailDto
import com.raldenor.core.network.model.admin.AdminUserNoteDto
import com.raldenor.core.network.model.admin.AnonymizeUserRequest
import com.raldenor.core.network.model.admin.BalanceRequest
import com.raldenor.core.network.model.admin.BanRequest
import com.raldenor.core.network.model.admin.NodesListResponse
import com.raldenor.core.network.model.admin.TasksListResponse
import com.raldenor.core.network.model.admin.UsersListResponse
import com.raldenor.core.network.model.referral.ReferralTreeResponse
import com.raldenor.core.network.model.referral.TreeNodeDto
import com.raldenor.domain.server.model.AdminLedgerEntry
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.domain.server.model.AdminNodeAccrualSummary
import com.raldenor.domain.server.model.AdminNodeQualification
import com.raldenor.domain.server.model.AdminReferralNode
import com.raldenor.domain.server.model.AdminTask
import com.raldenor.domain.server.model.AdminUser
import com.raldenor.domain.server.model.AdminUserActivity
import com.raldenor.domain.server.model.AdminUserNote
import com.raldenor.domain.server.model.PaginatedNodes
import com.raldenor.domain.server.model.PaginatedTasks
import com.raldenor.domain.server.model.PaginatedUsers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdminUsersImpl(
    internal val adminApi: AdminApi,
) {

    suspend fun getUsers(
        search: String?,
        page: Int,
    ): Result<PaginatedUsers> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getUsers(search, limit = 50, offset = (page - 1) * 50)
            if (response.isSuccessful) {
                // A successful response can still have a null body; the elvis turns that into an
                // "Empty response" error, so callers never get Success with missing data. The
                // other read methods follow the same rule.
                response.body()?.let { Result.Success(toDomain(it)) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // CancellationException is itself an Exception, so it must be caught and rethrown
            // before the generic branch. Wrapping it in Result.Error would hide cancellation from
            // the calling coroutine. Every method below keeps this catch order.
            throw e
        } catch (e: Exception) {
            // e.message can be null, so a fixed text is used in that case, while the exception
            // itself is kept as cause.
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * active is the wanted end state. True calls unbanUser, and false calls banUser with the
     * reason, which defaults to "Banned by admin". Only the status code decides the result; the
     * body is not read.
     */
    suspend fun toggleUser(
        userId: String,
        active: Boolean,
        reason: String = "Banned by admin",
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = if (active) adminApi.unbanUser(userId)
            else adminApi.banUser(userId, BanRequest(reason, null, true))
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Sends the same ban request as toggleUser with active = false, but the caller must supply the
     * reason.
     */
    suspend fun banUserWithReason(userId: String, reason: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.banUser(userId, BanRequest(reason, null, true))
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Success is judged by the status code alone, and any successful code becomes Success(Unit).
     */
    suspend fun forceLogoutUser(userId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.forceLogoutUser(userId)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * The detail body wraps the user in a user field, and only that object is mapped. Counts and
     * activity therefore come from what that object carries (see the AdminUserDetailDto overload).
     */
    suspend fun getUserById(userId: String): Result<AdminUser> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getUser(userId)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(toDomain(it.user)) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Ledger pages hold 20 entries, so page 2 sends offset 20. currency is passed through as
     * given, null included. An empty entries list yields Success with an empty list, not an error.
     */
    suspend fun getUserLedger(
        userId: String,
        currency: String?,
        page: Int,
    ): Result<List<AdminLedgerEntry>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getUserLedger(userId, currency, limit = 20, offset = (page - 1) * 20)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.entries.map { entry -> toDomain(entry) }) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * depth is clamped to 1..3 before the call, so 0 becomes 1 and 5 becomes 3. Which children are
     * used, and how blank fields are filled, is decided by resolveChildren and toAdminReferralNode
     * below.
     */
    suspend fun getUserReferralTree(
        userId: String,
        depth: Int,
    ): Result<List<AdminReferralNode>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getUserReferralTree(userId, depth.coerceIn(1, 3), 20)
            if (response.isSuccessful) {
                val dto = response.body()

                // children is null only when dto is null, so the when below never returns
                // Success(null); orEmpty only satisfies the type. A present body with no valid
                // children gives Success with an empty list.
                val children = dto?.resolveChildren()?.map { it.toAdminReferralNode() }
                when {
                    dto == null -> Result.Error(AppError(message = "Empty response"))
                    else -> Result.Success(children.orEmpty())
                }
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun getUserNotes(userId: String, page: Int): Result<List<AdminUserNote>> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getUserNotes(userId, 50)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.notes.map { n -> n.toDomain() }) } ?: Result.Error(AppError(message = "Empty response"))
            } else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * reason and allowActive go into the request body as given. The outcome depends only on the
     * response status.
     */
    suspend fun anonymizeUser(userId: String, reason: String, allowActive: Boolean): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.anonymizeUser(userId, AnonymizeUserRequest(reason, allowActive))
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Sends userId and section to the tracking endpoint. A failed call comes back as Result.Error
     * and is not retried here.
     */
    suspend fun trackDossierView(userId: String, section: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.trackDossierView(userId, section)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Returns the note as the server sends it back in the body's note field. Its id, adminId and
     * createdAt therefore come from the server, not from the input text.
     */
    suspend fun addUserNote(userId: String, note: String): Result<AdminUserNote> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.addUserNote(userId, AddUserNoteRequest(note))
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.note.toDomain()) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun changeUserBalance(userId: String, delta: Long, reason: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {

            val response = adminApi.changeBalance(userId, BalanceRequest(delta.toInt(), reason))
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * 50 nodes per page, counted from page 1. The API call takes search before status, the reverse
     * of this method's parameter order, so keep the argument order straight when either signature
     * changes.
     */
    suspend fun getNodes(
        status: String?,
        search: String?,
        page: Int,
    ): Result<PaginatedNodes> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getNodes(search, status, limit = 50, offset = (page - 1) * 50)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(toDomain(it)) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * disconnectNode is served by the kickNode endpoint; only the status code matters.
     */
    suspend fun disconnectNode(nodeId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.kickNode(nodeId)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Unwraps the node field of the detail body before mapping it.
     */
    suspend fun getNodeById(nodeId: String): Result<AdminNode> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getNode(nodeId)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(toDomain(it.node)) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * 50 tasks per page, counted from page 1; status is passed as given, null included.
     */
    suspend fun getTasks(
        status: String?,
        page: Int,
    ): Result<PaginatedTasks> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getTasks(status, limit = 50, offset = (page - 1) * 50)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(toDomain(it)) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    suspend fun cancelTask(taskId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.cancelTask(taskId)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * retryTask is served by the reassignTask endpoint. No retry count is checked here before
     * sending.
     */
    suspend fun retryTask(taskId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.reassignTask(taskId)
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(response.code(), response.message()))
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    /**
     * Unwraps the task field of the detail body before mapping it.
     */
    suspend fun getTaskById(taskId: String): Result<AdminTask> = withContext(Dispatchers.IO) {
        try {
            val response = adminApi.getTask(taskId)
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(toDomain(it.task)) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(response.code(), response.message()))
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Unknown error", cause = e))
        }
    }

    internal fun toDomain(dto: UsersListResponse): PaginatedUsers = PaginatedUsers(
        users = dto.users.map { with(AdminRepositoryHelpers) { it.toDomain() } },
        total = dto.total,
        limit = dto.limit,
        offset = dto.offset,
    )

    /**
     * Counts come from the lists in the detail payload. nodesCount is nodes.size, tasksCreated is
     * recentTasks.size, and tasksCompleted counts entries whose status equals "completed" exactly.
     * With three recent tasks, two of them completed, tasksCreated is 3 and tasksCompleted is 2.
     * Nullable timestamps are parsed only when present, while createdAt and updatedAt are always
     * parsed. Activity entries keep createdAt as received, and the inner lambda's dto shadows the
     * outer parameter.
     */
    internal fun toDomain(dto: AdminUserDetailDto): AdminUser = AdminUser(
        id = dto.id,
        email = dto.email,
        phone = dto.phone,
        displayName = dto.displayName,
        countryCode = dto.countryCode,
        avatarUrl = dto.avatarUrl,
        level = dto.level,
        riskScore = dto.riskScore,
        fraudSignals = dto.fraudSignals,
        isBanned = dto.isBanned,
        banReason = dto.banReason,
        banExpiresAt = dto.banExpiresAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        balanceCredits = dto.balanceCredits,
        totalEarnedCredits = dto.totalEarnedCredits,
        totalSpentCredits = dto.totalSpentCredits,
        nodesCount = dto.nodes.size,
        tasksCreated = dto.recentTasks.size,
        tasksCompleted = dto.recentTasks.count { it.status == "completed" },
        lastActiveAt = dto.lastActiveAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        anonymizedAt = dto.anonymizedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(dto.updatedAt),
        activities = dto.recentActivity.map { dto ->
            AdminUserActivity(
                type = dto.type,
                description = dto.description,
                createdAt = dto.createdAt,
            )
        },
    )

    /**
     * Copies each field across; only createdAt is converted, through
     * AdminRepositoryHelpers.parseInstant.
     */
    internal fun toDomain(dto: AdminLedgerEntryDto): AdminLedgerEntry = AdminLedgerEntry(
        id = dto.id,
        userId = dto.userId,
        currency = dto.currency,
        operation = dto.operation,
        amount = dto.amount,
        balanceBefore = dto.balanceBefore,
        balanceAfter = dto.balanceAfter,
        referenceType = dto.referenceType,
        referenceId = dto.referenceId,
        description = dto.description,
        createdBy = dto.createdBy,
        createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
    )

    /**
     * Top-level children are used whenever that list is non-empty. This holds even if every entry
     * then fails isValid, in which case the result is empty and rootNode is never checked. Only an
     * empty top-level list falls through to rootNode.children, and a null rootNode or null
     * children there gives an empty list.
     */
    private fun ReferralTreeResponse.resolveChildren(): List<TreeNodeDto> {
        if (children.isNotEmpty()) return children.filter { it.isValid }

        // Fallback for payloads where the tree arrives nested in rootNode.children
        return rootNode?.children?.filter { it.isValid } ?: emptyList()
    }

    /**
     * Fills gaps so each node has usable values. A blank id falls back to userId and then to
     * "unknown", and userId falls back the other way. directReferrals is the larger of
     * directReferrals and childrenCount, so 2 and 5 give 5. totalTeamSize keeps a positive server
     * value and otherwise uses that same maximum, so 0, 2 and 5 give 5. hasChildren is true if the
     * flag, a non-empty children list or a positive childrenCount says so.
     */
    private fun TreeNodeDto.toAdminReferralNode(): AdminReferralNode = AdminReferralNode(
        id = id.ifBlank { userId.orEmpty().ifBlank { "unknown" } },
        userId = userId.orEmpty().ifBlank { id.ifBlank { "unknown" } },
        nickname = nickname.ifBlank { "Anonymous" },
        level = level,
        directReferrals = maxOf(directReferrals, childrenCount),
        totalTeamSize = if (totalTeamSize > 0) totalTeamSize else maxOf(directReferrals, childrenCount),
        totalEarnings = totalEarnings,
        hasChildren = hasChildren || children.isNotEmpty() || childrenCount > 0,
        status = status.ifBlank { "active" },
    )

    /**
     * Copies the note fields and converts createdAt through parseInstant with no null check.
     */
    private fun AdminUserNoteDto.toDomain(): AdminUserNote = AdminUserNote(
        id = id,
        adminId = adminId,
        note = note,
        createdAt = AdminRepositoryHelpers.parseInstant(createdAt),
    )

    internal fun toDomain(dto: NodesListResponse): PaginatedNodes = PaginatedNodes(
        nodes = dto.nodes.map { toDomain(it) },
        total = dto.total,
        limit = dto.limit,
        offset = dto.offset,
    )

    /**
     * Storage arrives in GB and is stored in MB by multiplying by 1024, so 64 becomes 65536.
     * uptimePercent divides uptimeSeconds by 864, which is a 86,400-second day over 100. So 43,200
     * s gives 50.0, more than a day gives over 100, and zero or negative gives 0.0. deviceName
     * takes name and availableRamMb takes ramAllocatedMb. Battery level, charging, average
     * response time and last task time are set to null or 0 here.
     */
    internal fun toDomain(dto: AdminNodeDto): AdminNode = AdminNode(
        id = dto.id,
        userId = dto.userId,
        status = dto.status,
        deviceName = dto.name,
        deviceModel = dto.deviceModel,
        osVersion = dto.osVersion,
        appVersion = dto.appVersion,
        countryCode = dto.countryCode,
        city = dto.city,
        ipAddress = dto.ipAddress,
        totalRamMb = dto.ramTotalMb,
        availableRamMb = dto.ramAllocatedMb,
        totalStorageMb = dto.storageTotalGb * 1024,
        availableStorageMb = dto.storageAllocatedGb * 1024,
        cpuCores = dto.cpuCores,
        batteryLevel = null,
        isCharging = null,
        reliabilityScore = dto.reliabilityScore,
        tasksCompleted = dto.tasksCompleted,
        tasksFailed = dto.tasksFailed,
        totalEarnedCredits = dto.totalEarnedCredits,
        averageResponseTimeMs = 0L,
        uptimePercent = if (dto.uptimeSeconds > 0) dto.uptimeSeconds.toDouble() / 864.0 else 0.0,
        lastHeartbeatAt = dto.lastHeartbeatAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        lastTaskCompletedAt = null,
        createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(dto.updatedAt),
    )

    /**
     * Maps the shared fields the same way as the AdminNodeDto overload, including the GB-to-MB and
     * uptime conversions. It also copies batteryLevel and isCharging, and builds qualification and
     * accrualSummary only when the payload has them; their inner timestamps are parsed only when
     * present. A change to a shared field has to be made in both overloads.
     */
    internal fun toDomain(dto: AdminNodeDetailDto): AdminNode = AdminNode(
        id = dto.id,
        userId = dto.userId,
        status = dto.status,
        deviceName = dto.name,
        deviceModel = dto.deviceModel,
        osVersion = dto.osVersion,
        appVersion = dto.appVersion,
        countryCode = dto.countryCode,
        city = dto.city,
        ipAddress = dto.ipAddress,
        totalRamMb = dto.ramTotalMb,
        availableRamMb = dto.ramAllocatedMb,
        totalStorageMb = dto.storageTotalGb * 1024,
        availableStorageMb = dto.storageAllocatedGb * 1024,
        cpuCores = dto.cpuCores,
        batteryLevel = dto.batteryLevel,
        isCharging = dto.isCharging,
        reliabilityScore = dto.reliabilityScore,
        tasksCompleted = dto.tasksCompleted,
        tasksFailed = dto.tasksFailed,
        totalEarnedCredits = dto.totalEarnedCredits,
        averageResponseTimeMs = 0L,
        uptimePercent = if (dto.uptimeSeconds > 0) dto.uptimeSeconds.toDouble() / 864.0 else 0.0,
        lastHeartbeatAt = dto.lastHeartbeatAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        lastTaskCompletedAt = null,
        createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(dto.updatedAt),
        qualification = dto.qualification?.let { q ->
            AdminNodeQualification(
                status = q.status,
                qualificationLevel = q.qualificationLevel,
                reliabilityScore = q.reliabilityScore,
                fraudRiskScore = q.fraudRiskScore,
                complianceStatus = q.complianceStatus,
                lastReviewedAt = q.lastReviewedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
                nextReviewAt = q.nextReviewAt?.let { AdminRepositoryHelpers.parseInstant(it) },
            )
        },
        accrualSummary = dto.accrualSummary?.let { a ->
            AdminNodeAccrualSummary(
                totalEarned = a.totalEarned,
                pendingPayout = a.pendingPayout,
                lastCalculatedAt = a.lastCalculatedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
            )
        },
    )

    internal fun toDomain(dto: TasksListResponse): PaginatedTasks = PaginatedTasks(
        tasks = dto.tasks.map { toDomain(it) },
        total = dto.total,
        limit = dto.limit,
        offset = dto.offset,
    )

    /**
     * Renames server fields: creatorId becomes userId, assignedNodeId becomes nodeId, maxAttempts
     * becomes maxRetries and attemptsCount becomes currentRetry. costCredits is widened to Long as
     * creditsReward. This mapping sets payload to an empty map, result and actualDurationMs to
     * null, and estimatedDurationMs to 0.
     */
    internal fun toDomain(dto: AdminTaskDto): AdminTask = AdminTask(
        id = dto.id,
        userId = dto.creatorId,
        nodeId = dto.assignedNodeId,
        status = dto.status,
        taskType = dto.type,
        priority = dto.priority,
        payload = emptyMap(),
        result = null,
        failureReason = dto.errorMessage,
        creditsReward = dto.costCredits.toLong(),
        estimatedDurationMs = 0,
        actualDurationMs = null,
        maxRetries = dto.maxAttempts,
        currentRetry = dto.attemptsCount,
        assignedAt = dto.assignedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        startedAt = dto.startedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        completedAt = dto.completedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        failedAt = dto.failedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
    )

    /**
     * Matches the AdminTaskDto overload field for field, except that payload, result and
     * actualDurationMs (from durationMs) are copied from the detail payload. Keep both overloads
     * in step when task fields change.
     */
    internal fun toDomain(dto: AdminTaskDetailDto): AdminTask = AdminTask(
        id = dto.id,
        userId = dto.creatorId,
        nodeId = dto.assignedNodeId,
        status = dto.status,
        taskType = dto.type,
        priority = dto.priority,
        payload = dto.payload,
        result = dto.result,
        failureReason = dto.errorMessage,
        creditsReward = dto.costCredits.toLong(),
        estimatedDurationMs = 0,
        actualDurationMs = dto.durationMs,
        maxRetries = dto.maxAttempts,
        currentRetry = dto.attemptsCount,
        assignedAt = dto.assignedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        startedAt = dto.startedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        completedAt = dto.completedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        failedAt = dto.failedAt?.let { AdminRepositoryHelpers.parseInstant(it) },
        createdAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
        updatedAt = AdminRepositoryHelpers.parseInstant(dto.createdAt),
    )
}
