// Stand-in for the app's backend (the Raldenor API server), which can't be had here. Not part of
// the app: a plain in-memory server on 127.0.0.1 that answers the paths of the app's Retrofit
// interfaces so the project's own code can run. It verifies no integrity token and sells nothing.
package stubs.server

import com.google.gson.*
import io.ktor.http.*
import io.ktor.server.application.*
import io.ktor.server.engine.*
import io.ktor.server.netty.Netty
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.util.AttributeKey
import io.ktor.websocket.*
import kotlinx.coroutines.runBlocking
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An answer: a JSON body, or a [file] (content type and bytes) such as a kept image. */
class Reply(val status: Int, val body: JsonElement? = null, val file: Pair<String, ByteArray>? = null)

class Req(val p: Map<String, String>, val q: Parameters, val body: JsonObject, val user: User?, val raw: String = "", val token: String? = null, val ip: String = "") {
    /** First non-blank string among the body keys (request classes name some fields differently). */
    fun s(vararg keys: String): String? = keys.firstNotNullOfOrNull { k ->
        body.get(k)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
    }
    val me: User get() = user!!
}

class User(val id: String, var email: String, var username: String?, var passwordHash: String?) {
    var role = "user"
    /** The account's own referral code (a new one after regeneration), and the one it registered with (referral_code). */
    var referralCode = id.replace("-", "").take(8).uppercase()
    var referredWith: String? = null
    var mode: String? = null
    var totpKey: ByteArray? = null
    var totpEnabled = false
    val backupCodes = mutableListOf<String>()
    val balances = mutableMapOf<String, BigDecimal>()
    val profile = JsonObject()
    val stored = mutableMapOf<String, JsonObject>()
    val devices = mutableListOf<JsonObject>()
    val transfers = mutableListOf<JsonObject>()
    /** Completed AMM swaps: from/to asset, amounts, time. */
    val swaps = mutableListOf<JsonObject>()
    val blocked = mutableSetOf<String>()
    val inbox = mutableListOf<JsonObject>()
    val createdAt = now()
    var updatedAt = createdAt
}

internal class Sock(val session: DefaultWebSocketServerSession, val userId: String, val kind: String)

internal fun now(): String = Instant.now().toString()
internal fun nowSec(): Long = System.currentTimeMillis() / 1000

class StubApiServer {
    /** Test code alone may set these; nothing in the stand-in does. */
    @Volatile var acceptIntegrity = false
    @Volatile var paid = false
    @Volatile var accessTtlSeconds = 900L
    /** While set, each call's connection drops before an answer, as in a network outage (test code alone sets it). */
    @Volatile var unreachable = false

    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    internal val lock = Any()
    internal val rnd = SecureRandom()
    internal val users = LinkedHashMap<String, User>()
    private val access = HashMap<String, Pair<String, Long>>()
    private val refresh = HashMap<String, String>()
    private val pending2fa = HashMap<String, Long>()
    private val installTokens = HashMap<String, String>()
    internal val wsTickets = HashMap<String, Pair<String, Long>>()
    internal val sockets = CopyOnWriteArrayList<Sock>()
    internal val conversations = LinkedHashMap<String, Conv>()
    internal val pairCodes = HashMap<String, Pair<String, Long>>()
    internal val articles = mutableListOf<JsonObject>()
    internal val tasks = mutableListOf<JsonObject>()
    /** Access and refresh token → the session it belongs to. */
    internal val sessionOf = HashMap<String, String>()
    internal var transferSeq = 0L
    /** Transfers to the backend's wallets that the chain shows: tx hash → asset and amount. */
    internal val chain = HashMap<String, Pair<String, BigDecimal>>()
    /** Crypto top-up invoices of the advertiser billing (made in StubWallet, claimed in StubInvestor): intent id → invoice. */
    internal val cryptoIntents = LinkedHashMap<String, JsonObject>()
    /** Sign-ins refused for a wrong password or an unknown login: ip, user_id (if known), login, at. */
    internal val failedLogins = mutableListOf<JsonObject>()
    private val secret = ByteArray(32).also { rnd.nextBytes(it) }
    private val routes = mutableListOf<Rt>()
    private val shapes = EMPTY_SHAPES.lines().filter { it.isNotBlank() }.map { l ->
        val (m, p, s) = l.split(" ", limit = 3); Shape(m, rx("api/$p"), p.count { it == '{' }, s)
    }.sortedBy { it.params }
    private var engine: ApplicationEngine? = null
    private var port = 0

    private class Rt(val method: String, val regex: Regex, val names: List<String>, val public: Boolean, val h: (Req) -> Reply)
    private class Shape(val method: String, val regex: Regex, val params: Int, val json: String)

    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        authRoutes(); featureRoutes(); nodeRoutes(); walletRoutes(); cabinetRoutes(); investorRoutes(); supportRoutes(); referralRoutes(); adminRoutes(); agentRoutes(); shellRoutes()
        routes.sortBy { it.names.size }
    }

    fun start(port: Int = 0): StubApiServer {
        val e = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                ws("/api/v2/messaging/ws", "messaging")
                ws("/api/v1/devices/ws", "devices")
                ws("/api/v1/referral-market/ws", "auction")
                ws("/api/v1/cabinet/servers/{id}/terminal/ws", "terminal")
                route("{...}") { handle { serve(call) } }
            }
        }
        e.start(wait = false)
        engine = e
        this.port = runBlocking { e.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        runBlocking { sockets.forEach { runCatching { it.session.close() } } }
        engine?.stop(100, 1000); engine = null
    }

    /** Gives an install token for the account, as the backend's web download would (for tests). */
    fun issueInstallToken(email: String): String = synchronized(lock) {
        token().also { installTokens[it] = userByLogin(email)!!.id }
    }

    /** The code an authenticator app holding the account's 2FA secret shows now (for tests). */
    fun twoFactorCode(email: String): String? = synchronized(lock) { userByLogin(email)?.totpKey?.let { totp(it, nowSec() / 30) } }

    /** Credits an account, as the backend's ledger would after a deposit (for tests). */
    fun credit(email: String, asset: String, amount: BigDecimal) = synchronized(lock) {
        val u = userByLogin(email)!!; u.balances[asset] = (u.balances[asset] ?: BigDecimal.ZERO) + amount
    }

    /** Lands a transfer on chain, as a user's wallet app would send it (for tests). */
    fun sendOnChain(txHash: String, asset: String, amount: BigDecimal) = synchronized(lock) { chain[txHash.lowercase()] = asset to amount }

    internal fun on(method: String, pattern: String, public: Boolean = false, h: (Req) -> Reply) {
        routes += Rt(method, rx(pattern), Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList(), public, h)
    }

    private fun rx(p: String) = Regex(p.replace(Regex("\\{\\w+}"), "([^/]+)"))

    private suspend fun serve(call: ApplicationCall) {
        if (unreachable) return call.respond(object : io.ktor.http.content.OutgoingContent.WriteChannelContent() {
            override suspend fun writeTo(channel: io.ktor.utils.io.ByteWriteChannel) = throw java.io.IOException("unreachable")
        })
        val method = call.request.httpMethod.value
        val path = call.request.path().split('/').filter { it.isNotEmpty() }.joinToString("/")
        // Multipart bodies (uploads) are read byte for byte, so binary parts keep their length.
        val text = if (method == "GET") "" else String(call.receive<ByteArray>(),
            if (call.request.contentType().match(ContentType.MultiPart.Any)) Charsets.ISO_8859_1 else Charsets.UTF_8)
        val r = synchronized(lock) { dispatch(method, path, call.request.queryParameters, call.request.headers, text, call.request.local.remoteAddress) }
        if (r.file != null) call.respondBytes(r.file.second, ContentType.parse(r.file.first), HttpStatusCode.fromValue(r.status))
        else if (r.body == null) call.respond(HttpStatusCode.fromValue(r.status))
        else call.respondText(gson.toJson(r.body), ContentType.Application.Json, HttpStatusCode.fromValue(r.status))
    }

    private fun dispatch(method: String, path: String, q: Parameters, headers: Headers, text: String, ip: String): Reply {
        if (path == "api/health" || path == "health") return Reply(200, obj("status" to "ok"))
        val body = runCatching { JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull() ?: JsonObject()
        val bearer = headers["Authorization"]?.removePrefix("Bearer ")?.trim()
        val user = bearer?.let { userFor(it) }
        val rt = routes.firstOrNull { r ->
            r.method == method && r.regex.matches(path) && shapes.none { it.method == method && it.params < r.names.size && it.regex.matches(path) }
        }
        if (!(rt?.public ?: PUBLIC.any { it.matches(path) }) && user == null) return err(401, "unauthorized", "Authentication required")
        if (path.contains("/admin/") && user?.role !in setOf("admin", "super_admin")) return err(403, "forbidden", "Admin only")
        if ((headers["X-Integrity-Token"] != null || INTEGRITY.any { it.matches(path) }) && method != "GET" && !acceptIntegrity)
            return Reply(403, obj("error" to "integrity_verify_failed", "code" to "INTEGRITY_VERIFY_FAILED", "message" to "Integrity token could not be verified"))
        if (method != "GET" && PURCHASES.any { it.matches(path) } && !paid) return err(402, "payment_required", "Not paid")
        if (rt != null) {
            val m = rt.regex.matchEntire(path)!!
            return rt.h(Req(rt.names.zip(m.groupValues.drop(1)).toMap(), q, body, user, text, bearer, ip))
        }
        return generic(method, path, body, user)
    }

    /** Paths no handler models: the empty shape of the DTO, with what a PUT/PATCH stored over it, or 501. */
    private fun generic(method: String, path: String, body: JsonObject, u: User?): Reply {
        val get = shapes.firstOrNull { it.method == "GET" && it.regex.matches(path) }
        val own = shapes.firstOrNull { it.method == method && it.regex.matches(path) }
        if (u != null && (method == "PUT" || method == "PATCH") && (get ?: own) != null)
            u.stored[path] = (u.stored[path] ?: JsonObject()).also { s -> body.entrySet().forEach { (k, v) -> s.add(k, v) } }
        if (method == "GET" || (own == null && get != null && method != "POST" && method != "DELETE")) {
            val base = JsonParser.parseString(get?.json ?: return err(404, "not_found", "Not found"))
            if (base.isJsonObject) u?.stored?.get(path)?.entrySet()?.forEach { (k, v) -> base.asJsonObject.add(k, v) }
            return Reply(200, base)
        }
        return if (own != null) Reply(204) else err(501, "not_implemented", "Not available in the stand-in")
    }

    // ---- accounts and tokens ----

    internal fun userByLogin(login: String?): User? = login?.trim()?.let { l ->
        users[l] ?: users.values.firstOrNull { it.email.equals(l, true) || it.username?.equals(l, true) == true }
    }

    private fun hash(u: String, pw: String) = b64(MessageDigest.getInstance("SHA-256").digest("$u:$pw".toByteArray()))
    internal fun passwordOk(u: User, pw: String?) = pw != null && u.passwordHash == hash(u.id, pw)
    internal fun token(): String = ByteArray(24).also { rnd.nextBytes(it) }.let(::b64)
    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

    private fun userFor(t: String): User? = access[t]?.takeIf { it.second > nowSec() }?.let { users[it.first] }

    private fun jwt(u: User, exp: Long): String {
        val h = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val p = b64(gson.toJson(obj("sub" to u.id, "user_id" to u.id, "role" to u.role, "exp" to exp, "jti" to token())).toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return "$h.$p." + b64(mac.doFinal("$h.$p".toByteArray()))
    }

    private fun issue(u: User, session: String? = null): JsonObject {
        val exp = nowSec() + accessTtlSeconds
        val a = jwt(u, exp); val r = token()
        access[a] = u.id to exp; refresh[r] = u.id
        (session ?: openSession(u)).let { sessionOf[a] = it; sessionOf[r] = it }
        return obj("access_token" to a, "refresh_token" to r, "expires_at" to exp)
    }

    private fun totp(key: ByteArray, step: Long): String {
        val h = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val o = h.last().toInt() and 15
        val bin = ByteBuffer.wrap(h, o, 4).int and 0x7fffffff
        return "%06d".format(bin % 1_000_000)
    }

    private fun totpOk(u: User, code: String?) = code != null && u.totpKey?.let { k -> (-1..1).any { totp(k, nowSec() / 30 + it) == code.trim() } } == true

    private fun base32(b: ByteArray): String {
        val a = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"; val sb = StringBuilder(); var buf = 0; var bits = 0
        for (x in b) { buf = (buf shl 8) or (x.toInt() and 255); bits += 8; while (bits >= 5) { sb.append(a[(buf shr (bits - 5)) and 31]); bits -= 5 } }
        if (bits > 0) sb.append(a[(buf shl (5 - bits)) and 31])
        return sb.toString()
    }

    internal fun profileJson(u: User) = obj(
        "user_id" to u.id, "username" to u.username, "email" to u.email, "level" to 1,
        "email_verified" to false, "phone_verified" to false, "totp_enabled" to u.totpEnabled, "role" to u.role,
        "has_password" to (u.passwordHash != null), "last_node_mode" to u.mode, "active_modes" to listOfNotNull(u.mode),
        "created_at" to u.createdAt, "updated_at" to u.updatedAt,
    ).also { p -> u.profile.entrySet().forEach { (k, v) -> p.add(k, v) } }

    private fun authRoutes() {
        on("POST", "api/v1/auth/register", public = true) { r ->
            val email = r.s("email") ?: return@on err(400, "validation_error", "email is required")
            val pw = r.s("password") ?: return@on err(400, "validation_error", "password is required")
            val name = r.s("username")
            if (userByLogin(email) != null) return@on err(409, "email_taken", "Email already registered")
            if (name != null && userByLogin(name) != null) return@on err(409, "username_taken", "Username already taken")
            val u = User(UUID.randomUUID().toString(), email.trim(), name, null)
            u.passwordHash = hash(u.id, pw); u.referredWith = r.s("referral_code"); users[u.id] = u
            Reply(201, issue(u))
        }
        on("POST", "api/v1/auth/login", public = true) { r ->
            val u = userByLogin(r.s("email", "identifier", "phone", "username", "login"))
            if (u == null || !passwordOk(u, r.s("password"))) {
                failedLogins += obj("ip" to r.ip, "user_id" to u?.id, "login" to r.s("email", "identifier", "phone", "username", "login"), "at" to now())
                u?.let { loginEvent(it, "login_failed") }
                return@on err(401, "invalid_credentials", "Invalid email or password")
            }
            loginEvent(u, "login_success")
            if (u.totpEnabled) { pending2fa[u.id] = nowSec() + 300; return@on Reply(200, obj("requires_2fa" to true, "user_id" to u.id)) }
            Reply(200, obj("token_pair" to issue(u), "requires_2fa" to false, "user_id" to u.id))
        }
        on("POST", "api/v1/auth/2fa/login", public = true) { r ->
            val u = users[r.s("user_id", "userId") ?: ""]?.takeIf { (pending2fa[it.id] ?: 0) > nowSec() }
                ?: return@on err(401, "invalid_code", "No pending sign-in")
            if (!totpOk(u, r.s("code"))) return@on err(401, "invalid_code", "Invalid verification code")
            pending2fa.remove(u.id); Reply(200, issue(u))
        }
        on("POST", "api/v1/auth/2fa/backup", public = true) { r ->
            val u = users[r.s("user_id", "userId") ?: ""]?.takeIf { (pending2fa[it.id] ?: 0) > nowSec() }
                ?: return@on err(401, "invalid_code", "No pending sign-in")
            val code = r.s("backup_code", "backupCode")?.replace("-", "")?.trim()?.uppercase()
            if (!u.backupCodes.removeIf { it.replace("-", "") == code }) return@on err(401, "invalid_code", "Invalid backup code")
            pending2fa.remove(u.id); Reply(200, issue(u))
        }
        on("POST", "api/v1/auth/refresh", public = true) { r ->
            val old = r.s("refresh_token", "refreshToken") ?: ""
            val id = refresh.remove(old) ?: return@on err(401, "unauthorized", "Refresh token is not valid")
            Reply(200, issue(users[id]!!, sessionOf[old]))
        }
        on("POST", "api/v1/auth/oauth", public = true) { err(400, "provider_not_configured", "No OAuth provider is configured") }
        on("GET", "api/v1/auth/oauth/providers", public = true) { Reply(200, obj("providers" to JsonArray())) }
        on("POST", "api/v1/auth/forgot-password", public = true) { Reply(204) }
        on("POST", "api/v1/auth/exchange-install-token", public = true) { r ->
            val u = users[installTokens.remove(r.s("install_token", "token", "installToken") ?: "") ?: ""]
                ?: return@on err(400, "install_token_invalid", "Install token is not valid")
            if (u.totpEnabled) { pending2fa[u.id] = nowSec() + 300; return@on Reply(200, obj("user_id" to u.id, "requires_2fa" to true)) }
            val t = issue(u)
            Reply(200, obj("user_id" to u.id, "requires_2fa" to false, "access_token" to t["access_token"], "refresh_token" to t["refresh_token"]))
        }
        on("GET", "api/v1/referral/code") { r -> Reply(200, obj("code" to r.me.referralCode)) }
        on("GET", "api/v1/auth/check") { r -> Reply(200, obj("authenticated" to true, "user_id" to r.me.id, "email" to r.me.email, "role" to r.me.role)) }
        on("GET", "api/v1/security/2fa/status") { r -> Reply(200, obj("enabled" to r.me.totpEnabled)) }
        on("POST", "api/v1/security/2fa/enable") { r ->
            val k = ByteArray(20).also { rnd.nextBytes(it) }; r.me.totpKey = k; r.me.totpEnabled = false
            // The one-time backup codes come with the secret, in the XXXX-XXXX form the app takes; they count once 2FA is on.
            r.me.backupCodes.clear()
            repeat(8) { r.me.backupCodes += (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(32)] }.chunked(4).joinToString("-") { it.joinToString("") } }
            val s = base32(k)
            Reply(200, obj("secret" to s, "qr_code_url" to "otpauth://totp/Raldenor:${r.me.email}?secret=$s&issuer=Raldenor",
                "backup_codes" to r.me.backupCodes.toList()))
        }
        on("POST", "api/v1/security/2fa/verify") { r ->
            if (!totpOk(r.me, r.s("code"))) return@on err(400, "invalid_code", "Invalid verification code")
            r.me.totpEnabled = true
            Reply(200, obj("backup_codes" to r.me.backupCodes.toList()))
        }
        on("POST", "api/v1/security/2fa/disable") { r ->
            if (!passwordOk(r.me, r.s("password")) || !(totpOk(r.me, r.s("code")) || r.me.backupCodes.remove(r.s("code"))))
                return@on err(400, "invalid_code", "Password or code is wrong")
            r.me.totpEnabled = false; r.me.totpKey = null; r.me.backupCodes.clear(); Reply(204)
        }
        on("POST", "api/v1/users/me/password") { r ->
            if (!passwordOk(r.me, r.s("current_password"))) return@on err(400, "invalid_password", "Current password is wrong")
            val pw = r.s("new_password") ?: return@on err(400, "validation_error", "new_password is required")
            r.me.passwordHash = hash(r.me.id, pw); Reply(204)
        }
        on("POST", "api/v1/security/set-password") { r ->
            if (r.me.passwordHash != null) return@on err(409, "password_already_set", "Password already set")
            r.me.passwordHash = hash(r.me.id, r.s("new_password") ?: return@on err(400, "validation_error", "new_password is required")); Reply(204)
        }
        on("GET", "api/v1/users/me/profile") { r -> Reply(200, obj("profile" to profileJson(r.me))) }
        on("PUT", "api/v1/users/me/profile") { r ->
            val name = r.s("username")
            if (name != null && userByLogin(name)?.takeIf { it !== r.me } != null) return@on err(409, "username_taken", "Username already taken")
            if (name != null) r.me.username = name
            for (k in PROFILE_FIELDS) r.body.get(k)?.let { r.me.profile.add(k, it) }
            r.me.updatedAt = now()
            Reply(200, obj("profile" to profileJson(r.me)))
        }
        on("PUT", "api/v1/users/me/mode") { r -> r.me.mode = r.s("mode"); Reply(204) }
        on("GET", "api/v1/user/integrity/challenge") { Reply(200, obj("nonce" to token(), "ttl_seconds" to 300)) }
        on("POST", "api/v1/ws-ticket") { r ->
            val t = token(); wsTickets[t] = r.me.id to nowSec() + 60; Reply(200, obj("ticket" to t, "expires_in" to 60))
        }
    }

    // ---- WebSockets ----

    private val wsUserKey = AttributeKey<String>("stubWsUser")

    private fun Routing.ws(path: String, kind: String) = route(path) {
        intercept(ApplicationCallPipeline.Plugins) {
            val qp = call.request.queryParameters
            val id = synchronized(lock) {
                qp["ticket"]?.let { t -> wsTickets.remove(t)?.takeIf { it.second > nowSec() }?.first }
                    ?: qp["token"]?.let { userFor(it)?.id }
            }
            if (id == null) { call.respond(HttpStatusCode.Unauthorized); finish() } else call.attributes.put(wsUserKey, id)
        }
        webSocket {
            val sock = Sock(this, call.attributes[wsUserKey], kind)
            sockets += sock
            synchronized(lock) { onWsOpen(sock) }
            try {
                for (f in incoming) if (f is Frame.Text) { val t = f.readText(); synchronized(lock) { onWsText(sock, t) } }
            } finally { sockets -= sock }
        }
    }

    internal fun send(s: Sock, o: JsonObject) { s.session.outgoing.trySend(Frame.Text(gson.toJson(o))) }

    // ---- JSON helpers ----

    internal fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
        kv.forEach { (k, v) -> if (v != null) add(k, v as? JsonElement ?: gson.toJsonTree(v)) }
    }

    internal fun err(status: Int, code: String, msg: String, vararg extra: Pair<String, Any?>) =
        Reply(status, obj("error" to code, "code" to code, "message" to msg, *extra))

    private companion object {
        val PROFILE_FIELDS = listOf("display_name", "bio", "telegram_username", "twitter_username", "snapchat_username",
            "discord_username", "instagram_username", "tiktok_username")
        /** Paths the app calls before sign-in that no handler models. */
        val PUBLIC = listOf("api/v1/app/version", "api/v1/config/features", "api/v1/referral/track/[^/]+", "api/v1/referral/match-install").map(::Regex)
        /** Writes the app sends with X-Integrity-Token (or that enrol a device by integrity): refused. */
        val INTEGRITY = listOf("api/v1/wallet/(arbitrage/claims|micro-arbitrage/claim|swap/v2)",
            "api/v1/wallet/amm/liquidity/(add|remove|claim-fees)", "api/v1/wallet/memguard-bind/.*", "api/v1/exchange/orders(/[^/]+/cancel)?",
            "api/v1/exchange/orders/preview", "api/v1/investor/withdraw", "api/v1/provider/withdrawals", "api/v1/referral/withdraw",
            "api/v1/admin/auth/devices?/.*").map(::Regex)
        /** Things sold for money: unpaid. */
        val PURCHASES = listOf("api/v1/marketplace/orders(/[^/]+/(upgrade|renew))?", "api/v1/cabinet/campaigns/[^/]+/pay",
            "api/v1/cabinet/billing/(topup|crypto-topup/claim)", "api/v1/cabinet/investor/investments", "api/v1/investor/(buy|upgrade|positions/renew|topup/claim)",
            "api/v1/investor/market/[^/]+/buy", "api/v1/investor/premium/[^/]+/buy", "api/v1/proxy/subscribe").map(::Regex)
    }
}

fun main(args: Array<String>) {
    val s = StubApiServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println(s.baseUrl)
    Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
    Thread.currentThread().join()
}
