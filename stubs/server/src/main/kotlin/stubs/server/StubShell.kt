// Stand-in for the app's backend (see StubApiServer.kt): the app shell, app releases, client telemetry, background sync and profile paths.
// Gamification: a daily goal (uptime hours and tasks, metered by the backend: recordActivity) whose
// reward is claimed once a day; 100 XP a level. Wallets bind by an EIP-191 personal_sign over a challenge.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigInteger
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import org.bouncycastle.asn1.sec.SECNamedCurves
import org.bouncycastle.crypto.digests.KeccakDigest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.bouncycastle.crypto.signers.HMacDSAKCalculator
import org.bouncycastle.math.ec.ECAlgorithms

private const val XP_PER_LEVEL = 100
private const val DAILY_XP = 100
private const val UPTIME_TARGET = 8
private const val TASKS_TARGET = 5
/** The badge catalogue: id, name, category, rarity, XP. "daily_first" is earned with the first daily reward. */
private val BADGES = listOf(listOf("daily_first", "First daily goal", "activity", "common", 0), listOf("streak_7", "Week streak", "activity", "rare", 0))

/** In-app messages by id (with "target_user_id"), and what each user did with each ("<user>|<message>" → actions). */
private val inAppMessages = LinkedHashMap<String, JsonObject>()
private val messageActions = HashMap<String, MutableList<String>>()
/** Wallet challenges by id. */
private val challenges = HashMap<String, JsonObject>()
/** Published app releases (newest last), and the messenger funnel events each user reported ("<user>" → events). */
private val releases = mutableListOf<JsonObject>()
private val funnelEvents = HashMap<String, MutableList<JsonObject>>()
/** Uploaded avatars by id (content type and bytes), and the verification codes sent ("<user>|email" or "<user>|phone" → code, expires_at). */
private val avatars = HashMap<String, Pair<String, ByteArray>>()
private val sentCodes = HashMap<String, JsonObject>()

private fun JsonObject.int(k: String) = get(k)?.asInt ?: 0
private fun today() = LocalDate.now(ZoneOffset.UTC).toString()
private fun items(u: User, key: String): JsonArray = u.stored.getOrPut(key) { JsonObject().apply { add("items", JsonArray()) } }.getAsJsonArray("items")

// ---- tests' side of the world ----

/** Publishes an in-app message to one account, as an admin would from the console (for tests); returns its id. */
fun StubApiServer.publishMessage(email: String, title: String, body: String, trigger: String = "modal", secondary: String? = null): String = synchronized(lock) {
    val id = UUID.randomUUID().toString()
    inAppMessages[id] = obj("id" to id, "target_user_id" to userByLogin(email)!!.id, "title" to title, "body" to body, "message_type" to "info",
        "display_trigger" to trigger, "secondary_button_text" to secondary, "priority" to inAppMessages.size, "is_dismissible" to true)
    id
}

/** What the account reported doing with a message ("view", "dismiss", ...). */
fun StubApiServer.messageActions(email: String, id: String): List<String> = synchronized(lock) {
    messageActions["${userByLogin(email)!!.id}|$id"].orEmpty().toList()
}

/** Publishes an app release, as the release pipeline would (for tests); [minCode] is the oldest build still allowed. */
fun StubApiServer.publishRelease(code: Int, name: String, url: String, minCode: Int = 0) = synchronized(lock) {
    releases += obj("current_version" to name, "current_version_code" to code, "min_required_code" to minCode, "download_url" to url,
        "release_notes" to "Release $name", "min_required_version" to "")
}

/** The messenger funnel events the account reported, oldest first. */
fun StubApiServer.funnelEvents(email: String): List<JsonObject> = synchronized(lock) { funnelEvents[userByLogin(email)!!.id].orEmpty().toList() }

/** The code the mail ([channel] "email") or SMS ("phone") system last delivered to the account (for tests). */
fun StubApiServer.deliveredCode(email: String, channel: String = "email"): String? = synchronized(lock) { sentCodes["${userByLogin(email)!!.id}|$channel"]?.str("code") }

/** Meters a day of node work for the account, as the backend's node metering would (for tests); [earned] USDT it paid gives its referrers their commissions. */
fun StubApiServer.recordActivity(email: String, uptimeHours: Int, tasks: Int, earned: java.math.BigDecimal = java.math.BigDecimal.ZERO) = synchronized(lock) {
    val g = userByLogin(email)!!.stored.getOrPut("goal:${today()}") { JsonObject() }
    g.addProperty("uptime", g.int("uptime") + uptimeHours); g.addProperty("tasks", g.int("tasks") + tasks)
    if (earned.signum() > 0) referralCommissions(userByLogin(email)!!, earned)
}

private val CURVE = SECNamedCurves.getByName("secp256k1")

private fun keccak(b: ByteArray) = KeccakDigest(256).run { update(b, 0, b.size); ByteArray(32).also { doFinal(it, 0) } }
private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
private fun personalHash(message: String) = message.toByteArray().let { keccak("\u0019Ethereum Signed Message:\n${it.size}".toByteArray() + it) }
private fun bytes32(v: BigInteger) = v.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }

/** The address whose key made the 65-byte r|s|v [sig] over [hash], or null. */
private fun signer(hash: ByteArray, sig: ByteArray): String? = runCatching {
    val r = BigInteger(1, sig.copyOfRange(0, 32)); val s = BigInteger(1, sig.copyOfRange(32, 64))
    val v = (sig[64].toInt() and 255).let { if (it >= 27) it - 27 else it }
    val n = CURVE.n
    if (v !in 0..1 || r.signum() == 0 || s.signum() == 0 || r >= n || s >= n) return null
    val big = CURVE.curve.decodePoint(byteArrayOf((2 + v).toByte()) + bytes32(r))
    val rInv = r.modInverse(n)
    val q = ECAlgorithms.sumOfTwoMultiplies(CURVE.g, BigInteger.ZERO.subtract(BigInteger(1, hash)).multiply(rInv).mod(n), big, s.multiply(rInv).mod(n)).normalize()
    "0x" + hex(keccak(q.getEncoded(false).drop(1).toByteArray()).takeLast(20).toByteArray())
}.getOrNull()

/** The address of the external wallet holding [key]. */
fun walletAddress(key: BigInteger) = "0x" + hex(keccak(CURVE.g.multiply(key).normalize().getEncoded(false).drop(1).toByteArray()).takeLast(20).toByteArray())

/** What an external wallet app holding [key] returns for personal_sign of [message] (for tests). */
fun personalSign(key: BigInteger, message: String): String {
    val hash = personalHash(message)
    val signer = ECDSASigner(HMacDSAKCalculator(SHA256Digest())).apply { init(true, ECPrivateKeyParameters(key, ECDomainParameters(CURVE.curve, CURVE.g, CURVE.n, CURVE.h))) }
    val (r, s0) = signer.generateSignature(hash)
    val s = if (s0 > CURVE.n.shiftRight(1)) CURVE.n - s0 else s0
    val rs = bytes32(r) + bytes32(s)
    val v = (0..1).first { signer(hash, rs + byteArrayOf((27 + it).toByte())) == walletAddress(key) }
    return "0x" + hex(rs + byteArrayOf((27 + v).toByte()))
}

// ---- sessions and sign-ins (StubApiServer's token issue and login call these) ----

/** Opens a session for tokens being issued; returns its id. */
internal fun StubApiServer.openSession(u: User): String {
    val id = UUID.randomUUID().toString()
    items(u, "sessions").add(obj("id" to id, "user_id" to u.id, "ip_address" to "127.0.0.1", "device_type" to "android", "last_active_at" to now(), "created_at" to now()))
    return id
}

internal fun StubApiServer.loginEvent(u: User, type: String) {
    items(u, "login_events").add(obj("id" to UUID.randomUUID().toString(), "user_id" to u.id, "event_type" to type, "ip_address" to "127.0.0.1", "created_at" to now()))
}

internal fun StubApiServer.shellRoutes() {
    // ---- app releases: whether the caller's build (current_version is its version code) has a newer one ----
    on("GET", "api/v1/app/version", public = true) { r ->
        val latest = releases.lastOrNull() ?: return@on Reply(200, obj("current_version" to "", "download_url" to "", "release_notes" to "", "has_update" to false, "is_force_update" to false))
        val current = r.q["current_version"]?.toIntOrNull() ?: 0
        Reply(200, latest.deepCopy().apply {
            addProperty("has_update", latest.int("current_version_code") > current); addProperty("is_force_update", latest.int("min_required_code") > current)
        })
    }
    on("POST", "api/v1/client/events/messenger") { r ->
        val events = runCatching { com.google.gson.JsonParser.parseString(r.raw).asJsonArray }.getOrNull()?.map { it.asJsonObject }
            ?.takeIf { list -> list.all { it.str("event_name") != null } } ?: return@on err(400, "validation_error", "A list of events is required")
        funnelEvents.getOrPut(r.me.id) { mutableListOf() } += events; Reply(204)
    }

    // ---- in-app messages ----
    on("GET", "api/v1/users/messages") { r ->
        Reply(200, obj("messages" to arr(inAppMessages.values.filter { it.str("target_user_id") == r.me.id }.sortedBy { it.int("priority") })))
    }
    on("POST", "api/v1/users/messages/{id}/read") { r ->
        val m = inAppMessages[r.p["id"]]?.takeIf { it.str("target_user_id") == r.me.id } ?: return@on err(404, "message_not_found", "Unknown message")
        val action = r.s("action") ?: return@on err(400, "validation_error", "action is required")
        messageActions.getOrPut("${r.me.id}|${m.str("id")}") { mutableListOf() } += action; Reply(204)
    }

    // ---- unread counts: messaging conversations and notifications ----
    fun unread(c: Conv, u: User) = c.messages.count { it.get("seq").asLong > (c.lastRead[u.id] ?: 0L) && it.str("sender_id") != u.id }
    fun convs(u: User, support: Boolean) = conversations.values.filter { u.id in it.members && (it.type == "support") == support }
    on("GET", "api/v1/nav/badges") { r ->
        Reply(200, obj("inbox_unread" to convs(r.me, false).sumOf { unread(it, r.me) }, "support_unread" to convs(r.me, true).sumOf { unread(it, r.me) },
            "support_open" to convs(r.me, true).count { it.status == "open" }))
    }

    // ---- push delivery: notifications not yet delivered to the device ----
    fun undelivered(u: User) = u.inbox.filter { it.get("push_delivered")?.asBoolean != true && !it["is_dismissed"].asBoolean }
    on("GET", "api/v1/push/pending") { r ->
        val list = undelivered(r.me).take(r.q["limit"]?.toIntOrNull() ?: 20).map {
            obj("id" to it["id"], "event_type" to it["type"], "title" to it["title"], "body" to it["body"], "deep_link" to "raldenor://notifications", "created_at" to it["created_at"])
        }
        Reply(200, obj("items" to arr(list), "count" to list.size))
    }
    on("POST", "api/v1/push/ack") { r ->
        val ids = r.body.getAsJsonArray("ids")?.map { it.asString }.orEmpty().toSet()
        val acked = undelivered(r.me).filter { it["id"].asString in ids }.onEach { it.addProperty("push_delivered", true) }
        Reply(200, obj("acked" to acked.size))
    }

    // ---- context snapshots: the account's state per surface ----
    fun context(u: User, surface: String, vararg sections: Pair<String, Map<String, Any?>>) = Reply(200, obj(
        "context_version" to "1", "surface" to surface, "subject" to obj("type" to "user", "id" to u.id), "generated_at" to now(),
        "freshness" to obj("is_fully_fresh" to true, "max_age_seconds" to 300),
        "sections" to arr(sections.map { (id, p) -> obj("section_id" to id, "source_type" to "live", "confidence" to "high", "updated_at" to now(), "payload" to p) })))
    fun notifications(u: User) = "notifications" to mapOf("unread" to u.inbox.count { !it["is_read"].asBoolean && !it["is_dismissed"].asBoolean })
    on("GET", "api/v1/context/home") { r ->
        context(r.me, "home", "balances" to r.me.balances.mapValues { it.value.toPlainString() }, notifications(r.me))
    }
    on("GET", "api/v1/context/inbox") { r ->
        context(r.me, "inbox", notifications(r.me), "messages" to mapOf("unread" to convs(r.me, false).sumOf { unread(it, r.me) }))
    }
    on("GET", "api/v1/context/support") { r ->
        context(r.me, "support", "tickets" to mapOf("open" to convs(r.me, true).count { it.status == "open" }, "unread" to convs(r.me, true).sumOf { unread(it, r.me) }))
    }

    // ---- gamification ----
    fun xp(u: User) = items(u, "xp").sumOf { it.asJsonObject.int("amount") }
    fun level(total: Int) = 1 + total / XP_PER_LEVEL
    fun badge(b: List<Any>) = obj("id" to b[0], "name_en" to b[1], "name_ru" to b[1], "category" to b[2], "rarity" to b[3], "icon" to b[0], "xp_reward" to b[4])
    fun goal(u: User): JsonObject {
        val g = u.stored.getOrPut("goal:${today()}") { JsonObject() }
        if (g.str("id") == null) g.addProperty("id", UUID.randomUUID().toString())
        return obj("id" to g["id"], "user_id" to u.id, "goal_date" to today(), "uptime_target" to UPTIME_TARGET, "uptime_achieved" to g.int("uptime"),
            "tasks_target" to TASKS_TARGET, "tasks_achieved" to g.int("tasks"), "is_completed" to (g.int("uptime") >= UPTIME_TARGET && g.int("tasks") >= TASKS_TARGET),
            "xp_claimed" to (g.get("claimed")?.asBoolean == true), "created_at" to now())
    }
    on("GET", "api/v1/gamification/profile") { r ->
        val u = r.me; val total = xp(u); val s = u.stored["streak"]
        val earned = items(u, "badges").map { it.asJsonObject }
        Reply(200, obj("xp" to obj("user_id" to u.id, "total_xp" to total, "current_level" to level(total), "xp_to_next_level" to XP_PER_LEVEL - total % XP_PER_LEVEL, "updated_at" to now()),
            "streak" to obj("user_id" to u.id, "current_streak" to (s?.int("current") ?: 0), "longest_streak" to (s?.int("longest") ?: 0),
                "last_activity_date" to s?.str("last"), "updated_at" to now()),
            "badges" to arr(earned), "badge_count" to earned.size, "total_badges" to BADGES.size, "today_goal" to goal(u),
            "recent_xp" to arr(items(u, "xp").reversed())))
    }
    on("GET", "api/v1/gamification/badges") { Reply(200, obj("badges" to arr(BADGES.map(::badge)))) }
    on("POST", "api/v1/gamification/daily/claim") { r ->
        val u = r.me; val g = goal(u)
        if (!g["is_completed"].asBoolean) return@on err(409, "goal_not_completed", "Today's goal is not completed yet")
        if (g["xp_claimed"].asBoolean) return@on err(409, "already_claimed", "Today's reward is already claimed")
        u.stored["goal:${today()}"]!!.addProperty("claimed", true)
        val before = level(xp(u))
        items(u, "xp").add(obj("id" to UUID.randomUUID().toString(), "user_id" to u.id, "amount" to DAILY_XP, "source" to "daily_goal",
            "source_id" to g["id"], "description" to "Daily goal", "created_at" to now()))
        val s = u.stored.getOrPut("streak") { JsonObject() }
        val current = if (s.str("last") == LocalDate.now(ZoneOffset.UTC).minusDays(1).toString()) s.int("current") + 1 else 1
        s.addProperty("current", current); s.addProperty("longest", maxOf(current, s.int("longest"))); s.addProperty("last", today())
        if (items(u, "badges").none { it.asJsonObject.str("badge_id") == "daily_first" })
            items(u, "badges").add(obj("id" to UUID.randomUUID().toString(), "user_id" to u.id, "badge_id" to "daily_first", "earned_at" to now(), "badge" to badge(BADGES[0])))
        val after = level(xp(u))
        Reply(200, obj("message" to "Daily reward claimed", "xp_earned" to DAILY_XP, "level_up" to (after > before), "new_level" to after.takeIf { it > before }))
    }
    on("GET", "api/v1/gamification/leaderboard") { r ->
        val since = when (r.q["period"]) { "daily" -> 1L; "weekly" -> 7L; "monthly" -> 30L; else -> null }?.let { Instant.now().minusSeconds(it * 86400) }
        fun earned(u: User) = items(u, "xp").map { it.asJsonObject }.filter { since == null || Instant.parse(it.str("created_at")) > since }.sumOf { it.int("amount") }
        val ranked = users.values.map { it to earned(it) }.filter { it.second > 0 }.sortedByDescending { it.second }.take(r.q["limit"]?.toIntOrNull() ?: 50)
        Reply(200, obj("leaderboard" to arr(ranked.mapIndexed { i, (u, n) ->
            obj("rank" to i + 1, "user_id" to u.id, "username" to u.username, "display_name" to u.profile.str("display_name"), "total_xp" to n, "level" to level(xp(u)))
        }), "my_rank" to ranked.indexOfFirst { it.first === r.me }.takeIf { it >= 0 }?.plus(1)))
    }

    // ---- security ----
    on("GET", "api/v1/security/sessions") { r ->
        val current = r.token?.let { sessionOf[it] }
        Reply(200, obj("sessions" to arr(items(r.me, "sessions").map { it.asJsonObject.deepCopy().apply { addProperty("is_current", str("id") == current) } })))
    }
    on("GET", "api/v1/security/login-history") { r -> Reply(200, obj("events" to arr(items(r.me, "login_events").reversed()))) }
    // E-mail and phone verification: a 6-digit code, valid 10 minutes, goes to the account's address by mail or SMS (deliveredCode).
    for (channel in listOf("email", "phone")) {
        on("POST", "api/v1/security/verify/$channel/send") { r ->
            if (channel == "phone" && r.me.profile.str("phone") == null) return@on err(400, "phone_required", "The account has no phone number")
            val expires = Instant.now().plusSeconds(600).toString()
            sentCodes["${r.me.id}|$channel"] = obj("code" to "%06d".format(rnd.nextInt(1_000_000)), "expires_at" to expires)
            Reply(200, obj("message" to "Verification code sent", "expires_at" to expires))
        }
        on("POST", "api/v1/security/verify/$channel/confirm") { r ->
            val sent = sentCodes["${r.me.id}|$channel"]?.takeIf { Instant.parse(it.str("expires_at")) > Instant.now() }
            if (sent == null || sent.str("code") != r.s("code")?.trim()) return@on err(400, "invalid_code", "The code is wrong or expired")
            sentCodes.remove("${r.me.id}|$channel"); r.me.profile.addProperty("${channel}_verified", true); Reply(204)
        }
    }

    // ---- avatar: the uploaded image (multipart part "avatar") is kept and served at the profile's avatar_url ----
    on("POST", "api/v1/users/me/avatar") { r ->
        val image = r.raw.substringAfter("\r\n\r\n", "").substringBeforeLast("\r\n--", "").toByteArray(Charsets.ISO_8859_1)
        if ("name=\"avatar\"" !in r.raw || image.isEmpty()) return@on err(400, "avatar_missing", "No avatar image in the request")
        val id = UUID.randomUUID().toString(); val url = "${baseUrl}media/avatars/$id"
        avatars[id] = (Regex("(?i)Content-Type: *(image/[\\w.+-]+)").find(r.raw)?.groupValues?.get(1) ?: "image/jpeg") to image
        r.me.profile.addProperty("avatar_url", url); r.me.updatedAt = now()
        Reply(200, obj("avatar_url" to url))
    }
    on("GET", "media/avatars/{id}", public = true) { r -> avatars[r.p["id"]]?.let { Reply(200, file = it) } ?: err(404, "not_found", "Not found") }

    // ---- external wallet, bound by a signed challenge ----
    fun wallet(u: User) = u.stored["wallet"]
    on("POST", "api/v1/wallet/challenge") { r ->
        val purpose = r.s("purpose")?.takeIf { it in setOf("bind", "replace", "unbind") } ?: return@on err(400, "validation_error", "Unknown purpose")
        if (purpose != "bind" && wallet(r.me) == null) return@on err(409, "wallet_not_bound", "No wallet is bound")
        val id = UUID.randomUUID().toString(); val nonce = token(); val issued = Instant.now()
        val c = obj("challenge_id" to id, "nonce" to nonce, "issued_at" to issued.toString(), "expires_at" to issued.plusSeconds(600).toString(),
            "message" to "Raldenor wants you to $purpose a wallet for account ${r.me.id}.\nChain: ${r.s("chain") ?: "bsc"}\nNonce: $nonce\nIssued at: $issued")
        challenges[id] = c.deepCopy().apply { addProperty("user_id", r.me.id); addProperty("purpose", purpose) }
        Reply(200, c)
    }
    /** The address that signed the account's unexpired challenge for [purpose] (used up), or an error. */
    fun signed(r: Req, purpose: String): Pair<String?, Reply?> {
        val c = r.s("challenge_id")?.let(challenges::remove)?.takeIf { it.str("user_id") == r.me.id && it.str("purpose") == purpose && Instant.parse(it.str("expires_at")) > Instant.now() }
            ?: return null to err(400, "challenge_invalid", "Challenge is unknown, used or expired")
        val sig = r.s("signature")?.removePrefix("0x")?.takeIf { it.length == 130 }?.chunked(2)?.map { it.toInt(16).toByte() }?.toByteArray()
        return (sig?.let { signer(personalHash(c.str("message")!!), it) } ?: return null to err(400, "signature_invalid", "Signature is not valid")) to null
    }
    on("POST", "api/v1/wallet/address") { r ->
        val address = r.s("address")?.lowercase()?.takeIf { Regex("0x[0-9a-f]{40}").matches(it) } ?: return@on err(400, "validation_error", "address is not valid")
        val (who, refusal) = signed(r, if (wallet(r.me)?.str("address")?.let { it != address } == true) "replace" else "bind")
        if (refusal != null) return@on refusal
        if (who != address) return@on err(400, "signature_mismatch", "The signature was not made by this address")
        if (users.values.any { it !== r.me && wallet(it)?.str("address") == address }) return@on err(409, "wallet_taken", "This wallet is bound to another account")
        val w = obj("address" to address, "is_verified" to true, "bound_at" to now(), "chain" to "bsc")
        r.me.stored["wallet"] = w; Reply(200, w)
    }
    on("GET", "api/v1/wallet/address") { r -> Reply(200, wallet(r.me) ?: obj("address" to "", "is_verified" to false, "chain" to "bsc")) }
    on("DELETE", "api/v1/wallet/address") { r ->
        val bound = wallet(r.me)?.str("address") ?: return@on err(404, "wallet_not_bound", "No wallet is bound")
        val (who, refusal) = signed(r, "unbind")
        if (refusal != null) return@on refusal
        if (who != bound) return@on err(400, "signature_mismatch", "The signature was not made by the bound wallet")
        r.me.stored.remove("wallet"); Reply(204)
    }
}
