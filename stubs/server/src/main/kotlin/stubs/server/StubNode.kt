// Stand-in for the app's backend (see StubApiServer.kt): the provider node, node service, provider earnings, schedule and resources paths.
// Provider earnings are the account's "PROVIDER" balance (tests credit it with credit(email, "PROVIDER", n)); withdrawals draw on it.
// Tasks: POST api/v1/tasks queues one; a node's GET tasks/next takes its current task or the oldest queued one;
// a completed task earns its cost (in 1/100 PNODE) for the node's owner. Workload, mining stats and ranking come from them.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

private const val MIN_WITHDRAWAL = "1"
internal const val WITHDRAWALS = "provider_withdrawals"
private const val HEARTBEATS = "node_heartbeats"
private val TASK_COST = mapOf("compute" to 5, "storage" to 3, "relay" to 2, "proxy" to 2, "js_runtime" to 4, "static_site" to 3,
    "telegram_bot" to 3, "container" to 8)
private val CATEGORY = mapOf("storage" to "cdn", "relay" to "cdn", "proxy" to "cdn", "static_site" to "cdn", "telegram_bot" to "internal")

/** The device status a heartbeat's status stands for; null for one queued offline and sent later (it changes nothing now). */
internal fun beatStatus(r: Req): String? = when (r.s("status")) { "offline_queued" -> null; "offline" -> "offline"; else -> "online" }

/** Keeps a node heartbeat (tests read the account's "node_heartbeats"); answers with the queued tasks a node may take. */
internal fun StubApiServer.heartbeat(u: User, r: Req): JsonObject {
    val beats = u.stored.getOrPut(HEARTBEATS) { obj("items" to JsonArray()) }.getAsJsonArray("items")
    beats.add(obj("node_id" to (r.p["id"] ?: r.s("node_id")), "status" to r.s("status"), "battery_percent" to r.body["battery_percent"],
        "network_type" to r.s("network_type"), "received_at" to now()))
    val pending = tasks.filter { it["status"].asString == "pending" }
        .map { obj("task_id" to it["id"], "type" to it["type"], "priority" to it["priority"].asString) }
    return obj("status" to "ok", "next_interval_sec" to 900, "pending_tasks" to pending)
}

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
    // ---- tasks run by nodes ----
    fun task(r: Req) = tasks.firstOrNull { it["id"].asString == r.p["id"] }
    fun mine(u: User, t: JsonObject) = u.devices.any { it["id"].asString == t["node_id"]?.asString }
    fun pay(t: JsonObject) = BigDecimal(t["cost_credits"].asInt).movePointLeft(2)
    fun done(u: User) = tasks.filter { it["status"].asString == "completed" && mine(u, it) }
    fun hours(t: JsonObject) = (Instant.parse(t["completed_at"].asString).toEpochMilli() - Instant.parse(t["started_at"].asString).toEpochMilli()) / 3_600_000.0
    on("POST", "api/v1/tasks") { r ->
        val type = r.s("type")?.takeIf { it in TASK_COST } ?: return@on err(400, "invalid_task_type", "Unknown task type")
        val t = obj("id" to UUID.randomUUID().toString(), "type" to type, "payload" to (r.body["payload"] ?: JsonObject()), "status" to "pending",
            "priority" to (r.body["priority"]?.asInt ?: 5), "cost_credits" to TASK_COST[type], "created_at" to now(), "owner" to r.me.id)
        tasks += t; Reply(201, t)
    }
    on("GET", "api/v1/tasks/next") { r ->
        val node = r.me.devices.filter { it["status"].asString == "online" }.maxByOrNull { it["lastSeenAt"].asString }
            ?: return@on err(409, "node_offline", "No online node")
        val t = tasks.firstOrNull { mine(r.me, it) && it["status"].asString in setOf("assigned", "running") }
            ?: tasks.filter { it["status"].asString == "pending" }.maxByOrNull { it["priority"].asInt }?.also {
                it.addProperty("status", "assigned"); it.add("node_id", node["id"]); it.addProperty("assigned_at", now())
            } ?: return@on Reply(204)
        Reply(200, t)
    }
    on("POST", "api/v1/tasks/{id}/start") { r ->
        val t = task(r)?.takeIf { mine(r.me, it) && it["status"].asString == "assigned" } ?: return@on err(409, "task_not_assigned", "Task is not assigned to your node")
        t.addProperty("status", "running"); t.addProperty("started_at", now()); Reply(204)
    }
    on("POST", "api/v1/tasks/{id}/complete") { r ->
        val t = task(r)?.takeIf { mine(r.me, it) && it["status"].asString == "running" } ?: return@on err(409, "task_not_running", "Task is not running on your node")
        val result = r.body["result"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val ok = result["status"]?.asString != "failed"
        t.addProperty("status", if (ok) "completed" else "failed"); t.add("result", result); t.addProperty("completed_at", now())
        if (ok) r.me.balances["PROVIDER"] = earned(r.me) + pay(t)
        Reply(204)
    }
    on("POST", "api/v1/tasks/{id}/fail") { r ->
        val t = task(r)?.takeIf { mine(r.me, it) && it["status"].asString in setOf("assigned", "running") } ?: return@on err(409, "task_not_running", "Task is not on your node")
        t.addProperty("status", "failed"); t.addProperty("error", r.s("error")); t.addProperty("completed_at", now()); Reply(204)
    }
    on("GET", "api/v1/tasks/{id}/status") { r -> task(r)?.takeIf { it["owner"].asString == r.me.id || mine(r.me, it) }?.let { Reply(200, it) } ?: err(404, "task_not_found", "Unknown task") }
    on("GET", "api/v1/tasks/{id}/result") { r ->
        val t = task(r)?.takeIf { it["owner"].asString == r.me.id && it["result"] != null } ?: return@on err(404, "result_not_found", "No result")
        Reply(200, obj("task_id" to t["id"], "result" to t["result"], "completed_at" to t["completed_at"]))
    }
    on("POST", "api/v1/tasks/{id}/cancel") { r ->
        val t = task(r)?.takeIf { it["owner"].asString == r.me.id } ?: return@on err(404, "task_not_found", "Unknown task")
        if (t["status"].asString !in setOf("pending", "assigned")) return@on err(409, "task_not_cancellable", "Task already ${t["status"].asString}")
        t.addProperty("status", "cancelled"); Reply(204)
    }
    on("POST", "api/v1/nodes/{id}/metrics") { r ->
        val d = r.me.devices.firstOrNull { it["id"].asString == r.p["id"] } ?: return@on err(404, "node_not_found", "Unknown node")
        d.add("metrics", r.body.deepCopy().also { it.addProperty("received_at", now()) }); Reply(204)
    }
    // The node's work of the last hour (running, or completed within it), by task type.
    on("GET", "api/v1/nodes/{id}/workload") { r ->
        val d = r.me.devices.firstOrNull { it["id"].asString == r.p["id"] } ?: return@on err(404, "node_not_found", "Unknown node")
        val since = Instant.now().minusSeconds(3600).toString()
        val recent = tasks.filter { it["node_id"]?.asString == r.p["id"] && (it["status"].asString == "running" || it["status"].asString == "completed" && it["completed_at"].asString > since) }
        val cpu = d.getAsJsonObject("metrics")?.get("cpu_usage_percent")?.asDouble?.toInt() ?: 0
        val items = recent.groupBy { it["type"].asString }.map { (type, ts) ->
            val cat = CATEGORY[type] ?: "cloud_computing"
            obj("category" to cat, "providerName" to (users[ts[0]["owner"].asString]?.username ?: ""), "providerLogo" to "", "colorKey" to cat, "percentage" to ts.size * 100 / recent.size,
                "earningsPerHour" to ts.filter { it["status"].asString == "completed" }.sumOf { pay(it).toDouble() }, "cpuUsage" to cpu, "ramUsage" to 0, "networkUsage" to 0,
                "taskType" to type, "startedAt" to ts.mapNotNull { it["started_at"]?.asString }.minOrNull())
        }
        Reply(200, obj("totalEarningsPerHour" to items.sumOf { it["earningsPerHour"].asDouble }, "workloads" to items))
    }
    on("GET", "api/v1/provider/mining-stats") { r ->
        val ts = done(r.me)
        Reply(200, obj("nodes" to r.me.devices.map { d -> obj("node_id" to d["id"], "node_name" to d["name"], "status" to d["status"],
                "earned" to ts.filter { it["node_id"].asString == d["id"].asString }.sumOf { pay(it) }.toPlainString()) },
            "by_type" to ts.groupBy { it["type"].asString }.map { (k, v) -> obj("type" to k, "amount" to v.sumOf { pay(it) }.toPlainString()) },
            "daily_trend" to ts.groupBy { it["completed_at"].asString.take(10) }.map { (k, v) -> obj("date" to k, "amount" to v.sumOf { pay(it) }.toPlainString()) }))
    }
    on("GET", "api/v1/provider/devices/ranking") { r ->
        val period = r.q["period"] ?: "7d"
        val days = period.removeSuffix("d").toLongOrNull()
        val since = days?.let { Instant.now().minusSeconds(it * 86_400).toString() } ?: ""
        val ranking = r.me.devices.map { d ->
            val ts = done(r.me).filter { it["node_id"].asString == d["id"].asString && it["completed_at"].asString >= since }
            val total = ts.sumOf { pay(it) }; val h = ts.sumOf { hours(it) }
            obj("node_id" to d["id"], "node_name" to d["name"], "total_earned" to total.toDouble(), "hours_active" to h,
                "earnings_per_hour" to if (h > 0) total.toDouble() / h else 0.0)
        }.sortedByDescending { it["total_earned"].asDouble }
        Reply(200, obj("ranking" to ranking, "best_node_id" to ranking.firstOrNull { it["total_earned"].asDouble > 0 }?.get("node_id"),
            "period" to period, "count" to ranking.size))
    }
    on("GET", "api/v1/network/stats") {
        val devices = users.values.flatMap { it.devices }
        val online = devices.count { it["status"]?.asString == "online" }
        Reply(200, obj("as_of" to now(), "status" to "ok", "active_miners_count" to online, "total_users_count" to users.size,
            "connected_devices_total" to devices.size, "connected_users_total" to users.values.count { it.devices.isNotEmpty() },
            "active_devices_now" to online, "active_users_now" to users.values.count { u -> u.devices.any { it["status"]?.asString == "online" } }))
    }
}
