/*
 * Names five fixed states as singleton objects, so a when over WifiAutoStatus can cover every
 * case.
 */
package com.raldenor.feature.networkprovider

sealed class WifiAutoStatus {
    data object IDLE         : WifiAutoStatus()
    data object WAITING_WIFI : WifiAutoStatus()
    data object STARTING     : WifiAutoStatus()
    data object RUNNING      : WifiAutoStatus()
    data object SLEEPING     : WifiAutoStatus()
}
