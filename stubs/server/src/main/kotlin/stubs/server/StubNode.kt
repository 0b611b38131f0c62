// Stand-in for the app's backend (see StubApiServer.kt): the provider node, node service, provider earnings, schedule and resources paths.
// Provider earnings are the account's "PROVIDER" balance (tests credit it with credit(email, "PROVIDER", n)); withdrawals draw on it.
package stubs.server

import com.google.gson.JsonArray
import java.math.BigDecimal
import java.util.UUID

private const val MIN_WITHDRAWAL = "1"
internal const val WITHDRAWALS = "provider_withdrawals"

internal fun StubApiServer.nodeRoutes() {
    fun withdrawals(u: User): JsonArray = u.stored.getOrPut(WITHDRAWALS) { obj("items" to JsonArray()) }.getAsJsonArray("items")
    fun earned(u: User) = u.balances["PROVIDER"] ?: BigDecimal.ZERO
    fun withdrawn(u: User) = withdrawals(u).map { it.asJsonObject }.filter { it["status"].asString != "failed" }
        .fold(BigDecimal.ZERO) { a, w -> a + w["amount"].asBigDecimal }
    fun available(u: User) = earned(u) - withdrawn(u)
    /** Why an amount can't be withdrawn now, or null. */
    fun refusal(u: User, amount: BigDecimal?): Reply? = when {
        amount == null || amount < BigDecimal(MIN_WITHDRAWAL) -> err(400, "amount_too_small", "Minimum withdrawal is $MIN_WITHDRAWAL PNODE")
        amount > available(u) -> err(400, "insufficient_balance", "Insufficient balance", "available" to available(u).toPlainString())
        else -> null
    }
    fun amount(r: Req) = r.body["amount"]?.takeIf { it.isJsonPrimitive }?.asBigDecimal

    on("GET", "api/v1/provider/balance") { r ->
        Reply(200, obj("total_earned" to earned(r.me).toPlainString(), "withdrawn" to withdrawn(r.me).toPlainString(),
            "available" to available(r.me).toPlainString(), "min_withdrawal" to MIN_WITHDRAWAL))
    }
    on("GET", "api/v1/provider/earnings") { r ->
        Reply(200, obj("total_earned" to earned(r.me).toPlainString(), "pending_earnings" to "0", "today_earned" to "0", "week_earned" to "0",
            "month_earned" to "0", "total_orders" to 0, "active_assignments" to 0, "average_rating" to "0"))
    }
    on("GET", "api/v1/provider/withdrawals") { r ->
        val all = withdrawals(r.me).reversed()
        val limit = r.q["limit"]?.toIntOrNull() ?: 20; val offset = r.q["offset"]?.toIntOrNull() ?: 0
        Reply(200, obj("items" to JsonArray().apply { all.drop(offset).take(limit).forEach { add(it) } }, "total" to all.size, "limit" to limit, "offset" to offset))
    }
    on("POST", "api/v1/provider/withdrawals/preview") { r ->
        val a = amount(r); refusal(r.me, a)?.let { return@on it }
        Reply(200, obj("amount" to a!!.toPlainString(), "fee_amount" to "0", "net_amount" to a.toPlainString(), "currency" to "PNODE",
            "fee_percent" to "0", "min_withdrawal" to MIN_WITHDRAWAL, "available" to available(r.me).toPlainString()))
    }
    on("POST", "api/v1/provider/withdrawals") { r ->
        val key = r.s("idempotency_key")
        withdrawals(r.me).map { it.asJsonObject }.firstOrNull { key != null && it["idempotency_key"]?.asString == key }?.let { return@on Reply(200, it) }
        val address = r.s("wallet_address") ?: ""
        if (!address.matches(Regex("^0x[0-9a-fA-F]{40}$"))) return@on err(400, "invalid_address", "Invalid BSC address")
        val a = amount(r); refusal(r.me, a)?.let { return@on it }
        val w = obj("id" to UUID.randomUUID().toString(), "amount" to a!!.toPlainString(), "fee_amount" to "0", "net_amount" to a.toPlainString(),
            "wallet_address" to address, "network" to "BSC", "status" to "pending", "idempotency_key" to key, "created_at" to now(), "updated_at" to now())
        withdrawals(r.me).add(w)
        Reply(201, w)
    }
    on("GET", "api/v1/provider/settings") { r ->
        Reply(200, r.me.stored["api/v1/provider/settings"] ?: obj("is_active" to false, "bandwidth_percent" to 100))
    }
    on("PUT", "api/v1/provider/settings") { r ->
        val s = obj("is_active" to (r.body["is_active"]?.asBoolean ?: false), "bandwidth_percent" to (r.body["bandwidth_percent"]?.asInt ?: 100))
        r.me.stored["api/v1/provider/settings"] = s; Reply(200, s)
    }
    on("GET", "api/v1/user/schedule") { r -> Reply(200, r.me.stored["api/v1/user/schedule"] ?: obj("schedule" to JsonArray())) }
    on("PUT", "api/v1/user/schedule") { r ->
        val days = r.body["schedule"]?.takeIf { it.isJsonArray } ?: return@on err(400, "validation_error", "schedule is required")
        r.me.stored["api/v1/user/schedule"] = obj("schedule" to days, "timezone" to r.s("timezone")); Reply(204)
    }
    on("GET", "api/v1/network/stats") {
        val devices = users.values.flatMap { it.devices }
        val online = devices.count { it["status"]?.asString == "online" }
        Reply(200, obj("as_of" to now(), "status" to "ok", "active_miners_count" to online, "total_users_count" to users.size,
            "connected_devices_total" to devices.size, "connected_users_total" to users.values.count { it.devices.isNotEmpty() },
            "active_devices_now" to online, "active_users_now" to users.values.count { u -> u.devices.any { it["status"]?.asString == "online" } }))
    }
}
