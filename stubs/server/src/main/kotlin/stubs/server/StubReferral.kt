// Stand-in for the app's backend (see StubApiServer.kt): the referral, team, challenge, auction, market and MemGuard paths.
package stubs.server

internal fun StubApiServer.referralRoutes() {
}
