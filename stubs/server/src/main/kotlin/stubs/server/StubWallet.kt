// Stand-in for the app's backend (see StubApiServer.kt): the wallet, swap, AMM, exchange, arbitrage and top-up paths.
package stubs.server

internal fun StubApiServer.walletRoutes() {
}
