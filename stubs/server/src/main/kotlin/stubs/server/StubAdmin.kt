// Stand-in for the app's backend (see StubApiServer.kt): the admin console paths.
package stubs.server

internal fun StubApiServer.adminRoutes() {
}
