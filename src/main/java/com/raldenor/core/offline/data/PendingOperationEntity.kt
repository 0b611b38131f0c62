/*
 * Converts queue operations between the domain PendingOperation and rows of the Room table
 * pending_operations, storing type and status as enum constant names and priority as its integer
 * value. Reads go through toModel and writes through fromModel, so the two must stay mirror images
 * of each other. The indices match lookups by status with priority, by type with merge key, and by
 * creation time. Renaming an enum constant would leave older rows that no longer parse.
 */
package com.raldenor.core.offline.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.raldenor.core.offline.model.OperationPriority
import com.raldenor.core.offline.model.OperationStatus
import com.raldenor.core.offline.model.OperationType
import com.raldenor.core.offline.model.PendingOperation

/**
 * Entity for pending operations in the offline queue
 */
@Entity(
    tableName = "pending_operations",
    indices = [
        Index(value = ["status", "priority"], name = "idx_status_priority"),
        Index(value = ["type", "merge_key"], name = "idx_type_merge_key"),
        Index(value = ["created_at"], name = "idx_created_at")
    ]
)
data class PendingOperationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: String,
    val priority: Int,
    val payload: String,
    @ColumnInfo(name = "merge_key")
    val mergeKey: String?,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "retry_count")
    val retryCount: Int,
    @ColumnInfo(name = "max_retries")
    val maxRetries: Int,
    @ColumnInfo(name = "last_error")
    val lastError: String?,
    val status: String
) {
    /**
     * Both valueOf calls throw IllegalArgumentException when a stored string names no constant. An
     * unknown priority number does not throw: it falls back to NORMAL, so a stored 7 reads back as
     * NORMAL.
     */
    fun toModel(): PendingOperation {
        return PendingOperation(
            id = id,
            type = OperationType.valueOf(type),
            priority = OperationPriority.fromValue(priority),
            payload = payload,
            mergeKey = mergeKey,
            createdAt = createdAt,
            retryCount = retryCount,
            maxRetries = maxRetries,
            lastError = lastError,
            status = OperationStatus.valueOf(status)
        )
    }

    companion object {
        /**
         * An id of 0 together with autoGenerate lets Room assign a new key on insert. Priority is
         * stored as its number, so HIGH becomes 3.
         */
        fun fromModel(operation: PendingOperation): PendingOperationEntity {
            return PendingOperationEntity(
                id = operation.id,
                type = operation.type.name,
                priority = operation.priority.value,
                payload = operation.payload,
                mergeKey = operation.mergeKey,
                createdAt = operation.createdAt,
                retryCount = operation.retryCount,
                maxRetries = operation.maxRetries,
                lastError = operation.lastError,
                status = operation.status.name
            )
        }
    }
}
