/*
 * Defines the app's Room database: which entity tables it holds, the DAO accessors, and the
 * step-by-step SQL migrations from schema version 1 to version 8. Room builds the concrete class
 * from the abstract one and hands callers DAOs, which read and write the tables listed in the
 * @Database annotation. Each Migration in the companion object moves an on-disk database forward
 * by exactly one version, so Room can chain them. For example, a device still on version 3 runs
 * 3→4, then 4→5, and so on through 7→8. The migrated tables must end up matching the entity
 * classes, because Room checks the schema once migration finishes.
 */
package com.raldenor.core.data.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.raldenor.core.data.room.dao.AdvertiserCampaignDao
import com.raldenor.core.data.room.dao.CachedBalanceDao
import com.raldenor.core.data.room.dao.CachedContextSnapshotDao
import com.raldenor.core.data.room.dao.CachedConversationDao
import com.raldenor.core.data.room.dao.CachedGamificationDao
import com.raldenor.core.data.room.dao.CachedInvestorDao
import com.raldenor.core.data.room.dao.CachedMessageDao
import com.raldenor.core.data.room.dao.CachedOrderDao
import com.raldenor.core.data.room.dao.CachedProfileDao
import com.raldenor.core.data.room.dao.CachedReferralDao
import com.raldenor.core.data.room.dao.CachedTransactionDao
import com.raldenor.core.data.room.dao.CachedWalletDao
import com.raldenor.core.data.room.dao.NodeConfigDao
import com.raldenor.core.data.room.dao.OutboxEntryDao
import com.raldenor.core.data.room.dao.ScheduleDao
import com.raldenor.core.data.room.dao.TaskHistoryDao
import com.raldenor.core.data.room.entity.AdvertiserCampaignEntity
import com.raldenor.core.data.room.entity.CachedBalanceEntity
import com.raldenor.core.data.room.entity.CachedContextSnapshotEntity
import com.raldenor.core.data.room.entity.CachedConversationEntity
import com.raldenor.core.data.room.entity.CachedGamificationEntity
import com.raldenor.core.data.room.entity.CachedInvestorEntity
import com.raldenor.core.data.room.entity.CachedMessageEntity
import com.raldenor.core.data.room.entity.CachedOrderEntity
import com.raldenor.core.data.room.entity.CachedProfileEntity
import com.raldenor.core.data.room.entity.CachedReferralEntity
import com.raldenor.core.data.room.entity.CachedTransactionEntity
import com.raldenor.core.data.room.entity.CachedWalletEntity
import com.raldenor.core.data.room.entity.NodeConfigEntity
import com.raldenor.core.data.room.entity.OutboxEntryEntity
import com.raldenor.core.data.room.entity.ScheduleEntity
import com.raldenor.core.data.room.entity.TaskHistoryEntity

/**
 * The version here must equal the highest target version among the migrations below, which is 8.
 * Raising it without adding a matching Migration leaves Room no path to upgrade existing installs.
 * Every entity listed becomes a table that Room checks against the migrated schema. With
 * exportSchema set to false, no schema JSON is written at build time.
 */
@Database(
    entities = [TaskHistoryEntity::class, ScheduleEntity::class, NodeConfigEntity::class, AdvertiserCampaignEntity::class, CachedProfileEntity::class, CachedBalanceEntity::class, CachedGamificationEntity::class, CachedReferralEntity::class, CachedWalletEntity::class, CachedInvestorEntity::class, OutboxEntryEntity::class, CachedTransactionEntity::class, CachedConversationEntity::class, CachedMessageEntity::class, CachedOrderEntity::class, CachedContextSnapshotEntity::class],
    version = 8,
    exportSchema = false,
)
/**
 * Room generates the implementation of this abstract class and of each abstract DAO getter.
 * Callers get the instance from Room's builder rather than constructing it.
 */
abstract class RaldeNorDatabase : RoomDatabase() {
    /**
     * Each getter returns the DAO for one entity in the list above. The DAO queries run against
     * the tables those entities define.
     */
    abstract fun taskHistoryDao(): TaskHistoryDao
    abstract fun scheduleDao(): ScheduleDao
    abstract fun nodeConfigDao(): NodeConfigDao
    abstract fun advertiserCampaignDao(): AdvertiserCampaignDao
    abstract fun cachedProfileDao(): CachedProfileDao
    abstract fun cachedBalanceDao(): CachedBalanceDao
    abstract fun cachedGamificationDao(): CachedGamificationDao
    abstract fun cachedReferralDao(): CachedReferralDao
    abstract fun cachedWalletDao(): CachedWalletDao
    abstract fun cachedInvestorDao(): CachedInvestorDao
    abstract fun outboxEntryDao(): OutboxEntryDao
    abstract fun cachedTransactionDao(): CachedTransactionDao
    abstract fun cachedConversationDao(): CachedConversationDao
    abstract fun cachedMessageDao(): CachedMessageDao
    abstract fun cachedOrderDao(): CachedOrderDao
    abstract fun cachedContextSnapshotDao(): CachedContextSnapshotDao

    /**
     * The migrations are exposed as public values so they can be passed to the database builder.
     * Room applies a Migration only when it has been registered that way.
     */
    companion object {
        /**
         * Adds the four VM limit columns to node_config without rebuilding the table. In SQLite,
         * ADD COLUMN with NOT NULL needs a DEFAULT. That default is also what every existing row
         * receives, so after upgrading, an old row reads 256, 512, 100 and 10 for the new columns.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE node_config ADD COLUMN vmRamLimitMb INTEGER NOT NULL DEFAULT 256")
                db.execSQL("ALTER TABLE node_config ADD COLUMN vmStorageLimitMb INTEGER NOT NULL DEFAULT 512")
                db.execSQL("ALTER TABLE node_config ADD COLUMN vmNetworkLimitMbPer10s INTEGER NOT NULL DEFAULT 100")
                db.execSQL("ALTER TABLE node_config ADD COLUMN vmBatteryStopPercent INTEGER NOT NULL DEFAULT 10")
            }
        }

        /**
         * Creates the advertiser campaign table, whose id is assigned by AUTOINCREMENT. The money
         * and percentage fields are stored as TEXT rather than REAL. IF NOT EXISTS keeps the
         * statement from failing when the table is already there.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS advertiser_campaigns (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        name TEXT NOT NULL,
                        status TEXT NOT NULL,
                        format TEXT NOT NULL,
                        budgetUsd TEXT NOT NULL,
                        spentUsd TEXT NOT NULL,
                        impressions INTEGER NOT NULL,
                        clicks INTEGER NOT NULL,
                        ctrPercent TEXT NOT NULL,
                        cpcUsd TEXT NOT NULL,
                        startDateLabel TEXT NOT NULL,
                        endDateLabel TEXT NOT NULL,
                        dailyBudgetUsd TEXT NOT NULL,
                        creativeType TEXT NOT NULL,
                        creativeName TEXT NOT NULL,
                        conversions INTEGER NOT NULL,
                        viewRatePercent INTEGER NOT NULL,
                        createdAt INTEGER NOT NULL
                    )""")
            }
        }

        /**
         * Adds five single-row-style cache tables, each with a plain INTEGER id primary key and no
         * AUTOINCREMENT. Most content columns are nullable, and updatedAt defaults to 0 when an
         * insert leaves it out.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_profile (
                        id INTEGER NOT NULL PRIMARY KEY,
                        username TEXT,
                        displayName TEXT,
                        email TEXT,
                        avatarUrl TEXT,
                        bio TEXT,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_balance (
                        id INTEGER NOT NULL PRIMARY KEY,
                        balance TEXT,
                        pendingEarnings TEXT,
                        priceUsd TEXT,
                        priceChange24h TEXT,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
                // The column defaults describe a starting state of level 1, 0 XP, 100 XP needed
                // for the next level and a streak multiplier of 1.0. These defaults apply only to
                // SQL inserts that omit the columns.
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_gamification (
                        id INTEGER NOT NULL PRIMARY KEY,
                        totalXP INTEGER NOT NULL DEFAULT 0,
                        currentLevel INTEGER NOT NULL DEFAULT 1,
                        xpForCurrentLevel INTEGER NOT NULL DEFAULT 0,
                        xpForNextLevel INTEGER NOT NULL DEFAULT 100,
                        currentStreak INTEGER NOT NULL DEFAULT 0,
                        longestStreak INTEGER NOT NULL DEFAULT 0,
                        streakMultiplier REAL NOT NULL DEFAULT 1.0,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_referral (
                        id INTEGER NOT NULL PRIMARY KEY,
                        referralCode TEXT,
                        totalReferrals INTEGER NOT NULL DEFAULT 0,
                        activeReferrals INTEGER NOT NULL DEFAULT 0,
                        totalEarnings TEXT,
                        currentRank TEXT,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_wallet (
                        id INTEGER NOT NULL PRIMARY KEY,
                        walletAddress TEXT,
                        networkName TEXT,
                        balance TEXT,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
            }
        }
        /**
         * Adds the investor income cache. All of its amount columns are nullable TEXT, and only id
         * and updatedAt are required.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_investor (
                        id INTEGER NOT NULL PRIMARY KEY,
                        totalGrossIncomeUsd TEXT,
                        totalNetIncomeUsd TEXT,
                        incomeTodayUsd TEXT,
                        income7dUsd TEXT,
                        income30dUsd TEXT,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
            }
        }

        /**
         * Creates the outbox for messages waiting to be sent. Its key is a TEXT localId, so rows
         * are identified by a string rather than a number. serverSeq starts at 0 and sentAt is
         * nullable, so a row can exist before the server has acknowledged it.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS outbox_entries (
                        localId TEXT NOT NULL PRIMARY KEY,
                        conversationId TEXT NOT NULL,
                        content TEXT NOT NULL,
                        clientMessageId TEXT NOT NULL,
                        createdAt INTEGER NOT NULL,
                        status TEXT NOT NULL,
                        serverSeq INTEGER NOT NULL DEFAULT 0,
                        sentAt INTEGER
                    )""")
                // Room compares the migrated table, including its indices, with the entity
                // definition. This index name and column therefore have to match what the outbox
                // entity declares, or schema validation fails when the database opens.
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_outbox_status ON outbox_entries(status)")
            }
        }

        /**
         * Adds four cache tables in one step: transactions, conversations, messages and orders.
         * All of them use TEXT primary keys.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_transactions (
                        id TEXT NOT NULL PRIMARY KEY,
                        type TEXT NOT NULL,
                        amount TEXT NOT NULL,
                        status TEXT NOT NULL,
                        description TEXT,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_conversations (
                        id TEXT NOT NULL PRIMARY KEY,
                        name TEXT,
                        type TEXT NOT NULL,
                        lastMessageContent TEXT,
                        lastMessageAt INTEGER,
                        unreadCount INTEGER NOT NULL DEFAULT 0,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
                // isOwn is stored as an INTEGER that defaults to 0. serverSeq defaults to 0 for
                // rows inserted without one.
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_messages (
                        id TEXT NOT NULL PRIMARY KEY,
                        conversationId TEXT NOT NULL,
                        senderName TEXT,
                        content TEXT NOT NULL,
                        createdAt INTEGER NOT NULL,
                        serverSeq INTEGER NOT NULL DEFAULT 0,
                        isOwn INTEGER NOT NULL DEFAULT 0
                    )""")
                // This index name follows Room's default naming of index_, then the table, then
                // the columns, and it is quoted with backticks. It covers conversationId first and
                // then serverSeq. That ordering suits lookups that filter on a conversation and
                // sort its messages by sequence.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_messages_conversationId_serverSeq` ON cached_messages(conversationId, serverSeq)")
                // Here expiresAt is the only nullable column besides the primary key's defaults,
                // so an order row may have no expiry time.
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_orders (
                        id TEXT NOT NULL PRIMARY KEY,
                        planName TEXT NOT NULL,
                        status TEXT NOT NULL,
                        billingType TEXT NOT NULL,
                        expiresAt INTEGER,
                        totalCost TEXT NOT NULL,
                        updatedAt INTEGER NOT NULL DEFAULT 0
                    )""")
            }
        }

        /**
         * Creates the context snapshot cache, keyed by the TEXT contextType, so each context type
         * holds at most one row. A row carries a JSON payload and freshness fields. isStale is an
         * INTEGER that defaults to 0, and warningCode is nullable.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS cached_context_snapshots (
                        contextType TEXT NOT NULL PRIMARY KEY,
                        payloadJson TEXT NOT NULL,
                        watermarkEventId INTEGER NOT NULL DEFAULT 0,
                        freshUntilMs INTEGER NOT NULL DEFAULT 0,
                        isStale INTEGER NOT NULL DEFAULT 0,
                        warningCode TEXT,
                        updatedAtMs INTEGER NOT NULL DEFAULT 0
                    )""")
            }
        }
    }
}
