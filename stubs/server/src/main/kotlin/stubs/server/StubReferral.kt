// Stand-in for the app's backend (see StubApiServer.kt): the referral, team, challenge, auction, market and MemGuard paths.
package stubs.server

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
    /** Codes an account gave out before regenerating: its referees who registered with them stay its referees. */
    val formerCodes = HashMap<String, MutableSet<String>>()
    /** Claimed weekly challenges: user id → challenge ids. */
    val claimed = HashMap<String, MutableSet<String>>()
    val mg = HashMap<String, MgAccount>()
    /** Commissions credited to referrers (ReferralEarningResponse), oldest first. */
    val earnings = mutableListOf<JsonObject>()
}

private val referralData = WeakHashMap<StubApiServer, ReferralData>()
private val StubApiServer.ref get() = synchronized(referralData) { referralData.getOrPut(this) { ReferralData() } }
private fun StubApiServer.codes(u: User) = ref.formerCodes[u.id].orEmpty() + u.referralCode

/** The commission of each upline level, in percent, as the app's referral tree shows it (TreeLevelColors.getEarningsPercentage). */
private fun commission(level: Int) = when (level) { 1 -> "3"; 2 -> "1"; 21 -> "2"; in 3..20 -> "0.5"; else -> "0" }.toBigDecimal()

/** Credits [u]'s referrers, up to 21 levels, their commissions on [earned] USDT that [u]'s metered work paid (recordActivity). */
internal fun StubApiServer.referralCommissions(u: User, earned: BigDecimal) {
    var referee = u
    for (level in 1..21) {
        val referrer = users.values.firstOrNull { referee.referredWith != null && referee.referredWith in codes(it) } ?: return
        ref.earnings += obj("id" to UUID.randomUUID().toString(), "user_id" to referrer.id, "referee_id" to u.id, "level" to level,
            "percentage" to commission(level), "amount" to (earned * commission(level)).movePointLeft(2).toPlainString(), "status" to "pending",
            "description" to "Referral commission", "created_at" to now())
        referee = referrer
    }
}

// MemGuard policy (raw amounts have 9 decimals): one licence per 100 PLEX, at least 1000 PLEX, bonus by tier.
private const val MG_PRICE = "100000000000"
private const val MG_MINIMUM = "1000000000000"
private val MG_TIERS = listOf("5000000000000" to "5", "10000000000000" to "10")

// Weekly challenges: id, title, target, reward type and value; progress is counted from the account's own data this week.
private val WEEKLY = listOf(Triple("invite_friend", "Invite a friend", 1) to ("xp" to 50), Triple("invite_five", "Invite five friends", 5) to ("pnode" to 10),
    Triple("start_team", "Start a team", 1) to ("xp" to 30))

/** Ends the auctions whose end time is before [at], as the backend's scheduler does: the top bidder wins the referral. */
internal fun StubApiServer.settleAuctions(at: Instant = Instant.now()) = synchronized(lock) {
    ref.auctions.values.filter { it.str("status") == "active" && Instant.parse(it.str("ends_at")) <= at }.forEach { a ->
        val top = a.getAsJsonObject("highest_bid")
        a.addProperty("status", if (top == null) "expired" else "finished")
        val winner = top?.str("bidder_id")?.let { users[it] } ?: return@forEach
        a.addProperty("winner_id", winner.id); a.addProperty("winner_username", winner.username ?: winner.email)
        users[a.str("target_user_id")]?.referredWith = winner.referralCode
    }
}

internal fun StubApiServer.referralRoutes() {
    fun earnings(u: User) = ref.earnings.filter { it.str("user_id") == u.id }.reversed()
    fun referees(u: User) = codes(u).let { c -> users.values.filter { it.referredWith in c } }
    fun display(u: User) = u.username ?: u.email

    on("GET", "api/v1/referral/dashboard") { r ->
        val direct = referees(r.me); val earned = earnings(r.me).sumOf { it["amount"].asBigDecimal }.toPlainString()
        Reply(200, obj("code" to r.me.referralCode,
            "stats" to obj("user_id" to r.me.id, "direct_referrals" to direct.size, "total_referrals" to direct.size,
                "total_earnings" to earned, "pending_earnings" to earned, "last_earning_at" to earnings(r.me).firstOrNull()?.get("created_at")),
            "recent_earnings" to arr(earnings(r.me).take(10)),
            "recent_referrals" to arr(direct.map { obj("user_id" to it.id, "username" to display(it), "level" to 1,
                "joined_at" to Instant.parse(it.createdAt).toEpochMilli()) })))
    }
    on("GET", "api/v1/referral/earnings") { r ->
        val all = earnings(r.me); val lim = r.q["limit"]?.toIntOrNull() ?: 20; val off = r.q["offset"]?.toIntOrNull() ?: 0
        Reply(200, obj("earnings" to arr(all.drop(off).take(lim)), "total" to all.size, "limit" to lim, "offset" to off))
    }
    on("POST", "api/v1/referral/code/regenerate") { r ->
        ref.formerCodes.getOrPut(r.me.id) { mutableSetOf() } += r.me.referralCode
        r.me.referralCode = UUID.randomUUID().toString().replace("-", "").take(8).uppercase()
        Reply(200, obj("code" to r.me.referralCode))
    }
    // The tree below a node of the caller's network (the caller by default), [depth] levels deep.
    on("GET", "api/v1/referral/tree") { r ->
        val limit = r.q["limit"]?.toIntOrNull() ?: 50
        fun size(u: User): Int = referees(u).sumOf { 1 + size(it) }
        fun node(u: User, level: Int, parent: String?, depth: Int): JsonObject {
            val kids = referees(u)
            return obj("id" to u.id, "user_id" to u.id, "nickname" to display(u), "level" to level, "parent_id" to parent,
                "direct_referrals" to kids.size, "children_count" to kids.size, "has_children" to kids.isNotEmpty(), "total_team_size" to size(u),
                "status" to "active", "joined_at" to u.createdAt, "has_more_children" to (kids.size > limit || (depth == 0 && kids.isNotEmpty())),
                "children" to arr(if (depth == 0) emptyList() else kids.take(limit).map { node(it, level + 1, u.id, depth - 1) }))
        }
        fun find(u: User, id: String, level: Int, parent: String?): Triple<User, Int, String?>? =
            if (u.id == id) Triple(u, level, parent) else referees(u).firstNotNullOfOrNull { find(it, id, level + 1, u.id) }
        val (at, level, parent) = find(r.me, r.q["node_id"] ?: r.me.id, 0, null) ?: return@on err(404, "node_not_found", "Not in your network")
        Reply(200, obj("root_node" to node(at, level, parent, r.q["depth"]?.toIntOrNull() ?: 1), "total_nodes" to 1 + size(at)))
    }

    // ---- weekly challenges ----
    fun progress(u: User, id: String): Int {
        val weekAgo = Instant.now().minusSeconds(7 * 86_400)
        return if (id == "start_team") ref.teams.count { it.str("created_by") == u.id }
        else referees(u).count { Instant.parse(it.createdAt) > weekAgo }
    }
    on("GET", "api/v1/referral/challenges") { r ->
        val list = WEEKLY.map { (c, reward) ->
            val current = progress(r.me, c.first)
            val claimed = c.first in ref.claimed[r.me.id].orEmpty()
            obj("id" to UUID.nameUUIDFromBytes("${r.me.id}/${c.first}".toByteArray()).toString(), "user_id" to r.me.id, "challenge_id" to c.first,
                "current_value" to minOf(current, c.third), "target_value" to c.third, "title_en" to c.second, "title_ru" to c.second,
                "status" to if (claimed) "claimed" else if (current >= c.third) "completed" else "in_progress",
                "reward_type" to reward.first, "reward_value" to reward.second,
                "days_remaining" to 7 - Instant.now().atZone(java.time.ZoneOffset.UTC).dayOfWeek.value)
        }
        Reply(200, obj("challenges" to arr(list), "count" to list.size))
    }
    on("POST", "api/v1/referral/challenges/{id}/claim") { r ->
        val (c, reward) = WEEKLY.firstOrNull { it.first.first == r.p["id"] } ?: return@on err(404, "challenge_not_found", "Unknown challenge")
        if (progress(r.me, c.first) < c.third) return@on err(400, "challenge_not_completed", "The challenge is not completed yet")
        if (!ref.claimed.getOrPut(r.me.id) { mutableSetOf() }.add(c.first)) return@on err(409, "already_claimed", "The reward was already claimed")
        if (reward.first == "pnode") credit(r.me.email, "PNODE", BigDecimal(reward.second))
        Reply(200, obj("success" to true, "message" to "Reward claimed", "reward_amount" to reward.second,
            "xp_earned" to if (reward.first == "xp") reward.second else 0))
    }
    on("GET", "api/v1/referral/attribution") { r ->
        val referrer = users.values.firstOrNull { r.me.referredWith != null && r.me.referredWith in codes(it) }
        Reply(200, if (referrer != null) obj("user_id" to r.me.id, "contract" to "referral.attribution.v1", "state" to "attached",
            "source" to "personal", "reason" to "accepted", "accepted_at" to r.me.createdAt)
        else obj("user_id" to r.me.id, "contract" to "referral.attribution.v1", "state" to "none", "reason" to "no_candidate"))
    }

    // ---- teams ----
    on("POST", "api/v1/referral/teams") { r ->
        val name = r.s("name") ?: return@on err(400, "validation_error", "name is required")
        val id = UUID.randomUUID().toString()
        val team = obj("id" to id, "name" to name, "description" to (r.s("description") ?: ""), "created_by" to r.me.id, "is_active" to true,
            "members" to arr(listOf(obj("id" to UUID.randomUUID().toString(), "team_id" to id, "user_id" to r.me.id, "role" to "owner",
                "share_percent" to 100, "joined_at" to now()))),
            "code" to obj("code" to id.replace("-", "").take(8).uppercase()), "created_at" to now())
        ref.teams += team
        Reply(201, team)
    }
    on("GET", "api/v1/referral/teams") { r ->
        val mine = ref.teams.filter { t -> t.getAsJsonArray("members").any { it.asJsonObject.str("user_id") == r.me.id } }
        Reply(200, obj("teams" to arr(mine), "count" to mine.size))
    }

    // ---- referral market: a seller auctions one of their direct referrals; bidders outbid each other ----
    fun auction(a: JsonObject) = a.deepCopy()
    on("POST", "api/v1/referral-market/auctions") { r ->
        val target = users[r.s("target_user_id") ?: ""]?.takeIf { it.referredWith in codes(r.me) }
            ?: return@on err(400, "not_your_referral", "Only a direct referral can be auctioned")
        val price = r.body.get("start_price")?.asBigDecimal ?: return@on err(400, "validation_error", "start_price is required")
        if (price < BigDecimal(1000)) return@on err(400, "price_below_minimum", "The start price is at least 1000")
        if (ref.auctions.values.any { it.str("target_user_id") == target.id && it.str("status") == "active" })
            return@on err(409, "auction_exists", "This referral is already on auction")
        val a = obj("id" to UUID.randomUUID().toString(), "target_user_id" to target.id, "target_username" to display(target),
            "seller_id" to r.me.id, "start_price" to price, "current_price" to price, "status" to "active", "current_step" to 2,
            "bids_count" to 0, "started_at" to now(), "ends_at" to Instant.now().plusSeconds(86_400).toString(),
            "target_user" to obj("id" to target.id, "nickname" to display(target)))
        ref.auctions[a.str("id")!!] = a
        Reply(201, auction(a))
    }
    fun page(r: Req, items: List<JsonElement>, key: String): Reply {
        val offset = r.q["offset"]?.toIntOrNull() ?: 0; val limit = r.q["limit"]?.toIntOrNull() ?: 50
        return Reply(200, obj(key to arr(items.drop(offset).take(limit)), "total" to items.size))
    }
    fun bidOn(r: Req, a: JsonObject) = ref.bids.any { it.str("auction_id") == a.str("id") && it.str("bidder_id") == r.me.id }
    on("GET", "api/v1/referral-market/my-auctions") { r ->
        settleAuctions(); page(r, ref.auctions.values.filter { it.str("seller_id") == r.me.id }.reversed().map(::auction), "auctions")
    }
    on("GET", "api/v1/referral-market/my-bids") { r ->
        settleAuctions()
        page(r, ref.bids.filter { it.str("bidder_id") == r.me.id }.reversed().map { b ->
            val a = ref.auctions[b.str("auction_id")]!!
            b.deepCopy().apply { add("auction_status", a["status"]); add("auction_current_price", a["current_price"])
                add("auction_target_user_id", a["target_user_id"]); a["winner_id"]?.let { add("auction_winner_id", it) } }
        }, "bids")
    }
    on("GET", "api/v1/referral-market/history") { r ->
        settleAuctions()
        page(r, ref.auctions.values.filter { a -> a.str("status") != "active" && (r.q["status"] ?: a.str("status")) == a.str("status") &&
            (a.str("seller_id") == r.me.id || bidOn(r, a)) }.reversed().map(::auction), "auctions")
    }
    on("GET", "api/v1/referral-market/auctions") { settleAuctions(); Reply(200, arr(ref.auctions.values.filter { it.str("status") == "active" }.map(::auction))) }
    on("GET", "api/v1/referral-market/auctions/{id}") { r ->
        ref.auctions[r.p["id"]]?.let { Reply(200, auction(it)) } ?: err(404, "auction_not_found", "Unknown auction")
    }
    on("GET", "api/v1/referral-market/auctions/{id}/bids") { r -> Reply(200, arr(ref.bids.filter { it.str("auction_id") == r.p["id"] }.reversed())) }
    on("POST", "api/v1/referral-market/auctions/{id}/bid") { r ->
        settleAuctions()
        val a = ref.auctions[r.p["id"]]?.takeIf { it.str("status") == "active" } ?: return@on err(404, "auction_not_found", "No active auction")
        if (r.me.id == a.str("seller_id") || r.me.id == a.str("target_user_id")) return@on err(403, "own_auction", "You cannot bid here")
        val amount = r.body.get("amount")?.asBigDecimal ?: return@on err(400, "validation_error", "amount is required")
        val top = a.getAsJsonObject("highest_bid")
        val price = a.get("current_price").asBigDecimal
        if (if (top == null) amount < price else amount <= price) return@on err(400, "bid_too_low", "The bid must exceed the current price")
        val bid = obj("id" to UUID.randomUUID().toString(), "auction_id" to a.str("id"), "bidder_id" to r.me.id, "bidder_name" to display(r.me),
            "amount" to amount, "step" to 2, "created_at" to now())
        ref.bids += bid
        a.add("highest_bid", bid); a.add("current_price", bid["amount"]); a.addProperty("bids_count", a.get("bids_count").asInt + 1)
        val outbid = top?.str("bidder_id")?.takeIf { it != r.me.id }
        sockets.filter { it.kind == "auction" }.forEach { s ->
            send(s, obj("event" to "auction.update", "data" to obj("auction_id" to a.str("id"))))
            if (s.userId == outbid) send(s, obj("event" to "auction.personal_alert",
                "data" to obj("type" to "outbid", "auction_id" to a.str("id"), "new_price" to amount.stripTrailingZeros().toPlainString())))
        }
        Reply(204)
    }

    // ---- MemGuard licences: the account's snapshot, quotes and credited payments; payments arrive on chain, so nothing here grants a licence ----
    on("GET", "api/v1/referral/memguard-licenses") { r ->
        val m = ref.mg.getOrPut(r.me.id) { MgAccount() }
        Reply(200, obj("user_id" to r.me.id, "server_now" to now(), "account_version" to "${m.version}", "rules_version" to "1",
            "paid_total_raw" to "${m.paid}", "carry_raw" to "${m.carry}", "base_granted" to "${m.base}", "bonus_granted" to "${m.bonus}",
            "issued" to "0", "reserved" to "0", "available" to "${m.base + m.bonus}", "finality_mode" to "confirmations",
            "minimum_confirmations" to "15", "eligibility" to "eligible",
            "sales_enabled" to true, "delivery_enabled" to true, "payment_instructions_ready" to false,
            "policy" to obj("price_raw" to MG_PRICE, "minimum_raw" to MG_MINIMUM, "chain_id" to 56, "decimals" to 9,
                "token_contract" to "0x" + "7e".repeat(20), "receiver" to "0x" + "5a".repeat(20),
                "tiers" to arr(MG_TIERS.map { (t, p) -> obj("threshold_raw" to t, "bonus_percent" to p) }))))
    }
    on("POST", "api/v1/referral/memguard-licenses/quote") { r ->
        val m = ref.mg.getOrPut(r.me.id) { MgAccount() }
        if (r.s("expected_account_version") != "${m.version}" || r.s("expected_rules_version") != "1")
            return@on err(409, "account_changed", "The account or rules changed", "user_id" to r.me.id)
        val raw = runCatching { BigDecimal(r.s("amount_plex")).movePointRight(9).toBigIntegerExact() }.getOrNull()?.takeIf { it.signum() > 0 }
            ?: return@on err(400, "invalid_amount", "amount_plex is not a PLEX amount")
        if (raw < BigInteger(MG_MINIMUM)) return@on err(400, "amount_below_minimum", "The amount is below the minimum")
        val g = mgGrant(m.carry, raw)
        Reply(200, obj("user_id" to r.me.id, "input_amount_raw" to raw.toString(), "base_new" to "${g.base}", "bonus_new" to "${g.bonus}",
            "carry_new" to "${g.carry}", "available_after" to "${m.base + m.bonus + g.base + g.bonus}", "bonus_percent" to g.pct,
            "account_version" to "${m.version}", "rules_version" to "1", "as_of" to now()))
    }
    on("GET", "api/v1/referral/memguard-licenses/payments") { r ->
        val m = ref.mg.getOrPut(r.me.id) { MgAccount() }
        val from = r.q["cursor"]?.toIntOrNull() ?: 0; val limit = r.q["limit"]?.toIntOrNull() ?: 20
        val items = m.payments.reversed()
        Reply(200, obj("user_id" to r.me.id, "items" to arr(items.drop(from).take(limit)), "account_version" to "${m.version}",
            "next_cursor" to (from + limit).takeIf { it < items.size }?.toString(), "as_of" to now()))
    }
    on("GET", "api/v1/referral/memguard-licenses/receipts/{id}") { r ->
        ref.mg[r.me.id]?.receipts?.get(r.p["id"])?.let { Reply(200, it) } ?: err(404, "receipt_not_found", "Unknown receipt")
    }
}

private class MgAccount {
    var version = 1L; var paid = BigInteger.ZERO; var carry = BigInteger.ZERO; var base = BigInteger.ZERO; var bonus = BigInteger.ZERO
    val payments = mutableListOf<JsonObject>()
    val receipts = HashMap<String, JsonObject>()
}

private class MgGrant(val base: BigInteger, val bonus: BigInteger, val carry: BigInteger, val pct: String)

/** Licences for a payment: whole prices out of the carry plus the payment, the tier bonus by the payment's size, the rest carried. */
private fun mgGrant(carry: BigInteger, raw: BigInteger): MgGrant {
    val (base, rest) = (carry + raw).divideAndRemainder(BigInteger(MG_PRICE))
    val pct = MG_TIERS.lastOrNull { raw >= BigInteger(it.first) }?.second ?: "0"
    return MgGrant(base, base * BigInteger(pct) / BigInteger.valueOf(100), rest, pct)
}

/** A confirmed transfer of [raw] PLEX units from the account's wallet to the licence receiver, credited as the backend's chain watcher does (for tests). */
fun StubApiServer.memGuardPaymentConfirmed(email: String, raw: BigInteger, txHash: String) = synchronized(lock) {
    val u = userByLogin(email)!!
    val m = ref.mg.getOrPut(u.id) { MgAccount() }
    val g = mgGrant(m.carry, raw)
    val receipt = UUID.randomUUID().toString()
    m.receipts[receipt] = obj("user_id" to u.id, "id" to receipt, "operation_kind" to "payment_credit", "accepted_at" to now(),
        "account_version_before" to "${m.version}", "account_version_after" to "${m.version + 1}", "rules_version" to "1",
        "view" to obj("status" to "credited", "amount_raw" to "$raw", "base_new" to "${g.base}", "bonus_new" to "${g.bonus}",
            "carry_before_raw" to "${m.carry}", "carry_after_raw" to "${g.carry}", "paid_total_after_raw" to "${m.paid + raw}",
            "available_after" to "${m.base + m.bonus + g.base + g.bonus}", "tx_hash" to txHash))
    m.payments += obj("payment_id" to UUID.randomUUID().toString(), "receipt_id" to receipt, "tx_hash" to txHash, "amount_raw" to "$raw",
        "status" to "credited", "accepted_at" to now(), "confirmations" to "15")
    m.version++; m.paid += raw; m.carry = g.carry; m.base += g.base; m.bonus += g.bonus
}
