// Stand-in for the app's backend (see StubApiServer.kt): the agent and validator cabinet paths.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.UUID

/** Chains a validator may run a node for: id, name, symbol. */
private val VALIDATOR_CHAINS = listOf(Triple("ethereum", "Ethereum", "ETH"), Triple("solana", "Solana", "SOL"))

/** Per account (user id): validator nodes by chain, ledger profiles by device. */
private val validatorNodes = HashMap<String, LinkedHashMap<String, JsonObject>>()
private val ledgerProfiles = HashMap<String, LinkedHashMap<String, JsonObject>>()


internal fun StubApiServer.agentRoutes() {
    // ---- validator nodes ----
    fun chain(c: Triple<String, String, String>) =
        obj("id" to c.first, "name" to c.second, "symbol" to c.third, "status" to "active", "reward_symbol" to c.third)
    on("GET", "api/v1/validator/blockchains") { Reply(200, obj("blockchains" to arr(VALIDATOR_CHAINS.map(::chain)))) }
    on("GET", "api/v1/validator/nodes") { r -> Reply(200, obj("nodes" to arr(validatorNodes[r.me.id]?.values.orEmpty()))) }
    on("POST", "api/v1/validator/nodes") { r ->
        val c = VALIDATOR_CHAINS.firstOrNull { it.first == r.s("blockchain_id") } ?: return@on err(404, "blockchain_not_found", "Unknown blockchain")
        val mine = validatorNodes.getOrPut(r.me.id) { LinkedHashMap() }
        if (c.first in mine) return@on err(409, "already_connected", "A node for this blockchain is already connected")
        val n = obj("id" to UUID.randomUUID().toString(), "user_id" to r.me.id, "blockchain_id" to c.first, "blockchain_name" to c.second,
            "blockchain_symbol" to c.third, "reward_symbol" to c.third, "status" to "online", "uptime_percent" to 100.0,
            "blocks_validated" to 0, "rewards_pending" to 0.0, "rewards_claimed" to 0.0, "last_seen_at" to now())
        mine[c.first] = n; Reply(201, n)
    }
    on("DELETE", "api/v1/validator/nodes/{blockchain_id}") { r ->
        validatorNodes[r.me.id]?.remove(r.p["blockchain_id"]) ?: return@on err(404, "node_not_found", "No node for this blockchain"); Reply(204)
    }
    on("GET", "api/v1/validator/stats") { r ->
        val n = validatorNodes[r.me.id]?.values.orEmpty()
        fun sum(k: String) = n.sumOf { it[k].asDouble }
        Reply(200, obj("total_nodes" to n.size, "online_nodes" to n.count { it.str("status") == "online" }, "total_blocks" to sum("blocks_validated").toLong(),
            "total_pending" to sum("rewards_pending"), "total_claimed" to sum("rewards_claimed"),
            "avg_uptime_percent" to if (n.isEmpty()) 0.0 else sum("uptime_percent") / n.size))
    }

    // ---- distributed ledger: a device's opt-in profile, kept by device_ref ----
    on("GET", "api/v1/validator/distributed-ledger/profiles") { r -> Reply(200, obj("profiles" to arr(ledgerProfiles[r.me.id]?.values.orEmpty()))) }
    on("PUT", "api/v1/validator/distributed-ledger/profiles") { r ->
        val ref = r.s("device_ref") ?: return@on err(400, "validation_error", "device_ref is required")
        val v = r.body["validation_opt_in"]?.asBoolean == true; val s = r.body["storage_opt_in"]?.asBoolean == true
        val key = r.s("public_key_base64")
        if ((v || s) && key == null) return@on err(400, "validation_error", "public_key_base64 is required to opt in")
        val old = ledgerProfiles.getOrPut(r.me.id) { LinkedHashMap() }[ref]
        val p = obj("id" to (old?.str("id") ?: UUID.randomUUID().toString()), "device_ref" to ref, "node_class" to (r.s("node_class") ?: "phone"),
            "validation_opt_in" to v, "storage_opt_in" to s,
            "public_key_fingerprint" to (key?.let { MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).take(8).joinToString("") { b -> "%02x".format(b) } } ?: ""),
            "storage_quota_bytes" to if (s) r.body["requested_storage_bytes"]?.asLong ?: 0L else 0L, "validation_quota" to if (v) 1 else 0,
            "failure_domain" to ref, "status" to if (v || s) "active" else "inactive", "reputation_score" to (old?.get("reputation_score")?.asDouble ?: 1.0),
            "last_heartbeat_at" to now())
        ledgerProfiles[r.me.id]!![ref] = p; Reply(200, p)
    }
    on("GET", "api/v1/validator/distributed-ledger/work") { r ->
        val p = ledgerProfiles[r.me.id]?.get(r.q["device_ref"]) ?: return@on err(404, "profile_not_found", "No profile for this device")
        Reply(200, obj("profile" to p, "storage_assignments" to JsonArray(), "validation_assignments" to JsonArray(),
            "availability_challenges" to JsonArray(), "restore_requests" to JsonArray()))
    }

}
