package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.TaskHistoryEntity

@Dao
interface TaskHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: TaskHistoryEntity)

    @Query("UPDATE task_history SET status = :status, completedAt = :completedAt WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, completedAt: Long)

    @Query("SELECT * FROM task_history ORDER BY startedAt DESC LIMIT :limit")
    suspend fun getRecent(limit: Int): List<TaskHistoryEntity>
}
