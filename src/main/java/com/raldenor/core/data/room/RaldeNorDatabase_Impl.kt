/*
 * Binds a local SQLite file to its DAOs: the base database class asks createOpenDelegate for the
 * object that creates, drops and checks tables, and that object's version and hashes decide
 * whether an existing file is accepted. On a new file createAllTables builds every table and
 * stores the identity hash in room_master_table. On later opens onValidateSchema compares each
 * live table with the shape expected here, and onOpen hands the connection to the invalidation
 * tracker so observers hear about writes. The DAO accessors return single, lazily built instances
 * that all receive this database, so every DAO shares its connections and tracker.
 */
package com.raldenor.core.data.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.raldenor.core.data.room.dao.AdvertiserCampaignDao
import com.raldenor.core.data.room.dao.AdvertiserCampaignDao_Impl
import com.raldenor.core.data.room.dao.CachedBalanceDao
import com.raldenor.core.data.room.dao.CachedBalanceDao_Impl
import com.raldenor.core.data.room.dao.CachedContextSnapshotDao
import com.raldenor.core.data.room.dao.CachedContextSnapshotDao_Impl
import com.raldenor.core.data.room.dao.CachedConversationDao
import com.raldenor.core.data.room.dao.CachedConversationDao_Impl
import com.raldenor.core.data.room.dao.CachedGamificationDao
import com.raldenor.core.data.room.dao.CachedGamificationDao_Impl
import com.raldenor.core.data.room.dao.CachedInvestorDao
import com.raldenor.core.data.room.dao.CachedInvestorDao_Impl
import com.raldenor.core.data.room.dao.CachedMessageDao
import com.raldenor.core.data.room.dao.CachedMessageDao_Impl
import com.raldenor.core.data.room.dao.CachedOrderDao
import com.raldenor.core.data.room.dao.CachedOrderDao_Impl
import com.raldenor.core.data.room.dao.CachedProfileDao
import com.raldenor.core.data.room.dao.CachedProfileDao_Impl
import com.raldenor.core.data.room.dao.CachedReferralDao
import com.raldenor.core.data.room.dao.CachedReferralDao_Impl
import com.raldenor.core.data.room.dao.CachedTransactionDao
import com.raldenor.core.data.room.dao.CachedTransactionDao_Impl
import com.raldenor.core.data.room.dao.CachedWalletDao
import com.raldenor.core.data.room.dao.CachedWalletDao_Impl
import com.raldenor.core.data.room.dao.NodeConfigDao
import com.raldenor.core.data.room.dao.NodeConfigDao_Impl
import com.raldenor.core.data.room.dao.OutboxEntryDao
import com.raldenor.core.data.room.dao.OutboxEntryDao_Impl
import com.raldenor.core.data.room.dao.ScheduleDao
import com.raldenor.core.data.room.dao.ScheduleDao_Impl
import com.raldenor.core.data.room.dao.TaskHistoryDao
import com.raldenor.core.data.room.dao.TaskHistoryDao_Impl

import kotlin.reflect.KClass

/**
 * Room database behind RaldeNorDatabase, with sixteen tables, one DAO per table, and schema
 * version 8. Each table name appears in five places: createAllTables, dropAllTables,
 * onValidateSchema, the invalidation tracker and clearAllTables. If a table is added or renamed in
 * only some of them, it fails validation on open, survives a destructive reset, or stops notifying
 * observers.
 */
@Suppress("UNCHECKED_CAST", "LOCAL_VARIABLE_EARLY_DECLARATION")
public class RaldeNorDatabase_Impl : RaldeNorDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so even if two threads call nodeConfigDao at the same
   * moment only one NodeConfigDao_Impl is built. Every later call returns that same instance,
   * which holds this database as its reference.
   */
  private val _nodeConfigDao: Lazy<NodeConfigDao> = lazy {
    NodeConfigDao_Impl(this)
  }

  private val _taskHistoryDao: Lazy<TaskHistoryDao> = lazy {
    TaskHistoryDao_Impl(this)
  }

  private val _scheduleDao: Lazy<ScheduleDao> = lazy {
    ScheduleDao_Impl(this)
  }

  private val _advertiserCampaignDao: Lazy<AdvertiserCampaignDao> = lazy {
    AdvertiserCampaignDao_Impl(this)
  }

  private val _cachedProfileDao: Lazy<CachedProfileDao> = lazy {
    CachedProfileDao_Impl(this)
  }

  private val _cachedBalanceDao: Lazy<CachedBalanceDao> = lazy {
    CachedBalanceDao_Impl(this)
  }

  private val _cachedGamificationDao: Lazy<CachedGamificationDao> = lazy {
    CachedGamificationDao_Impl(this)
  }

  private val _cachedReferralDao: Lazy<CachedReferralDao> = lazy {
    CachedReferralDao_Impl(this)
  }

  private val _cachedWalletDao: Lazy<CachedWalletDao> = lazy {
    CachedWalletDao_Impl(this)
  }

  private val _cachedInvestorDao: Lazy<CachedInvestorDao> = lazy {
    CachedInvestorDao_Impl(this)
  }

  /**
   * Built the same way as the other DAO holders. The outbox DAO only works against the
   * outbox_entries table created in createAllTables, so renaming that table means changing the
   * SQL, validation, tracker and clear lists together.
   */
  private val _outboxEntryDao: Lazy<OutboxEntryDao> = lazy {
    OutboxEntryDao_Impl(this)
  }

  private val _cachedTransactionDao: Lazy<CachedTransactionDao> = lazy {
    CachedTransactionDao_Impl(this)
  }

  private val _cachedConversationDao: Lazy<CachedConversationDao> = lazy {
    CachedConversationDao_Impl(this)
  }

  private val _cachedMessageDao: Lazy<CachedMessageDao> = lazy {
    CachedMessageDao_Impl(this)
  }

  private val _cachedOrderDao: Lazy<CachedOrderDao> = lazy {
    CachedOrderDao_Impl(this)
  }

  private val _cachedContextSnapshotDao: Lazy<CachedContextSnapshotDao> = lazy {
    CachedContextSnapshotDao_Impl(this)
  }

  /**
   * Called by the base class while opening the file. The delegate it returns is the only place the
   * schema's SQL and expected shapes live, so this class holds no connection itself.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first string is the identity hash and the second the legacy identity hash. On open, Room
    // reads the hash stored in room_master_table and refuses the file if it matches neither. The
    // version 8 is compared with the file's stored version to decide whether migrations must run
    // first.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "0466f4f417600a7c11ad176ab91118e9", "9a390549e4da4f1c3881282686c44ea8") {
      // Runs when the file has no schema yet, and again after dropAllTables during a destructive
      // reset. IF NOT EXISTS makes each statement a no-op for a table that is already there. That
      // means an existing table keeps its old columns here, and any mismatch only shows up later
      // in onValidateSchema.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The four vm* columns are NOT NULL with DEFAULTs, so a raw INSERT or an ALTER TABLE ADD
        // COLUMN that omits them gets 256, 512, 100 or 10 instead of failing. The same defaults
        // appear as strings in the validation at 191-194. Changing a number in one place but not
        // the other makes the next open fail validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `node_config` (`id` INTEGER NOT NULL, `nodeId` TEXT, `deviceId` TEXT NOT NULL, `ramPercent` INTEGER NOT NULL, `storagePercent` INTEGER NOT NULL, `cpuPercent` INTEGER NOT NULL, `nodeMode` TEXT NOT NULL, `networkType` TEXT NOT NULL, `serverPort` INTEGER NOT NULL, `isNodeActive` INTEGER NOT NULL, `vmRamLimitMb` INTEGER NOT NULL DEFAULT 256, `vmStorageLimitMb` INTEGER NOT NULL DEFAULT 512, `vmNetworkLimitMbPer10s` INTEGER NOT NULL DEFAULT 100, `vmBatteryStopPercent` INTEGER NOT NULL DEFAULT 10, PRIMARY KEY(`id`))")
        // id is a TEXT primary key, so it is a unique key beside SQLite's hidden rowid rather than
        // an alias for it. Inserting an id that already exists raises a conflict unless the DAO
        // chooses another conflict policy. completedAt and errorMessage are the only nullable
        // columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `task_history` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `creditsEarned` INTEGER NOT NULL, `startedAt` INTEGER NOT NULL, `completedAt` INTEGER, `errorMessage` TEXT, PRIMARY KEY(`id`))")
        // Keying on dayOfWeek allows at most one time window per distinct day value. Nothing in
        // the SQL bounds the hour or minute columns, so any range rules for them must be enforced
        // by whoever writes rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`dayOfWeek` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `endHour` INTEGER NOT NULL, `endMinute` INTEGER NOT NULL, PRIMARY KEY(`dayOfWeek`))")
        // AUTOINCREMENT makes SQLite hand out ids above any id ever used, even after deletes, and
        // it creates the sqlite_sequence table for that bookkeeping. The money and rate columns
        // are TEXT. Comparing or sorting them in SQL is therefore string-wise: for example '9.00'
        // sorts after '10.00'.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `advertiser_campaigns` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `format` TEXT NOT NULL, `budgetUsd` TEXT NOT NULL, `spentUsd` TEXT NOT NULL, `impressions` INTEGER NOT NULL, `clicks` INTEGER NOT NULL, `ctrPercent` TEXT NOT NULL, `cpcUsd` TEXT NOT NULL, `startDateLabel` TEXT NOT NULL, `endDateLabel` TEXT NOT NULL, `dailyBudgetUsd` TEXT NOT NULL, `creativeType` TEXT NOT NULL, `creativeName` TEXT NOT NULL, `conversions` INTEGER NOT NULL, `viewRatePercent` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        // An INTEGER PRIMARY KEY is an alias for the rowid, so id is the row's storage key. Every
        // profile field except updatedAt may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_profile` (`id` INTEGER NOT NULL, `username` TEXT, `displayName` TEXT, `email` TEXT, `avatarUrl` TEXT, `bio` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_balance` (`id` INTEGER NOT NULL, `balance` TEXT, `pendingEarnings` TEXT, `priceUsd` TEXT, `priceChange24h` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // streakMultiplier is REAL, so values are stored as doubles. A value such as 1.1 is kept
        // as its nearest binary approximation, not as an exact decimal.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_gamification` (`id` INTEGER NOT NULL, `totalXP` INTEGER NOT NULL, `currentLevel` INTEGER NOT NULL, `xpForCurrentLevel` INTEGER NOT NULL, `xpForNextLevel` INTEGER NOT NULL, `currentStreak` INTEGER NOT NULL, `longestStreak` INTEGER NOT NULL, `streakMultiplier` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_referral` (`id` INTEGER NOT NULL, `referralCode` TEXT, `totalReferrals` INTEGER NOT NULL, `activeReferrals` INTEGER NOT NULL, `totalEarnings` TEXT, `currentRank` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_wallet` (`id` INTEGER NOT NULL, `walletAddress` TEXT, `networkName` TEXT, `balance` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_investor` (`id` INTEGER NOT NULL, `totalGrossIncomeUsd` TEXT, `totalNetIncomeUsd` TEXT, `incomeTodayUsd` TEXT, `income7dUsd` TEXT, `income30dUsd` TEXT, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // localId is the key, while clientMessageId carries no unique constraint, so two rows may
        // share it. sentAt is the only nullable column. serverSeq is NOT NULL without a default,
        // so every insert must supply it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbox_entries` (`localId` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `content` TEXT NOT NULL, `clientMessageId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `serverSeq` INTEGER NOT NULL, `sentAt` INTEGER, PRIMARY KEY(`localId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_transactions` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `amount` TEXT NOT NULL, `status` TEXT NOT NULL, `description` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_conversations` (`id` TEXT NOT NULL, `name` TEXT, `type` TEXT NOT NULL, `lastMessageContent` TEXT, `lastMessageAt` INTEGER, `unreadCount` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // A message's conversationId is a plain column, not a foreign key. Deleting a row from
        // cached_conversations therefore leaves its cached messages in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_messages` (`id` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `senderName` TEXT, `content` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `serverSeq` INTEGER NOT NULL, `isOwn` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // A non-unique composite index. Lookups by conversationId alone, or by conversationId and
        // then serverSeq, can use it: for example, WHERE conversationId = ? ORDER BY serverSeq can
        // walk the index in order. A filter on serverSeq alone cannot use it. Its name must match
        // the TableInfo.Index at 480 exactly.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_messages_conversationId_serverSeq` ON `cached_messages` (`conversationId`, `serverSeq`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_orders` (`id` TEXT NOT NULL, `planName` TEXT NOT NULL, `status` TEXT NOT NULL, `billingType` TEXT NOT NULL, `expiresAt` INTEGER, `totalCost` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // contextType is the key, so writing a snapshot for a type replaces or conflicts with the
        // single existing row for that type. freshUntilMs and isStale are independent columns, and
        // nothing in SQL keeps them consistent.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_context_snapshots` (`contextType` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `watermarkEventId` INTEGER NOT NULL, `freshUntilMs` INTEGER NOT NULL, `isStale` INTEGER NOT NULL, `warningCode` TEXT, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`contextType`))")
        // room_master_table belongs to Room's own bookkeeping, not to any entity, so it appears in
        // none of the drop, tracker or clear lists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps exactly one hash row, however often this runs. The
        // hash literal must stay identical to the first hash passed to the delegate at 123, or the
        // next open rejects the file.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0466f4f417600a7c11ad176ab91118e9')")
      }

      // Used for a destructive reset before createAllTables runs again. A table left out of this
      // list would keep its old shape and rows, because the later CREATE TABLE IF NOT EXISTS would
      // skip it. The cached_messages index is removed along with its table. room_master_table and
      // sqlite_sequence are not dropped here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `node_config`")
        connection.execSQL("DROP TABLE IF EXISTS `task_history`")
        connection.execSQL("DROP TABLE IF EXISTS `schedule`")
        connection.execSQL("DROP TABLE IF EXISTS `advertiser_campaigns`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_balance`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_gamification`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_referral`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_wallet`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_investor`")
        connection.execSQL("DROP TABLE IF EXISTS `outbox_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_conversations`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_orders`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_context_snapshots`")
      }

      // Does nothing after the tables are built, so a new file starts with every table empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Hands the open connection to the invalidation tracker made by createInvalidationTracker.
      // The tracker needs this before it can record writes to the tracked tables and notify
      // observers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes FTS content-sync triggers before any migration runs. The shadow-table map at 541
      // is empty, so this schema declares no FTS tables of its own.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No extra work runs after migrations.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks tables one at a time, in the same order as createAllTables, and returns on the
      // first mismatch. A file with two broken tables therefore reports only the first one. The
      // second is reported only once the first passes. Reaching the end means every table matched.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // The map is keyed by column name, so each key must equal the name inside its Column.
        // Column order is not part of the comparison.
        val _columnsNodeConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are: name, declared type, whether it is NOT NULL, its position in
        // the primary key (1 means the first key column, 0 means not in the key), and its SQL
        // default as text. For example, id is (true, 1) while nodeId is (false, 0), matching the
        // nullable nodeId in the CREATE TABLE.
        _columnsNodeConfig.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsNodeConfig.put("nodeId", TableInfo.Column("nodeId", "TEXT", false, 0, null, 1))
        _columnsNodeConfig.put("deviceId", TableInfo.Column("deviceId", "TEXT", true, 0, null, 1))
        _columnsNodeConfig.put("ramPercent", TableInfo.Column("ramPercent", "INTEGER", true, 0, null, 1))
        _columnsNodeConfig.put("storagePercent", TableInfo.Column("storagePercent", "INTEGER", true, 0, null, 1))
        _columnsNodeConfig.put("cpuPercent", TableInfo.Column("cpuPercent", "INTEGER", true, 0, null, 1))
        _columnsNodeConfig.put("nodeMode", TableInfo.Column("nodeMode", "TEXT", true, 0, null, 1))
        _columnsNodeConfig.put("networkType", TableInfo.Column("networkType", "TEXT", true, 0, null, 1))
        _columnsNodeConfig.put("serverPort", TableInfo.Column("serverPort", "INTEGER", true, 0, null, 1))
        _columnsNodeConfig.put("isNodeActive", TableInfo.Column("isNodeActive", "INTEGER", true, 0, null, 1))
        // The default is compared as text, so "256" here must match DEFAULT 256 in the CREATE
        // TABLE at 125.
        _columnsNodeConfig.put("vmRamLimitMb", TableInfo.Column("vmRamLimitMb", "INTEGER", true, 0, "256", 1))
        _columnsNodeConfig.put("vmStorageLimitMb", TableInfo.Column("vmStorageLimitMb", "INTEGER", true, 0, "512", 1))
        _columnsNodeConfig.put("vmNetworkLimitMbPer10s", TableInfo.Column("vmNetworkLimitMbPer10s", "INTEGER", true, 0, "100", 1))
        _columnsNodeConfig.put("vmBatteryStopPercent", TableInfo.Column("vmBatteryStopPercent", "INTEGER", true, 0, "10", 1))
        // Empty sets mean the table is expected to have no foreign keys and no indices. An index
        // added to node_config by hand or by a migration would make the comparison fail.
        val _foreignKeysNodeConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNodeConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNodeConfig: TableInfo = TableInfo("node_config", _columnsNodeConfig, _foreignKeysNodeConfig, _indicesNodeConfig)
        val _existingNodeConfig: TableInfo = TableInfo.read(connection, "node_config")
        // The comparison covers the table name, each column's name, type affinity, nullability,
        // primary-key position and default, and the foreign keys and indices. Any single
        // difference fails the whole table.
        if (!_infoNodeConfig.equals(_existingNodeConfig)) {
          // The message names the table and its entity class, then prints both shapes, so the
          // differing field can be found by comparing the Expected and Found text.
          return RoomOpenDelegate.ValidationResult(false, """
              |node_config(com.raldenor.core.data.room.entity.NodeConfigEntity).
              | Expected:
              |""".trimMargin() + _infoNodeConfig + """
              |
              | Found:
              |""".trimMargin() + _existingNodeConfig)
        }
        // task_history is keyed by a TEXT id. Its nullable completedAt and errorMessage are the
        // two entries below with notNull set to false.
        val _columnsTaskHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTaskHistory.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsTaskHistory.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsTaskHistory.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsTaskHistory.put("creditsEarned", TableInfo.Column("creditsEarned", "INTEGER", true, 0, null, 1))
        _columnsTaskHistory.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null, 1))
        _columnsTaskHistory.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0, null, 1))
        _columnsTaskHistory.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", false, 0, null, 1))
        val _foreignKeysTaskHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTaskHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTaskHistory: TableInfo = TableInfo("task_history", _columnsTaskHistory, _foreignKeysTaskHistory, _indicesTaskHistory)
        val _existingTaskHistory: TableInfo = TableInfo.read(connection, "task_history")
        if (!_infoTaskHistory.equals(_existingTaskHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |task_history(com.raldenor.core.data.room.entity.TaskHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoTaskHistory + """
              |
              | Found:
              |""".trimMargin() + _existingTaskHistory)
        }
        // schedule's key column is dayOfWeek rather than id, so its primary-key position of 1 sits
        // on that column.
        val _columnsSchedule: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSchedule.put("dayOfWeek", TableInfo.Column("dayOfWeek", "INTEGER", true, 1, null, 1))
        _columnsSchedule.put("isEnabled", TableInfo.Column("isEnabled", "INTEGER", true, 0, null, 1))
        _columnsSchedule.put("startHour", TableInfo.Column("startHour", "INTEGER", true, 0, null, 1))
        _columnsSchedule.put("startMinute", TableInfo.Column("startMinute", "INTEGER", true, 0, null, 1))
        _columnsSchedule.put("endHour", TableInfo.Column("endHour", "INTEGER", true, 0, null, 1))
        _columnsSchedule.put("endMinute", TableInfo.Column("endMinute", "INTEGER", true, 0, null, 1))
        val _foreignKeysSchedule: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSchedule: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSchedule: TableInfo = TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule)
        val _existingSchedule: TableInfo = TableInfo.read(connection, "schedule")
        if (!_infoSchedule.equals(_existingSchedule)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |schedule(com.raldenor.core.data.room.entity.ScheduleEntity).
              | Expected:
              |""".trimMargin() + _infoSchedule + """
              |
              | Found:
              |""".trimMargin() + _existingSchedule)
        }
        val _columnsAdvertiserCampaigns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // AUTOINCREMENT is not part of what TableInfo records, so this check cannot tell whether
        // the live id column has it. Only the INTEGER type, NOT NULL and key position are
        // compared.
        _columnsAdvertiserCampaigns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAdvertiserCampaigns.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("format", TableInfo.Column("format", "TEXT", true, 0, null, 1))
        // The money fields are declared TEXT here as in the SQL. Switching one to REAL or INTEGER
        // in the entity changes the expected affinity, so existing files fail validation until
        // they are migrated.
        _columnsAdvertiserCampaigns.put("budgetUsd", TableInfo.Column("budgetUsd", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("spentUsd", TableInfo.Column("spentUsd", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("impressions", TableInfo.Column("impressions", "INTEGER", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("clicks", TableInfo.Column("clicks", "INTEGER", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("ctrPercent", TableInfo.Column("ctrPercent", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("cpcUsd", TableInfo.Column("cpcUsd", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("startDateLabel", TableInfo.Column("startDateLabel", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("endDateLabel", TableInfo.Column("endDateLabel", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("dailyBudgetUsd", TableInfo.Column("dailyBudgetUsd", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("creativeType", TableInfo.Column("creativeType", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("creativeName", TableInfo.Column("creativeName", "TEXT", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("conversions", TableInfo.Column("conversions", "INTEGER", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("viewRatePercent", TableInfo.Column("viewRatePercent", "INTEGER", true, 0, null, 1))
        _columnsAdvertiserCampaigns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysAdvertiserCampaigns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdvertiserCampaigns: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAdvertiserCampaigns: TableInfo = TableInfo("advertiser_campaigns", _columnsAdvertiserCampaigns, _foreignKeysAdvertiserCampaigns, _indicesAdvertiserCampaigns)
        val _existingAdvertiserCampaigns: TableInfo = TableInfo.read(connection, "advertiser_campaigns")
        if (!_infoAdvertiserCampaigns.equals(_existingAdvertiserCampaigns)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |advertiser_campaigns(com.raldenor.core.data.room.entity.AdvertiserCampaignEntity).
              | Expected:
              |""".trimMargin() + _infoAdvertiserCampaigns + """
              |
              | Found:
              |""".trimMargin() + _existingAdvertiserCampaigns)
        }
        val _columnsCachedProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCachedProfile.put("username", TableInfo.Column("username", "TEXT", false, 0, null, 1))
        _columnsCachedProfile.put("displayName", TableInfo.Column("displayName", "TEXT", false, 0, null, 1))
        _columnsCachedProfile.put("email", TableInfo.Column("email", "TEXT", false, 0, null, 1))
        _columnsCachedProfile.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null, 1))
        _columnsCachedProfile.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null, 1))
        _columnsCachedProfile.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedProfile: TableInfo = TableInfo("cached_profile", _columnsCachedProfile, _foreignKeysCachedProfile, _indicesCachedProfile)
        val _existingCachedProfile: TableInfo = TableInfo.read(connection, "cached_profile")
        if (!_infoCachedProfile.equals(_existingCachedProfile)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_profile(com.raldenor.core.data.room.entity.CachedProfileEntity).
              | Expected:
              |""".trimMargin() + _infoCachedProfile + """
              |
              | Found:
              |""".trimMargin() + _existingCachedProfile)
        }
        val _columnsCachedBalance: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedBalance.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCachedBalance.put("balance", TableInfo.Column("balance", "TEXT", false, 0, null, 1))
        _columnsCachedBalance.put("pendingEarnings", TableInfo.Column("pendingEarnings", "TEXT", false, 0, null, 1))
        _columnsCachedBalance.put("priceUsd", TableInfo.Column("priceUsd", "TEXT", false, 0, null, 1))
        _columnsCachedBalance.put("priceChange24h", TableInfo.Column("priceChange24h", "TEXT", false, 0, null, 1))
        _columnsCachedBalance.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedBalance: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedBalance: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedBalance: TableInfo = TableInfo("cached_balance", _columnsCachedBalance, _foreignKeysCachedBalance, _indicesCachedBalance)
        val _existingCachedBalance: TableInfo = TableInfo.read(connection, "cached_balance")
        if (!_infoCachedBalance.equals(_existingCachedBalance)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_balance(com.raldenor.core.data.room.entity.CachedBalanceEntity).
              | Expected:
              |""".trimMargin() + _infoCachedBalance + """
              |
              | Found:
              |""".trimMargin() + _existingCachedBalance)
        }
        val _columnsCachedGamification: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedGamification.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCachedGamification.put("totalXP", TableInfo.Column("totalXP", "INTEGER", true, 0, null, 1))
        _columnsCachedGamification.put("currentLevel", TableInfo.Column("currentLevel", "INTEGER", true, 0, null, 1))
        _columnsCachedGamification.put("xpForCurrentLevel", TableInfo.Column("xpForCurrentLevel", "INTEGER", true, 0, null, 1))
        _columnsCachedGamification.put("xpForNextLevel", TableInfo.Column("xpForNextLevel", "INTEGER", true, 0, null, 1))
        _columnsCachedGamification.put("currentStreak", TableInfo.Column("currentStreak", "INTEGER", true, 0, null, 1))
        _columnsCachedGamification.put("longestStreak", TableInfo.Column("longestStreak", "INTEGER", true, 0, null, 1))
        // REAL maps to its own affinity. Declaring this column as INTEGER in a migration would
        // store the same numbers but still fail this check.
        _columnsCachedGamification.put("streakMultiplier", TableInfo.Column("streakMultiplier", "REAL", true, 0, null, 1))
        _columnsCachedGamification.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedGamification: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedGamification: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedGamification: TableInfo = TableInfo("cached_gamification", _columnsCachedGamification, _foreignKeysCachedGamification, _indicesCachedGamification)
        val _existingCachedGamification: TableInfo = TableInfo.read(connection, "cached_gamification")
        if (!_infoCachedGamification.equals(_existingCachedGamification)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_gamification(com.raldenor.core.data.room.entity.CachedGamificationEntity).
              | Expected:
              |""".trimMargin() + _infoCachedGamification + """
              |
              | Found:
              |""".trimMargin() + _existingCachedGamification)
        }
        val _columnsCachedReferral: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedReferral.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCachedReferral.put("referralCode", TableInfo.Column("referralCode", "TEXT", false, 0, null, 1))
        _columnsCachedReferral.put("totalReferrals", TableInfo.Column("totalReferrals", "INTEGER", true, 0, null, 1))
        _columnsCachedReferral.put("activeReferrals", TableInfo.Column("activeReferrals", "INTEGER", true, 0, null, 1))
        _columnsCachedReferral.put("totalEarnings", TableInfo.Column("totalEarnings", "TEXT", false, 0, null, 1))
        _columnsCachedReferral.put("currentRank", TableInfo.Column("currentRank", "TEXT", false, 0, null, 1))
        _columnsCachedReferral.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedReferral: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedReferral: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedReferral: TableInfo = TableInfo("cached_referral", _columnsCachedReferral, _foreignKeysCachedReferral, _indicesCachedReferral)
        val _existingCachedReferral: TableInfo = TableInfo.read(connection, "cached_referral")
        if (!_infoCachedReferral.equals(_existingCachedReferral)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_referral(com.raldenor.core.data.room.entity.CachedReferralEntity).
              | Expected:
              |""".trimMargin() + _infoCachedReferral + """
              |
              | Found:
              |""".trimMargin() + _existingCachedReferral)
        }
        val _columnsCachedWallet: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedWallet.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCachedWallet.put("walletAddress", TableInfo.Column("walletAddress", "TEXT", false, 0, null, 1))
        _columnsCachedWallet.put("networkName", TableInfo.Column("networkName", "TEXT", false, 0, null, 1))
        _columnsCachedWallet.put("balance", TableInfo.Column("balance", "TEXT", false, 0, null, 1))
        _columnsCachedWallet.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedWallet: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedWallet: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedWallet: TableInfo = TableInfo("cached_wallet", _columnsCachedWallet, _foreignKeysCachedWallet, _indicesCachedWallet)
        val _existingCachedWallet: TableInfo = TableInfo.read(connection, "cached_wallet")
        if (!_infoCachedWallet.equals(_existingCachedWallet)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_wallet(com.raldenor.core.data.room.entity.CachedWalletEntity).
              | Expected:
              |""".trimMargin() + _infoCachedWallet + """
              |
              | Found:
              |""".trimMargin() + _existingCachedWallet)
        }
        val _columnsCachedInvestor: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedInvestor.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsCachedInvestor.put("totalGrossIncomeUsd", TableInfo.Column("totalGrossIncomeUsd", "TEXT", false, 0, null, 1))
        _columnsCachedInvestor.put("totalNetIncomeUsd", TableInfo.Column("totalNetIncomeUsd", "TEXT", false, 0, null, 1))
        _columnsCachedInvestor.put("incomeTodayUsd", TableInfo.Column("incomeTodayUsd", "TEXT", false, 0, null, 1))
        _columnsCachedInvestor.put("income7dUsd", TableInfo.Column("income7dUsd", "TEXT", false, 0, null, 1))
        _columnsCachedInvestor.put("income30dUsd", TableInfo.Column("income30dUsd", "TEXT", false, 0, null, 1))
        _columnsCachedInvestor.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedInvestor: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedInvestor: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedInvestor: TableInfo = TableInfo("cached_investor", _columnsCachedInvestor, _foreignKeysCachedInvestor, _indicesCachedInvestor)
        val _existingCachedInvestor: TableInfo = TableInfo.read(connection, "cached_investor")
        if (!_infoCachedInvestor.equals(_existingCachedInvestor)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_investor(com.raldenor.core.data.room.entity.CachedInvestorEntity).
              | Expected:
              |""".trimMargin() + _infoCachedInvestor + """
              |
              | Found:
              |""".trimMargin() + _existingCachedInvestor)
        }
        // The outbox key is localId rather than id. Changing which column is the key changes the
        // primary-key positions checked below.
        val _columnsOutboxEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOutboxEntries.put("localId", TableInfo.Column("localId", "TEXT", true, 1, null, 1))
        _columnsOutboxEntries.put("conversationId", TableInfo.Column("conversationId", "TEXT", true, 0, null, 1))
        _columnsOutboxEntries.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsOutboxEntries.put("clientMessageId", TableInfo.Column("clientMessageId", "TEXT", true, 0, null, 1))
        _columnsOutboxEntries.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsOutboxEntries.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsOutboxEntries.put("serverSeq", TableInfo.Column("serverSeq", "INTEGER", true, 0, null, 1))
        // sentAt is the only nullable column in this table.
        _columnsOutboxEntries.put("sentAt", TableInfo.Column("sentAt", "INTEGER", false, 0, null, 1))
        val _foreignKeysOutboxEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutboxEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOutboxEntries: TableInfo = TableInfo("outbox_entries", _columnsOutboxEntries, _foreignKeysOutboxEntries, _indicesOutboxEntries)
        val _existingOutboxEntries: TableInfo = TableInfo.read(connection, "outbox_entries")
        if (!_infoOutboxEntries.equals(_existingOutboxEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |outbox_entries(com.raldenor.core.data.room.entity.OutboxEntryEntity).
              | Expected:
              |""".trimMargin() + _infoOutboxEntries + """
              |
              | Found:
              |""".trimMargin() + _existingOutboxEntries)
        }
        val _columnsCachedTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCachedTransactions.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsCachedTransactions.put("amount", TableInfo.Column("amount", "TEXT", true, 0, null, 1))
        _columnsCachedTransactions.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsCachedTransactions.put("description", TableInfo.Column("description", "TEXT", false, 0, null, 1))
        _columnsCachedTransactions.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsCachedTransactions.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedTransactions: TableInfo = TableInfo("cached_transactions", _columnsCachedTransactions, _foreignKeysCachedTransactions, _indicesCachedTransactions)
        val _existingCachedTransactions: TableInfo = TableInfo.read(connection, "cached_transactions")
        if (!_infoCachedTransactions.equals(_existingCachedTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_transactions(com.raldenor.core.data.room.entity.CachedTransactionEntity).
              | Expected:
              |""".trimMargin() + _infoCachedTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingCachedTransactions)
        }
        val _columnsCachedConversations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedConversations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCachedConversations.put("name", TableInfo.Column("name", "TEXT", false, 0, null, 1))
        _columnsCachedConversations.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsCachedConversations.put("lastMessageContent", TableInfo.Column("lastMessageContent", "TEXT", false, 0, null, 1))
        _columnsCachedConversations.put("lastMessageAt", TableInfo.Column("lastMessageAt", "INTEGER", false, 0, null, 1))
        _columnsCachedConversations.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1))
        _columnsCachedConversations.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedConversations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedConversations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedConversations: TableInfo = TableInfo("cached_conversations", _columnsCachedConversations, _foreignKeysCachedConversations, _indicesCachedConversations)
        val _existingCachedConversations: TableInfo = TableInfo.read(connection, "cached_conversations")
        if (!_infoCachedConversations.equals(_existingCachedConversations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_conversations(com.raldenor.core.data.room.entity.CachedConversationEntity).
              | Expected:
              |""".trimMargin() + _infoCachedConversations + """
              |
              | Found:
              |""".trimMargin() + _existingCachedConversations)
        }
        // This is the only table whose expected shape includes an index, so it is the only place
        // an index mismatch can fail validation.
        val _columnsCachedMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCachedMessages.put("conversationId", TableInfo.Column("conversationId", "TEXT", true, 0, null, 1))
        _columnsCachedMessages.put("senderName", TableInfo.Column("senderName", "TEXT", false, 0, null, 1))
        _columnsCachedMessages.put("content", TableInfo.Column("content", "TEXT", true, 0, null, 1))
        _columnsCachedMessages.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsCachedMessages.put("serverSeq", TableInfo.Column("serverSeq", "INTEGER", true, 0, null, 1))
        _columnsCachedMessages.put("isOwn", TableInfo.Column("isOwn", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCachedMessages.add(TableInfo.Index("index_cached_messages_conversationId_serverSeq", false, listOf("conversationId", "serverSeq"), listOf("ASC", "ASC")))
        val _infoCachedMessages: TableInfo = TableInfo("cached_messages", _columnsCachedMessages, _foreignKeysCachedMessages, _indicesCachedMessages)
        val _existingCachedMessages: TableInfo = TableInfo.read(connection, "cached_messages")
        if (!_infoCachedMessages.equals(_existingCachedMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_messages(com.raldenor.core.data.room.entity.CachedMessageEntity).
              | Expected:
              |""".trimMargin() + _infoCachedMessages + """
              |
              | Found:
              |""".trimMargin() + _existingCachedMessages)
        }
        // expiresAt is the only nullable column in cached_orders.
        val _columnsCachedOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedOrders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsCachedOrders.put("planName", TableInfo.Column("planName", "TEXT", true, 0, null, 1))
        _columnsCachedOrders.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsCachedOrders.put("billingType", TableInfo.Column("billingType", "TEXT", true, 0, null, 1))
        _columnsCachedOrders.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", false, 0, null, 1))
        _columnsCachedOrders.put("totalCost", TableInfo.Column("totalCost", "TEXT", true, 0, null, 1))
        _columnsCachedOrders.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedOrders: TableInfo = TableInfo("cached_orders", _columnsCachedOrders, _foreignKeysCachedOrders, _indicesCachedOrders)
        val _existingCachedOrders: TableInfo = TableInfo.read(connection, "cached_orders")
        if (!_infoCachedOrders.equals(_existingCachedOrders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_orders(com.raldenor.core.data.room.entity.CachedOrderEntity).
              | Expected:
              |""".trimMargin() + _infoCachedOrders + """
              |
              | Found:
              |""".trimMargin() + _existingCachedOrders)
        }
        // Key column contextType takes primary-key position 1. warningCode is the only nullable
        // column.
        val _columnsCachedContextSnapshots: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedContextSnapshots.put("contextType", TableInfo.Column("contextType", "TEXT", true, 1, null, 1))
        _columnsCachedContextSnapshots.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, 1))
        _columnsCachedContextSnapshots.put("watermarkEventId", TableInfo.Column("watermarkEventId", "INTEGER", true, 0, null, 1))
        _columnsCachedContextSnapshots.put("freshUntilMs", TableInfo.Column("freshUntilMs", "INTEGER", true, 0, null, 1))
        _columnsCachedContextSnapshots.put("isStale", TableInfo.Column("isStale", "INTEGER", true, 0, null, 1))
        _columnsCachedContextSnapshots.put("warningCode", TableInfo.Column("warningCode", "TEXT", false, 0, null, 1))
        _columnsCachedContextSnapshots.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, 1))
        val _foreignKeysCachedContextSnapshots: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedContextSnapshots: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedContextSnapshots: TableInfo = TableInfo("cached_context_snapshots", _columnsCachedContextSnapshots, _foreignKeysCachedContextSnapshots, _indicesCachedContextSnapshots)
        val _existingCachedContextSnapshots: TableInfo = TableInfo.read(connection, "cached_context_snapshots")
        if (!_infoCachedContextSnapshots.equals(_existingCachedContextSnapshots)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cached_context_snapshots(com.raldenor.core.data.room.entity.CachedContextSnapshotEntity).
              | Expected:
              |""".trimMargin() + _infoCachedContextSnapshots + """
              |
              | Found:
              |""".trimMargin() + _existingCachedContextSnapshots)
        }
        // A null message with true signals that every table matched, so the open can continue.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Only the names passed here can be observed for changes. A table added to the schema but not to
   * this list can still be written, but observers never hear about its writes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because this schema has no FTS tables whose shadow tables would need mapping.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because this schema declares no database views whose underlying tables would need
    // tracking.
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "node_config", "task_history",
        "schedule", "advertiser_campaigns", "cached_profile", "cached_balance",
        "cached_gamification", "cached_referral", "cached_wallet", "cached_investor",
        "outbox_entries", "cached_transactions", "cached_conversations", "cached_messages",
        "cached_orders", "cached_context_snapshots")
  }

  /**
   * Deletes rows from each listed table but keeps the tables, the index and the stored identity
   * hash, so the next open still validates. The false argument says no foreign keys need
   * deferring, which matches every expected foreign-key set in onValidateSchema being empty.
   */
  public override fun clearAllTables() {
    super.performClear(false, "node_config", "task_history", "schedule", "advertiser_campaigns",
        "cached_profile", "cached_balance", "cached_gamification", "cached_referral",
        "cached_wallet", "cached_investor", "outbox_entries", "cached_transactions",
        "cached_conversations", "cached_messages", "cached_orders", "cached_context_snapshots")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room uses
   * this map to check that those converters were supplied when the database was built. Every DAO
   * gets an entry even if its list is empty.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(NodeConfigDao::class, NodeConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskHistoryDao::class, TaskHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScheduleDao::class, ScheduleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdvertiserCampaignDao::class,
        AdvertiserCampaignDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedProfileDao::class, CachedProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedBalanceDao::class, CachedBalanceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedGamificationDao::class,
        CachedGamificationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedReferralDao::class, CachedReferralDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedWalletDao::class, CachedWalletDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedInvestorDao::class, CachedInvestorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OutboxEntryDao::class, OutboxEntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedTransactionDao::class,
        CachedTransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedConversationDao::class,
        CachedConversationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedMessageDao::class, CachedMessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedOrderDao::class, CachedOrderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedContextSnapshotDao::class,
        CachedContextSnapshotDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no AutoMigrationSpec instances are required when the database is
   * built.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Ignores its argument and returns an empty list, so upgrading from an older version gets no
   * automatic migrations from this class.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call builds the DAO and later calls return the same instance. The other accessors
   * below follow this pattern with their own holders.
   */
  public override fun nodeConfigDao(): NodeConfigDao = _nodeConfigDao.value

  public override fun taskHistoryDao(): TaskHistoryDao = _taskHistoryDao.value

  public override fun scheduleDao(): ScheduleDao = _scheduleDao.value

  public override fun advertiserCampaignDao(): AdvertiserCampaignDao = _advertiserCampaignDao.value

  public override fun cachedProfileDao(): CachedProfileDao = _cachedProfileDao.value

  public override fun cachedBalanceDao(): CachedBalanceDao = _cachedBalanceDao.value

  public override fun cachedGamificationDao(): CachedGamificationDao = _cachedGamificationDao.value

  public override fun cachedReferralDao(): CachedReferralDao = _cachedReferralDao.value

  public override fun cachedWalletDao(): CachedWalletDao = _cachedWalletDao.value

  public override fun cachedInvestorDao(): CachedInvestorDao = _cachedInvestorDao.value

  public override fun outboxEntryDao(): OutboxEntryDao = _outboxEntryDao.value

  public override fun cachedTransactionDao(): CachedTransactionDao = _cachedTransactionDao.value

  public override fun cachedConversationDao(): CachedConversationDao = _cachedConversationDao.value

  public override fun cachedMessageDao(): CachedMessageDao = _cachedMessageDao.value

  public override fun cachedOrderDao(): CachedOrderDao = _cachedOrderDao.value

  /**
   * Returns the single lazily built snapshot DAO, the last of the accessors that share this
   * database's connections and invalidation tracker.
   */
  public override fun cachedContextSnapshotDao(): CachedContextSnapshotDao =
      _cachedContextSnapshotDao.value
}
