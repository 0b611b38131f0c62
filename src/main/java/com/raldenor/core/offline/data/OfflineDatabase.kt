/*
 * Room database holding one table, pending_operations, of queued offline operations, reached
 * through pendingOperationDao.
 */
package com.raldenor.core.offline.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities =
        [
            PendingOperationEntity::class],
    version = 1,
    exportSchema = false
)
abstract class OfflineDatabase : RoomDatabase() {

    abstract fun pendingOperationDao(): PendingOperationDao

    companion object {
        private const val DATABASE_NAME = "raldenor_offline.db"

        /**
         * Uses the application context so no Activity context is retained; on a version downgrade
         * Room drops and recreates the table, losing the queued rows.
         */
        fun create(context: Context): OfflineDatabase =
            Room.databaseBuilder(
                context = context.applicationContext,
                klass = OfflineDatabase::class.java,
                name = DATABASE_NAME
            ).fallbackToDestructiveMigrationOnDowngrade()
                .build()
    }
}
