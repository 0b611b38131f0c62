// Stand-in for the app's backend (see StubApiServer.kt): the investor and advertiser cabinet paths.
// Investor money sits on the account's ledger (User.balances: "USDT", "PNODE", ...); the advertiser's
// billing balance is its "USD" account. Only USDT is priced here (1 USD); other assets are unpriced.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID

private val BASE_RATE = BigDecimal("1987")
private val MIN_USD = BigDecimal("90")
private val MULTIPLIERS = linkedMapOf(1 to BigDecimal("1.0"), 2 to BigDecimal("1.8"), 3 to BigDecimal("2.5"))
private val FEE_PERCENT = BigDecimal("1")
private const val HOT_WALLET = "0x7a2b4c6d8e0f1a3b5c7d9e1f2a4b6c8d0e2f4a6b"
private val TOKENS = mapOf("USDT-BSC" to "0x55d398326f99059fF775485246999027B3197955", "PNODE" to "0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344")

/** The investor currency code of a ledger asset ("USDT" → "USDT-BSC") and back. */
private fun currencyOf(a: String) = if (a == "PNODE") a else "$a-BSC"
private fun assetOf(c: String?) = c.orEmpty().substringBefore('-').uppercase()
private fun usdPrice(a: String): BigDecimal? = if (a == "USDT") BigDecimal.ONE else null
private fun dec(r: Req, k: String) = r.body.get(k)?.takeIf { it.isJsonPrimitive }?.asString?.toBigDecimalOrNull()

/** Investor positions (id → position, with "owner") and withdrawals, as the admin console also sees them. */
internal class InvestorData { val positions = LinkedHashMap<String, JsonObject>(); val withdrawals = mutableListOf<JsonObject>() }
private val investorStores = java.util.WeakHashMap<StubApiServer, InvestorData>()
internal val StubApiServer.investorData: InvestorData get() = synchronized(investorStores) { investorStores.getOrPut(this) { InvestorData() } }

internal fun StubApiServer.investorRoutes() {
    val positions = investorData.positions
    val withdrawals = investorData.withdrawals
    val buys = HashMap<String, JsonObject>()                   // owner|idempotency_key → reply
    val campaigns = LinkedHashMap<String, JsonObject>()
    fun mine(u: User) = positions.values.filter { it.str("owner") == u.id }
    fun pub(o: JsonObject, vararg hidden: String) = o.deepCopy().apply { hidden.forEach { remove(it) }; remove("owner") }
    fun allocated() = positions.values.filter { it.str("status") == "active" }.fold(BigDecimal.ZERO) { s, p -> s + p["share_percent"].asBigDecimal }

    /** The server's quote for a stake: cost, payment, and the first reason it can't be bought. */
    fun quote(u: User, share: BigDecimal, years: Int, currency: String): JsonObject {
        val cost = (share * BASE_RATE * (MULTIPLIERS[years] ?: BigDecimal.ONE)).setScale(2, RoundingMode.HALF_UP)
        val asset = assetOf(currency); val price = usdPrice(asset)
        val pay = price?.let { cost.divide(it, 6, RoundingMode.UP) }
        val free = BigDecimal(100) - allocated()
        val block = when {
            years !in MULTIPLIERS -> "purchase_unavailable"
            cost < MIN_USD -> "below_minimum"
            share > free -> "allocation_exceeded"
            pay == null -> "unpriced"
            bal(u, asset) < pay -> "insufficient_balance"
            else -> null
        }
        return obj("share_percent" to plain(share), "duration_years" to years, "cost_usd" to cost.toPlainString(), "min_investment_usd" to MIN_USD.toPlainString(),
            "payment_currency" to currency, "payment_amount" to pay?.let(::plain), "payment_available" to plain(bal(u, asset)),
            "payment_sufficient" to (pay != null && bal(u, asset) >= pay), "allocation_available_percent" to plain(free), "allocation_sufficient" to (share <= free),
            "meets_minimum" to (cost >= MIN_USD), "pnode_gas_enabled" to false, "can_purchase" to (block == null), "blocking_reason" to (block ?: ""))
    }
    fun stake(r: Req) = dec(r, "share_percent")?.takeIf { it.signum() > 0 }

    // ---- investor cabinet ----
    on("GET", "api/v1/investor/pricing") {
        Reply(200, obj("base_rate_usd" to BASE_RATE, "min_investment_usd" to MIN_USD, "pnode_bonus_percent" to 5, "currencies" to listOf("USDT-BSC", "PNODE"),
            "multipliers" to arr(MULTIPLIERS.map { (y, m) -> obj("years" to y, "multiplier" to m, "cost_per_1_percent_usd" to BASE_RATE * m) })))
    }
    on("GET", "api/v1/investor/dashboard") { r ->
        val balances = r.me.balances.filter { it.value.signum() != 0 && it.key != "USD" }.map { (a, v) ->
            obj("currency" to currencyOf(a), "amount" to v, "usd_value" to (usdPrice(a)?.times(v) ?: BigDecimal.ZERO))
        }
        // No revenue is distributed in the stand-in, so every income total is zero.
        Reply(200, obj("total_gross_income_usd" to "0", "total_net_income_usd" to "0", "income_today_usd" to "0", "income_7d_usd" to "0",
            "income_30d_usd" to "0", "sources" to JsonArray(), "balances" to arr(balances), "positions" to arr(mine(r.me).map { pub(it) })))
    }
    on("POST", "api/v1/investor/buy/preview") { r ->
        val share = stake(r) ?: return@on err(400, "validation_error", "share_percent must be positive")
        Reply(200, quote(r.me, share, r.body.get("duration_years")?.asInt ?: 0, r.s("payment_currency") ?: "PNODE"))
    }
    on("POST", "api/v1/investor/buy") { r ->
        val key = r.s("idempotency_key") ?: return@on err(400, "validation_error", "idempotency_key is required")
        buys["${r.me.id}|$key"]?.let { return@on Reply(200, it) }
        val share = stake(r) ?: return@on err(400, "validation_error", "share_percent must be positive")
        val years = r.body.get("duration_years")?.asInt ?: 0
        val currency = r.s("payment_currency") ?: "PNODE"
        val q = quote(r.me, share, years, currency)
        q.str("blocking_reason")?.takeIf { it.isNotEmpty() }?.let { return@on err(409, it, "Position can't be bought: $it") }
        val pay = q.str("payment_amount")!!.toBigDecimal()
        if (dec(r, "max_payment_amount")?.let { pay > it } == true) return@on err(409, "price_changed", "Price changed since the preview")
        val asset = assetOf(currency)
        r.me.balances[asset] = bal(r.me, asset) - pay
        val id = UUID.randomUUID().toString(); val start = Instant.now()
        positions[id] = obj("id" to id, "owner" to r.me.id, "share_percent" to share, "start_date" to start.toString(),
            "expires_at" to start.atOffset(ZoneOffset.UTC).plusYears(years.toLong()).toInstant().toString(), "status" to "active",
            "duration_years" to years, "cost_usd" to q["cost_usd"])
        val reply = obj("id" to id, "purchase" to obj("operation_envelope_id" to UUID.randomUUID().toString(), "transaction_id" to UUID.randomUUID().toString(),
            "payment_currency" to currency, "payment_amount" to plain(pay), "cost_usd" to q["cost_usd"], "pnode_gas_enabled" to false))
        buys["${r.me.id}|$key"] = reply
        Reply(200, reply)
    }
    on("GET", "api/v1/investor/withdraw/config") { Reply(200, obj("fee_percent" to FEE_PERCENT, "min_amount_usd" to "0.20")) }
    fun fee(a: BigDecimal) = (a * FEE_PERCENT).divide(BigDecimal(100), 8, RoundingMode.HALF_UP)
    on("POST", "api/v1/investor/withdraw/preview") { r ->
        val amt = dec(r, "amount")?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        Reply(200, obj("currency" to r.s("currency"), "amount" to plain(amt), "fee_percent" to FEE_PERCENT, "fee_amount" to plain(fee(amt)), "net_amount" to plain(amt - fee(amt))))
    }
    on("POST", "api/v1/investor/withdraw") { r ->
        val key = r.s("idempotency_key") ?: return@on err(400, "validation_error", "idempotency_key is required")
        if (withdrawals.any { it.str("owner") == r.me.id && it.str("key") == key }) return@on Reply(204)
        val amt = dec(r, "amount")?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        val address = r.s("address")?.takeIf { it.matches(Regex("0x[0-9a-fA-F]{40}")) } ?: return@on err(400, "invalid_address", "Address is not valid")
        val asset = assetOf(r.s("currency"))
        if (bal(r.me, asset) < amt) return@on err(400, "insufficient_balance", "Insufficient balance")
        r.me.balances[asset] = bal(r.me, asset) - amt
        withdrawals += obj("id" to UUID.randomUUID().toString(), "owner" to r.me.id, "key" to key, "currency" to r.s("currency"), "amount" to plain(amt),
            "usd_equiv" to plain(usdPrice(asset)?.times(amt) ?: BigDecimal.ZERO), "fee_percent" to FEE_PERCENT, "fee_amount" to plain(fee(amt)),
            "net_amount" to plain(amt - fee(amt)), "address" to address, "status" to "pending", "created_at" to now(), "updated_at" to now())
        Reply(204)
    }
    on("GET", "api/v1/investor/withdrawals") { r ->
        val list = withdrawals.filter { it.str("owner") == r.me.id }.reversed().map { pub(it, "key") }
        Reply(200, obj("withdrawals" to arr(list), "total" to list.size, "limit" to 20, "offset" to 0))
    }

    // Conversions are the account's swaps through the wallet's AMM (StubWallet), newest first.
    on("GET", "api/v1/investor/conversions") { r ->
        val page = r.me.swaps.reversed().drop(r.q["offset"]?.toIntOrNull() ?: 0).take(r.q["limit"]?.toIntOrNull() ?: 20)
        Reply(200, arr(page.map { s ->
            obj("id" to s.str("id"), "from_currency" to "${s.str("from")}-BSC", "to_currency" to "${s.str("to")}-BSC", "from_amount" to s["from_amount"],
                "to_amount" to s["to_amount"], "rate" to s["to_amount"].asBigDecimal.divide(s["from_amount"].asBigDecimal, 8, RoundingMode.HALF_UP), "created_at" to s.str("created_at"))
        }))
    }

    // An upgrade is a purchase: the added share is priced for the years the position has left.
    val upgrades = HashSet<String>()                            // owner|idempotency_key
    on("POST", "api/v1/investor/upgrade") { r ->
        val key = r.s("idempotency_key") ?: return@on err(400, "validation_error", "idempotency_key is required")
        if ("${r.me.id}|$key" in upgrades) return@on Reply(204)
        val p = positions[r.s("position_id") ?: ""]?.takeIf { it.str("owner") == r.me.id && it.str("status") == "active" }
            ?: return@on err(404, "position_not_found", "No such active position")
        val add = dec(r, "additional_share_percent")?.takeIf { it.signum() > 0 } ?: return@on err(400, "validation_error", "additional_share_percent must be positive")
        val days = ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), Instant.parse(p.str("expires_at")).atOffset(ZoneOffset.UTC).toLocalDate()).coerceAtLeast(0)
        val years = ((days + 364) / 365).toInt().coerceIn(1, 7)
        val cost = (add * BASE_RATE * (MULTIPLIERS[years] ?: BigDecimal.ONE)).setScale(2, RoundingMode.HALF_UP)
        val asset = assetOf(r.s("payment_currency")); val price = usdPrice(asset) ?: return@on err(400, "unsupported_currency", "Currency is not priced")
        val pay = cost.divide(price, 6, RoundingMode.UP)
        if (add > BigDecimal(100) - allocated()) return@on err(409, "allocation_exceeded", "Not enough share left")
        if (bal(r.me, asset) < pay) return@on err(400, "insufficient_balance", "Insufficient balance")
        r.me.balances[asset] = bal(r.me, asset) - pay
        p.addProperty("share_percent", p["share_percent"].asBigDecimal + add); upgrades += "${r.me.id}|$key"
        Reply(204)
    }

    // ---- payout wallet: a change waits out a 48-hour freeze, then becomes the payout address ----
    val payout = HashMap<String, String>(); val changes = HashMap<String, JsonObject>()  // user id →
    fun settled(u: User) = changes[u.id]?.takeIf { Instant.parse(it.str("freeze_until")) <= Instant.now() }?.let {
        payout[u.id] = it.str("new_address")!!; changes.remove(u.id)
    }
    on("GET", "api/v1/investor/wallet/status") { r ->
        settled(r.me)
        Reply(200, obj("current_address" to payout[r.me.id], "pending" to (r.me.id in changes), "change" to changes[r.me.id]))
    }
    on("POST", "api/v1/investor/wallet/change") { r ->
        settled(r.me)
        val a = r.s("new_address")?.takeIf { it.matches(Regex("0x[0-9a-fA-F]{40}")) } ?: return@on err(400, "invalid_address", "Address is not valid")
        if (r.me.id in changes) return@on err(409, "change_pending", "A wallet change is already pending")
        if (a.equals(payout[r.me.id], true)) return@on err(409, "same_address", "This is already the payout address")
        changes[r.me.id] = obj("id" to UUID.randomUUID().toString(), "user_id" to r.me.id, "old_address" to payout[r.me.id], "new_address" to a,
            "status" to "pending", "freeze_until" to Instant.now().plus(48, ChronoUnit.HOURS).toString(), "created_at" to now(), "updated_at" to now())
        Reply(204)
    }
    on("POST", "api/v1/investor/wallet/cancel") { r ->
        settled(r.me)
        changes.remove(r.me.id) ?: return@on err(404, "no_pending_change", "No wallet change is pending"); Reply(204)
    }

    // ---- top-up: a transfer to the hot wallet, claimed by its hash (a claim is a purchase, see PURCHASES) ----
    val claimed = HashSet<String>()
    on("GET", "api/v1/investor/topup/config") {
        Reply(200, obj("hot_wallet_address" to HOT_WALLET, "network" to "BSC", "tokens" to arr(TOKENS.map { (c, k) ->
            obj("currency" to c, "contract_address" to k, "min_amount" to "10") })))
    }
    on("POST", "api/v1/investor/topup/claim") { r ->
        val hash = r.s("tx_hash")?.lowercase() ?: return@on err(400, "validation_error", "tx_hash is required")
        val currency = r.s("currency")?.takeIf { it in TOKENS } ?: return@on err(400, "unsupported_currency", "Currency can't be topped up")
        val (asset, amt) = chain[hash] ?: return@on err(404, "tx_not_found", "No such transfer to the hot wallet")
        if (asset != assetOf(currency)) return@on err(400, "currency_mismatch", "The transfer is not in $currency")
        if (amt < BigDecimal.TEN) return@on err(400, "below_minimum", "The transfer is below the minimum")
        if (!claimed.add(hash)) return@on err(409, "already_claimed", "This transfer was already claimed")
        r.me.balances[asset] = bal(r.me, asset) + amt
        Reply(200, obj("credited_amount" to plain(amt), "currency" to currency, "tx_hash" to hash))
    }

    // ---- position market: a holder lists a position; a buyer pays the seller and takes it over ----
    val listings = LinkedHashMap<String, JsonObject>()
    fun listed(f: (JsonObject) -> Boolean) = Reply(200, arr(listings.values.filter(f).reversed().map { pub(it, "key") }))
    on("GET", "api/v1/investor/market") { r -> listed { it.str("status") == "open" && it.str("seller_id") != r.me.id } }
    on("GET", "api/v1/investor/market/mine") { r -> listed { it.str("seller_id") == r.me.id } }
    on("GET", "api/v1/investor/market/purchases") { r -> listed { it.str("buyer_id") == r.me.id } }
    on("POST", "api/v1/investor/market/list") { r ->
        val key = r.s("idempotency_key") ?: return@on err(400, "validation_error", "idempotency_key is required")
        listings.values.firstOrNull { it.str("seller_id") == r.me.id && it.str("key") == key }?.let { return@on Reply(200, pub(it, "key")) }
        val p = positions[r.s("position_id") ?: ""]?.takeIf { it.str("owner") == r.me.id && it.str("status") == "active" }
            ?: return@on err(404, "position_not_found", "No such active position")
        if (listings.values.any { it.str("position_id") == p.str("id") && it.str("status") == "open" }) return@on err(409, "already_listed", "Position is already listed")
        val price = dec(r, "price_usd")?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_price", "price_usd must be positive")
        val id = UUID.randomUUID().toString()
        listings[id] = obj("id" to id, "seller_id" to r.me.id, "position_id" to p.str("id"), "share_percent" to p["share_percent"], "price_usd" to price,
            "currency" to (r.s("currency") ?: "USDT-BSC"), "status" to "open", "created_at" to now(), "key" to key)
        Reply(201, pub(listings[id]!!, "key"))
    }
    on("DELETE", "api/v1/investor/market/{id}") { r ->
        val l = listings[r.p["id"]]?.takeIf { it.str("seller_id") == r.me.id && it.str("status") == "open" } ?: return@on err(404, "listing_not_found", "No such open listing")
        l.addProperty("status", "cancelled"); Reply(204)
    }
    // A purchase: unpaid unless the test says otherwise; once paid the buyer's balance pays the seller.
    on("POST", "api/v1/investor/market/{id}/buy") { r ->
        val l = listings[r.p["id"]]?.takeIf { it.str("status") == "open" } ?: return@on err(404, "listing_not_found", "No such open listing")
        if (l.str("seller_id") == r.me.id) return@on err(409, "own_listing", "Cannot buy your own listing")
        val asset = assetOf(r.s("payment_currency")); val price = usdPrice(asset) ?: return@on err(400, "unsupported_currency", "Currency is not priced")
        val pay = l["price_usd"].asBigDecimal.divide(price, 6, RoundingMode.UP)
        if (bal(r.me, asset) < pay) return@on err(400, "insufficient_balance", "Insufficient balance")
        val seller = users[l.str("seller_id")]!!
        r.me.balances[asset] = bal(r.me, asset) - pay; seller.balances[asset] = bal(seller, asset) + pay
        positions[l.str("position_id")]!!.addProperty("owner", r.me.id)
        l.addProperty("status", "sold"); l.addProperty("buyer_id", r.me.id); l.addProperty("sold_at", now())
        Reply(204)
    }

    // ---- advertiser cabinet: billing balance, creatives, campaigns ----
    fun spent(u: User) = campaigns.values.filter { it.str("owner") == u.id && it.str("paid") != null }.sumOf { it["budget_credits"].asLong } / 100.0
    val ledger = mutableListOf<JsonObject>()                  // billing transactions
    /** Books a billing transaction that moves the account's USD balance by [delta]. */
    fun book(u: User, type: String, delta: BigDecimal, c: JsonObject?, desc: String) {
        val before = bal(u, "USD"); u.balances["USD"] = before + delta
        ledger += obj("id" to UUID.randomUUID().toString(), "user_id" to u.id, "type" to type, "amount" to plain(delta), "balance_before" to plain(before),
            "balance_after" to plain(before + delta), "reference_type" to c?.let { "campaign" }, "reference_id" to c?.str("id"), "description" to desc,
            "status" to "completed", "created_at" to now())
    }
    on("GET", "api/v1/cabinet/billing/transactions") { r ->
        val list = ledger.filter { it.str("user_id") == r.me.id }.reversed()
        val limit = r.q["limit"]?.toIntOrNull() ?: 20; val offset = r.q["offset"]?.toIntOrNull() ?: 0
        Reply(200, obj("transactions" to arr(list.drop(offset).take(limit)), "total" to list.size, "limit" to limit, "offset" to offset))
    }
    // No ads are delivered in the stand-in, so every count is zero; spend is what campaigns were billed (net of refunds).
    on("GET", "api/v1/cabinet/advertiser/analytics") { r ->
        val billed = ledger.filter { it.str("user_id") == r.me.id && it.str("reference_type") == "campaign" }
        fun spent(from: Instant, to: Instant = Instant.now().plusSeconds(1)) =
            billed.filter { Instant.parse(it.str("created_at")).let { t -> t >= from && t < to } }.fold(BigDecimal.ZERO) { s, t -> s - t["amount"].asBigDecimal }
        fun metrics(from: Instant) = obj("impressions" to 0, "clicks" to 0, "conversions" to 0, "ctr" to 0, "cpc" to 0, "view_rate" to 0, "spent_usd" to plain(spent(from)))
        val today = LocalDate.now(ZoneOffset.UTC); val now = Instant.now()
        val trend = (13 downTo 0).map { today.minusDays(it.toLong()) }.map { d ->
            obj("date" to d.toString(), "impressions" to 0, "clicks" to 0, "spent_usd" to plain(spent(d.atStartOfDay().toInstant(ZoneOffset.UTC), d.plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC))))
        }
        val mine = campaigns.values.filter { it.str("owner") == r.me.id }.map { c ->
            obj("id" to c.str("id"), "name" to c.str("title"), "status" to c.str("status"), "format" to c.str("ad_type"), "budget_usd" to plain(BigDecimal(c["budget_credits"].asLong).movePointLeft(2)),
                "spent_usd" to plain(BigDecimal(c["spent_credits"].asLong).movePointLeft(2)), "impressions" to 0, "clicks" to 0, "conversions" to 0, "ctr" to 0, "cpc" to 0,
                "view_rate" to 0, "start_at" to (c.str("start_at") ?: c.str("created_at")), "end_at" to (c.str("end_at") ?: c.str("created_at")))
        }
        Reply(200, obj("overview" to obj("today" to metrics(today.atStartOfDay().toInstant(ZoneOffset.UTC)), "week" to metrics(now.minus(7, ChronoUnit.DAYS)),
            "month" to metrics(now.minus(30, ChronoUnit.DAYS))), "trend" to arr(trend), "campaigns" to arr(mine), "updated_at" to now()))
    }
    on("GET", "api/v1/cabinet/billing/balance") { r ->
        Reply(200, obj("balance" to plain(bal(r.me, "USD")), "pending_balance" to "0", "total_spent" to spent(r.me), "total_earned" to "0",
            "active_orders" to r.me.activeOrderCount(), "monthly_spending" to spent(r.me)))
    }
    on("POST", "api/v1/cabinet/campaigns/upload-creative") { r ->
        // The multipart body: the part's own headers, a blank line, the file's bytes, the closing boundary.
        val part = r.raw.substringAfter("\r\n\r\n", "").substringBeforeLast("\r\n--", "")
        val name = Regex("filename=\"([^\"]*)\"").find(r.raw)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
            ?: return@on err(400, "creative_missing", "No creative file in the request")
        Reply(200, obj("media_url" to "${baseUrl}media/creatives/${UUID.randomUUID()}/$name", "size_bytes" to part.toByteArray(Charsets.ISO_8859_1).size,
            "content_type" to (Regex("Content-Type: *([^\r\n]+)").find(r.raw)?.groupValues?.get(1) ?: "application/octet-stream")))
    }
    on("POST", "api/v1/cabinet/campaigns") { r ->
        val title = r.s("title") ?: return@on err(400, "validation_error", "title is required")
        val budget = r.body.get("budget_credits")?.asLong?.takeIf { it > 0 } ?: return@on err(400, "validation_error", "budget_credits must be positive")
        val id = UUID.randomUUID().toString()
        val c = obj("id" to id, "owner" to r.me.id, "advertiser_id" to r.me.id, "title" to title, "ad_type" to (r.s("ad_type") ?: "banner"),
            "budget_credits" to budget, "spent_credits" to 0, "cpm_credits" to (r.body.get("cpm_credits")?.asLong ?: 0), "status" to "draft",
            "created_at" to now(), "updated_at" to now())
        for (k in listOf("description", "target_url", "media_url", "target_countries", "target_device_types", "daily_budget_credits", "start_at", "end_at"))
            r.body.get(k)?.takeIf { !it.isJsonNull }?.let { c.add(k, it) }
        campaigns[id] = c
        Reply(201, pub(c, "paid"))
    }
    on("GET", "api/v1/cabinet/campaigns") { r ->
        val list = campaigns.values.filter { it.str("owner") == r.me.id && (r.q["status"] == null || it.str("status") == r.q["status"]) }.reversed()
        Reply(200, obj("campaigns" to arr(list.map { pub(it, "paid") }), "total" to list.size, "limit" to 100, "offset" to 0))
    }
    // A top-up claim is a purchase (see PURCHASES); once paid, the invoice's transfer on chain credits its USD amount.
    on("POST", "api/v1/cabinet/billing/crypto-topup/claim") { r ->
        val i = cryptoIntents[r.s("intent_id") ?: ""]?.takeIf { it.str("owner") == r.me.id } ?: return@on err(404, "crypto_topup_not_found", "Unknown invoice")
        if (i.str("status") != "pending") return@on err(409, "crypto_topup_closed", "The invoice is ${i.str("status")}")
        val hash = r.s("tx_hash")?.lowercase() ?: return@on err(400, "validation_error", "tx_hash is required")
        val (asset, amt) = chain[hash] ?: return@on err(404, "tx_not_found", "No such transfer on chain")
        if (asset != i.str("method")?.uppercase() || amt.movePointRight(18) < i["amount_atomic"].asBigDecimal) return@on err(400, "amount_mismatch", "The transfer does not pay this invoice")
        if (!claimed.add(hash)) return@on err(409, "already_claimed", "This transfer was already claimed")
        book(r.me, "deposit", i["amount_usd"].asBigDecimal, null, "Crypto top-up (${asset})")
        i.addProperty("status", "credited"); i.addProperty("tx_hash", hash); i.addProperty("credited_at", now())
        Reply(200, obj("intent_id" to i.str("intent_id"), "status" to "credited", "confirmations" to 12, "tx_hash" to hash, "credited_at" to i.str("credited_at")))
    }
    /** Moves one of the caller's campaigns from one of [from] to [to]. */
    fun move(r: Req, from: Set<String>, to: String, also: (JsonObject) -> Reply? = { null }): Reply {
        val c = campaigns[r.p["id"]]?.takeIf { it.str("owner") == r.me.id } ?: return err(404, "campaign_not_found", "Unknown campaign")
        if (c.str("status") !in from) return err(409, "invalid_status", "Campaign is ${c.str("status")}")
        also(c)?.let { return it }
        c.addProperty("status", to); c.addProperty("updated_at", now())
        return Reply(200, pub(c, "paid"))
    }
    // A created campaign is a draft until paid. Paying is a purchase (unpaid unless the test says otherwise);
    // once paid the budget leaves the billing balance.
    on("POST", "api/v1/cabinet/campaigns/{id}/pay") { r ->
        move(r, setOf("draft"), "active") { c ->
            val cost = BigDecimal(c["budget_credits"].asLong).movePointLeft(2)
            if (bal(r.me, "USD") < cost) err(402, "insufficient_balance", "Insufficient balance")
            else { book(r.me, "purchase", -cost, c, "Campaign payment: ${c.str("title")} (${c.str("ad_type")})"); c.addProperty("paid", now()); null }
        }
    }
    on("POST", "api/v1/cabinet/campaigns/{id}/pause") { r -> move(r, setOf("active"), "paused") }
    on("POST", "api/v1/cabinet/campaigns/{id}/resume") { r -> move(r, setOf("paused"), "active") }
    on("POST", "api/v1/cabinet/campaigns/{id}/cancel") { r ->
        move(r, setOf("draft", "active", "paused"), "cancelled") { c ->
            // What a paid campaign has not spent goes back to the billing balance.
            if (c.str("paid") != null) book(r.me, "refund", BigDecimal(c["budget_credits"].asLong - c["spent_credits"].asLong).movePointLeft(2), c, "Campaign refund: ${c.str("title")}")
            null
        }
    }
}
