// Stand-in for the app's backend (see StubApiServer.kt): the wallet, swap, AMM, exchange, arbitrage and top-up paths.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.util.UUID

/** A constant-product pool of the internal AMM; its reserves move with every swap. */
private class Pool(val id: String, val base: String, val quote: String, var baseRes: BigDecimal, var quoteRes: BigDecimal) {
    var version = 1L
    fun reserve(a: String) = if (a == base) baseRes else quoteRes
}

private const val FEE_BPS = 30
private val RECEIVER = "0x" + "5a".repeat(20)
private val CONTRACTS = mapOf("USDT" to "0x" + "11".repeat(20), "PNODE" to "0x" + "22".repeat(20), "BNB" to "")

private fun plain(v: BigDecimal) = v.stripTrailingZeros().toPlainString()
private fun jarr(items: Iterable<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }
private fun has(u: User, a: String) = u.balances[a] ?: BigDecimal.ZERO

internal fun StubApiServer.walletRoutes() {
    val pools = listOf(
        Pool("pnode-usdt", "PNODE", "USDT", BigDecimal("1000000"), BigDecimal("100000")),
        Pool("bnb-usdt", "BNB", "USDT", BigDecimal("1000"), BigDecimal("600000")),
    )
    fun pool(from: String, to: String) = pools.firstOrNull { setOf(it.base, it.quote) == setOf(from, to) }
    fun usd(a: String): BigDecimal = if (a == "USDT") BigDecimal.ONE
        else pool(a, "USDT")!!.let { it.reserve("USDT").divide(it.reserve(a), 18, RoundingMode.HALF_UP) }
    /** Output of a swap of [amt] from [from] to [to] through its pool, after the pool fee. */
    fun out(p: Pool, from: String, to: String, amt: BigDecimal): BigDecimal {
        val net = amt * BigDecimal(10_000 - FEE_BPS).movePointLeft(4)
        return (net * p.reserve(to)).divide(p.reserve(from) + net, 8, RoundingMode.DOWN)
    }
    fun pairJson(p: Pool) = obj("pair_id" to p.id, "status" to "enabled", "base_asset_code" to p.base, "base_chain" to "BSC",
        "quote_asset_code" to p.quote, "quote_chain" to "BSC", "base_reserve" to plain(p.baseRes), "quote_reserve" to plain(p.quoteRes),
        "total_fee_bps" to FEE_BPS, "reserve_version" to p.version, "updated_at" to now())

    // ---- AMM swap ----
    on("GET", "api/v1/wallet/amm/liquidity/pairs") { Reply(200, obj("items" to jarr(pools.map(::pairJson)))) }
    on("GET", "api/v1/wallet/swap/v2/quote") { r ->
        val from = r.q["from_asset_code"]?.uppercase() ?: ""; val to = r.q["to_asset_code"]?.uppercase() ?: ""
        val p = pool(from, to) ?: return@on err(404, "pair_not_found", "No pool for this pair")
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
        val key = r.s("idempotency_key") ?: return@on err(400, "idempotency_key_missing", "idempotency_key is required")
        val from = r.s("from_asset_code")?.uppercase() ?: ""; val to = r.s("to_asset_code")?.uppercase() ?: ""
        val fingerprint = "${r.me.id}|$from|$to|${r.s("amount")}"
        swaps[key]?.let { (f, res) -> return@on if (f == fingerprint) Reply(200, res) else err(409, "idempotency_key_conflict", "Key used for another swap") }
        val p = pool(from, to) ?: return@on err(404, "pair_not_found", "No pool for this pair")
        val amt = r.s("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return@on err(400, "invalid_amount", "Amount must be positive")
        if (has(r.me, from) < amt) return@on err(402, "insufficient_balance", "Insufficient balance")
        val o = out(p, from, to, amt)
        if (o < (r.s("min_to_amount")?.toBigDecimalOrNull() ?: BigDecimal.ZERO)) return@on err(409, "slippage_exceeded", "Price moved beyond the minimum")
        r.me.balances[from] = has(r.me, from) - amt; r.me.balances[to] = has(r.me, to) + o
        if (from == p.base) { p.baseRes += amt; p.quoteRes -= o } else { p.quoteRes += amt; p.baseRes -= o }
        p.version++
        val id = UUID.randomUUID().toString()
        val res = obj("id" to id, "operation_id" to id, "transaction_id" to UUID.randomUUID().toString(), "pair_id" to p.id, "status" to "completed",
            "source" to "internal_amm", "operation_type" to "swap", "execution_mode" to (r.s("execution_mode") ?: "market"))
        swaps[key] = fingerprint to res
        Reply(200, res)
    }

    // ---- crypto top-up: an invoice to pay on chain; nothing is credited here (a claim is a purchase, see PURCHASES) ----
    val intents = LinkedHashMap<String, JsonObject>()
    on("GET", "api/v1/cabinet/billing/crypto-topup/config") {
        Reply(200, obj("chain_id" to 56, "chain" to "BSC", "receiver_wallet" to RECEIVER, "explorer_tx_base_url" to "https://bscscan.com/tx/",
            "min_confirmations" to 12, "min_topup_usd" to "1", "tokens" to jarr(CONTRACTS.map { (s, c) ->
                obj("symbol" to s, "contract" to c, "decimals" to 18, "is_active" to true, "price_usd" to plain(usd(s)))
            })))
    }
    on("POST", "api/v1/cabinet/billing/crypto-topup/intent") { r ->
        val key = r.s("idempotency_key")
        intents.values.firstOrNull { key != null && it["owner"].asString == r.me.id && it["key"]?.asString == key }?.let { return@on Reply(200, it.deepCopy().apply { remove("owner"); remove("key"); addProperty("replayed", true) }) }
        val method = r.s("method")?.uppercase()?.takeIf { it in CONTRACTS } ?: return@on err(400, "invalid_input", "Unknown method")
        val usdAmt = r.s("amount_usd")?.toBigDecimalOrNull()?.takeIf { it >= BigDecimal.ONE } ?: return@on err(400, "invalid_input", "amount_usd is too small")
        val wallet = r.s("wallet_address")?.takeIf { it.matches(Regex("0x[0-9a-fA-F]{40}")) } ?: return@on err(400, "invalid_input", "wallet_address is not valid")
        val atomic = usdAmt.divide(usd(method), 18, RoundingMode.UP).movePointRight(18).toBigIntegerExact()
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
}
