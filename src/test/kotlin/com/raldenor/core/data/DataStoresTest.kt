package com.raldenor.core.data

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.raldenor.core.data.datastore.NodeMode
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.ThemeMode
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.datastore.WifiLossBehavior
import com.raldenor.core.data.integrity.IntegrityTokenProvider
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.data.repository.ExchangeOrderDraft
import com.raldenor.core.data.repository.ExchangeOrdersRepositoryImpl
import com.raldenor.core.data.repository.InvestorCabinetRepositoryImpl
import com.raldenor.core.data.room.RaldeNorDatabase
import com.raldenor.core.data.room.entity.*
import com.raldenor.core.network.api.ExchangeApi
import com.raldenor.core.network.api.IntegrityApi
import com.raldenor.core.network.api.InvestorCabinetApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class DataStoresTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun roomRoundTrip() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ctx, RaldeNorDatabase::class.java).allowMainThreadQueries().build()
        db.cachedProfileDao().upsert(CachedProfileEntity(username = "u"))
        assertEquals("u", db.cachedProfileDao().observe().first()?.username)
        db.cachedGamificationDao().upsert(CachedGamificationEntity(totalXP = 5))
        assertEquals(5, db.cachedGamificationDao().observe().first()?.totalXP)
        db.cachedReferralDao().upsert(CachedReferralEntity(referralCode = "R"))
        assertEquals("R", db.cachedReferralDao().observe().first()?.referralCode)
        db.cachedInvestorDao().upsert(CachedInvestorEntity(income7dUsd = "1"))
        assertEquals("1", db.cachedInvestorDao().observe().first()?.income7dUsd)
        db.cachedBalanceDao().upsert(CachedBalanceEntity(balance = "2"))
        assertEquals("2", db.cachedBalanceDao().getLatest()?.balance)
        db.scheduleDao().upsertAll((0..6).map { ScheduleEntity(it) })
        assertEquals(7, db.scheduleDao().getSchedule().size)
        db.taskHistoryDao().insert(TaskHistoryEntity("t", "X", "RUNNING", startedAt = 1))
        db.taskHistoryDao().updateStatus("t", "COMPLETED", 2)
        assertEquals("COMPLETED", db.taskHistoryDao().getRecent(5).single().status)
        db.nodeConfigDao().upsertConfig(NodeConfigEntity())
        db.nodeConfigDao().updateVmLimits(1, 2, 3, 4)
        assertEquals(3, db.nodeConfigDao().observeVmLimits().first()?.vmNetworkLimitMbPer10s)
        db.outboxEntryDao().insert(OutboxEntryEntity("l", "c", "x", "m", 1, "PENDING"))
        assertEquals(1, db.outboxEntryDao().getPendingEntries().size)
        db.cachedConversationDao().upsert(CachedConversationEntity(id = "c", type = "dm", unreadCount = 3))
        db.cachedConversationDao().markRead("c")
        assertEquals(0, db.cachedConversationDao().getById("c")?.unreadCount)
        db.cachedContextSnapshotDao().upsert(CachedContextSnapshotEntity("home", "{}", 0, 0, false, null, 1))
        assertEquals(1, db.cachedContextSnapshotDao().getAll().size)
        db.cachedTransactionDao().insertAll(listOf(CachedTransactionEntity("a", "t", "1", "s", createdAt = 1)))
        db.cachedTransactionDao().trimToLast(1)
        db.cachedOrderDao().upsertAll(listOf(CachedOrderEntity("o", "p", "s", "b", totalCost = "1")))
        assertEquals(1, db.cachedOrderDao().observe().first().size)
        db.close()
    }

    @Test fun migrationFromV1() {
        val name = "mig.db"
        ctx.deleteDatabase(name)
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(ctx).name(name).callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `node_config` (`id` INTEGER NOT NULL, `nodeId` TEXT, `deviceId` TEXT NOT NULL, `ramPercent` INTEGER NOT NULL, `storagePercent` INTEGER NOT NULL, `cpuPercent` INTEGER NOT NULL, `nodeMode` TEXT NOT NULL, `networkType` TEXT NOT NULL, `serverPort` INTEGER NOT NULL, `isNodeActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `task_history` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `creditsEarned` INTEGER NOT NULL, `startedAt` INTEGER NOT NULL, `completedAt` INTEGER, `errorMessage` TEXT, PRIMARY KEY(`id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`dayOfWeek` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `endHour` INTEGER NOT NULL, `endMinute` INTEGER NOT NULL, PRIMARY KEY(`dayOfWeek`))")
                }
                override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, o: Int, n: Int) {}
            }).build())
        helper.writableDatabase.close(); helper.close()
        val db = Room.databaseBuilder(ctx, RaldeNorDatabase::class.java, name).allowMainThreadQueries()
            .addMigrations(RaldeNorDatabase.MIGRATION_1_2, RaldeNorDatabase.MIGRATION_2_3, RaldeNorDatabase.MIGRATION_3_4,
                RaldeNorDatabase.MIGRATION_4_5, RaldeNorDatabase.MIGRATION_5_6, RaldeNorDatabase.MIGRATION_6_7, RaldeNorDatabase.MIGRATION_7_8).build()
        runBlocking {
            db.outboxEntryDao().insert(OutboxEntryEntity("l", "c", "x", "m", 1, "PENDING"))
            assertEquals(1, db.outboxEntryDao().getPendingEntries().size)
            db.cachedMessageDao().upsertAll(listOf(CachedMessageEntity("m", "c", content = "x", createdAt = 1)))
        }
        db.close()
    }

    @Test fun preferencesPersist() = runBlocking {
        UserPreferences(ctx).apply { selectRole(NodeMode.VALIDATOR); setOnboardingCompleted(true); setThemeMode(ThemeMode.DARK); setWifiLossBehavior(WifiLossBehavior.PAUSE) }
        val again = UserPreferences(ctx)
        assertEquals(NodeMode.VALIDATOR, again.nodeMode.first())
        assertTrue(again.isRoleSelected.first())
        assertTrue(again.isOnboardingCompleted.first())
        assertEquals(ThemeMode.DARK, again.themeMode.first())
        assertEquals(WifiLossBehavior.PAUSE, again.wifiLossBehavior.first())
        again.clearUserSpecificData()
        assertFalse(again.isOnboardingCompleted.first())
        SecurityPreferences(ctx).apply { saveAuthToken("a.b.c"); saveRefreshToken("r") }
        val sp = SecurityPreferences(ctx)
        assertEquals("a.b.c", sp.getAuthToken()); assertEquals("r", sp.getRefreshToken())
        sp.resetAndRecreate()
        assertNull(sp.getAuthToken())
    }

    private fun server(routes: (RecordedRequest) -> MockResponse) = MockWebServer().apply {
        dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = routes(request) }
        start()
    }
    private fun retrofit(s: MockWebServer) = Retrofit.Builder().baseUrl(s.url("/")).addConverterFactory(GsonConverterFactory.create(Gson())).build()

    @Test fun investorRepo() = runBlocking {
        val s = server { r ->
            when (r.path) {
                "/api/v1/investor/withdrawals?limit=20&offset=0" -> MockResponse().setBody("""{"withdrawals":[],"total":0}""")
                "/api/v1/investor/buy" -> MockResponse().setResponseCode(409).setBody("""{"code":"insufficient_balance"}""")
                else -> MockResponse().setResponseCode(503)
            }
        }
        val repo = InvestorCabinetRepositoryImpl(retrofit(s).create(InvestorCabinetApi::class.java))
        assertTrue(repo.getWithdrawalHistory().getOrThrow().isEmpty())
        val e = repo.buyPosition(1.0, 1, "USDT", "k1", "1", "").exceptionOrNull()
        assertEquals("insufficient_balance", (e as com.raldenor.core.data.repository.InvestorPurchaseRefusedException).code)
        assertTrue(repo.getDashboard().isFailure)
        s.shutdown()
    }

    private fun <T> drive(block: suspend () -> T): T {
        val d = kotlinx.coroutines.GlobalScope.async(kotlinx.coroutines.Dispatchers.IO) { block() }
        val until = System.currentTimeMillis() + 60_000
        while (!d.isCompleted && System.currentTimeMillis() < until) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue("timed out", d.isCompleted)
        return runBlocking { d.await() }
    }

    @Test fun exchangeRepoPreviewPlace() {
        val actor = "11111111-1111-4111-8111-111111111111"
        val market = "22222222-2222-4222-8222-222222222222"
        val intent = "33333333-3333-4333-8333-333333333333"
        val order = "44444444-4444-4444-8444-444444444444"
        val env = "55555555-5555-4555-8555-555555555555"
        val now = java.time.Instant.now()
        val orderJson = """{"order_id":"$order","client_intent_id":"$intent","market_id":"$market","side":"buy","order_type":"limit","time_in_force":"gtc","status":"active","quantity":"1.5","quantity_base":"150","limit_price":"2","user_id":"$actor","operation_envelope_id":"$env","row_version":"1"}"""
        val s = server { r ->
            when {
                r.path == "/api/v1/user/integrity/challenge" -> MockResponse().setBody("""{"nonce":"n","ttl_seconds":60}""")
                r.path == "/api/v1/exchange/orders/preview" -> MockResponse().setBody("""{"preview_id":"66666666-6666-4666-8666-666666666666","client_intent_id":"$intent","preview_digest":"d1","admission_result":"accepted","execution_supported":true,"market":{"market_id":"$market","policy_version":3},"order":{"side":"buy","order_type":"limit","time_in_force":"gtc","quantity":"1.50","limit_price":"2.0","quantity_base":"150"},"user_id":"$actor","operation_envelope_id":"$env","evaluated_at":"$now","expires_at":"${now.plusSeconds(30)}"}""")
                r.path == "/api/v1/exchange/orders" && r.method == "POST" -> MockResponse().setBody("""{"order":$orderJson}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        val rf = retrofit(s)
        val sp = SecurityPreferences(ctx)
        val payload = android.util.Base64.encodeToString("""{"sub":"$actor"}""".toByteArray(), android.util.Base64.URL_SAFE or android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP)
        sp.saveAuthToken("h.$payload.s"); sp.saveUserId(actor)
        val repo = ExchangeOrdersRepositoryImpl(rf.create(ExchangeApi::class.java),
            UserIntegrityHelper(IntegrityTokenProvider(ctx), rf.create(IntegrityApi::class.java)), UserPreferences(ctx), sp)
        val p = drive { repo.previewOrder(ExchangeOrderDraft(market, "buy", "limit", "gtc", "1.5", "2"), intent, "pk1") }.getOrThrow()
        assertTrue(p.readyUntilMonoMs != null)
        val placed = drive { repo.placeOrder(intent, p.previewId, p.previewDigest, "place-1") }
        assertEquals(order, placed.getOrThrow().orderId)
        assertEquals(false, drive { repo.recoverPlacement() }.getOrThrow()?.unresolved)
        s.shutdown()
    }
}
