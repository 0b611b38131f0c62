// Stand-in for the app's backend (see StubApiServer.kt): the customer cabinet, marketplace, proxy and private VM paths.
package stubs.server

import com.google.gson.JsonObject
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.WeakHashMap

/** One account's cabinet: its orders, rented servers, API keys, compute tasks, private VMs, proxy subscriptions and reviews. */
private class Cab {
    val orders = mutableListOf<JsonObject>()
    val servers = mutableListOf<JsonObject>()
    val logs = HashMap<String, MutableList<JsonObject>>()
    val keys = mutableListOf<JsonObject>()
    val tasks = mutableListOf<JsonObject>()
    val vms = mutableListOf<JsonObject>()
    val ufw = HashMap<String, MutableList<JsonObject>>()
    val lastUfw = HashMap<String, Long>()
    val subs = mutableListOf<JsonObject>()
    val reviews = mutableListOf<JsonObject>()
}

private val cabs = WeakHashMap<User, Cab>()
private val User.cab: Cab get() = cabs.getOrPut(this) { Cab() }
private fun later(n: Long, unit: ChronoUnit) = Instant.now().plus(n, unit).toString()
private var ufwSeq = 0L
/** Days a subscription term runs, by billing type. */
private val TERM_DAYS = mapOf("subscription_week" to 7L, "subscription_month" to 30L)
/** Prices index of a plan row by billing type. */
private val PRICE_AT = mapOf("subscription_week" to 5, "subscription_month" to 6, "payg" to 7)

/** A started server runs once its boot time is over. */
private fun settled(s: JsonObject) = s.apply {
    if (str("status") == "starting" && (get("boot_ends")?.asLong ?: 0L) <= System.currentTimeMillis()) { remove("boot_ends"); addProperty("status", "running") }
}
/** A subscription whose term has passed is completed; its server is stopped. */
private fun settledOrder(o: JsonObject) = o.apply {
    val exp = str("expires_at")?.let(Instant::parse)
    if (str("status") == "active" && exp != null && exp <= Instant.now()) {
        addProperty("status", "completed"); addProperty("can_cancel", false); addProperty("can_upgrade", false)
        getAsJsonObject("server")?.addProperty("status", "stopped")
    }
}
internal fun User.activeOrderCount() = cab.orders.map(::settledOrder).count { it.str("status") == "active" }

/** Lets the account's subscription terms run out, as the backend's clock does (for tests). */
fun StubApiServer.endOrderTerms(email: String) = synchronized(lock) {
    userByLogin(email)!!.cab.orders.filter { it.str("expires_at") != null }.forEach { it.addProperty("expires_at", Instant.now().minusSeconds(1).toString()) }
}

/** The web terminal of a rented, running server: a small shell answering each command line with its output, one frame a line. */
internal fun StubApiServer.terminalOpen(s: Sock) {
    val srv = users[s.userId]?.cab?.servers?.firstOrNull { it.str("id") == s.session.call.parameters["id"] }?.let(::settled)
    if (srv == null) s.session.outgoing.trySend(Frame.Close(CloseReason(4404, "Unknown server")))
    else if (srv.str("status") != "running") s.session.outgoing.trySend(Frame.Close(CloseReason(4409, "Server is ${srv.str("status")}")))
}
internal fun StubApiServer.terminalText(s: Sock, text: String) {
    val srv = users[s.userId]?.cab?.servers?.firstOrNull { it.str("id") == s.session.call.parameters["id"] } ?: return
    val host = srv.str("display_name")!!.lowercase().replace(' ', '-')
    fun out(vararg lines: String) = lines.forEach { s.session.outgoing.trySend(Frame.Text(it)) }
    for (line in text.lines().map { it.trim() }.filter { it.isNotEmpty() }) {
        val cmd = line.substringBefore(' '); val arg = line.substringAfter(' ', "")
        when (cmd) {
            "echo" -> out(arg)
            "whoami" -> out("root")
            "hostname" -> out(host)
            "pwd" -> out("/root")
            "uname" -> out(if (arg == "-a") "Linux $host 6.1.0-18-amd64 #1 SMP Debian 6.1.76-1 x86_64 GNU/Linux" else "Linux")
            "date" -> out(Instant.now().toString())
            "exit", "logout" -> { out("logout"); s.session.outgoing.trySend(Frame.Close(CloseReason(1000, "logout"))) }
            else -> out("-bash: $cmd: command not found")
        }
    }
}

/** The server plans on sale (id, name, RAM MB, storage GB, CPU %, week, month, hour prices) and units each node pool holds. */
private val PLANS = listOf(
    listOf("basic", "Basic", 1024, 10, 50, "1.00", "3.50", "0.01"),
    listOf("standard", "Standard", 2048, 25, 100, "2.00", "7.00", "0.02"),
)
private const val UNITS_PER_PLAN = 5
/** How long a started server reports "starting" before it runs. */
private const val BOOT_MS = 1500L
private val PROXY_PLANS = listOf(listOf("proxy_starter", "Starter", 10, 5.0), listOf("proxy_pro", "Pro", 100, 40.0))
private val UFW_RULE = Regex("(allow|deny|reject|limit)( (in|out))? (\\d{1,5}(:\\d{1,5})?(/(tcp|udp))?|from \\S+( to \\S+)?( port \\d{1,5})?( proto (tcp|udp))?)")

/** Gives the account a private VM, as the backend does once one is bought and provisioned (for tests); returns its guest id. */
fun StubApiServer.provisionPrivateVm(email: String, alias: String): String = synchronized(lock) {
    val id = UUID.randomUUID().toString()
    userByLogin(email)!!.cab.vms += obj("guest_id" to id, "guest_alias" to alias, "ssh_host" to "127.0.0.1", "ssh_port" to 2222,
        "ssh_username" to "root", "image_version" to "debian-12", "plan_spec" to obj("vcpu" to 1, "ram_mb" to 1024, "disk_gb" to 20),
        "lifecycle_state" to "active", "expires_at" to later(30, ChronoUnit.DAYS), "created_at" to now(), "boot_mode" to "normal",
        "product_code" to "private_linux_vm")
    id
}

internal fun StubApiServer.cabinetRoutes() {
    fun plan(p: List<Any>) = obj("id" to p[0], "name" to p[0], "display_name" to p[1], "description" to "${p[1]} server", "ram_mb" to p[2],
        "storage_gb" to p[3], "cpu_percent" to p[4], "price_week" to p[5], "price_month" to p[6], "price_hour" to p[7], "is_active" to true,
        "sort_order" to PLANS.indexOf(p) + 1)
    fun taken(planId: String) = users.values.sumOf { u -> u.cab.orders.count { it.str("plan_id") == planId && it.str("status") == "active" } }

    // ---- marketplace ----
    on("GET", "api/v1/marketplace/plans") { Reply(200, arr(PLANS.map(::plan))) }
    on("GET", "api/v1/marketplace/plans/{id}") { r ->
        PLANS.firstOrNull { it[0] == r.p["id"] }?.let { Reply(200, plan(it)) } ?: err(404, "plan_not_found", "Unknown plan")
    }
    on("GET", "api/v1/marketplace/availability") {
        Reply(200, arr(PLANS.map { obj("plan_id" to it[0], "plan_name" to it[1], "available_count" to UNITS_PER_PLAN - taken(it[0] as String)) }))
    }
    // Reached only when paid (the dispatcher answers 402 otherwise): the order starts at once on a new server.
    on("POST", "api/v1/marketplace/orders") { r ->
        val p = PLANS.firstOrNull { it[0] == r.s("plan_id") } ?: return@on err(404, "plan_not_found", "Unknown plan")
        val billing = r.s("billing_type")
        val (cost, expires) = when (billing) {
            "subscription_week" -> p[5] to later(7, ChronoUnit.DAYS)
            "subscription_month" -> p[6] to later(30, ChronoUnit.DAYS)
            "payg" -> "0" to null
            else -> return@on err(400, "validation_error", "billing_type is not valid")
        }
        if (taken(p[0] as String) >= UNITS_PER_PLAN) return@on err(409, "plan_unavailable", "No capacity left for this plan")
        val c = r.me.cab
        val orderId = UUID.randomUUID().toString()
        val server = obj("id" to UUID.randomUUID().toString(), "order_id" to orderId, "display_name" to "${p[1]} server ${c.servers.size + 1}",
            "status" to "running", "config" to obj("ram_mb" to p[2], "storage_gb" to p[3], "cpu_percent" to p[4]), "created_at" to now(), "updated_at" to now())
        c.servers += server
        c.logs[server.str("id")!!] = mutableListOf(obj("timestamp" to System.currentTimeMillis(), "level" to "info", "message" to "Server created"))
        val order = obj("id" to orderId, "customer_id" to r.me.id, "plan_id" to p[0], "billing_type" to billing, "status" to "active",
            "started_at" to now(), "expires_at" to expires, "total_cost" to cost, "paid_amount" to cost, "refunded_amount" to "0",
            "payg_hours_used" to if (billing == "payg") 0 else null, "created_at" to now(), "plan" to plan(p), "server" to server,
            "can_cancel" to true, "can_upgrade" to true)
        c.orders += order
        Reply(201, order)
    }
    on("GET", "api/v1/marketplace/orders") { r -> Reply(200, arr(r.me.cab.orders.map(::settledOrder).filter { o -> r.q["status"]?.let { o.str("status") == it } ?: true })) }
    fun order(r: Req) = r.me.cab.orders.firstOrNull { it.str("id") == r.p["id"] }?.let(::settledOrder)
    val noOrder = err(404, "order_not_found", "Unknown order")
    fun bill(o: JsonObject, amount: Any) {
        val a = amount.toString().toBigDecimal()
        for (k in listOf("total_cost", "paid_amount")) o.addProperty(k, (o.str(k)!!.toBigDecimal() + a).toPlainString())
    }
    // Cancelling ends the order at once and terminates its server; what was paid is not refunded.
    on("PUT", "api/v1/marketplace/orders/{id}/cancel") { r ->
        val o = order(r) ?: return@on noOrder
        if (o.str("status") !in setOf("active", "paused")) return@on err(409, "invalid_state", "Order is ${o.str("status")}")
        o.addProperty("status", "cancelled"); o.addProperty("can_cancel", false); o.addProperty("can_upgrade", false)
        o.remove("server")?.let { s -> r.me.cab.servers.removeIf { it.str("id") == s.asJsonObject.str("id") } }
        Reply(200, obj("message" to "Order cancelled"))
    }
    // Reached only when paid: a subscription's term is extended by one more term from its end.
    on("PUT", "api/v1/marketplace/orders/{id}/renew") { r ->
        val o = order(r) ?: return@on noOrder
        val days = TERM_DAYS[o.str("billing_type")] ?: return@on err(400, "not_renewable", "Only subscriptions renew")
        if (o.str("status") !in setOf("active", "grace")) return@on err(409, "invalid_state", "Order is ${o.str("status")}")
        val p = PLANS.first { it[0] == o.str("plan_id") }
        val from = maxOf(Instant.parse(o.str("expires_at")), Instant.now())
        o.addProperty("expires_at", from.plus(days, ChronoUnit.DAYS).toString()); o.addProperty("status", "active"); bill(o, p[PRICE_AT[o.str("billing_type")]!!])
        Reply(200, o)
    }
    // Reached only when paid: moves the order (and its server) to a larger plan; the price difference is billed.
    on("PUT", "api/v1/marketplace/orders/{id}/upgrade") { r ->
        val o = order(r) ?: return@on noOrder
        if (o.str("status") != "active") return@on err(409, "invalid_state", "Order is ${o.str("status")}")
        val old = PLANS.first { it[0] == o.str("plan_id") }
        val p = PLANS.firstOrNull { it[0] == r.s("new_plan_id") } ?: return@on err(404, "plan_not_found", "Unknown plan")
        if ((p[2] as Int) <= (old[2] as Int)) return@on err(400, "validation_error", "The new plan must be larger than the current one")
        if (taken(p[0] as String) >= UNITS_PER_PLAN) return@on err(409, "plan_unavailable", "No capacity left for this plan")
        val at = PRICE_AT[o.str("billing_type")]!!
        o.addProperty("plan_id", p[0] as String); o.add("plan", plan(p))
        o.getAsJsonObject("server")?.add("config", obj("ram_mb" to p[2], "storage_gb" to p[3], "cpu_percent" to p[4]))
        if (at != 7) bill(o, (p[at] as String).toBigDecimal() - (old[at] as String).toBigDecimal())
        Reply(200, o)
    }
    on("GET", "api/v1/cabinet/reviews") { r -> Reply(200, arr(r.me.cab.reviews)) }
    on("POST", "api/v1/cabinet/reviews") { r ->
        val o = r.me.cab.orders.firstOrNull { it.str("id") == r.s("order_id") }?.let(::settledOrder) ?: return@on noOrder
        val rating = r.body["rating"]?.asInt ?: 0
        if (rating !in 1..5) return@on err(400, "validation_error", "rating must be 1 to 5")
        if (r.me.cab.reviews.any { it.str("order_id") == o.str("id") }) return@on err(409, "already_reviewed", "Order already reviewed")
        val v = obj("id" to UUID.randomUUID().toString(), "order_id" to o.str("id"), "customer_id" to r.me.id, "provider_node_id" to "",
            "rating" to rating, "comment" to r.s("comment"), "is_anonymous" to (r.body["is_anonymous"]?.asBoolean == true), "is_visible" to true, "created_at" to now())
        r.me.cab.reviews += v; Reply(201, v)
    }

    // ---- rented servers ----
    fun server(r: Req) = r.me.cab.servers.firstOrNull { it.str("id") == r.p["id"] }?.let(::settled)
    fun act(action: String, from: Set<String>, to: String, msg: String) = on("POST", "api/v1/cabinet/servers/{id}/$action") { r ->
        val s = server(r) ?: return@on err(404, "server_not_found", "Unknown server")
        if (s.str("status") !in from) return@on err(409, "invalid_state", "Server is ${s.str("status")}")
        s.addProperty("status", to); s.addProperty("updated_at", now())
        if (to == "starting") s.addProperty("boot_ends", System.currentTimeMillis() + BOOT_MS)
        r.me.cab.logs.getOrPut(r.p["id"]!!) { mutableListOf() } += obj("timestamp" to System.currentTimeMillis(), "level" to "info", "message" to msg)
        Reply(200, s)
    }
    on("GET", "api/v1/cabinet/servers") { r -> Reply(200, arr(r.me.cab.servers.map(::settled))) }
    on("GET", "api/v1/cabinet/servers/{id}") { r -> server(r)?.let { Reply(200, it) } ?: err(404, "server_not_found", "Unknown server") }
    act("start", setOf("stopped", "error"), "starting", "Server started")
    act("stop", setOf("running"), "stopped", "Server stopped")
    act("restart", setOf("running", "error"), "starting", "Server restarted")
    on("GET", "api/v1/cabinet/servers/{id}/logs") { r ->
        server(r) ?: return@on err(404, "server_not_found", "Unknown server")
        val logs = r.me.cab.logs[r.p["id"]].orEmpty().takeLast(r.q["limit"]?.toIntOrNull() ?: 100)
        Reply(200, obj("logs" to arr(logs), "count" to logs.size))
    }
    // Code goes onto a running server; the deployment is kept on the server and logged.
    on("POST", "api/v1/cabinet/servers/{id}/deploy") { r ->
        val s = server(r) ?: return@on err(404, "server_not_found", "Unknown server")
        if (s.str("status") != "running") return@on err(409, "invalid_state", "Server is ${s.str("status")}")
        val code = r.s("code")?.takeIf { it.isNotBlank() } ?: return@on err(400, "validation_error", "code is required")
        val mode = r.s("mode") ?: "functions"; val lang = r.s("language") ?: "nodejs"
        if (mode !in setOf("functions", "vm") || lang !in setOf("nodejs", "python")) return@on err(400, "validation_error", "mode or language is not valid")
        s.add("deployment", obj("mode" to mode, "language" to lang, "code_length" to code.length, "entrypoint" to r.s("entrypoint"), "deployed_at" to now()))
        s.addProperty("updated_at", now())
        r.me.cab.logs.getOrPut(r.p["id"]!!) { mutableListOf() } += obj("timestamp" to System.currentTimeMillis(), "level" to "info",
            "message" to "Code deployed ($mode, $lang, ${code.length} chars)")
        Reply(200, obj("server_id" to s.str("id"), "status" to "deployed", "mode" to mode, "code_length" to code.length))
    }

    // ---- API keys: the full key is shown once, at creation ----
    on("POST", "api/v1/cabinet/api-keys") { r ->
        val name = r.s("name") ?: return@on err(400, "validation_error", "name is required")
        val scopes = r.body.get("scopes")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: listOf("read")
        if (scopes.isEmpty() || scopes.any { it !in setOf("read", "write", "deploy") }) return@on err(400, "validation_error", "scopes are not valid")
        val full = "rk_live_" + token()
        val key = obj("id" to UUID.randomUUID().toString(), "name" to name, "key_prefix" to full.take(12), "scopes" to scopes, "created_at" to now())
        r.me.cab.keys += key
        Reply(201, key.deepCopy().apply { addProperty("full_key", full) })
    }
    on("GET", "api/v1/cabinet/api-keys") { r -> Reply(200, arr(r.me.cab.keys)) }
    on("DELETE", "api/v1/cabinet/api-keys/{key_id}") { r ->
        if (r.me.cab.keys.removeIf { it.str("id") == r.p["key_id"] }) Reply(204) else err(404, "api_key_not_found", "Unknown API key")
    }

    // ---- compute tasks ----
    fun task(r: Req) = r.me.cab.tasks.firstOrNull { it.str("id") == r.p["id"] }
    on("POST", "api/v1/tasks") { r ->
        val type = r.s("type") ?: return@on err(400, "validation_error", "type is required")
        val t = obj("id" to UUID.randomUUID().toString(), "type" to type, "payload" to (r.body.get("payload") ?: JsonObject()), "status" to "pending",
            "priority" to (r.body.get("priority")?.asInt ?: 5), "cost_credits" to 0, "created_at" to now())
        r.me.cab.tasks += t
        Reply(201, t)
    }
    on("GET", "api/v1/tasks/{id}/status") { r -> task(r)?.let { Reply(200, it) } ?: err(404, "task_not_found", "Unknown task") }
    on("POST", "api/v1/tasks/{id}/cancel") { r ->
        val t = task(r) ?: return@on err(404, "task_not_found", "Unknown task")
        if (t.str("status") !in setOf("pending", "assigned")) return@on err(409, "invalid_state", "Task is ${t.str("status")}")
        t.addProperty("status", "cancelled"); t.addProperty("completed_at", now()); Reply(204)
    }

    // ---- private VMs: rescue mode and the UFW safety wizard ----
    fun vm(r: Req) = r.me.cab.vms.firstOrNull { it.str("guest_id") == r.p["guest_id"] }
    val noVm = err(404, "vm_not_found", "Unknown VM")
    on("GET", "api/v1/cabinet/private-vms") { r -> Reply(200, arr(r.me.cab.vms)) }
    on("GET", "api/v1/cabinet/private-vms/{guest_id}") { r -> vm(r)?.let { Reply(200, it) } ?: noVm }
    on("POST", "api/v1/cabinet/private-vms/{guest_id}/rescue/enable") { r ->
        val v = vm(r) ?: return@on noVm
        if (v.str("boot_mode") == "rescue") return@on err(409, "already_in_rescue", "VM is in rescue mode")
        val until = later(2, ChronoUnit.HOURS)
        v.addProperty("boot_mode", "rescue"); v.addProperty("rescue_mode_until", until)
        Reply(200, obj("status" to "rescue", "rescue_mode_until" to until))
    }
    on("POST", "api/v1/cabinet/private-vms/{guest_id}/rescue/disable") { r ->
        val v = vm(r) ?: return@on noVm
        if (v.str("boot_mode") != "rescue") return@on err(409, "not_in_rescue", "VM is not in rescue mode")
        v.addProperty("boot_mode", "normal"); v.remove("rescue_mode_until")
        Reply(200, obj("status" to "normal"))
    }
    // One rule per VM each 5 minutes. A deny/reject rule covering the VM's SSH port (or all traffic from a source) cuts SSH:
    // the strict probe then fails and the rule is rolled back; without it the rule stays.
    on("POST", "api/v1/cabinet/private-vms/{guest_id}/firewall/apply-rule") { r ->
        val v = vm(r) ?: return@on noVm
        val id = v.str("guest_id")!!
        val rule = r.s("rule")?.trim()?.replace(Regex("\\s+"), " ")
        val m = rule?.let { UFW_RULE.matchEntire(it) } ?: return@on err(400, "invalid_rule", "Not a UFW rule")
        val c = r.me.cab
        val wait = (c.lastUfw[id] ?: 0) + 300 - nowSec()
        if (wait > 0) return@on Reply(429, obj("error" to "rate_limited", "code" to "rate_limited", "message" to "Try again later", "retry_after" to wait))
        c.lastUfw[id] = nowSec()
        val ssh = v["ssh_port"].asInt
        val ports = m.groupValues[4].takeIf { !it.startsWith("from") }?.substringBefore('/')?.split(':')?.map { it.toInt() }
        val cuts = m.groupValues[1] in setOf("deny", "reject") && m.groupValues[3] != "out" && m.groupValues[7] != "udp" && m.groupValues[11] != "udp" &&
            (ports?.let { ssh in it.first()..it.last() } ?: (m.groupValues[9].isEmpty() || m.groupValues[9] == " port $ssh"))
        val log = c.ufw.getOrPut(id) { mutableListOf() }
        fun entry(action: String, status: String, vararg kv: Pair<String, Any?>) =
            (++ufwSeq).also { log.add(0, obj("id" to it, "rule" to rule, "action" to action, "status" to status, "created_at" to now(), *kv)) }
        val apply = entry("apply", "applied")
        val strict = r.body.get("strict_probe")?.asBoolean ?: true
        if (!strict) return@on Reply(200, obj("status" to "applied", "apply_change_id" to apply, "rule" to rule))
        if (!cuts) return@on Reply(200, obj("status" to "probe_ok", "apply_change_id" to apply, "probe_change_id" to entry("probe", "probe_ok", "apply_change_id" to apply), "rule" to rule))
        val lost = "SSH to ${v.str("ssh_host")}:$ssh timed out"
        val back = entry("rollback", "rolled_back", "apply_change_id" to apply)
        val probe = entry("probe", "probed_failed_rolled_back", "apply_change_id" to apply)
        Reply(200, obj("status" to "probed_failed_rolled_back", "apply_change_id" to apply, "probe_change_id" to probe, "rollback_change_id" to back,
            "rule" to rule, "probe_error" to lost))
    }
    on("GET", "api/v1/cabinet/private-vms/{guest_id}/firewall/history") { r ->
        val id = (vm(r) ?: return@on noVm).str("guest_id")!!
        val limit = r.q["limit"]?.toIntOrNull() ?: 10
        Reply(200, obj("items" to arr(r.me.cab.ufw[id].orEmpty().take(limit)), "limit" to limit))
    }

    // ---- proxy bandwidth ----
    fun proxyPlan(p: List<Any>) = obj("id" to p[0], "name" to p[1], "description" to "${p[2]} GB of proxy traffic", "bandwidth_gb" to p[2],
        "price_usd" to p[3], "price_per_gb_usd" to (p[3] as Double) / (p[2] as Int), "max_concurrent_connections" to 10, "geo_targeting" to true,
        "is_active" to true, "is_payg" to false, "created_at" to "2026-01-01T00:00:00Z", "updated_at" to "2026-01-01T00:00:00Z")
    on("GET", "api/v1/proxy/plans") { Reply(200, arr(PROXY_PLANS.map(::proxyPlan))) }
    // Reached only when paid (the dispatcher answers 402 otherwise).
    on("POST", "api/v1/proxy/subscribe") { r ->
        val p = PROXY_PLANS.firstOrNull { it[0] == r.s("plan_id") } ?: return@on err(404, "plan_not_found", "Unknown plan")
        val s = obj("id" to UUID.randomUUID().toString(), "user_id" to r.me.id, "plan_id" to p[0], "api_key" to "px_" + token(),
            "bandwidth_used_bytes" to 0, "bandwidth_limit_bytes" to ((p[2] as Int).toLong() shl 30), "status" to "active",
            "expires_at" to later(30, ChronoUnit.DAYS), "last_charged_at" to now(), "created_at" to now(), "updated_at" to now())
        r.me.cab.subs += s
        Reply(201, s)
    }
    on("GET", "api/v1/proxy/subscription") { r -> Reply(200, arr(r.me.cab.subs)) }
    on("GET", "api/v1/proxy/usage") { r ->
        val s = r.me.cab.subs.firstOrNull { it.str("id") == r.q["subscription_id"] } ?: return@on err(404, "subscription_not_found", "Unknown subscription")
        Reply(200, obj("subscription_id" to s["id"], "bandwidth_used_bytes" to s["bandwidth_used_bytes"], "bandwidth_limit_bytes" to s["bandwidth_limit_bytes"],
            "period_summary" to obj("total_bytes" to s["bandwidth_used_bytes"], "total_requests" to 0), "status" to s["status"]))
    }
}
