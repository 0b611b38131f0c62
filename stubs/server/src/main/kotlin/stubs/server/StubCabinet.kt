// Stand-in for the app's backend (see StubApiServer.kt): the customer cabinet, marketplace, proxy and private VM paths.
package stubs.server

internal fun StubApiServer.cabinetRoutes() {
}
