// Stand-in for the app's backend (see StubApiServer.kt): the provider node, node service, provider earnings, schedule and resources paths.
package stubs.server

internal fun StubApiServer.nodeRoutes() {
}
