// Stand-in for the app's backend (see StubApiServer.kt): the referral, team, challenge, auction, market and MemGuard paths.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.BigInteger
import java.time.Instant
import java.util.UUID
import java.util.WeakHashMap

private class ReferralData {
    val teams = mutableListOf<JsonObject>()
    val auctions = LinkedHashMap<String, JsonObject>()
    val bids = mutableListOf<JsonObject>()
}

private val referralData = WeakHashMap<StubApiServer, ReferralData>()
private val StubApiServer.ref get() = synchronized(referralData) { referralData.getOrPut(this) { ReferralData() } }
private fun jarr(items: Iterable<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
private fun JsonObject.txt(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString

// MemGuard policy (raw amounts have 9 decimals): one licence per 100 PLEX, at least 1000 PLEX, bonus by tier.
private const val MG_PRICE = "100000000000"
private const val MG_MINIMUM = "1000000000000"
private val MG_TIERS = listOf("5000000000000" to "5", "10000000000000" to "10")

internal fun StubApiServer.referralRoutes() {
    fun referees(u: User) = users.values.filter { it.referredWith == u.referralCode }
    fun display(u: User) = u.username ?: u.email

    on("GET", "api/v1/referral/dashboard") { r ->
        val direct = referees(r.me)
        Reply(200, obj("code" to r.me.referralCode,
            "stats" to obj("user_id" to r.me.id, "direct_referrals" to direct.size, "total_referrals" to direct.size),
            "recent_referrals" to jarr(direct.map { obj("user_id" to it.id, "username" to display(it), "level" to 1,
                "joined_at" to Instant.parse(it.createdAt).toEpochMilli()) })))
    }
    on("GET", "api/v1/referral/attribution") { r ->
        val referrer = users.values.firstOrNull { r.me.referredWith != null && it.referralCode == r.me.referredWith }
        Reply(200, if (referrer != null) obj("user_id" to r.me.id, "contract" to "referral.attribution.v1", "state" to "attached",
            "source" to "personal", "reason" to "accepted", "accepted_at" to r.me.createdAt)
        else obj("user_id" to r.me.id, "contract" to "referral.attribution.v1", "state" to "none", "reason" to "no_candidate"))
    }

    // ---- teams ----
    on("POST", "api/v1/referral/teams") { r ->
        val name = r.s("name") ?: return@on err(400, "validation_error", "name is required")
        val id = UUID.randomUUID().toString()
        val team = obj("id" to id, "name" to name, "description" to (r.s("description") ?: ""), "created_by" to r.me.id, "is_active" to true,
            "members" to jarr(listOf(obj("id" to UUID.randomUUID().toString(), "team_id" to id, "user_id" to r.me.id, "role" to "owner",
                "share_percent" to 100, "joined_at" to now()))),
            "code" to obj("code" to id.replace("-", "").take(8).uppercase()), "created_at" to now())
        ref.teams += team
        Reply(201, team)
    }
    on("GET", "api/v1/referral/teams") { r ->
        val mine = ref.teams.filter { t -> t.getAsJsonArray("members").any { it.asJsonObject.txt("user_id") == r.me.id } }
        Reply(200, obj("teams" to jarr(mine), "count" to mine.size))
    }

    // ---- referral market: a seller auctions one of their direct referrals; bidders outbid each other ----
    fun auction(a: JsonObject) = a.deepCopy()
    on("POST", "api/v1/referral-market/auctions") { r ->
        val target = users[r.s("target_user_id") ?: ""]?.takeIf { it.referredWith == r.me.referralCode }
            ?: return@on err(400, "not_your_referral", "Only a direct referral can be auctioned")
        val price = r.body.get("start_price")?.asBigDecimal ?: return@on err(400, "validation_error", "start_price is required")
        if (price < BigDecimal(1000)) return@on err(400, "price_below_minimum", "The start price is at least 1000")
        if (ref.auctions.values.any { it.txt("target_user_id") == target.id && it.txt("status") == "active" })
            return@on err(409, "auction_exists", "This referral is already on auction")
        val a = obj("id" to UUID.randomUUID().toString(), "target_user_id" to target.id, "target_username" to display(target),
            "seller_id" to r.me.id, "start_price" to price, "current_price" to price, "status" to "active", "current_step" to 2,
            "bids_count" to 0, "started_at" to now(), "ends_at" to Instant.now().plusSeconds(86_400).toString(),
            "target_user" to obj("id" to target.id, "nickname" to display(target)))
        ref.auctions[a.txt("id")!!] = a
        Reply(201, auction(a))
    }
    on("GET", "api/v1/referral-market/auctions") { Reply(200, jarr(ref.auctions.values.filter { it.txt("status") == "active" }.map(::auction))) }
    on("GET", "api/v1/referral-market/auctions/{id}") { r ->
        ref.auctions[r.p["id"]]?.let { Reply(200, auction(it)) } ?: err(404, "auction_not_found", "Unknown auction")
    }
    on("GET", "api/v1/referral-market/auctions/{id}/bids") { r -> Reply(200, jarr(ref.bids.filter { it.txt("auction_id") == r.p["id"] }.reversed())) }
    on("POST", "api/v1/referral-market/auctions/{id}/bid") { r ->
        val a = ref.auctions[r.p["id"]]?.takeIf { it.txt("status") == "active" } ?: return@on err(404, "auction_not_found", "No active auction")
        if (r.me.id == a.txt("seller_id") || r.me.id == a.txt("target_user_id")) return@on err(403, "own_auction", "You cannot bid here")
        val amount = r.body.get("amount")?.asBigDecimal ?: return@on err(400, "validation_error", "amount is required")
        val top = a.getAsJsonObject("highest_bid")
        val price = a.get("current_price").asBigDecimal
        if (if (top == null) amount < price else amount <= price) return@on err(400, "bid_too_low", "The bid must exceed the current price")
        val bid = obj("id" to UUID.randomUUID().toString(), "auction_id" to a.txt("id"), "bidder_id" to r.me.id, "bidder_name" to display(r.me),
            "amount" to amount, "step" to 2, "created_at" to now())
        ref.bids += bid
        a.add("highest_bid", bid); a.add("current_price", bid["amount"]); a.addProperty("bids_count", a.get("bids_count").asInt + 1)
        val outbid = top?.txt("bidder_id")?.takeIf { it != r.me.id }
        sockets.filter { it.kind == "auction" }.forEach { s ->
            send(s, obj("event" to "auction.update", "data" to obj("auction_id" to a.txt("id"))))
            if (s.userId == outbid) send(s, obj("event" to "auction.personal_alert",
                "data" to obj("type" to "outbid", "auction_id" to a.txt("id"), "new_price" to amount.stripTrailingZeros().toPlainString())))
        }
        Reply(204)
    }

    // ---- MemGuard licences: the account's snapshot and quotes; payments arrive on chain, so nothing here grants a licence ----
    on("GET", "api/v1/referral/memguard-licenses") { r ->
        Reply(200, obj("user_id" to r.me.id, "server_now" to now(), "account_version" to "1", "rules_version" to "1",
            "paid_total_raw" to "0", "carry_raw" to "0", "base_granted" to "0", "bonus_granted" to "0", "issued" to "0", "reserved" to "0",
            "available" to "0", "finality_mode" to "confirmations", "minimum_confirmations" to "15", "eligibility" to "eligible",
            "sales_enabled" to true, "delivery_enabled" to true, "payment_instructions_ready" to false,
            "policy" to obj("price_raw" to MG_PRICE, "minimum_raw" to MG_MINIMUM, "chain_id" to 56, "decimals" to 9,
                "token_contract" to "0x" + "7e".repeat(20), "receiver" to "0x" + "5a".repeat(20),
                "tiers" to jarr(MG_TIERS.map { (t, p) -> obj("threshold_raw" to t, "bonus_percent" to p) }))))
    }
    on("POST", "api/v1/referral/memguard-licenses/quote") { r ->
        if (r.s("expected_account_version") != "1" || r.s("expected_rules_version") != "1")
            return@on err(409, "account_changed", "The account or rules changed", "user_id" to r.me.id)
        val raw = runCatching { BigDecimal(r.s("amount_plex")).movePointRight(9).toBigIntegerExact() }.getOrNull()?.takeIf { it.signum() > 0 }
            ?: return@on err(400, "invalid_amount", "amount_plex is not a PLEX amount")
        if (raw < BigInteger(MG_MINIMUM)) return@on err(400, "amount_below_minimum", "The amount is below the minimum")
        val (base, carry) = raw.divideAndRemainder(BigInteger(MG_PRICE))
        val pct = MG_TIERS.lastOrNull { raw >= BigInteger(it.first) }?.second ?: "0"
        val bonus = base * BigInteger(pct) / BigInteger.valueOf(100)
        Reply(200, obj("user_id" to r.me.id, "input_amount_raw" to raw.toString(), "base_new" to base.toString(), "bonus_new" to bonus.toString(),
            "carry_new" to carry.toString(), "available_after" to (base + bonus).toString(), "bonus_percent" to pct,
            "account_version" to "1", "rules_version" to "1", "as_of" to now()))
    }
}
