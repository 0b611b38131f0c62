/*
 * Keeps disconnect timestamps in a list and treats three or more within the last 60 seconds as
 * unstable. Recording and counting drop entries older than the window before use, and reset clears
 * everything.
 */
package com.raldenor.core.connectivity.monitor

/**
 * Fazla bağlantı kopması sayacı
 * Son 60 saniyede 3+ bağlantı kaybı = instabilite
 */
class DisconnectCounter {
    companion object {
        private const val WINDOW_MS = 60_000L
        private const val THRESHOLD_COUNT = 3
    }

    private val disconnectTimes = mutableListOf<Long>()

    fun recordDisconnect() {
        val now = System.currentTimeMillis()
        disconnectTimes.add(now)
        pruneOld(now)
    }

    fun getCount(): Int {
        pruneOld(System.currentTimeMillis())
        return disconnectTimes.size
    }

    fun isUnstable(): Boolean {
        return getCount() >= THRESHOLD_COUNT
    }

    fun getLastDisconnectTime(): Long? {
        return disconnectTimes.lastOrNull()
    }

    fun reset() {
        disconnectTimes.clear()
    }

    private fun pruneOld(now: Long) {
        val cutoff = now - WINDOW_MS
        // Strict comparison keeps an entry that is exactly 60000 ms old.
        disconnectTimes.removeAll { it < cutoff }
    }
}
