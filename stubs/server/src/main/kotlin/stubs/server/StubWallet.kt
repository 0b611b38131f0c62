// Stand-in for the app's backend (see StubApiServer.kt): the wallet, Money Hub, token price, swap, AMM, exchange, arbitrage and top-up paths.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

/** A constant-product pool of the internal AMM; its reserves move with every swap. */
private class Pool(val id: String, val base: String, val quote: String, var baseRes: BigDecimal, var quoteRes: BigDecimal) {
    var version = 1L
    val seeded get() = lp.signum() > 0
    /** LP shares outstanding (the pool's seed holds those no user holds) and each user's shares. */
    var lp = baseRes
    val shares = HashMap<String, BigDecimal>()
    fun reserve(a: String) = if (a == base) baseRes else quoteRes
}

private const val FEE_BPS = 30
private val RECEIVER = "0x" + "5a".repeat(20)
private val CONTRACTS = mapOf("USDT" to "0x" + "11".repeat(20), "PNODE" to "0x" + "22".repeat(20), "BNB" to "")
/** Assets the Money Hub always lists as wallet accounts; others when held. */
private val WALLET_ASSETS = listOf("PNODE", "USDT", "BNB")
private val PNODE_SUPPLY = BigDecimal("1000000000")

internal fun plain(v: BigDecimal) = v.stripTrailingZeros().toPlainString()
private fun digest(vararg parts: Any?) = "sha256:" + MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray()).joinToString("") { "%02x".format(it) }

internal fun StubApiServer.walletRoutes() {
    val pools = listOf(
        Pool("pnode-usdt", "PNODE", "USDT", BigDecimal("1000000"), BigDecimal("100000")),
        Pool("bnb-usdt", "BNB", "USDT", BigDecimal("1000"), BigDecimal("600000")),
        // Priced off the other two pools (PNODE dear in BNB), so USDT -> PNODE -> BNB -> USDT pays until arbitraged.
        Pool("pnode-bnb", "PNODE", "BNB", BigDecimal("600000"), BigDecimal("110")),
        // Listed without liquidity: the first deposit sets their price.
        Pool("pnode-plex", "PNODE", "PLEX", BigDecimal.ZERO, BigDecimal.ZERO),
        Pool("bnb-plex", "BNB", "PLEX", BigDecimal.ZERO, BigDecimal.ZERO),
        Pool("usdt-plex", "USDT", "PLEX", BigDecimal.ZERO, BigDecimal.ZERO),
    )
    fun pool(from: String, to: String) = pools.firstOrNull { setOf(it.base, it.quote) == setOf(from, to) }
    fun usd(a: String): BigDecimal? = if (a == "USDT") BigDecimal.ONE
        else pool(a, "USDT")?.takeIf { it.seeded }?.let { it.reserve("USDT").divide(it.reserve(a), 18, RoundingMode.HALF_UP) }
    /** PNODE's USD price after each move of the pools (time in ms), and the USD value of PNODE traded. */
    val priceLog = mutableListOf(System.currentTimeMillis() to usd("PNODE")!!)
    val volumeLog = mutableListOf<Pair<Long, BigDecimal>>()
    /** Output of a swap of [amt] from [from] to [to] through its pool, after the pool fee. */
    fun out(p: Pool, from: String, to: String, amt: BigDecimal): BigDecimal {
        val net = amt * BigDecimal(10_000 - FEE_BPS).movePointLeft(4)
        return (net * p.reserve(to)).divide(p.reserve(from) + net, 8, RoundingMode.DOWN)
    }
    /** Swaps [amt] through the pool: the input joins its reserves and the output leaves them. */
    fun trade(p: Pool, from: String, to: String, amt: BigDecimal) = out(p, from, to, amt).also { o ->
        if (from == p.base) { p.baseRes += amt; p.quoteRes -= o } else { p.quoteRes += amt; p.baseRes -= o }
        p.version++
        val t = System.currentTimeMillis(); val px = usd("PNODE")!!
        if (px.compareTo(priceLog.last().second) != 0) priceLog += t to px
        if ("PNODE" in listOf(from, to)) volumeLog += t to (if (from == "PNODE") amt else o) * px
    }
    fun atoms(v: BigDecimal) = v.setScale(18, RoundingMode.DOWN).movePointRight(18).toBigInteger().toString()
    fun pairJson(p: Pool) = obj("pair_id" to p.id, "status" to if (p.seeded) "enabled" else "awaiting_liquidity", "base_asset_code" to p.base,
        "base_chain" to "BSC", "quote_asset_code" to p.quote, "quote_chain" to "BSC", "base_reserve" to plain(p.baseRes), "quote_reserve" to plain(p.quoteRes),
        "base_reserve_base" to atoms(p.baseRes), "quote_reserve_base" to atoms(p.quoteRes), "total_lp_shares_base" to atoms(p.lp),
        "total_fee_bps" to FEE_BPS, "reserve_version" to p.version, "updated_at" to now())

    // ---- AMM swap ----
    on("GET", "api/v1/wallet/amm/liquidity/pairs") { Reply(200, obj("items" to arr(pools.map(::pairJson)))) }
    on("GET", "api/v1/wallet/swap/v2/quote") { r ->
        val from = r.q["from_asset_code"]?.uppercase() ?: ""; val to = r.q["to_asset_code"]?.uppercase() ?: ""
        val p = pool(from, to)?.takeIf { it.seeded } ?: return@on err(404, "pair_not_found", "No pool for this pair")
        val amt = r.q["amount"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        val o = out(p, from, to, amt)
        val spot = p.reserve(to).divide(p.reserve(from), 18, RoundingMode.HALF_UP)
        val impact = BigDecimal.ONE - o.divide(amt * spot, 18, RoundingMode.HALF_UP)
        Reply(200, obj("pair_id" to p.id, "source" to "internal_amm", "status" to "quoted", "from_asset_code" to from, "from_chain" to "BSC",
            "to_asset_code" to to, "to_chain" to "BSC", "from_amount" to plain(amt), "to_amount" to plain(o), "fee_asset_code" to from,
            "fee_amount" to plain(amt * BigDecimal(FEE_BPS).movePointLeft(4)), "fee_percent" to "0.3", "route" to listOf("$from-BSC", "$to-BSC"),
            "price_impact_bps" to impact.movePointRight(4).setScale(0, RoundingMode.HALF_UP).toPlainString(), "slippage_bps" to "50",
            "pnode_gas_enabled" to false, "execution_mode" to (r.q["execution_mode"] ?: "market"), "expires_at" to nowSec() + 60))
    }
    val swaps = HashMap<String, Pair<String, JsonObject>>()
    on("POST", "api/v1/wallet/swap/v2") { r ->
        val key = "${r.me.id}|" + (r.s("idempotency_key") ?: return@on err(400, "idempotency_key_missing", "idempotency_key is required"))
        val from = r.s("from_asset_code")?.uppercase() ?: ""; val to = r.s("to_asset_code")?.uppercase() ?: ""
        val fingerprint = "$from|$to|${r.s("amount")}"
        swaps[key]?.let { (f, res) -> return@on if (f == fingerprint) Reply(200, res) else err(409, "idempotency_key_conflict", "Key used for another swap") }
        val p = pool(from, to)?.takeIf { it.seeded } ?: return@on err(404, "pair_not_found", "No pool for this pair")
        val amt = r.s("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        if (bal(r.me, from) < amt) return@on err(402, "insufficient_balance", "Insufficient balance")
        if (out(p, from, to, amt) < (r.s("min_to_amount")?.toBigDecimalOrNull() ?: BigDecimal.ZERO)) return@on err(409, "slippage_exceeded", "Price moved beyond the minimum")
        val o = trade(p, from, to, amt)
        r.me.balances[from] = bal(r.me, from) - amt; r.me.balances[to] = bal(r.me, to) + o
        val id = UUID.randomUUID().toString()
        r.me.swaps += obj("id" to id, "from" to from, "to" to to, "from_amount" to amt, "to_amount" to o, "created_at" to now())
        val res = obj("id" to id, "operation_id" to id, "transaction_id" to UUID.randomUUID().toString(), "pair_id" to p.id, "status" to "completed",
            "source" to "internal_amm", "operation_type" to "swap", "execution_mode" to (r.s("execution_mode") ?: "market"))
        swaps[key] = fingerprint to res
        Reply(200, res)
    }

    // ---- balances and the Money Hub: the ledger's wallet assets priced off the pools, and the billing credits ----
    fun walletAssets(u: User) = (WALLET_ASSETS + u.balances.keys.filter { a -> pools.any { a == it.base || a == it.quote } }).distinct()
    on("GET", "api/v1/balances") { r ->
        val held = walletAssets(r.me).filter { bal(r.me, it).signum() != 0 }
        Reply(200, obj("balances" to arr(held.map { a -> obj("asset_type" to a, "available" to plain(bal(r.me, a)), "transferable" to plain(bal(r.me, a)),
            "usd_price" to usd(a)?.let(::plain), "usd_value" to usd(a)?.let { plain(it * bal(r.me, a)) }) }),
            "total_portfolio_usd" to plain(held.sumOf { a -> usd(a)?.let { it * bal(r.me, a) } ?: BigDecimal.ZERO })))
    }
    on("GET", "api/v1/money-hub") { r ->
        val z = "0"
        fun account(kind: String, currency: String, amt: BigDecimal, vararg extra: Pair<String, Any?>) = obj("kind" to kind, "currency" to currency,
            "available" to plain(amt), "held" to z, "pending" to z, "frozen" to z, "withdrawable" to plain(amt), "source" to "ledger", *extra)
        val wallets = walletAssets(r.me).filter { it in WALLET_ASSETS || bal(r.me, it).signum() != 0 }
            .map { a -> account("wallet", a, bal(r.me, a), "asset_code" to a, "chain" to "BSC", "decimals" to 18) }
        // Credits: the cabinet billing balance (the account's "USD"); the stand-in keeps no separate investor or referral accounts.
        Reply(200, obj("user_id" to r.me.id, "generated_at" to now(), "schema_version" to "1.1", "credits_complete" to true,
            "accounts" to arr(wallets + listOfNotNull(bal(r.me, "USD").takeIf { it.signum() != 0 }?.let { account("credits", "USD", it) })),
            "flows" to obj("lifetime_earned" to z, "lifetime_withdrawn" to z, "lifetime_fees_paid" to z),
            "fees" to obj("transfer_fee_pct" to z, "swap_fee_pct" to plain(BigDecimal(FEE_BPS).movePointLeft(2)), "withdrawal_fee_pct" to z, "tax_pct" to z,
                "withdrawal_kyc_threshold_usd" to z), "recent_transactions" to JsonArray()))
    }

    // ---- PNODE token: price, changes and volume from the pools and their history ----
    /** The price at [t]; the pools' seed price held before the first entry. */
    fun priceAt(t: Long) = (priceLog.lastOrNull { it.first <= t } ?: priceLog.first()).second
    fun change(ms: Long) = priceAt(System.currentTimeMillis() - ms).let { old ->
        ((usd("PNODE")!! - old).divide(old, 8, RoundingMode.HALF_UP) * BigDecimal(100)).toFloat() }
    on("GET", "api/v1/token/price") {
        val px = usd("PNODE")!!; val h = 3_600_000L; val since = System.currentTimeMillis() - 24 * h
        Reply(200, obj("price_usd" to plain(px), "price_bnb" to plain(pool("PNODE", "BNB")!!.let { it.quoteRes.divide(it.baseRes, 12, RoundingMode.HALF_UP) }),
            "price_change_1h" to change(h), "price_change_24h" to change(24 * h), "price_change_7d" to change(168 * h),
            "volume_24h" to plain(volumeLog.filter { it.first >= since }.sumOf { it.second }.setScale(2, RoundingMode.HALF_UP)),
            "liquidity" to plain((pool("PNODE", "USDT")!!.quoteRes * BigDecimal(2)).setScale(2, RoundingMode.HALF_UP)),
            "market_cap" to plain((PNODE_SUPPLY * px).setScale(2, RoundingMode.HALF_UP)), "last_updated" to Instant.ofEpochMilli(priceLog.last().first).toString(),
            "contract_address" to CONTRACTS["PNODE"], "chain" to "BSC"))
    }
    on("GET", "api/v1/token/overview") {
        Reply(200, obj("token" to obj("name" to "PNODE", "symbol" to "PNODE", "network" to "BSC", "contract" to CONTRACTS["PNODE"], "decimals" to 18,
            "total_supply" to plain(PNODE_SUPPLY)), "highlights" to JsonArray(), "utility" to JsonArray(), "economy_contours" to JsonArray(),
            "links" to JsonArray(), "last_updated" to Instant.ofEpochMilli(priceLog.last().first).toString()))
    }
    on("GET", "api/v1/token/price/history") { r ->
        val period = r.q["period"] ?: "24h"
        val ms = mapOf("1h" to 1L, "24h" to 24L, "7d" to 168L, "30d" to 720L)[period]?.times(3_600_000L) ?: return@on err(400, "invalid_period", "Unknown period")
        val now = System.currentTimeMillis(); val from = now - ms
        // The price in force when the window opened, each move inside it, and the price now.
        val points = listOf(from to priceAt(from)) + priceLog.filter { it.first > from } + (now to usd("PNODE")!!)
        Reply(200, obj("period" to period, "points" to arr(points.map { (t, v) -> obj("timestamp" to Instant.ofEpochMilli(t).toString(), "price" to plain(v)) })))
    }

    // ---- AMM liquidity: deposits in the pool's ratio mint LP shares; swap fees stay in the reserves ----
    fun op(p: Pool, type: String, status: String, b: BigDecimal, q: BigDecimal, lp: BigDecimal, vararg extra: Pair<String, Any?>) = obj(
        "id" to UUID.randomUUID().toString(), "pair_id" to p.id, "status" to status, "source" to "internal_amm", "operation_type" to type,
        "base_asset_code" to p.base, "base_chain" to "BSC", "quote_asset_code" to p.quote, "quote_chain" to "BSC",
        "base_amount" to plain(b), "base_amount_base" to atoms(b), "quote_amount" to plain(q), "quote_amount_base" to atoms(q),
        "lp_shares" to plain(lp), "lp_shares_base" to atoms(lp), "reserve_version" to p.version, *extra)
    fun position(p: Pool, u: User): JsonObject? = p.shares[u.id]?.takeIf { it.signum() > 0 }?.let { sh ->
        val f = sh.divide(p.lp, 18, RoundingMode.DOWN)
        obj("pair_id" to p.id, "status" to "active", "base_asset_code" to p.base, "base_chain" to "BSC", "quote_asset_code" to p.quote, "quote_chain" to "BSC",
            "lp_shares" to plain(sh), "lp_shares_base" to atoms(sh), "pool_share_bps" to f.movePointRight(4).setScale(0, RoundingMode.DOWN).toPlainString(),
            "base_reserve_share" to plain((p.baseRes * f).setScale(8, RoundingMode.DOWN)), "quote_reserve_share" to plain((p.quoteRes * f).setScale(8, RoundingMode.DOWN)),
            "unclaimed_base_fee" to "0", "unclaimed_quote_fee" to "0")
    }
    val ammOps = HashMap<String, JsonObject>()
    fun addLiquidity(r: Req, commit: Boolean): Reply {
        val p = pool(r.s("base_asset_code")?.uppercase() ?: "", r.s("quote_asset_code")?.uppercase() ?: "") ?: return err(404, "pair_not_found", "No pool for this pair")
        val b = r.s("base_amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }; val q = r.s("quote_amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        if (b == null || q == null) return err(400, "invalid_amount", "Both amounts must be positive")
        // The scarcer side goes in whole; the other follows the reserve ratio and the rest stays with the user.
        // The first deposit into an empty pool goes in whole and sets its price.
        val baseSide = !p.seeded || b * p.quoteRes <= q * p.baseRes
        val ub = if (baseSide) b else (q * p.baseRes).divide(p.quoteRes, 18, RoundingMode.UP)
        val uq = if (!p.seeded) q else if (baseSide) (b * p.quoteRes).divide(p.baseRes, 18, RoundingMode.UP) else q
        val minted = if (!p.seeded) b else (p.lp * ub).divide(p.baseRes, 18, RoundingMode.DOWN)
        if (bal(r.me, p.base) < ub || bal(r.me, p.quote) < uq) return err(402, "insufficient_balance", "Insufficient balance")
        if (commit) {
            r.me.balances[p.base] = bal(r.me, p.base) - ub; r.me.balances[p.quote] = bal(r.me, p.quote) - uq
            p.baseRes += ub; p.quoteRes += uq; p.lp += minted; p.shares[r.me.id] = (p.shares[r.me.id] ?: BigDecimal.ZERO) + minted; p.version++
        }
        return Reply(200, op(p, "add_liquidity", if (commit) "completed" else "previewed", ub, uq, minted,
            "base_refund_amount" to plain(b - ub), "quote_refund_amount" to plain(q - uq)))
    }
    fun removeLiquidity(r: Req, commit: Boolean): Reply {
        val p = pools.firstOrNull { it.id == r.s("pair_id") } ?: return err(404, "pair_not_found", "Unknown pair")
        val sh = r.s("lp_shares")?.toBigIntegerOrNull()?.takeIf { it.signum() > 0 }?.let { BigDecimal(it, 18) } ?: return err(400, "invalid_amount", "lp_shares must be positive")
        if ((p.shares[r.me.id] ?: BigDecimal.ZERO) < sh) return err(409, "insufficient_lp_shares", "Position holds fewer shares")
        val f = sh.divide(p.lp, 18, RoundingMode.DOWN); val ob = (p.baseRes * f).setScale(18, RoundingMode.DOWN); val oq = (p.quoteRes * f).setScale(18, RoundingMode.DOWN)
        if (ob < (r.s("min_base_amount")?.toBigDecimalOrNull() ?: BigDecimal.ZERO) || oq < (r.s("min_quote_amount")?.toBigDecimalOrNull() ?: BigDecimal.ZERO))
            return err(409, "slippage_exceeded", "Reserves moved below the minimum")
        if (commit) {
            r.me.balances[p.base] = bal(r.me, p.base) + ob; r.me.balances[p.quote] = bal(r.me, p.quote) + oq
            p.baseRes -= ob; p.quoteRes -= oq; p.lp -= sh; p.shares[r.me.id] = p.shares[r.me.id]!! - sh; p.version++
        }
        return Reply(200, op(p, "remove_liquidity", if (commit) "completed" else "previewed", ob, oq, sh))
    }
    /** A commit under an idempotency key already used answers with the first result. */
    fun once(r: Req, h: (Req, Boolean) -> Reply): Reply {
        val key = r.s("idempotency_key") ?: return err(400, "idempotency_key_missing", "idempotency_key is required")
        ammOps["${r.me.id}|$key"]?.let { return Reply(200, it) }
        return h(r, true).also { if (it.status == 200) ammOps["${r.me.id}|$key"] = it.body!!.asJsonObject }
    }
    on("GET", "api/v1/wallet/amm/liquidity/positions") { r -> Reply(200, obj("items" to arr(pools.mapNotNull { position(it, r.me) }))) }
    on("POST", "api/v1/wallet/amm/liquidity/add/preview") { r -> addLiquidity(r, false) }
    on("POST", "api/v1/wallet/amm/liquidity/add") { r -> once(r, ::addLiquidity) }
    on("POST", "api/v1/wallet/amm/liquidity/remove/preview") { r -> removeLiquidity(r, false) }
    on("POST", "api/v1/wallet/amm/liquidity/remove") { r -> once(r, ::removeLiquidity) }

    // ---- arbitrage: the USDT -> PNODE -> BNB -> USDT cycle, sized to its best input, claimed for real through the pools ----
    val cycle = listOf("USDT", "PNODE", "BNB", "USDT")
    fun legs() = cycle.zipWithNext().map { (a, b) -> Triple(pool(a, b)!!, a, b) }
    fun runCycle(x: BigDecimal) = legs().fold(x) { amt, (p, a, b) -> out(p, a, b, amt) }
    fun profit(x: BigDecimal) = runCycle(x) - x
    val cap = { pool("USDT", "PNODE")!!.quoteRes.movePointLeft(2) } // 1% of the entry pool's USDT
    fun best(): BigDecimal {
        var lo = 0.0; var hi = cap().toDouble()
        repeat(60) { val a = lo + (hi - lo) / 3; val b = hi - (hi - lo) / 3
            if (profit(BigDecimal(a).setScale(2, RoundingMode.DOWN)) < profit(BigDecimal(b).setScale(2, RoundingMode.DOWN))) lo = a else hi = b }
        return BigDecimal(lo).setScale(2, RoundingMode.DOWN)
    }
    val usdtKey = obj("asset_code" to "USDT", "chain" to "BSC", "decimals" to 18)
    fun epochKey() = legs().joinToString(",") { "${it.first.id}@${it.first.version}" }
    fun epochId() = UUID.nameUUIDFromBytes("epoch:${epochKey()}".toByteArray()).toString()
    fun oppId() = UUID.nameUUIDFromBytes("opportunity:${epochKey()}".toByteArray()).toString()
    fun expiry() = Instant.ofEpochSecond((nowSec() / 60 + 2) * 60).toString()
    fun deployable(u: User) = bal(u, "USDT").min(best()).setScale(2, RoundingMode.DOWN)
    val live = { profit(best()) > BigDecimal("0.01") }
    on("GET", "api/v1/wallet/arbitrage/opportunity") {
        if (!live()) return@on Reply(200, obj("schema_version" to 1, "state" to "searching", "occurred_at" to now()))
        val b = best()
        val route = obj("source" to usdtKey, "asset_path" to arr(cycle.map { obj("asset_code" to it, "chain" to "BSC", "decimals" to 18) }),
            "pair_ids" to legs().map { it.first.id }, "leg_fee_bps" to legs().map { FEE_BPS }, "max_input_reserve_bps" to 100,
            "minimum_executable_input_atomic" to atoms(BigDecimal.ONE), "maximum_executable_input_atomic" to atoms(b),
            "canonical_slice_input_atomic" to atoms(BigDecimal.TEN.min(b)), "reserve_versions" to obj(*legs().map { it.first.id to it.first.version }.toTypedArray()))
        Reply(200, obj("schema_version" to 1, "state" to "live", "occurred_at" to now(), "proof_digest" to digest("feed", epochKey()),
            "epoch" to obj("schema_version" to 1, "epoch_id" to epochId(), "opportunity_id" to oppId(), "route" to route, "state" to "live",
                "total_input_pool_atomic" to atoms(b), "total_net_pool_reference_atomic" to atoms(profit(b).max(BigDecimal.ZERO)),
                "ranking_reference_asset" to usdtKey, "policy_version" to "1", "expires_at" to expiry(), "proof_digest" to digest("epoch", epochId(), b))))
    }
    on("GET", "api/v1/wallet/arbitrage/opportunity/overlay") { r ->
        if (!live()) return@on Reply(200, obj("schema_version" to 1, "state" to "searching"))
        val x = deployable(r.me); val ok = x >= BigDecimal.ONE
        Reply(200, obj("schema_version" to 1, "state" to "live", "epoch_id" to epochId(), "opportunity_id" to oppId(), "source_asset" to usdtKey,
            "available_source_atomic" to atoms(bal(r.me, "USDT")), "max_deployable_input_atomic" to atoms(x),
            "estimated_net_reference_atomic" to atoms(if (ok) profit(x).max(BigDecimal.ZERO) else BigDecimal.ZERO), "estimated_net_reference_asset" to usdtKey,
            "pnode_gas_required" to false, "pnode_asset" to obj("asset_code" to "PNODE", "chain" to "BSC", "decimals" to 18), "pnode_gas_sufficient" to true,
            "eligible" to ok, "blocked_reason" to if (ok) null else "asset_missing", "policy_version" to "1", "estimated_at" to now(), "expires_at" to expiry(),
            "proof_digest" to digest("overlay", r.me.id, epochKey(), x)))
    }
    val claims = HashMap<String, JsonObject>()
    on("POST", "api/v1/wallet/arbitrage/claims") { r ->
        val key = "${r.me.id}|" + (r.s("idempotency_key") ?: return@on err(400, "idempotency_key_missing", "idempotency_key is required"))
        claims[key]?.let { return@on Reply(200, it) }
        fun refused(status: String) = Reply(200, obj("schema_version" to 1, "epoch_id" to r.s("epoch_id"), "opportunity_id" to r.s("opportunity_id"),
            "status" to status, "execution_state" to "not_executed"))
        if (!live() || r.s("epoch_id") != epochId() || r.s("opportunity_id") != oppId()) return@on refused("stale")
        val x = deployable(r.me)
        if (x < BigDecimal.ONE) return@on refused("asset_missing")
        if (profit(x).signum() <= 0) return@on refused("not_profitable")
        val before = bal(r.me, "USDT")
        val y = legs().fold(x) { amt, (p, a, b) -> trade(p, a, b, amt) }
        r.me.balances["USDT"] = before - x + y
        val after = bal(r.me, "USDT"); val op = UUID.randomUUID().toString()
        val c = obj("schema_version" to 1, "claim_id" to UUID.randomUUID().toString(), "epoch_id" to r.s("epoch_id"), "opportunity_id" to r.s("opportunity_id"),
            "status" to "committed", "execution_state" to "committed", "operation_id" to op, "transaction_id" to UUID.randomUUID().toString(),
            "source_asset" to usdtKey, "input_atomic" to atoms(x), "output_atomic" to atoms(y), "net_atomic" to atoms(y - x), "pnode_gas_atomic" to "0",
            "balance_deltas" to arr(listOf(obj("asset" to usdtKey, "before_atomic" to atoms(before), "after_atomic" to atoms(after),
                "delta_atomic" to (after - before).setScale(18, RoundingMode.DOWN).movePointRight(18).toBigInteger().toString()))),
            "reconciliation_status" to "reconciled", "proof_state" to "proof_pending", "committed_at" to now(),
            "result_digest" to digest(op, x, y), "proof_boundary" to "ledger_commit")
        claims[key] = c
        Reply(200, c)
    }

    // ---- micro-arbitrage: a swap routed through a third pool when that pays more than the direct pool; the gain is captured ----
    class Micro(val owner: String, val path: List<String>, val x: BigDecimal, val versions: String, var claim: Pair<String, JsonObject>? = null)
    val micros = HashMap<String, Micro>()
    fun hops(path: List<String>) = path.zipWithNext().map { (a, b) -> Triple(pool(a, b)?.takeIf { it.seeded }, a, b) }
    fun through(path: List<String>, x: BigDecimal) = hops(path).fold(x) { amt, (p, a, b) -> out(p!!, a, b, amt) }
    fun versions(path: List<String>) = hops(path).joinToString(",") { "${it.first!!.id}@${it.first!!.version}" }
    on("GET", "api/v1/wallet/micro-arbitrage/opportunity") { r ->
        val from = r.q["from_asset_code"]?.uppercase() ?: ""; val to = r.q["to_asset_code"]?.uppercase() ?: ""
        val pair = pool(from, to)?.takeIf { it.seeded } ?: return@on err(404, "pair_not_found", "No pool for this pair")
        val x = r.q["amount"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        val direct = through(listOf(from, to), x)
        // No route beats the direct pool: nothing to capture.
        val path = WALLET_ASSETS.filter { it != from && it != to }.map { listOf(from, it, to) }.filter { p -> hops(p).all { it.first != null } }
            .maxByOrNull { through(it, x) }?.takeIf { through(it, x) > direct } ?: return@on Reply(200, JsonObject())
        val y = through(path, x)
        val id = UUID.nameUUIDFromBytes("micro:${r.me.id}|$path|$x|${versions(path)}".toByteArray()).toString()
        micros.getOrPut(id) { Micro(r.me.id, path, x, versions(path)) }
        Reply(200, obj("opportunity_id" to id, "pair_id" to pair.id, "quote_id" to id, "route" to path.map { "$it-BSC" }, "from_asset_code" to from,
            "from_chain" to "BSC", "to_asset_code" to to, "to_chain" to "BSC", "input_amount_base" to atoms(x), "expected_output_base" to atoms(y),
            "per_click_cap_base" to atoms(x), "user_capture_pool_base" to atoms(y - direct), "net_capture_base" to plain(y - direct),
            "pnode_gas_amount_base" to "0", "gas_overdraft_allowed" to false, "reserve_version" to pair.version, "expires_at" to nowSec() + 60,
            "status" to "open", "price_snapshot" to path.associateWith { usd(it)?.let(::plain) }))
    }
    // Reached only past the integrity check: the claim swaps the input along the opportunity's route.
    on("POST", "api/v1/wallet/micro-arbitrage/claim") { r ->
        val m = micros[r.s("opportunity_id") ?: ""]?.takeIf { it.owner == r.me.id } ?: return@on err(404, "micro_arbitrage_unavailable", "Unknown opportunity")
        val key = r.s("idempotency_key") ?: return@on err(400, "idempotency_key_missing", "idempotency_key is required")
        m.claim?.let { (k, c) -> return@on if (k == key) Reply(200, c) else err(409, "micro_arbitrage_already_claimed", "Opportunity already claimed") }
        if (versions(m.path) != m.versions) return@on err(409, "micro_arbitrage_stale", "The pools moved since the opportunity")
        val from = m.path.first(); val to = m.path.last()
        if (bal(r.me, from) < m.x) return@on err(402, "insufficient_balance", "Insufficient balance")
        val y = hops(m.path).fold(m.x) { amt, (p, a, b) -> trade(p!!, a, b, amt) }
        r.me.balances[from] = bal(r.me, from) - m.x; r.me.balances[to] = bal(r.me, to) + y
        val c = obj("claim_id" to UUID.randomUUID().toString(), "opportunity_id" to r.s("opportunity_id"), "transaction_id" to UUID.randomUUID().toString(),
            "status" to "committed", "input_amount_base" to atoms(m.x), "output_amount_base" to atoms(y), "gas_amount_base" to "0", "created_at" to now(), "committed_at" to now())
        m.claim = key to c
        Reply(200, c)
    }

    // ---- crypto top-up: an invoice to pay on chain; its claim (a purchase, see PURCHASES) credits it in StubInvestor ----
    val intents = cryptoIntents
    on("GET", "api/v1/cabinet/billing/crypto-topup/config") {
        Reply(200, obj("chain_id" to 56, "chain" to "BSC", "receiver_wallet" to RECEIVER, "explorer_tx_base_url" to "https://bscscan.com/tx/",
            "min_confirmations" to 12, "min_topup_usd" to "1", "tokens" to arr(CONTRACTS.map { (s, c) ->
                obj("symbol" to s, "contract" to c, "decimals" to 18, "is_active" to true, "price_usd" to plain(usd(s)!!))
            })))
    }
    on("POST", "api/v1/cabinet/billing/crypto-topup/intent") { r ->
        val key = r.s("idempotency_key")
        intents.values.firstOrNull { key != null && it["owner"].asString == r.me.id && it["key"]?.asString == key }?.let { return@on Reply(200, it.deepCopy().apply { remove("owner"); remove("key"); addProperty("replayed", true) }) }
        val method = r.s("method")?.uppercase()?.takeIf { it in CONTRACTS } ?: return@on err(400, "invalid_input", "Unknown method")
        val usdAmt = r.s("amount_usd")?.toBigDecimalOrNull()?.takeIf { it >= BigDecimal.ONE } ?: return@on err(400, "invalid_input", "amount_usd is too small")
        val wallet = r.s("wallet_address")?.takeIf { it.matches(Regex("0x[0-9a-fA-F]{40}")) } ?: return@on err(400, "invalid_input", "wallet_address is not valid")
        val atomic = usdAmt.divide(usd(method)!!, 18, RoundingMode.UP).movePointRight(18).toBigIntegerExact()
        val id = UUID.randomUUID().toString()
        val c = CONTRACTS[method]!!
        val uri = if (c.isEmpty()) "ethereum:$RECEIVER@56?value=$atomic" else "ethereum:$c@56/transfer?address=$RECEIVER&uint256=$atomic"
        val i = obj("intent_id" to id, "method" to method.lowercase(), "chain_id" to 56, "token_contract" to c, "token_decimals" to 18,
            "receiver_wallet" to RECEIVER, "from_wallet" to wallet, "amount_usd" to usdAmt.setScale(2).toPlainString(), "amount_atomic" to atomic.toString(),
            "payment_uri" to uri, "expires_at" to Instant.now().plusSeconds(1800).toString(), "status" to "pending", "owner" to r.me.id, "key" to key)
        intents[id] = i
        Reply(201, i.deepCopy().apply { remove("owner"); remove("key") })
    }
    on("GET", "api/v1/cabinet/billing/crypto-topup/intents/{id}") { r ->
        val i = intents[r.p["id"]]?.takeIf { it["owner"].asString == r.me.id } ?: return@on err(404, "crypto_topup_not_found", "Unknown invoice")
        Reply(200, obj("intent_id" to i["intent_id"], "status" to i["status"], "confirmations" to 0))
    }

    // ---- exchange: one limit-order market over the PNODE/USDT pool; orders rest with their hold until cancelled ----
    val pnode = pools[0]
    val marketId = "7c1e0b8a-3d52-4f6e-9a11-5e0c2b7d9f40"
    val assetIds = mapOf("PNODE" to "0b5e2c1d-8a4f-4e3b-9c7d-1f2a3b4c5d6e", "USDT" to "4d3c2b1a-6f5e-4a9b-8c7d-0e1f2a3b4c5d")
    val previews = HashMap<String, JsonObject>()
    val orders = LinkedHashMap<String, JsonObject>()
    val holds = HashMap<String, Pair<String, BigDecimal>>()
    val cancels = HashMap<String, JsonObject>()
    fun price() = pnode.quoteRes.divide(pnode.baseRes, 8, RoundingMode.DOWN)
    fun held(u: User, a: String) = orders.values.filter { it["user_id"].asString == u.id && it["status"].asString == "active" }
        .mapNotNull { holds[it["order_id"].asString] }.filter { it.first == a }.fold(BigDecimal.ZERO) { t, h -> t + h.second }
    fun base(v: BigDecimal) = v.movePointRight(18).toBigIntegerExact().toString()
    fun mine(r: Req) = orders[r.p["id"]]?.takeIf { it["user_id"].asString == r.me.id }
    // The catalog and pool price are public (the read-only transport strips credentials).
    on("GET", "api/v1/exchange/markets", public = true) {
        fun asset(c: String) = obj("code" to c, "chain" to "BSC", "display_symbol" to c, "decimals" to 18)
        Reply(200, obj("schema" to "exchange_market_catalog_v1", "markets" to arr(listOf(obj("market_id" to marketId, "symbol" to "PNODE/USDT",
            "base_asset" to asset("PNODE"), "quote_asset" to asset("USDT"), "availability" to "available", "admission_enabled" to true,
            "limit_enabled" to true, "market_enabled" to false, "stop_market_enabled" to false, "stop_limit_enabled" to false,
            "limit_time_in_force" to listOf("gtc"), "market_time_in_force" to listOf<String>(), "policy_version" to 1,
            "input_constraints" to obj("schema" to "exchange-order-input-constraints.v1", "price_tick_mantissa" to "1", "price_tick_scale" to 4))))))
    }
    on("GET", "api/v1/exchange/markets/{id}/depth", public = true) { r ->
        if (r.p["id"] != marketId) return@on err(404, "market_not_found", "Unknown market")
        Reply(200, obj("contract" to "exchange-order-book.v1", "market" to obj("market_id" to marketId), "as_of" to now(), "pool_state" to "available",
            "pool" to obj("reserve_updated_at" to now(), "spot_price" to obj("price" to plain(price())))))
    }
    on("GET", "api/v1/exchange/account") { r ->
        if (r.q["market_id"] != marketId) return@on err(404, "market_not_found", "Unknown market")
        Reply(200, obj("market_id" to marketId, "market_status" to "open", "user_id" to r.me.id, "assets" to arr(assetIds.map { (c, id) ->
            obj("asset_id" to id, "asset_code" to c, "chain" to "BSC", "available" to plain(bal(r.me, c)), "held" to plain(held(r.me, c)),
                "total" to plain(bal(r.me, c) + held(r.me, c)))
        })))
    }
    on("POST", "api/v1/exchange/orders/preview") { r ->
        if (r.s("market_id") != marketId) return@on err(404, "market_not_found", "Unknown market")
        if (r.s("order_type") != "limit") return@on err(400, "order_type_disabled", "Only limit orders are open")
        val side = r.s("side")?.takeIf { it == "buy" || it == "sell" } ?: return@on err(400, "invalid_side", "side must be buy or sell")
        if (r.s("time_in_force") != "gtc") return@on err(400, "invalid_time_in_force", "Only gtc is admitted")
        val qty = r.s("quantity")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 18 } ?: return@on err(400, "invalid_quantity", "quantity is not valid")
        val px = r.s("limit_price")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 4 } ?: return@on err(400, "invalid_price", "limit_price is not on the tick")
        val (asset, need) = if (side == "buy") "USDT" to qty * px else "PNODE" to qty
        val ok = bal(r.me, asset) >= need
        val id = UUID.randomUUID().toString()
        val p = obj("preview_id" to id, "client_intent_id" to r.s("client_intent_id"), "preview_digest" to digest(id, r.me.id, marketId, side, qty, px),
            "admission_result" to if (ok) "accepted" else "rejected", "reason_code" to if (ok) null else "insufficient_balance",
            "market" to obj("market_id" to marketId, "symbol" to "PNODE/USDT", "status" to "open", "policy_version" to 1),
            "order" to obj("side" to side, "order_type" to "limit", "time_in_force" to "gtc", "quantity" to r.s("quantity"), "limit_price" to r.s("limit_price"),
                "quantity_base" to base(qty), "notional_base" to atoms(qty * px)),
            "hold" to obj("asset_id" to assetIds[asset], "amount" to plain(need)), "fee" to obj("asset_id" to assetIds["USDT"], "estimated" to "0", "total_cap" to "0"),
            "gas" to obj("asset_id" to assetIds["PNODE"], "total_cap" to "0"),
            "balances" to obj(assetIds[asset]!! to obj("available" to plain(bal(r.me, asset)), "held" to plain(held(r.me, asset)))),
            "after_placement" to obj(assetIds[asset]!! to obj("available_after" to plain((bal(r.me, asset) - need).max(BigDecimal.ZERO)))),
            "evaluated_at" to now(), "expires_at" to Instant.now().plusSeconds(120).toString(), "execution_supported" to true,
            "user_id" to r.me.id, "operation_envelope_id" to UUID.randomUUID().toString(), "replayed" to false)
        previews[id] = p.deepCopy().apply { addProperty("hold_asset", asset); addProperty("hold_amount", plain(need)) }
        Reply(200, p)
    }
    on("POST", "api/v1/exchange/orders") { r ->
        val intent = r.s("client_intent_id") ?: return@on err(400, "invalid_request", "client_intent_id is required")
        orders.values.firstOrNull { it["user_id"].asString == r.me.id && it["client_intent_id"].asString == intent }
            ?.let { return@on Reply(200, obj("order" to it, "replayed" to true)) }
        val p = previews[r.s("preview_id") ?: ""]?.takeIf { it["user_id"].asString == r.me.id && it["client_intent_id"]?.asString == intent }
            ?: return@on err(404, "preview_not_found", "Unknown preview")
        if (p["preview_digest"].asString != r.s("preview_digest")) return@on err(409, "preview_mismatch", "Digest does not match the preview")
        if (Instant.parse(p["expires_at"].asString) < Instant.now()) return@on err(409, "preview_expired", "Preview expired")
        val asset = p["hold_asset"].asString; val need = BigDecimal(p["hold_amount"].asString)
        if (p["admission_result"].asString != "accepted" || bal(r.me, asset) < need) return@on err(402, "insufficient_balance", "Insufficient balance")
        r.me.balances[asset] = bal(r.me, asset) - need
        val o = p.getAsJsonObject("order").deepCopy(); val id = UUID.randomUUID().toString(); val at = now()
        for ((k, v) in listOf("order_id" to id, "client_intent_id" to intent, "market_id" to marketId, "symbol" to "PNODE/USDT", "status" to "active",
                "filled_quantity_base" to "0", "cancelled_quantity_base" to "0", "remaining_quantity_base" to o["quantity_base"].asString,
                "created_at" to at, "updated_at" to at, "user_id" to r.me.id, "operation_envelope_id" to UUID.randomUUID().toString(), "row_version" to "1"))
            o.addProperty(k, v)
        o.addProperty("cancel_pending", false); o.remove("notional_base")
        o.add("hold", obj("asset_code" to asset, "chain" to "BSC", "initial_base" to atoms(need), "consumed_base" to "0", "released_base" to "0",
            "remaining_base" to atoms(need), "status" to "active"))
        orders[id] = o; holds[id] = asset to need; previews.remove(p["preview_id"].asString)
        Reply(201, obj("order" to o, "replayed" to false))
    }
    on("GET", "api/v1/exchange/orders") { r ->
        val open = r.q["scope"] == "open"
        Reply(200, obj("orders" to arr(orders.values.filter { it["user_id"].asString == r.me.id && (r.q["market_id"] ?: marketId) == it["market_id"].asString &&
            (it["status"].asString == "active") == open }.reversed())))
    }
    on("GET", "api/v1/exchange/orders/{id}") { r ->
        val o = mine(r) ?: return@on err(404, "order_not_found", "Unknown order")
        Reply(200, obj("order" to o, "cancel_recovery_schema" to "exchange-order-cancel-recovery.v1", "cancel_intent" to cancels[o["order_id"].asString]))
    }
    on("POST", "api/v1/exchange/orders/{id}/cancel") { r ->
        val o = mine(r) ?: return@on err(404, "order_not_found", "Unknown order")
        val intent = r.s("client_intent_id") ?: return@on err(400, "invalid_request", "client_intent_id is required")
        cancels[o["order_id"].asString]?.let { ci ->
            return@on if (ci["client_intent_id"].asString == intent) Reply(200, obj("cancel_intent" to ci, "order" to o, "replayed" to true))
            else err(409, "order_not_cancellable", "Order is already cancelled")
        }
        if (o["status"].asString != "active") return@on err(409, "order_not_cancellable", "Order is closed")
        val (asset, amt) = holds.remove(o["order_id"].asString)!!
        r.me.balances[asset] = bal(r.me, asset) + amt
        val at = now()
        o.addProperty("status", "cancelled"); o.addProperty("cancelled_quantity_base", o["remaining_quantity_base"].asString); o.addProperty("remaining_quantity_base", "0")
        o.addProperty("updated_at", at); o.addProperty("closed_at", at); o.addProperty("row_version", (o["row_version"].asLong + 1).toString())
        o.getAsJsonObject("hold").apply { addProperty("released_base", atoms(amt)); addProperty("remaining_base", "0"); addProperty("status", "released") }
        val ci = obj("client_intent_id" to intent, "state" to "applied", "order_id" to o["order_id"], "operation_envelope_id" to UUID.randomUUID().toString())
        cancels[o["order_id"].asString] = ci
        Reply(200, obj("cancel_intent" to ci, "order" to o, "replayed" to false))
    }
}
