// Stand-in for the app's backend (see StubApiServer.kt): the investor, advertiser, agent and validator cabinet paths.
package stubs.server

internal fun StubApiServer.investorRoutes() {
}
