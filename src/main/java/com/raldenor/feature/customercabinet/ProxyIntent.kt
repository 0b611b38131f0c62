/*
 * User actions on the proxy screen; only RefreshUsage and SelectPlan carry an id, while the others
 * are singleton objects.
 */
package com.raldenor.feature.customercabinet

sealed class ProxyIntent {
    data object LoadData : ProxyIntent()
    data class RefreshUsage(val subscriptionId: String) : ProxyIntent()
    data class SelectPlan(val planId: String) : ProxyIntent()
    data object ConfirmSubscribe : ProxyIntent()
    data object DismissDialog : ProxyIntent()
}
