// Stand-in for the app's backend (see StubApiServer.kt): the agent and validator cabinet paths.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.UUID

/** Chains a validator may run a node for: id, name, symbol. */
private val VALIDATOR_CHAINS = listOf(Triple("ethereum", "Ethereum", "ETH"), Triple("solana", "Solana", "SOL"))
/** Server plans sold in the marketplace: id, ram MB, storage GB, cpu %, price hour/week/month. */
private val SERVER_PLANS = listOf(listOf("basic", 1024, 10, 50, "0.02", "2.50", "9.00"), listOf("pro", 4096, 40, 200, "0.08", "10.00", "36.00"))
private const val BOOT_MS = 1500L

/** Per account (user id): validator nodes by chain, ledger profiles by device, orders, servers, reviews. */
private val validatorNodes = HashMap<String, LinkedHashMap<String, JsonObject>>()
private val ledgerProfiles = HashMap<String, LinkedHashMap<String, JsonObject>>()
private val agentOrders = HashMap<String, MutableList<JsonObject>>()
private val agentServers = HashMap<String, MutableList<JsonObject>>()
private val agentReviews = HashMap<String, MutableList<JsonObject>>()
/** Server id -> when its boot ends (a starting server is running from then on). */
private val serverBootEnds = HashMap<String, Long>()

private fun arr(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
private fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString

internal fun StubApiServer.agentRoutes() {
    // ---- validator nodes ----
    fun chain(c: Triple<String, String, String>) =
        obj("id" to c.first, "name" to c.second, "symbol" to c.third, "status" to "active", "reward_symbol" to c.third)
    on("GET", "api/v1/validator/blockchains") { Reply(200, obj("blockchains" to arr(VALIDATOR_CHAINS.map(::chain)))) }
    on("GET", "api/v1/validator/nodes") { r -> Reply(200, obj("nodes" to arr(validatorNodes[r.me.id]?.values.orEmpty()))) }
    on("POST", "api/v1/validator/nodes") { r ->
        val c = VALIDATOR_CHAINS.firstOrNull { it.first == r.s("blockchain_id") } ?: return@on err(404, "blockchain_not_found", "Unknown blockchain")
        val mine = validatorNodes.getOrPut(r.me.id) { LinkedHashMap() }
        if (c.first in mine) return@on err(409, "already_connected", "A node for this blockchain is already connected")
        val n = obj("id" to UUID.randomUUID().toString(), "user_id" to r.me.id, "blockchain_id" to c.first, "blockchain_name" to c.second,
            "blockchain_symbol" to c.third, "reward_symbol" to c.third, "status" to "online", "uptime_percent" to 100.0,
            "blocks_validated" to 0, "rewards_pending" to 0.0, "rewards_claimed" to 0.0, "last_seen_at" to now())
        mine[c.first] = n; Reply(201, n)
    }
    on("DELETE", "api/v1/validator/nodes/{blockchain_id}") { r ->
        validatorNodes[r.me.id]?.remove(r.p["blockchain_id"]) ?: return@on err(404, "node_not_found", "No node for this blockchain"); Reply(204)
    }
    on("GET", "api/v1/validator/stats") { r ->
        val n = validatorNodes[r.me.id]?.values.orEmpty()
        fun sum(k: String) = n.sumOf { it[k].asDouble }
        Reply(200, obj("total_nodes" to n.size, "online_nodes" to n.count { it.str("status") == "online" }, "total_blocks" to sum("blocks_validated").toLong(),
            "total_pending" to sum("rewards_pending"), "total_claimed" to sum("rewards_claimed"),
            "avg_uptime_percent" to if (n.isEmpty()) 0.0 else sum("uptime_percent") / n.size))
    }

    // ---- distributed ledger: a device's opt-in profile, kept by device_ref ----
    on("GET", "api/v1/validator/distributed-ledger/profiles") { r -> Reply(200, obj("profiles" to arr(ledgerProfiles[r.me.id]?.values.orEmpty()))) }
    on("PUT", "api/v1/validator/distributed-ledger/profiles") { r ->
        val ref = r.s("device_ref") ?: return@on err(400, "validation_error", "device_ref is required")
        val v = r.body["validation_opt_in"]?.asBoolean == true; val s = r.body["storage_opt_in"]?.asBoolean == true
        val key = r.s("public_key_base64")
        if ((v || s) && key == null) return@on err(400, "validation_error", "public_key_base64 is required to opt in")
        val old = ledgerProfiles.getOrPut(r.me.id) { LinkedHashMap() }[ref]
        val p = obj("id" to (old?.str("id") ?: UUID.randomUUID().toString()), "device_ref" to ref, "node_class" to (r.s("node_class") ?: "phone"),
            "validation_opt_in" to v, "storage_opt_in" to s,
            "public_key_fingerprint" to (key?.let { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).take(8).joinToString("") { b -> "%02x".format(b) } } ?: ""),
            "storage_quota_bytes" to if (s) r.body["requested_storage_bytes"]?.asLong ?: 0L else 0L, "validation_quota" to if (v) 1 else 0,
            "failure_domain" to ref, "status" to if (v || s) "active" else "inactive", "reputation_score" to (old?.get("reputation_score")?.asDouble ?: 1.0),
            "last_heartbeat_at" to now())
        ledgerProfiles[r.me.id]!![ref] = p; Reply(200, p)
    }
    on("GET", "api/v1/validator/distributed-ledger/work") { r ->
        val p = ledgerProfiles[r.me.id]?.get(r.q["device_ref"]) ?: return@on err(404, "profile_not_found", "No profile for this device")
        Reply(200, obj("profile" to p, "storage_assignments" to JsonArray(), "validation_assignments" to JsonArray(),
            "availability_challenges" to JsonArray(), "restore_requests" to JsonArray()))
    }

    // ---- marketplace orders (paid) and the servers they run, as the agent and customer cabinets list them ----
    fun server(u: User, id: String): JsonObject? = agentServers[u.id]?.firstOrNull { it.str("id") == id }
    fun state(s: JsonObject, status: String) {
        s.addProperty("status", status); s.addProperty("updated_at", now())
        if (status == "starting") serverBootEnds[s.str("id")!!] = System.currentTimeMillis() + BOOT_MS else serverBootEnds.remove(s.str("id"))
    }
    fun mine(u: User) = agentServers[u.id].orEmpty().onEach { s ->
        if ((serverBootEnds[s.str("id")] ?: Long.MAX_VALUE) <= System.currentTimeMillis()) state(s, "running")
    }
    fun plan(p: List<Any>) = obj("id" to p[0], "name" to p[0], "display_name" to (p[0] as String).replaceFirstChar { it.uppercase() }, "ram_mb" to p[1],
        "storage_gb" to p[2], "cpu_percent" to p[3], "price_hour" to p[4], "price_week" to p[5], "price_month" to p[6], "is_active" to true, "sort_order" to SERVER_PLANS.indexOf(p))
    on("GET", "api/v1/marketplace/plans", public = true) { Reply(200, arr(SERVER_PLANS.map(::plan))) }
    on("POST", "api/v1/marketplace/orders") { r ->
        val p = SERVER_PLANS.firstOrNull { it[0] == r.s("plan_id") } ?: return@on err(404, "plan_not_found", "Unknown plan")
        val billing = r.s("billing_type") ?: "subscription_month"
        val days = when (billing) { "subscription_week" -> 7L; "subscription_month" -> 30L; else -> null }
        val cost = when (billing) { "subscription_week" -> p[5]; "subscription_month" -> p[6]; else -> p[4] } as String
        val id = UUID.randomUUID().toString()
        val s = obj("id" to UUID.randomUUID().toString(), "order_id" to id, "display_name" to "${p[0]}-${id.take(4)}", "status" to "stopped",
            "config" to obj("ram_mb" to p[1], "storage_gb" to p[2], "cpu_percent" to p[3]), "created_at" to now(), "updated_at" to now())
        val o = obj("id" to id, "customer_id" to r.me.id, "plan_id" to p[0], "billing_type" to billing, "status" to "active", "started_at" to now(),
            "expires_at" to days?.let { java.time.Instant.now().plusSeconds(it * 86400).toString() }, "total_cost" to cost, "paid_amount" to cost,
            "refunded_amount" to "0", "created_at" to now(), "plan" to plan(p), "can_cancel" to true)
        agentOrders.getOrPut(r.me.id) { mutableListOf() } += o; agentServers.getOrPut(r.me.id) { mutableListOf() } += s
        state(s, "starting")
        Reply(201, o)
    }
    on("GET", "api/v1/marketplace/orders") { r ->
        val srv = mine(r.me)
        Reply(200, arr(agentOrders[r.me.id].orEmpty().filter { r.q["status"] == null || it.str("status") == r.q["status"] }
            .map { o -> o.deepCopy().also { c -> srv.firstOrNull { it.str("order_id") == o.str("id") }?.let { c.add("server", it) } } }))
    }
    on("GET", "api/v1/cabinet/servers") { r -> Reply(200, arr(mine(r.me))) }
    for (a in listOf("start", "stop", "restart")) on("POST", "api/v1/cabinet/servers/{id}/$a") { r ->
        val s = server(r.me, r.p["id"]!!) ?: return@on err(404, "server_not_found", "Unknown server")
        val st = s.str("status")
        if (a == "start" && st != "stopped" && st != "error") return@on err(409, "invalid_state", "Server is $st")
        if (a != "start" && st == "stopped") return@on err(409, "invalid_state", "Server is stopped")
        state(s, if (a == "stop") "stopped" else "starting"); Reply(200, s)
    }
    on("GET", "api/v1/cabinet/reviews") { r -> Reply(200, arr(agentReviews[r.me.id].orEmpty())) }
    on("POST", "api/v1/cabinet/reviews") { r ->
        val o = agentOrders[r.me.id]?.firstOrNull { it.str("id") == r.s("order_id") } ?: return@on err(404, "order_not_found", "Unknown order")
        val rating = r.body["rating"]?.asInt ?: 0
        if (rating !in 1..5) return@on err(400, "validation_error", "rating must be 1 to 5")
        if (agentReviews[r.me.id].orEmpty().any { it.str("order_id") == o.str("id") }) return@on err(409, "already_reviewed", "Order already reviewed")
        val v = obj("id" to UUID.randomUUID().toString(), "order_id" to o.str("id"), "customer_id" to r.me.id, "provider_node_id" to "",
            "rating" to rating, "comment" to r.s("comment"), "is_anonymous" to (r.body["is_anonymous"]?.asBoolean == true), "is_visible" to true, "created_at" to now())
        agentReviews.getOrPut(r.me.id) { mutableListOf() } += v; Reply(201, v)
    }
}
