// Stand-in for the app's backend (the Raldenor API server), which can't be had here: its feature
// paths (nodes and devices, wallet and transfers, messaging with support tickets), kept in memory.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.util.UUID

internal class Conv(val id: String, val type: String, val subject: String?, var groupName: String?, val members: MutableSet<String>) {
    val createdAt = now()
    var updatedAt = createdAt
    val messages = mutableListOf<JsonObject>()
    val lastRead = HashMap<String, Long>()
    val flags = HashMap<String, MutableSet<String>>()
    var status = "open"
    var owner: String? = null
    /** message id -> emoji -> users who reacted; reports made by members. */
    val reactions = HashMap<String, LinkedHashMap<String, MutableSet<String>>>()
    val reports = mutableListOf<JsonObject>()
    fun has(u: String, f: String) = flags[u]?.contains(f) == true
    fun set(u: String, f: String, on: Boolean) { flags.getOrPut(u) { mutableSetOf() }.let { if (on) it += f else it -= f } }
}

private val ASSETS = listOf("PNODE", "USDT", "BNB")

internal fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
internal fun arr(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
internal fun bal(u: User, a: String) = u.balances[a] ?: BigDecimal.ZERO
private fun display(u: User) = u.profile.str("display_name") ?: u.username ?: u.email

internal fun StubApiServer.featureRoutes() {
    // ---- nodes and devices ----
    fun device(u: User, key: String, name: String?, model: String?): JsonObject {
        val d = u.devices.firstOrNull { it.str("device_key") == key } ?: obj(
            "id" to UUID.randomUUID().toString(), "device_key" to key, "name" to (name ?: model ?: key), "model" to (model ?: ""),
            "isCurrentDevice" to false, "status" to "offline", "lastSeenAt" to now(), "createdAt" to now(),
        ).also { u.devices += it }
        name?.let { d.addProperty("name", it) }; model?.let { d.addProperty("model", it) }
        return d
    }
    fun dev(r: Req) = r.me.devices.firstOrNull { it.str("id") == r.p["id"] }
    fun status(u: User, d: JsonObject, s: String) {
        d.addProperty("status", s); d.addProperty("lastSeenAt", now())
        sockets.filter { it.userId == u.id && it.kind == "devices" }.forEach { send(it, obj("event" to "device_status_changed", "device_id" to d["id"], "status" to s)) }
    }
    on("POST", "api/v1/user/devices") { r ->
        val key = r.s("device_fingerprint") ?: return@on err(400, "validation_error", "device_fingerprint is required")
        device(r.me, key, r.s("device_name"), r.s("device_model")).also { d -> r.s("os_version")?.let { d.addProperty("os_version", it) } }
        Reply(204)
    }
    on("POST", "api/v1/nodes/register") { r ->
        val key = r.s("device_id", "deviceId") ?: return@on err(400, "validation_error", "device_id is required")
        val d = device(r.me, key, r.s("name"), null)
        status(r.me, d, "online")
        Reply(201, obj("node" to obj("id" to d["id"], "device_id" to key, "name" to d["name"], "status" to "online", "mode" to r.me.mode)))
    }
    on("POST", "api/v1/nodes/heartbeat") { r ->
        val d = r.me.devices.firstOrNull { it.str("id") == r.s("node_id") } ?: return@on err(404, "node_not_found", "Unknown node")
        beatStatus(r)?.let { status(r.me, d, it) }; heartbeat(r.me, r); Reply(204)
    }
    on("POST", "api/v1/nodes/{id}/heartbeat") { r ->
        val d = dev(r) ?: return@on err(404, "node_not_found", "Unknown node")
        beatStatus(r)?.let { status(r.me, d, it) }; Reply(200, heartbeat(r.me, r))
    }
    on("PUT", "api/v1/nodes/{id}/mode") { r ->
        val d = dev(r) ?: return@on err(404, "node_not_found", "Unknown node")
        r.me.mode = r.s("mode"); d.addProperty("mode", r.me.mode); Reply(200, obj("mode" to r.me.mode))
    }
    on("GET", "api/v1/devices") { r -> Reply(200, arr(r.me.devices)) }
    on("GET", "api/v1/devices/{id}") { r -> dev(r)?.let { Reply(200, it) } ?: err(404, "device_not_found", "Unknown device") }
    on("PATCH", "api/v1/devices/{id}") { r ->
        val d = dev(r) ?: return@on err(404, "device_not_found", "Unknown device")
        d.addProperty("name", r.s("name", "device_name") ?: return@on err(400, "validation_error", "name is required")); Reply(204)
    }
    on("DELETE", "api/v1/devices/{id}") { r -> if (r.me.devices.remove(dev(r))) Reply(204) else err(404, "device_not_found", "Unknown device") }
    on("POST", "api/v1/devices/{id}/command") { r ->
        val d = dev(r) ?: return@on err(404, "device_not_found", "Unknown device")
        when (r.s("action")) { "pause" -> status(r.me, d, "paused"); "resume", "restart" -> status(r.me, d, "online")
            else -> return@on err(400, "invalid_action", "Unknown action") }
        Reply(204)
    }
    on("GET", "api/v1/devices/fleet-summary") { r ->
        val ds = r.me.devices; fun n(s: String) = ds.count { it.str("status") == s }
        Reply(200, obj("total" to ds.size, "online" to n("online"), "paused" to n("paused"), "offline" to ds.size - n("online") - n("paused"),
            "total_earnings_per_hour" to 0, "fleet_uptime_pct" to 0, "alerts" to JsonArray(), "devices" to arr(ds)))
    }
    on("POST", "api/v1/devices/pair") { r ->
        val code = (100000 + rnd.nextInt(900000)).toString()
        pairCodes[code] = r.me.id to nowSec() + 600
        Reply(200, obj("code" to code, "expiresAt" to java.time.Instant.ofEpochSecond(nowSec() + 600).toString(), "qr_payload" to "raldenor://pair?code=$code"))
    }
    on("POST", "api/v1/devices/pair/confirm") { r ->
        val code = r.s("code")?.trim() ?: ""
        val owner = pairCodes[code]?.takeIf { it.second > nowSec() }?.first ?: return@on err(404, "pairing_code_invalid", "Unknown or expired code")
        if (owner != r.me.id) return@on err(403, "pairing_code_foreign_user", "Code belongs to another account")
        pairCodes.remove(code); Reply(204)
    }

    // ---- wallet and transfers ----
    /** Moves [amt] of [asset] from [me] to [to] (no fee) and records it in both histories; an error reply when it can't. */
    fun move(me: User, to: User, asset: String, amt: BigDecimal, key: String): Reply? {
        if (bal(me, asset) < amt) return err(402, "insufficient_balance", "Insufficient balance", "available" to bal(me, asset).toPlainString())
        me.balances[asset] = bal(me, asset) - amt; to.balances[asset] = bal(to, asset) + amt
        val id = ++transferSeq; val at = now()
        for ((u, dir, other) in listOf(Triple(me, "sent", to), Triple(to, "received", me))) u.transfers += obj(
            "id" to id, "direction" to dir, "counterparty_username" to display(other), "asset_type" to asset, "gross_amount" to amt.toPlainString(),
            "fee_amount" to "0", "net_amount" to amt.toPlainString(), "fee_rate" to "0", "created_at" to at, "from_user_id" to me.id,
            "from_display" to display(me), "to_user_id" to to.id, "to_display" to display(to), "idempotency_key" to key.takeIf { u === me })
        sockets.filter { it.kind == "messaging" && it.userId == to.id }.forEach {
            send(it, obj("event" to "wallet.transfer_received", "payload" to obj("net" to amt.toPlainString(), "asset" to asset, "from" to display(me))))
        }
        return null
    }
    on("GET", "api/v1/me/balance") { r ->
        Reply(200, obj("user_id" to r.me.id, "balance_pnode" to bal(r.me, "PNODE").toPlainString(), "balance_usdt" to bal(r.me, "USDT").toPlainString(),
            "balance_bnb" to bal(r.me, "BNB").toPlainString(), "credits_balance" to "0", "divergence_with_credits_balance" to "0", "ledger_canonical_at" to now()))
    }
    on("GET", "api/v1/wallet/balance") { r ->
        val w = r.me.stored["wallet"]?.str("address")
        Reply(200, obj("address" to (w ?: ""), "balance" to bal(r.me, "PNODE").toPlainString(), "pending_rewards" to "0", "is_connected" to (w != null)))
    }
    on("GET", "api/v1/wallet/transfer/fee-preview") { r ->
        val a = r.q["amount"]?.toBigDecimalOrNull() ?: return@on err(400, "invalid_amount", "amount is required")
        Reply(200, obj("asset_type" to (r.q["asset"] ?: "PNODE"), "gross_amount" to a.toPlainString(), "fee_rate" to "0", "fee_amount" to "0", "net_amount" to a.toPlainString()))
    }
    on("POST", "api/v1/transfers") { r ->
        val me = r.me
        val key = r.s("idempotency_key") ?: return@on err(400, "idempotency_key_missing", "idempotency_key is required")
        if (me.transfers.any { it.str("idempotency_key") == key }) return@on err(409, "duplicate_transfer", "Transfer already registered")
        if (!passwordOk(me, r.s("password"))) return@on err(403, "invalid_password", "Password is wrong")
        val to = userByLogin(r.s("to_identifier")) ?: return@on err(404, "recipient_not_found", "Recipient not found")
        if (to === me) return@on err(400, "transfer_to_self", "Cannot transfer to yourself")
        val asset = (r.s("asset_type") ?: "PNODE").uppercase()
        if (asset !in ASSETS) return@on err(400, "asset_not_supported", "Asset not supported")
        val amt = r.s("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        move(me, to, asset, amt, key)?.let { return@on it }
        Reply(200, obj("success" to true, "asset_type" to asset, "gross_amount" to amt, "fee_rate" to 0, "fee" to 0, "net_amount" to amt))
    }
    on("GET", "api/v1/transfers/history") { r ->
        val asset = r.q["asset"]?.uppercase()?.takeIf { it != "ALL" }; val dir = r.q["direction"]?.takeIf { it != "all" }
        val all = r.me.transfers.reversed().filter { (asset == null || it.str("asset_type") == asset) && (dir == null || it.str("direction") == dir) }
        val off = r.q["offset"]?.toIntOrNull() ?: 0; val lim = r.q["limit"]?.toIntOrNull() ?: 20
        Reply(200, obj("items" to arr(all.drop(off).take(lim)), "total" to all.size, "has_more" to (off + lim < all.size)))
    }
    on("GET", "api/v1/transfers/recent-recipients") { r ->
        Reply(200, arr(r.me.transfers.reversed().filter { it.str("direction") == "sent" }.mapNotNull { users[it.str("to_user_id")] }.distinct()
            .map { obj("username" to it.username, "email" to it.email) }))
    }
    on("GET", "api/v1/transfers/{id}") { r ->
        r.me.transfers.firstOrNull { it.str("id") == r.p["id"] }?.let { Reply(200, it) } ?: err(404, "transfer_not_found", "Unknown transfer")
    }

    // ---- messaging; a support ticket is a conversation of type "support" ----
    val uploads = HashMap<String, JsonObject>()
    val dmRequests = mutableListOf<JsonObject>()
    fun conv(r: Req) = conversations[r.p["id"]]?.takeIf { r.me.id in it.members }
    /** In a support ticket, a member other than its opener is the staff (an agent assigned to it). */
    fun role(c: Conv, u: User) = if (c.type == "support" && u.id != c.owner) "agent" else "user"
    fun member(c: Conv, id: String) = users[id]?.let { obj("conversation_id" to c.id, "user_id" to it.id, "role" to if (c.type == "group" && id == c.owner) "owner" else "member",
        "username" to it.username, "display_name" to display(it), "last_read_seq" to (c.lastRead[id] ?: 0L), "last_delivered_seq" to (c.lastRead[id] ?: 0L),
        "is_muted" to c.has(id, "muted"), "is_pinned" to c.has(id, "pinned"), "is_archived" to c.has(id, "archived")) }
    fun convJson(c: Conv, u: User): JsonObject {
        val last = c.messages.lastOrNull()
        return obj("id" to c.id, "type" to c.type, "subject" to c.subject, "group_name" to c.groupName, "status" to c.status,
            "title" to (c.subject ?: c.groupName ?: c.members.filter { it != u.id }.mapNotNull { users[it] }.joinToString { display(it) }),
            "participant_user_ids" to c.members.toList(), "participants" to arr(c.members.mapNotNull { member(c, it) }), "last_message" to last,
            "last_seq" to (last?.get("seq")?.asLong ?: 0L), "unread_count" to c.messages.count { it.get("seq").asLong > (c.lastRead[u.id] ?: 0L) && it.str("sender_id") != u.id },
            "is_pinned" to c.has(u.id, "pinned"), "is_muted" to c.has(u.id, "muted"), "is_archived" to c.has(u.id, "archived"),
            "created_at" to c.createdAt, "updated_at" to c.updatedAt, "last_activity_at" to c.updatedAt)
    }
    /** A message as [u] sees it: reaction counts and whether [u] reacted. */
    fun view(c: Conv, m: JsonObject, u: User) = m.deepCopy().apply {
        add("reactions", arr(c.reactions[m.str("id")].orEmpty().filterValues { it.isNotEmpty() }.map { (e, who) -> obj("emoji" to e, "count" to who.size, "reacted" to (u.id in who)) }))
    }
    fun push(c: Conv, event: String, m: JsonObject, except: String? = null) = sockets.filter { it.kind == "messaging" && it.userId in c.members && it.userId != except }
        .forEach { send(it, obj("event" to event, "conversation_id" to c.id, "seq" to m["seq"], "enriched" to true, "payload" to m)) }
    on("GET", "api/v2/messaging/conversations") { r ->
        val type = r.q["type"]; val archived = r.q["archived"] == "true"
        Reply(200, obj("conversations" to arr(conversations.values.filter { r.me.id in it.members && (type == null || it.type == type) &&
            it.has(r.me.id, "archived") == archived && !it.has(r.me.id, "hidden") }.sortedByDescending { it.updatedAt }.map { convJson(it, r.me) })))
    }
    on("POST", "api/v2/messaging/conversations") { r ->
        val type = r.s("type") ?: "direct"
        val others = (r.body.getAsJsonArray("participant_user_ids") ?: r.body.getAsJsonArray("member_ids"))?.map { it.asString }.orEmpty().filter { it != r.me.id }
        if (others.any { it !in users }) return@on err(404, "user_not_found", "Unknown user")
        if (others.any { r.me.id in users[it]!!.blocked || it in r.me.blocked }) return@on err(403, "user_blocked", "This user can't be messaged")
        if (type == "direct") {
            if (others.size != 1) return@on err(400, "validation_error", "A direct conversation needs one other user")
            conversations.values.firstOrNull { it.type == "direct" && it.members == setOf(r.me.id, others[0]) }?.let { it.set(r.me.id, "hidden", false); return@on Reply(200, convJson(it, r.me)) }
        }
        val c = Conv(UUID.randomUUID().toString(), type, r.s("subject"), r.s("group_name"), (others + r.me.id).toMutableSet()).also { it.owner = r.me.id }
        conversations[c.id] = c
        Reply(201, convJson(c, r.me))
    }
    on("GET", "api/v2/messaging/conversations/{id}/messages") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        val before = r.q["cursor"]?.toLongOrNull() ?: Long.MAX_VALUE
        val older = c.messages.filter { it.get("seq").asLong < before }
        val page = older.takeLast(r.q["limit"]?.toIntOrNull() ?: 100)
        Reply(200, obj("messages" to arr(page.map { view(c, it, r.me) }), "cursor" to page.firstOrNull()?.takeIf { page.size < older.size }?.get("seq")?.asString))
    }
    on("GET", "api/v2/messaging/conversations/{id}/sync") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        val after = r.q["after_seq"]?.toLongOrNull() ?: 0L
        Reply(200, obj("messages" to arr(c.messages.filter { it.get("seq").asLong > after }.take(r.q["limit"]?.toIntOrNull() ?: 100).map { view(c, it, r.me) }), "events" to JsonArray()))
    }
    on("POST", "api/v2/messaging/conversations/{id}/messages") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        r.s("client_message_id")?.let { cm -> c.messages.firstOrNull { it.str("client_message_id") == cm }?.let { return@on Reply(200, it) } }
        val text = r.s("text_content")
        val att = r.body.getAsJsonArray("attachments") ?: JsonArray()
        if (text == null && att.size() == 0) return@on err(400, "validation_error", "text_content is required")
        if (c.type == "direct" && c.members.any { it != r.me.id && r.me.id in users[it]!!.blocked }) return@on err(403, "user_blocked", "This user can't be messaged")
        val seq = (c.messages.lastOrNull()?.get("seq")?.asLong ?: 0L) + 1
        // An attachment names an upload (by id or url); its kind and type come from the upload.
        val files = att.map { a -> val o = a.asJsonObject; val up = uploads[o.str("upload_id")] ?: uploads.values.firstOrNull { it.str("url") == o.str("url") }
            val type = up?.str("content_type") ?: o.str("mime_type") ?: "application/octet-stream"
            val kind = if (up == null) o.str("kind") ?: "image" else listOf("image", "audio", "video").firstOrNull { type.startsWith("$it/") } ?: "file"
            obj("upload_id" to up?.get("upload_id"), "kind" to kind, "url" to (up?.get("url") ?: o["url"]), "mime_type" to type,
                "size_bytes" to (up?.get("size") ?: o["size_bytes"]), "duration_ms" to o["duration_ms"]) }
        val replyTo = r.s("reply_to_message_id")?.let { id -> c.messages.firstOrNull { it.str("id") == id } ?: return@on err(404, "message_not_found", "Unknown reply target") }
        val m = obj("id" to UUID.randomUUID().toString(), "conversation_id" to c.id, "seq" to seq, "sender_id" to r.me.id, "sender_role" to role(c, r.me),
            "message_type" to (r.s("message_type") ?: "text"), "text_content" to text, "attachments" to arr(files), "created_at" to now(), "is_deleted" to false,
            "sender_username" to r.me.username, "sender_display_name" to display(r.me), "reply_to_message_id" to replyTo?.get("id"), "reply_to_seq" to replyTo?.get("seq"),
            "reply_to_sender_id" to replyTo?.get("sender_id"), "reply_to_text" to replyTo?.get("text_content"),
            "reactions" to JsonArray(), "metadata" to r.body.get("metadata"), "client_message_id" to r.s("client_message_id"))
        c.messages += m; c.updatedAt = now(); c.lastRead[r.me.id] = seq
        c.members.forEach { c.set(it, "hidden", false) }
        push(c, "message.created", m)
        Reply(201, view(c, m, r.me))
    }
    fun msg(r: Req) = conv(r)?.let { c -> c to c.messages.firstOrNull { it.str("id") == r.p["msgId"] } }
    on("PUT", "api/v2/messaging/conversations/{id}/messages/{msgId}") { r ->
        val (c, m) = msg(r)?.takeIf { it.second != null } ?: return@on err(404, "message_not_found", "Unknown message")
        if (m!!.str("sender_id") != r.me.id || m.get("is_deleted").asBoolean) return@on err(403, "forbidden", "Not your message")
        m.addProperty("text_content", r.s("text_content") ?: return@on err(400, "validation_error", "text_content is required")); m.addProperty("edited_at", now())
        push(c, "message.edited", m); Reply(200, m)
    }
    on("DELETE", "api/v2/messaging/conversations/{id}/messages/{msgId}") { r ->
        val (c, m) = msg(r)?.takeIf { it.second != null } ?: return@on err(404, "message_not_found", "Unknown message")
        if (m!!.str("sender_id") != r.me.id) return@on err(403, "forbidden", "Not your message")
        m.remove("text_content"); m.addProperty("is_deleted", true); m.addProperty("deleted_at", now())
        push(c, "message.deleted", m); Reply(204)
    }
    fun react(r: Req, e: String?, on: Boolean): Reply {
        val (c, m) = msg(r)?.takeIf { it.second != null } ?: return err(404, "message_not_found", "Unknown message")
        val emoji = e ?: return err(400, "validation_error", "emoji is required")
        val who = c.reactions.getOrPut(m!!.str("id")!!) { LinkedHashMap() }.getOrPut(emoji) { mutableSetOf() }
        if (on) who += r.me.id else who -= r.me.id
        push(c, if (on) "reaction.added" else "reaction.removed", obj("message_id" to m["id"], "emoji" to emoji, "user_id" to r.me.id), r.me.id)
        return Reply(204)
    }
    on("POST", "api/v2/messaging/conversations/{id}/messages/{msgId}/reactions") { r -> react(r, r.s("emoji"), true) }
    on("DELETE", "api/v2/messaging/conversations/{id}/messages/{msgId}/reactions/{emoji}") { r ->
        react(r, java.net.URLDecoder.decode(r.p["emoji"], "UTF-8"), false)
    }
    on("POST", "api/v2/messaging/conversations/{id}/report") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        c.reports += obj("user_id" to r.me.id, "reason" to (r.s("reason") ?: return@on err(400, "validation_error", "reason is required")), "created_at" to now())
        Reply(204)
    }
    // Multipart upload: the part's file name and type are kept; the file itself is not served.
    on("POST", "api/v2/messaging/upload") { r ->
        val name = Regex("filename=\"([^\"]*)\"").find(r.raw)?.groupValues?.get(1) ?: return@on err(400, "validation_error", "file is required")
        val type = Regex("(?i)Content-Type: *([^\\s;]+)").find(r.raw.substringAfter("filename="))?.groupValues?.get(1) ?: "application/octet-stream"
        val id = UUID.randomUUID().toString()
        val up = obj("upload_id" to id, "url" to "${baseUrl}media/$id/$name", "filename" to name, "content_type" to type,
            "size" to r.raw.substringAfter("\r\n\r\n").substringBeforeLast("\r\n--").length)
        uploads[id] = up
        Reply(201, up)
    }
    on("POST", "api/v2/messaging/conversations/{id}/read") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        c.lastRead[r.me.id] = r.body.get("last_read_seq")?.asLong ?: 0L; Reply(204)
    }
    on("POST", "api/v2/messaging/conversations/{id}/unread") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        c.lastRead[r.me.id] = (c.messages.lastOrNull()?.get("seq")?.asLong ?: 1L) - 1; Reply(204)
    }
    for ((action, flag, value) in listOf(Triple("pin", "pinned", null), Triple("mute", "muted", null), Triple("archive", "archived", true), Triple("unarchive", "archived", false)))
        on("POST", "api/v2/messaging/conversations/{id}/$action") { r ->
            val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
            c.set(r.me.id, flag, value ?: r.body.get(flag)?.asBoolean ?: true); Reply(204)
        }
    on("DELETE", "api/v2/messaging/conversations/{id}") { r ->
        val c = conv(r) ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        c.set(r.me.id, "hidden", true); Reply(204)
    }
    on("POST", "api/v2/messaging/conversations/{id}/members") { r ->
        val c = conv(r)?.takeIf { it.type == "group" } ?: return@on err(404, "conversation_not_found", "Unknown group")
        val id = r.s("user_id")?.takeIf { it in users } ?: return@on err(404, "user_not_found", "Unknown user")
        c.members += id; c.updatedAt = now(); Reply(204)
    }
    on("POST", "api/v2/messaging/conversations/{id}/leave") { r ->
        val c = conv(r)?.takeIf { it.type == "group" } ?: return@on err(404, "conversation_not_found", "Unknown group")
        c.members -= r.me.id; if (c.owner == r.me.id) c.owner = c.members.firstOrNull(); c.updatedAt = now(); Reply(204)
    }
    on("POST", "api/v2/messaging/users/{id}/block") { r ->
        if (r.p["id"] !in users || r.p["id"] == r.me.id) return@on err(404, "user_not_found", "Unknown user")
        r.me.blocked += r.p["id"]!!; Reply(204)
    }
    on("DELETE", "api/v2/messaging/users/{id}/block") { r -> r.me.blocked -= r.p["id"]!!; Reply(204) }
    on("GET", "api/v2/messaging/users/search") { r ->
        val q = r.q["q"]?.trim().orEmpty()
        Reply(200, obj("users" to arr(users.values.filter { it !== r.me && q.isNotEmpty() && listOfNotNull(it.username, it.email, display(it)).any { s -> s.contains(q, true) } }
            .map { obj("id" to it.id, "username" to it.username, "display_name" to display(it), "level" to 1) })))
    }

    // ---- DM requests: a pending request holds a direct conversation the recipient doesn't see until accepted ----
    fun dmReq(q: JsonObject) = q.deepCopy().apply {
        for ((k, id) in listOf("from" to q.str("from_user_id"), "to" to q.str("to_user_id"))) users[id]?.let {
            addProperty("${k}_username", it.username); addProperty("${k}_display_name", display(it)); addProperty("${k}_level", 1)
        }
    }
    on("POST", "api/v2/messaging/dm/requests") { r ->
        val to = users[r.s("to_user_id")]?.takeIf { it !== r.me } ?: return@on err(404, "user_not_found", "Unknown user")
        if (r.me.id in to.blocked || to.id in r.me.blocked) return@on err(403, "user_blocked", "This user can't be messaged")
        dmRequests.firstOrNull { it.str("status") == "pending" && it.str("from_user_id") == r.me.id && it.str("to_user_id") == to.id }
            ?.let { return@on err(409, "dm_request_exists", "A request is already pending") }
        val c = conversations.values.firstOrNull { it.type == "direct" && it.members == setOf(r.me.id, to.id) }
            ?: Conv(UUID.randomUUID().toString(), "direct", null, null, mutableSetOf(r.me.id, to.id)).also { conversations[it.id] = it; it.set(to.id, "hidden", true) }
        val q = obj("id" to UUID.randomUUID().toString(), "conversation_id" to c.id, "from_user_id" to r.me.id, "to_user_id" to to.id,
            "intro_text" to r.s("intro_text"), "intro_image_url" to r.s("intro_image_url"), "status" to "pending", "created_at" to now())
        dmRequests += q
        sockets.filter { it.kind == "messaging" && it.userId == to.id }.forEach { send(it, obj("event" to "dm.request_incoming", "payload" to obj("request_id" to q["id"], "sender_name" to display(r.me)))) }
        Reply(201, dmReq(q))
    }
    for (dir in listOf("incoming", "outgoing")) on("GET", "api/v2/messaging/dm/requests/$dir") { r ->
        val mine = dmRequests.filter { it.str("status") == "pending" && it.str(if (dir == "incoming") "to_user_id" else "from_user_id") == r.me.id }.reversed()
        Reply(200, obj("requests" to arr(mine.map(::dmReq))))
    }
    for ((action, status) in listOf("accept" to "accepted", "reject" to "rejected", "cancel" to "cancelled")) on("POST", "api/v2/messaging/dm/requests/{id}/$action") { r ->
        val q = dmRequests.firstOrNull { it.str("id") == r.p["id"] && it.str("status") == "pending" &&
            it.str(if (action == "cancel") "from_user_id" else "to_user_id") == r.me.id } ?: return@on err(404, "dm_request_not_found", "Unknown request")
        q.addProperty("status", status); q.addProperty("responded_at", now())
        if (action == "accept") conversations[q.str("conversation_id")]?.set(r.me.id, "hidden", false)
        sockets.filter { it.kind == "messaging" && it.userId in setOf(q.str("from_user_id"), q.str("to_user_id")) }.forEach { send(it, obj("event" to "dm.request_updated", "payload" to dmReq(q))) }
        if (action == "accept") Reply(200, dmReq(q)) else Reply(204)
    }

    // ---- contact directory: everyone, my network (sponsor and referrals), or those online now ----
    on("GET", "api/v2/messaging/contacts/directory") { r ->
        val me = r.me; val q = r.q["q"]?.trim().orEmpty()
        fun relation(u: User) = when { me.referredWith == u.referralCode -> "sponsor"; u.referredWith == me.referralCode -> "referral"; else -> null }
        fun online(u: User) = sockets.any { it.userId == u.id && it.kind == "messaging" }
        val all = users.values.filter { it !== me && it.id !in me.blocked && me.id !in it.blocked &&
            (q.isEmpty() || listOfNotNull(it.username, display(it)).any { s -> s.contains(q, true) }) &&
            when (r.q["filter"]) { "my_network" -> relation(it) != null; "online" -> online(it); else -> true } }
        val lim = r.q["limit"]?.toIntOrNull() ?: 20; val page = r.q["page"]?.toIntOrNull() ?: 1
        Reply(200, obj("users" to arr(all.drop((page - 1) * lim).take(lim).map {
            obj("id" to it.id, "display_name" to display(it), "username" to it.username, "messenger_handle" to it.username, "level" to 1,
                "is_online" to online(it), "relation" to relation(it))
        }), "total" to all.size, "page" to page, "has_more" to (page * lim < all.size)))
    }

    // ---- money in a chat: amounts in raw units of 1e-8, no fee; the chat gets a transfer message ----
    on("GET", "api/v1/transfers/fee-preview") { r ->
        val raw = r.q["amount_raw"]?.toLongOrNull()?.takeIf { it > 0 } ?: return@on err(400, "invalid_amount", "amount_raw must be positive")
        Reply(200, obj("amount_raw" to raw, "fee_raw" to 0, "total_raw" to raw, "fee_percent" to 0.0))
    }
    on("POST", "api/v1/transfers/send-in-chat") { r ->
        val me = r.me
        val key = r.s("idempotency_key") ?: return@on err(400, "idempotency_key_missing", "idempotency_key is required")
        if (me.transfers.any { it.str("idempotency_key") == key }) return@on err(409, "duplicate_transfer", "Transfer already registered")
        val c = conversations[r.s("conversation_id")]?.takeIf { me.id in it.members } ?: return@on err(404, "conversation_not_found", "Unknown conversation")
        val to = users[r.s("recipient_user_id")]?.takeIf { it.id in c.members } ?: return@on err(404, "recipient_not_found", "Recipient is not in this chat")
        if (to === me) return@on err(400, "self_transfer", "Cannot transfer to yourself")
        val asset = r.s("asset_ticker")?.uppercase()?.takeIf { it in ASSETS } ?: return@on err(400, "asset_not_supported", "Asset not supported")
        val raw = r.body.get("amount_raw")?.asLong?.takeIf { it > 0 } ?: return@on err(400, "invalid_amount", "amount_raw must be positive")
        move(me, to, asset, BigDecimal.valueOf(raw, 8), key)?.let { return@on it }
        val seq = (c.messages.lastOrNull()?.get("seq")?.asLong ?: 0L) + 1
        val m = obj("id" to UUID.randomUUID().toString(), "conversation_id" to c.id, "seq" to seq, "sender_id" to me.id, "sender_role" to role(c, me),
            "message_type" to "transfer", "text_content" to null, "attachments" to JsonArray(), "created_at" to now(), "is_deleted" to false,
            "sender_username" to me.username, "sender_display_name" to display(me),
            "metadata" to obj("asset_ticker" to asset, "gross_amount" to raw, "fee_amount" to 0, "net_amount" to raw, "recipient_user_id" to to.id))
        c.messages += m; c.updatedAt = now(); c.lastRead[me.id] = seq
        push(c, "message.created", m)
        Reply(200, obj("message_id" to m["id"], "amount_raw" to raw, "fee_raw" to 0, "asset_ticker" to asset))
    }
}

internal fun StubApiServer.onWsOpen(s: Sock) {
    if (s.kind == "terminal") terminalOpen(s)
    if (s.kind == "devices") users[s.userId]?.devices?.forEach { send(s, obj("event" to "device_status_snapshot", "device_id" to it["id"], "status" to it["status"])) }
}

internal fun StubApiServer.onWsText(s: Sock, text: String) {
    if (s.kind == "terminal") return terminalText(s, text)
    if (s.kind != "messaging") return
    val o = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
    val p = o.getAsJsonObject("payload") ?: JsonObject()
    val cid = p.str("conversation_id")
    val c = conversations[cid]?.takeIf { s.userId in it.members }
    fun reply(event: String, vararg kv: Pair<String, Any?>) = send(s, obj("event" to event, "conversation_id" to cid, "correlation_id" to o["correlation_id"], *kv))
    fun others(event: String, payload: JsonObject) = sockets.filter { it.kind == "messaging" && c != null && it.userId in c.members && it.userId != s.userId }
        .forEach { send(it, obj("event" to event, "conversation_id" to cid, "payload" to payload)) }
    when (o.str("command")) {
        "conversation.join" -> if (c != null) reply("conversation.joined") else reply("error", "payload" to obj("code" to "conversation_not_found"))
        "conversation.leave" -> reply("conversation.left")
        "typing.start", "typing.stop" -> others("typing.changed", obj("user_id" to s.userId, "typing" to (o.str("command") == "typing.start")))
        "receipt.read" -> if (c != null) {
            val seq = p.get("last_read_seq")?.asLong ?: 0L
            c.lastRead[s.userId] = seq; others("receipt.updated", obj("user_id" to s.userId, "last_read_seq" to seq))
        }
        "ping" -> reply("pong")
    }
}
