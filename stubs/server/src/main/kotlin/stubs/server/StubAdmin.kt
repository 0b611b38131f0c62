// Stand-in for the app's backend (see StubApiServer.kt): the admin console paths. An admin account
// holds every permission; the console's other paths answer only once the account has enrolled a
// device (challenge, then enrol with the master password, an integrity token and the key's signature).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.WeakHashMap

internal class AdminData {
    val masterPasswords = HashMap<String, String>()
    val trusted = HashMap<String, JsonObject>()
    val challenges = HashMap<String, JsonObject>()
    val banned = HashMap<String, String>()
    val campaigns = mutableListOf<JsonObject>()
    val promos = mutableListOf<JsonObject>()
    val audit = mutableListOf<JsonObject>()
    val pushes = mutableListOf<JsonObject>()
    val assigned = HashMap<String, String>()
    val credits = HashMap<String, Long>()
    val ledger = HashMap<String, MutableList<JsonObject>>()
    val notes = HashMap<String, MutableList<JsonObject>>()
    val modals = mutableListOf<JsonObject>()
    val campaignEvents = HashMap<String, MutableList<JsonObject>>()
    val campaignNotes = HashMap<String, MutableList<JsonObject>>()
    val tasks = mutableListOf<JsonObject>()
}

private fun AdminData.campaignEvent(id: String, type: String, actor: String, vararg details: Pair<String, Any?>) {
    campaignEvents.getOrPut(id) { mutableListOf() } += JsonObject().apply {
        addProperty("id", UUID.randomUUID().toString()); addProperty("campaign_id", id); addProperty("event_type", type); addProperty("actor_id", actor)
        add("details", JsonObject().apply { details.forEach { (k, v) -> v?.let { addProperty(k, it.toString()) } } }); addProperty("created_at", now())
    }
}

private val stores = WeakHashMap<StubApiServer, AdminData>()
internal val StubApiServer.adminData: AdminData get() = synchronized(stores) { stores.getOrPut(this) { AdminData() } }


/** An advertiser's campaign sent for review, as the cabinet's submit would (for tests); returns its id. */
fun StubApiServer.submitCampaign(email: String, title: String): String = synchronized(lock) {
    val id = UUID.randomUUID().toString()
    adminData.campaigns += obj("id" to id, "advertiser_id" to userByLogin(email)!!.id, "title" to title, "ad_type" to "banner",
        "budget_credits" to 1000, "spent_credits" to 0, "cpm_credits" to 10, "status" to "pending_review", "created_at" to now(), "updated_at" to now())
    adminData.campaignEvent(id, "submitted", userByLogin(email)!!.id)
    id
}

/** A compute task a customer paid credits for, queued as the task submit would (for tests); returns its id. */
fun StubApiServer.submitTask(email: String, type: String, cost: Int): String = synchronized(lock) {
    val u = userByLogin(email)!!; val id = UUID.randomUUID().toString()
    adminData.tasks += obj("id" to id, "type" to type, "status" to "pending", "priority" to 5, "cost_credits" to cost, "creator_id" to u.id,
        "creator_email" to u.email, "attempts_count" to 0, "max_attempts" to 3, "created_at" to now())
    id
}

internal fun StubApiServer.adminRoutes() {
    val d = adminData
    /** The admin API's errors carry their text in "error". */
    fun no(status: Int, msg: String) = Reply(status, obj("error" to msg))
    /** Console paths: only from an enrolled device. */
    fun admin(method: String, path: String, h: (Req) -> Reply) = on(method, path) { r ->
        if (r.me.id !in d.trusted) no(403, "Admin device not trusted") else h(r)
    }
    fun audit(r: Req, action: String, type: String, id: String?, vararg details: Pair<String, Any?>) {
        d.audit += obj("id" to UUID.randomUUID().toString(), "admin_id" to r.me.id, "admin_email" to r.me.email, "action" to action,
            "resource_type" to type, "resource_id" to id, "details" to obj(*details), "created_at" to now())
    }
    fun page(r: Req, all: List<JsonObject>, key: String): Reply {
        val off = r.q["offset"]?.toIntOrNull() ?: 0; val lim = r.q["limit"]?.toIntOrNull() ?: 50
        if (off < 0 || lim <= 0) return no(400, "offset and limit must not be negative")
        return Reply(200, obj(key to arr(all.drop(off).take(lim)), "total" to all.size, "limit" to lim, "offset" to off))
    }

    // ---- access and device trust ----
    on("GET", "api/v1/admin/me") { r ->
        Reply(200, obj("user_id" to r.me.id, "role" to r.me.role, "server_time" to nowSec(),
            "device_trust" to (d.trusted[r.me.id] ?: obj("is_trusted" to false)), "permissions" to obj(*ADMIN_PERMISSIONS.map { it to true }.toTypedArray())))
    }
    on("POST", "api/v1/admin/auth/device/challenge") { r ->
        val id = UUID.randomUUID().toString()
        val c = obj("challenge_id" to id, "nonce" to token(), "purpose" to (r.s("purpose") ?: "enroll"), "expires_at" to nowSec() + 300)
        d.challenges[id] = c.deepCopy().also { it.addProperty("user_id", r.me.id); it.addProperty("device_id", r.s("device_id")); it.addProperty("key_id", r.s("key_id")) }
        Reply(200, c)
    }
    on("POST", "api/v1/admin/auth/device/enroll") { r ->
        val c = d.challenges.remove(r.s("challenge_id") ?: "")?.takeIf { it.str("user_id") == r.me.id && it["expires_at"].asLong > nowSec() }
            ?: return@on no(400, "Unknown or expired challenge")
        if (r.s("integrity_token") == null) return@on no(403, "Integrity token is required")
        val master = d.masterPasswords[r.me.id] ?: return@on no(403, "Master password not set")
        if (r.s("master_password") != master) return@on no(403, "Invalid master password")
        val payload = listOf(c.str("purpose"), c.str("challenge_id"), c.str("nonce"), r.s("device_id"), r.s("key_id")).joinToString("|")
        val ok = runCatching {
            val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(r.s("public_key"))))
            Signature.getInstance("SHA256withECDSA").apply { initVerify(key); update(payload.toByteArray()) }.verify(Base64.getDecoder().decode(r.s("signature")))
        }.getOrDefault(false)
        if (!ok || r.s("device_id") != c.str("device_id")) return@on no(403, "Invalid device signature")
        d.trusted[r.me.id] = obj("is_trusted" to true, "device_id" to r.s("device_id"), "key_id" to r.s("key_id"), "last_verified_at" to nowSec())
        Reply(204)
    }
    on("POST", "api/v1/admin/auth/master-password") { r ->
        if (!passwordOk(r.me, r.s("current_password"))) return@on no(403, "Current password is wrong")
        val m = r.s("master_password")?.takeIf { it.length == 64 } ?: return@on no(400, "Master password must be 64 characters")
        d.masterPasswords[r.me.id] = m; Reply(204)
    }

    // ---- operations overview ----
    fun nodes() = users.values.flatMap { u -> u.devices.map { u to it } }
    admin("GET", "api/v1/admin/ops/overview") {
        val st = nodes().map { it.second.str("status") }
        Reply(200, obj("updated_at" to nowSec(), "server_time" to nowSec(), "queues" to obj(
            "tasks" to obj("pending" to 0, "assigned" to 0, "running" to 0, "failed" to 0),
            "campaigns" to obj("pending_review" to d.campaigns.count { it.str("status") == "pending_review" }),
            "withdrawals" to obj("pending" to investorData.withdrawals.count { it.str("status") == "pending" }),
            "nodes" to obj("online" to st.count { it == "online" }, "offline" to st.count { it != "online" && it != "busy" && it != "maintenance" },
                "busy" to st.count { it == "busy" }, "maintenance" to st.count { it == "maintenance" }))))
    }

    // ---- users ----
    admin("GET", "api/v1/admin/users") { r ->
        val q = r.q["search"]?.lowercase()
        page(r, users.values.filter { q == null || it.email.lowercase().contains(q) || it.username?.lowercase()?.contains(q) == true }.map {
            obj("id" to it.id, "email" to it.email, "display_name" to it.username, "is_banned" to (it.id in d.banned), "ban_reason" to d.banned[it.id],
                "balance_credits" to (d.credits[it.id] ?: 0), "total_earned_credits" to 0, "total_spent_credits" to 0, "nodes_count" to it.devices.size,
                "tasks_created" to 0, "tasks_completed" to 0, "created_at" to it.createdAt, "updated_at" to it.updatedAt)
        }, "users")
    }
    admin("POST", "api/v1/admin/users/{id}/ban") { r ->
        val u = users[r.p["id"]] ?: return@admin no(404, "Unknown user")
        d.banned[u.id] = r.s("reason") ?: return@admin no(400, "reason is required")
        audit(r, "user.ban", "user", u.id, "reason" to d.banned[u.id]); Reply(204)
    }
    admin("POST", "api/v1/admin/users/{id}/unban") { r ->
        if (d.banned.remove(r.p["id"]) == null) no(409, "User is not banned") else Reply(204).also { audit(r, "user.unban", "user", r.p["id"]) }
    }

    // ---- tasks ----
    fun task(r: Req) = d.tasks.firstOrNull { it.str("id") == r.p["id"] }
    admin("GET", "api/v1/admin/tasks") { r -> page(r, d.tasks.filter { r.q["status"] == null || it.str("status") == r.q["status"] }.reversed(), "tasks") }
    admin("GET", "api/v1/admin/tasks/{id}") { r ->
        val t = task(r) ?: return@admin no(404, "Unknown task")
        Reply(200, obj("task" to t.deepCopy().apply { add("payload", JsonObject()); add("attempt_history", JsonArray()) }))
    }
    admin("POST", "api/v1/admin/tasks/{id}/cancel") { r ->
        val t = task(r) ?: return@admin no(404, "Unknown task")
        if (t.str("status") !in listOf("pending", "assigned", "running")) return@admin no(409, "Task is already finished")
        t.addProperty("status", "cancelled"); t.addProperty("error_message", r.s("reason") ?: "Cancelled by admin")
        if (r.body["refund_credits"]?.asBoolean != false) t.str("creator_id")!!.let { c -> d.credits[c] = (d.credits[c] ?: 0) + t["cost_credits"].asLong }
        audit(r, "task.cancel", "task", t.str("id")); Reply(204)
    }
    admin("POST", "api/v1/admin/tasks/{id}/reassign") { r ->
        val t = task(r) ?: return@admin no(404, "Unknown task")
        if (t.str("status") !in listOf("failed", "assigned", "running")) return@admin no(409, "Only failed or assigned tasks can be reassigned")
        t.addProperty("status", "pending"); t.remove("assigned_node_id"); audit(r, "task.reassign", "task", t.str("id")); Reply(204)
    }

    // ---- user dossier: credits moved by hand (with their ledger) and admin notes ----
    fun target(r: Req) = users[r.p["id"]]
    admin("GET", "api/v1/admin/users/{id}") { r ->
        val u = target(r) ?: return@admin no(404, "Unknown user")
        Reply(200, obj("user" to obj("id" to u.id, "email" to u.email, "display_name" to u.username, "is_banned" to (u.id in d.banned),
            "ban_reason" to d.banned[u.id], "balance_credits" to (d.credits[u.id] ?: 0), "total_earned_credits" to 0, "total_spent_credits" to 0,
            "referral_code" to u.referralCode, "referred_by" to u.referredWith, "referrals_count" to users.values.count { it.referredWith == u.referralCode },
            "nodes" to arr(u.devices.map { n -> obj("id" to n["id"], "name" to n["name"], "status" to n["status"], "reliability_score" to 0, "last_seen_at" to n["lastSeenAt"]) }),
            "recent_tasks" to JsonArray(), "recent_activity" to JsonArray(), "created_at" to u.createdAt, "updated_at" to u.updatedAt)))
    }
    admin("POST", "api/v1/admin/users/{id}/dossier/log-view") { r ->
        val u = target(r) ?: return@admin no(404, "Unknown user")
        audit(r, "user.dossier_view", "user", u.id, "section" to r.q["section"]); Reply(204)
    }
    admin("POST", "api/v1/admin/users/{id}/balance") { r ->
        val u = target(r) ?: return@admin no(404, "Unknown user")
        val delta = r.body["delta"]?.asLong?.takeIf { it != 0L } ?: return@admin no(400, "delta must not be zero")
        val reason = r.s("reason") ?: return@admin no(400, "reason is required")
        val before = d.credits[u.id] ?: 0L
        if (before + delta < 0) return@admin no(400, "Balance cannot go below zero")
        d.credits[u.id] = before + delta
        val list = d.ledger.getOrPut(u.id) { mutableListOf() }
        list += obj("id" to list.size + 1, "user_id" to u.id, "currency" to "CREDITS", "operation" to if (delta > 0) "credit" else "debit",
            "amount" to delta, "balance_before" to before, "balance_after" to before + delta, "reference_type" to "admin_adjustment",
            "description" to reason, "created_by" to r.me.id, "created_at" to now())
        audit(r, "user.balance", "user", u.id, "delta" to delta, "reason" to reason); Reply(204)
    }
    admin("GET", "api/v1/admin/users/{id}/ledger") { r -> page(r, d.ledger[r.p["id"]].orEmpty().reversed(), "entries") }
    admin("GET", "api/v1/admin/users/{id}/notes") { r -> Reply(200, obj("notes" to arr(d.notes[r.p["id"]].orEmpty().reversed()), "limit" to 50)) }
    admin("POST", "api/v1/admin/users/{id}/notes") { r ->
        val u = target(r) ?: return@admin no(404, "Unknown user")
        val n = obj("id" to UUID.randomUUID().toString(), "admin_id" to r.me.id, "note" to (r.s("note") ?: return@admin no(400, "note is required")), "created_at" to now())
        d.notes.getOrPut(u.id) { mutableListOf() } += n; Reply(201, obj("note" to n))
    }

    // ---- nodes: every account's registered devices ----
    admin("GET", "api/v1/admin/nodes") { r ->
        val q = r.q["search"]?.lowercase(); val status = r.q["status"]
        page(r, nodes().filter { (u, n) ->
            (status == null || n.str("status") == status) && (q == null || listOf(n.str("name"), n.str("model"), n.str("id"), u.email).any { it?.lowercase()?.contains(q) == true })
        }.map { (u, n) ->
            obj("id" to n["id"], "user_id" to u.id, "device_id" to n["device_key"], "name" to n["name"], "status" to n["status"], "device_model" to n["model"],
                "os_version" to n["os_version"], "reliability_score" to 0, "last_heartbeat_at" to n["lastSeenAt"], "created_at" to u.createdAt, "updated_at" to now())
        }, "nodes")
    }
    admin("GET", "api/v1/admin/nodes/{id}") { r ->
        val (u, n) = nodes().firstOrNull { it.second.str("id") == r.p["id"] } ?: return@admin no(404, "Unknown node")
        Reply(200, obj("node" to obj("id" to n["id"], "user_id" to u.id, "user_email" to u.email, "device_id" to n["device_key"], "name" to n["name"],
            "status" to n["status"], "device_model" to n["model"], "os_version" to n["os_version"], "reliability_score" to 0,
            "recent_metrics" to JsonArray(), "last_heartbeat_at" to n["lastSeenAt"], "created_at" to u.createdAt, "updated_at" to now())))
    }
    admin("POST", "api/v1/admin/nodes/{id}/kick") { r ->
        val (u, n) = nodes().firstOrNull { it.second.str("id") == r.p["id"] } ?: return@admin no(404, "Unknown node")
        n.addProperty("status", "offline"); n.addProperty("lastSeenAt", now()); audit(r, "node.kick", "node", n.str("id"), "reason" to r.s("reason"))
        sockets.filter { it.userId == u.id && it.kind == "devices" }.forEach { send(it, obj("event" to "device_status_changed", "device_id" to n["id"], "status" to "offline")) }
        Reply(204)
    }

    // ---- finance: transfers between accounts ----
    fun sent() = users.values.flatMap { u -> u.transfers.filter { it.str("direction") == "sent" }.map { u to it } }
    admin("GET", "api/v1/admin/finance/transfers") { r ->
        val status = r.q["status"]
        fun st(t: JsonObject) = t.str("status") ?: "completed"
        val items = sent().filter { status == null || st(it.second) == status }.reversed().map { (u, t) ->
            val s = st(t)
            obj("id" to t.str("id"), "from_user_id" to u.id, "from_user_email" to u.email, "to_user_id" to t.str("to_user_id"),
                "to_user_email" to users[t.str("to_user_id")]?.email, "asset" to t.str("asset_type"), "amount" to t.str("net_amount")!!.toDouble(),
                "fee" to t.str("fee_amount")!!.toDouble(), "status" to s, "created_at" to t.str("created_at"), "can_reverse" to (s == "completed"))
        }
        Reply(200, obj("items" to arr(items), "total" to items.size, "page" to 1))
    }
    admin("POST", "api/v1/admin/finance/transfers/{id}/reverse") { r ->
        val (from, t) = sent().firstOrNull { it.second.str("id") == r.p["id"] } ?: return@admin no(404, "Unknown transfer")
        if ((t.str("status") ?: "completed") != "completed") return@admin no(409, "Transfer cannot be reversed")
        val to = users[t.str("to_user_id")]!!; val a = t.str("asset_type")!!; val amt = BigDecimal(t.str("net_amount"))
        if ((to.balances[a] ?: BigDecimal.ZERO) < amt) return@admin no(409, "Recipient balance is too low to reverse")
        to.balances[a] = to.balances[a]!! - amt; from.balances[a] = (from.balances[a] ?: BigDecimal.ZERO) + amt
        (from.transfers + to.transfers).filter { it.str("id") == t.str("id") }.forEach { it.addProperty("status", "reversed") }
        audit(r, "transfer.reverse", "transfer", t.str("id"), "reason" to r.s("reason"))
        Reply(200, obj("success" to true, "message" to "Transfer reversed"))
    }
    for (action in listOf("approve", "reject")) admin("POST", "api/v1/admin/finance/transfers/{id}/$action") { r ->
        val t = sent().firstOrNull { it.second.str("id") == r.p["id"] }?.second ?: return@admin no(404, "Unknown transfer")
        if (t.str("status") != "pending") no(409, "Transfer is not pending review") else Reply(200, obj("success" to true))
    }

    // ---- finance: investors' withdrawals (a rejected one goes back to the balance) and providers' withdrawals ----
    val inv = investorData
    fun paging(r: Req, items: List<JsonObject>) = (r.q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1).let { pg -> pg to items.drop((pg - 1) * 50).take(50) }
    fun today(w: JsonObject, k: String) = w.str(k)?.startsWith(java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString()) == true
    admin("GET", "api/v1/admin/finance/overview") {
        val w = inv.withdrawals
        Reply(200, obj("pending_withdrawals" to w.count { it.str("status") == "pending" },
            "approved_today" to w.count { it.str("status") in listOf("approved", "completed") && today(it, "processed_at") },
            "failed_today" to w.count { it.str("status") == "failed" && today(it, "updated_at") },
            "volume_today" to w.filter { today(it, "created_at") }.sumOf { it.str("usd_equiv")!!.toDouble() },
            "pending_transfers" to sent().count { it.second.str("status") == "pending" }))
    }
    admin("GET", "api/v1/admin/finance/withdrawals") { r ->
        val all = inv.withdrawals.filter { r.q["status"] == null || it.str("status") == r.q["status"] }.reversed().map { w ->
            obj("id" to w.str("id"), "user_id" to w.str("owner"), "user_email" to users[w.str("owner")]?.email, "amount" to w.str("amount")!!.toDouble(),
                "currency" to w.str("currency"), "wallet_address" to w.str("address"), "status" to w.str("status"), "requested_at" to w.str("created_at"),
                "processed_at" to w.str("processed_at"))
        }
        val (pg, items) = paging(r, all); Reply(200, obj("items" to arr(items), "total" to all.size, "page" to pg))
    }
    fun withdrawal(r: Req) = inv.withdrawals.firstOrNull { it.str("id") == r.p["id"] }
    admin("PUT", "api/v1/admin/finance/withdrawals/{id}/reject") { r ->
        val w = withdrawal(r) ?: return@admin no(404, "Unknown withdrawal")
        val reason = r.s("reason")?.takeIf { it.isNotBlank() } ?: return@admin no(400, "reason is required")
        if (w.str("status") !in listOf("pending", "failed")) return@admin no(409, "Withdrawal is already ${w.str("status")}")
        val u = users[w.str("owner")]!!; val asset = w.str("currency").orEmpty().substringBefore('-').uppercase()
        u.balances[asset] = (u.balances[asset] ?: BigDecimal.ZERO) + BigDecimal(w.str("amount"))
        w.addProperty("status", "rejected"); w.addProperty("processed_at", now()); w.addProperty("updated_at", now())
        audit(r, "withdrawal.reject", "withdrawal", w.str("id"), "reason" to reason)
        Reply(200, obj("success" to true, "message" to "Withdrawal rejected"))
    }
    admin("PUT", "api/v1/admin/finance/withdrawals/{id}/retry") { r ->
        val w = withdrawal(r) ?: return@admin no(404, "Unknown withdrawal")
        if (w.str("status") != "failed") return@admin no(409, "Only failed withdrawals can be retried")
        w.addProperty("status", "pending"); w.addProperty("updated_at", now()); audit(r, "withdrawal.retry", "withdrawal", w.str("id"))
        Reply(200, obj("success" to true, "message" to "Withdrawal queued again"))
    }
    admin("GET", "api/v1/admin/finance/provider-withdrawals") { r ->
        val all = users.values.flatMap { u -> u.stored[WITHDRAWALS]?.getAsJsonArray("items")?.map { u to it.asJsonObject }.orEmpty() }
            .sortedByDescending { it.second.str("created_at") }.map { (u, w) ->
                obj("id" to w.str("id"), "provider_id" to u.id, "provider_email" to u.email, "amount" to w.str("amount")!!.toDouble(),
                    "status" to w.str("status"), "requested_at" to w.str("created_at"))
            }
        Reply(200, obj("items" to arr(paging(r, all).second), "total" to all.size))
    }

    // ---- investors: positions bought in the investor cabinet (no revenue is distributed here, so nothing is earned) ----
    fun ends(p: JsonObject) = java.time.Instant.parse(p.str("expires_at"))
    fun activeNow(p: JsonObject) = p.str("status") == "active" && ends(p) > java.time.Instant.now()
    admin("GET", "api/v1/admin/investors/stats") {
        val all = inv.positions.values; val active = all.filter(::activeNow)
        Reply(200, obj("total_investors" to all.map { it.str("owner") }.distinct().size, "active_positions" to active.size,
            "expired_positions" to all.count { !activeNow(it) && it.str("status") in listOf("active", "expired") },
            "expiring_7d" to active.count { ends(it) < java.time.Instant.now().plusSeconds(7 * 86_400) },
            "total_invested_usd" to all.sumOf { it.str("cost_usd")?.toDouble() ?: 0.0 }, "total_earned_usd" to 0.0,
            "avg_share_pct" to if (active.isEmpty()) 0.0 else active.map { it["share_percent"].asDouble }.average()))
    }
    admin("GET", "api/v1/admin/investors/positions") { r ->
        val lim = r.q["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 50; val pg = (r.q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val all = inv.positions.values.map { p -> p to if (activeNow(p)) "active" else if (p.str("status") == "active") "expired" else p.str("status") }
            .filter { r.q["status"] == null || it.second == r.q["status"] }.reversed()
        Reply(200, obj("items" to arr(all.drop((pg - 1) * lim).take(lim).map { (p, st) -> val u = users[p.str("owner")]
            obj("id" to p.str("id"), "user_id" to p.str("owner"), "username" to (u?.username ?: ""), "email" to u?.email, "share_percent" to p["share_percent"],
                "years" to p["duration_years"], "start_date" to p.str("start_date"), "end_date" to p.str("expires_at"), "status" to st,
                "principal_usd" to (p.str("cost_usd")?.toDouble() ?: 0.0), "total_earned_usd" to 0.0, "is_renewal" to false) }), "total" to all.size))
    }

    // ---- campaign moderation ----
    fun campaign(r: Req) = d.campaigns.firstOrNull { it.str("id") == r.p["id"] }
    admin("GET", "api/v1/admin/campaigns") { r ->
        val status = r.q["status"]
        page(r, d.campaigns.filter { status == null || it.str("status") == status }.reversed(), "campaigns")
    }
    admin("GET", "api/v1/admin/campaigns/{id}") { r -> campaign(r)?.let { Reply(200, it) } ?: no(404, "Unknown campaign") }
    for ((action, status) in listOf("approve" to "active", "reject" to "rejected")) admin("POST", "api/v1/admin/campaigns/{id}/$action") { r ->
        val c = campaign(r) ?: return@admin no(404, "Unknown campaign")
        if (c.str("status") != "pending_review") return@admin no(409, "Campaign is not pending review")
        val reason = r.s("reason")
        if (action == "reject" && reason == null) return@admin no(400, "reason is required")
        c.addProperty("status", status); c.addProperty("rejection_reason", reason); c.addProperty("reviewed_by", r.me.id)
        c.addProperty("reviewed_at", now()); c.addProperty("updated_at", now()); audit(r, "campaign.$action", "campaign", c.str("id"), "reason" to reason)
        d.campaignEvent(c.str("id")!!, if (action == "approve") "approved" else "rejected", r.me.id, "reason" to reason)
        Reply(200, c)
    }
    admin("GET", "api/v1/admin/campaigns/{id}/stats") { r ->
        val c = campaign(r) ?: return@admin no(404, "Unknown campaign")
        Reply(200, obj("campaign_id" to c.str("id"), "total_impressions" to 0, "total_clicks" to 0, "total_spent" to c["spent_credits"],
            "total_cost" to c["spent_credits"], "active_nodes" to 0, "ctr" to 0.0))
    }
    admin("GET", "api/v1/admin/campaigns/{id}/events") { r -> Reply(200, obj("events" to arr(d.campaignEvents[r.p["id"]].orEmpty().reversed()))) }
    admin("GET", "api/v1/admin/campaigns/{id}/notes") { r -> page(r, d.campaignNotes[r.p["id"]].orEmpty().reversed(), "notes") }
    admin("POST", "api/v1/admin/campaigns/{id}/notes") { r ->
        val c = campaign(r) ?: return@admin no(404, "Unknown campaign")
        val n = obj("id" to UUID.randomUUID().toString(), "campaign_id" to c.str("id"), "moderator_id" to r.me.id,
            "note" to (r.s("note") ?: return@admin no(400, "note is required")), "created_at" to now())
        d.campaignNotes.getOrPut(c.str("id")!!) { mutableListOf() } += n; Reply(201, obj("note" to n))
    }

    // ---- promo events ----
    fun live(p: JsonObject) = p["is_active"].asBoolean && runCatching {
        java.time.Instant.now().let { n -> n >= java.time.Instant.parse(p.str("starts_at")) && n < java.time.Instant.parse(p.str("ends_at")) }
    }.getOrDefault(false)
    admin("GET", "api/v1/admin/promo") { Reply(200, obj("items" to arr(d.promos.reversed().map { p -> p.deepCopy().also { it.addProperty("is_live", live(it)) } }))) }
    admin("POST", "api/v1/admin/promo") { r ->
        val name = r.s("name") ?: return@admin no(400, "name is required")
        val m = r.body["multiplier"]?.asDouble?.takeIf { it > 0 } ?: return@admin no(400, "multiplier must be positive")
        val (from, until) = listOf("starts_at", "ends_at").map { k -> r.s(k)?.let { runCatching { java.time.Instant.parse(it) }.getOrNull() }
            ?: return@admin no(400, "$k must be an RFC 3339 time") }
        if (until <= from) return@admin no(400, "ends_at must be after starts_at")
        val p = obj("id" to UUID.randomUUID().toString(), "name" to name, "description" to (r.s("description") ?: ""), "multiplier" to m,
            "starts_at" to from.toString(), "ends_at" to until.toString(), "is_active" to true, "created_at" to now())
        d.promos += p; audit(r, "promo.create", "promo", p.str("id")); Reply(201, obj("id" to p["id"], "is_active" to true))
    }
    admin("PUT", "api/v1/admin/promo/{id}/toggle") { r ->
        val p = d.promos.firstOrNull { it.str("id") == r.p["id"] } ?: return@admin no(404, "Unknown promo")
        p.addProperty("is_active", !p["is_active"].asBoolean); audit(r, "promo.toggle", "promo", p.str("id")); Reply(200, obj("id" to p["id"], "is_active" to p["is_active"]))
    }

    // ---- push notifications (segments are not modelled: a segment push reaches nobody) ----
    admin("POST", "api/v1/admin/push/send") { r ->
        val title = r.s("title") ?: return@admin no(400, "title is required")
        val body = r.s("body") ?: return@admin no(400, "body is required")
        val ids = r.body["target_user_ids"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
        val count = when (r.s("target_type")) { "all" -> users.size; "users" -> ids?.count { it in users } ?: 0; "segment" -> 0
            else -> return@admin no(400, "Unknown target_type") }
        val at = r.s("schedule_at")
        val p = obj("id" to UUID.randomUUID().toString(), "title" to title, "body" to body, "target_type" to r.s("target_type"), "target_count" to count,
            "sent_count" to (if (at == null) count else 0), "delivered_count" to 0, "opened_count" to 0, "failed_count" to 0,
            "status" to (if (at == null) "sent" else "scheduled"), "created_by" to r.me.id, "scheduled_at" to at, "sent_at" to (if (at == null) now() else null), "created_at" to now())
        d.pushes += p; audit(r, "push.send", "push", p.str("id")); Reply(200, p)
    }
    admin("GET", "api/v1/admin/push/history") { r -> page(r, d.pushes.reversed(), "notifications") }

    // ---- in-app modals ----
    fun modal(r: Req) = d.modals.firstOrNull { it.str("id") == r.p["id"] }
    admin("GET", "api/v1/admin/modals") { r ->
        page(r, d.modals.filter { m -> (r.q["is_active"] == null || m["is_active"].asBoolean == r.q["is_active"].toBoolean()) &&
            (r.q["message_type"] == null || m.str("message_type") == r.q["message_type"]) }.reversed(), "messages")
    }
    admin("POST", "api/v1/admin/modals") { r ->
        if (r.s("title") == null || r.s("body") == null) return@admin no(400, "title and body are required")
        if (r.s("message_type") == null || r.s("target_type") == null || r.s("display_trigger") == null) return@admin no(400, "message_type, target_type and display_trigger are required")
        val m = r.body.deepCopy()
        m.addProperty("id", UUID.randomUUID().toString()); m.addProperty("is_active", true); m.addProperty("created_by", r.me.id)
        listOf("impressions_count", "clicks_count", "dismiss_count").forEach { m.addProperty(it, 0) }
        m.addProperty("created_at", now()); m.addProperty("updated_at", now())
        d.modals += m; audit(r, "modal.create", "modal", m.str("id")); Reply(201, obj("message" to m))
    }
    admin("PUT", "api/v1/admin/modals/{id}") { r ->
        val m = modal(r) ?: return@admin no(404, "Unknown message")
        if (r.body["title"]?.asString?.isBlank() == true || r.body["body"]?.asString?.isBlank() == true) return@admin no(400, "title and body must not be empty")
        listOf("title", "body", "is_active", "start_at", "end_at", "priority").forEach { k -> r.body[k]?.takeIf { !it.isJsonNull }?.let { m.add(k, it) } }
        m.addProperty("updated_at", now()); audit(r, "modal.update", "modal", m.str("id")); Reply(200, obj("message" to m))
    }
    admin("DELETE", "api/v1/admin/modals/{id}") { r ->
        val m = modal(r) ?: return@admin no(404, "Unknown message")
        d.modals -= m; audit(r, "modal.delete", "modal", m.str("id")); Reply(204)
    }

    // ---- support queue: users' conversations of type "support"; admins are the agents ----
    fun support(r: Req) = conversations[r.p["id"]]?.takeIf { it.type == "support" }
    admin("GET", "api/v2/admin/messaging/support/queue") { r ->
        val status = r.q["status"]?.takeIf { it != "all" }
        page(r, conversations.values.filter { it.type == "support" && (status == null || it.status == status) }.map { c ->
            obj("id" to c.id, "subject" to c.subject, "support_status" to c.status, "priority" to "normal", "assigned_to" to d.assigned[c.id],
                "created_at" to c.createdAt, "last_message_at" to c.messages.lastOrNull()?.get("created_at"), "unread_count" to 0)
        }, "conversations")
    }
    admin("GET", "api/v2/admin/messaging/agents") {
        Reply(200, obj("agents" to arr(users.values.filter { it.role in ADMIN_ROLES }.map { u ->
            obj("id" to u.id, "user_id" to u.id, "display_name" to u.username, "is_online" to (u.id in d.trusted), "max_concurrent" to 10,
                "active_conversations" to d.assigned.count { (c, a) -> a == u.id && conversations[c]?.status == "in_progress" })
        })))
    }
    admin("POST", "api/v2/admin/messaging/support/conversations/{id}/assign") { r ->
        val c = support(r) ?: return@admin no(404, "Unknown conversation")
        val agent = users[r.s("agent_id") ?: ""]?.takeIf { it.role in ADMIN_ROLES } ?: return@admin no(404, "Unknown agent")
        d.assigned[c.id] = agent.id; c.members += agent.id; if (c.status == "open") c.status = "in_progress"
        audit(r, "support.assign", "conversation", c.id, "agent_id" to agent.id); Reply(204)
    }
    admin("POST", "api/v2/admin/messaging/support/conversations/{id}/status") { r ->
        val c = support(r) ?: return@admin no(404, "Unknown conversation")
        c.status = r.s("status")?.takeIf { it in listOf("open", "in_progress", "closed") } ?: return@admin no(400, "Unknown status")
        c.updatedAt = now(); audit(r, "support.status", "conversation", c.id, "status" to c.status); Reply(204)
    }

    // ---- analytics: accounts, nodes and tasks as held here (no credits, sessions, retention history or countries are modelled) ----
    admin("GET", "api/v1/admin/analytics/overview") {
        val since = java.time.Instant.now().minusSeconds(86_400).toString()
        Reply(200, obj("total_users" to users.size, "active_users_24h" to users.values.count { u -> u.devices.any { (it.str("lastSeenAt") ?: "") >= since } },
            "total_nodes" to nodes().size, "online_nodes" to nodes().count { it.second.str("status") == "online" }, "tasks_today" to 0,
            "tasks_completed_today" to 0, "tasks_failed_today" to 0, "credits_distributed_today" to 0, "avg_task_duration_ms" to 0,
            "network_reliability_percent" to 0.0, "updated_at" to now()))
    }
    admin("GET", "api/v1/admin/analytics/users") { r ->
        val period = r.q["period"] ?: "30d"
        val days = period.removeSuffix("d").toLongOrNull() ?: return@admin no(400, "Unknown period")
        val since = java.time.Instant.now().minusSeconds(days * 86_400).toString()
        val fresh = users.values.filter { it.createdAt >= since }
        val active = users.values.count { u -> u.devices.any { (it.str("lastSeenAt") ?: "") >= since } }
        Reply(200, obj("period" to period, "new_registrations" to fresh.size, "active_users" to active, "churned_users" to 0, "retention_rate" to 0.0,
            "daily_breakdown" to arr(fresh.groupBy { it.createdAt.take(10) }.toSortedMap().map { (day, us) ->
                obj("date" to day, "registrations" to us.size, "active_users" to 0, "dau" to 0, "wau" to 0, "mau" to 0) })))
    }

    /** The start of the period ("7d", "30d" ...), or null when the period is not one. */
    fun since(r: Req) = (r.q["period"] ?: "30d").removeSuffix("d").toLongOrNull()?.let { java.time.Instant.now().minusSeconds(it * 86_400).toString() }
    // Nodes as they are now (no history of their status is held, so no uptime or daily series).
    admin("GET", "api/v1/admin/analytics/nodes") { r ->
        val from = since(r) ?: return@admin no(400, "Unknown period"); val all = nodes().map { it.second }
        Reply(200, obj("period" to (r.q["period"] ?: "30d"), "total_nodes" to all.size, "new_nodes" to all.count { (it.str("createdAt") ?: "") >= from },
            "avg_online_nodes" to all.count { it.str("status") == "online" }, "avg_uptime_percent" to 0.0, "avg_reliability_score" to 0.0,
            "nodes_by_status" to all.groupingBy { it.str("status") ?: "offline" }.eachCount(), "daily_breakdown" to JsonArray()))
    }
    admin("GET", "api/v1/admin/analytics/tasks") { r ->
        val from = since(r) ?: return@admin no(400, "Unknown period")
        val ts = d.tasks.filter { it.str("created_at")!! >= from }
        fun count(l: List<JsonObject>, st: String) = l.count { it.str("status") == st }
        val done = count(ts, "completed"); val failed = count(ts, "failed")
        Reply(200, obj("period" to (r.q["period"] ?: "30d"), "total_tasks" to ts.size, "completed_tasks" to done, "failed_tasks" to failed,
            "pending_tasks" to count(ts, "pending"), "success_rate" to if (done + failed == 0) 0.0 else done * 100.0 / (done + failed),
            "avg_completion_time_ms" to 0, "tasks_by_type" to ts.groupingBy { it.str("type")!! }.eachCount(),
            "daily_breakdown" to arr(ts.groupBy { it.str("created_at")!!.take(10) }.toSortedMap().map { (day, l) ->
                obj("date" to day, "created_tasks" to l.size, "completed_tasks" to count(l, "completed"), "failed_tasks" to count(l, "failed"), "avg_duration_ms" to 0) })))
    }

    // ---- security: failed sign-ins as the login route records them (fraud scoring and partner blocking are not modelled) ----
    fun failures() = java.time.Instant.now().minusSeconds(86_400).toString().let { from -> failedLogins.filter { it.str("at")!! >= from } }
    /** One alert per login tried from an IP in the last day: high from [BRUTE_FORCE] failures on. */
    fun alerts() = failures().groupBy { it.str("ip") to it.str("login") }.map { (k, l) ->
        obj("id" to "${k.first}|${k.second}", "severity" to if (l.size >= BRUTE_FORCE) "high" else "low", "type" to "failed_login",
            "message" to "${l.size} failed sign-ins for ${k.second}", "ip" to k.first, "user_id" to (l.last().str("user_id") ?: ""), "created_at" to l.last().str("at"))
    }.sortedByDescending { it.str("created_at") }
    fun hotIps() = failures().groupBy { it.str("ip")!! }.map { (ip, l) -> obj("ip" to ip, "request_count" to l.size, "country" to "", "last_seen" to l.last().str("at")) }
    admin("GET", "api/v1/admin/security/summary") {
        val a = alerts()
        Reply(200, obj("high_alerts" to a.count { it.str("severity") == "high" }, "med_alerts" to 0, "low_alerts" to a.count { it.str("severity") == "low" },
            "hot_ips_today" to hotIps().size, "blocked_partners" to 0))
    }
    admin("GET", "api/v1/admin/security/alerts") { r ->
        val sev = r.q["severity"]?.let { if (it == "med") "medium" else it }
        val a = alerts().filter { sev == null || it.str("severity") == sev }; Reply(200, obj("items" to arr(a), "total" to a.size))
    }
    admin("GET", "api/v1/admin/security/hot-ips") { Reply(200, obj("items" to arr(hotIps().sortedByDescending { it["request_count"].asInt }))) }

    // ---- admin direct messages: a direct conversation the user sees in their inbox ----
    fun dm(r: Req) = conversations[r.p["id"]]?.takeIf { it.type == "direct" && r.me.id in it.members }
    admin("POST", "api/v2/admin/messaging/dm/start") { r ->
        val u = users[r.s("user_id") ?: ""]?.takeIf { it !== r.me } ?: return@admin no(404, "Unknown user")
        val c = conversations.values.firstOrNull { it.type == "direct" && it.members == setOf(r.me.id, u.id) }
            ?: Conv(UUID.randomUUID().toString(), "direct", null, null, mutableSetOf(r.me.id, u.id)).also { conversations[it.id] = it }
        Reply(200, obj("conversation" to obj("id" to c.id)))
    }
    admin("GET", "api/v2/admin/messaging/dm/{id}/messages") { r ->
        val c = dm(r) ?: return@admin no(404, "Unknown conversation")
        Reply(200, obj("messages" to arr(c.messages.takeLast(r.q["limit"]?.toIntOrNull() ?: 100))))
    }
    admin("POST", "api/v2/admin/messaging/dm/{id}/messages") { r ->
        val c = dm(r) ?: return@admin no(404, "Unknown conversation")
        val text = r.s("text_content") ?: return@admin no(400, "text_content is required")
        val seq = (c.messages.lastOrNull()?.get("seq")?.asLong ?: 0L) + 1
        val m = obj("id" to UUID.randomUUID().toString(), "conversation_id" to c.id, "seq" to seq, "sender_id" to r.me.id, "sender_role" to "admin",
            "message_type" to (r.s("message_type") ?: "text"), "text_content" to text, "attachments" to JsonArray(), "created_at" to now(), "is_deleted" to false,
            "sender_username" to r.me.username, "sender_display_name" to (r.me.username ?: r.me.email), "reactions" to JsonArray(), "client_message_id" to r.s("client_message_id"))
        c.messages += m; c.updatedAt = now(); c.lastRead[r.me.id] = seq
        sockets.filter { it.kind == "messaging" && it.userId in c.members && it.userId != r.me.id }
            .forEach { send(it, obj("event" to "message.created", "conversation_id" to c.id, "seq" to seq, "payload" to m)) }
        Reply(201, m)
    }

    // ---- investors: native tokens credited by hand ----
    admin("POST", "api/v1/admin/investors/{userId}/credit-native") { r ->
        val u = users[r.p["userId"]] ?: return@admin no(404, "Unknown user")
        val amt = r.s("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@admin no(400, "Amount must be positive")
        u.balances["PNODE"] = (u.balances["PNODE"] ?: BigDecimal.ZERO) + amt
        audit(r, "investor.credit_native", "user", u.id, "amount" to amt.toPlainString(), "note" to r.s("note")); Reply(204)
    }

    // ---- admins and the audit log ----
    fun adminJson(u: User) = obj("id" to u.id, "email" to u.email, "display_name" to u.username, "role" to u.role, "permissions" to JsonArray(),
        "is_active" to true, "created_at" to u.createdAt)
    admin("GET", "api/v1/admin/admins") { Reply(200, obj("admins" to arr(users.values.filter { it.role in ADMIN_ROLES }.map(::adminJson)))) }
    admin("DELETE", "api/v1/admin/admins/{id}") { r ->
        val u = users[r.p["id"]]?.takeIf { it.role in ADMIN_ROLES && it !== r.me } ?: return@admin no(404, "Unknown admin")
        u.role = "user"; d.trusted.remove(u.id); audit(r, "admin.delete", "admin", u.id); Reply(204)
    }
    admin("GET", "api/v1/admin/audit-log") { r ->
        page(r, d.audit.reversed().filter { e -> listOf("admin_id", "action", "resource_type").all { k -> r.q[k].let { it == null || e.str(k) == it } } }, "logs")
    }
}

private val ADMIN_ROLES = listOf("admin", "super_admin")
private const val BRUTE_FORCE = 5
private val ADMIN_PERMISSIONS = ("can_view_analytics can_export_data can_send_push can_send_modals can_send_to_groups can_send_to_all can_view_users " +
    "can_edit_users can_ban_users can_manage_balance can_view_nodes can_kick_nodes can_maintenance_nodes can_view_tasks can_cancel_tasks " +
    "can_retry_tasks can_manage_referrals can_manage_campaigns can_manage_admins").split(" ")
