// Stand-in for the app's backend (see StubApiServer.kt): the support ticket, help centre and notification paths.
package stubs.server

internal fun StubApiServer.supportRoutes() {
}
