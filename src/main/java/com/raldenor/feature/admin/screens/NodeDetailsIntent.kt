/*
 * User actions on node details: refresh, disconnect or go back.
 */
package com.raldenor.feature.admin.screens

sealed class NodeDetailsIntent {
    data object Refresh : NodeDetailsIntent()
    data object Disconnect : NodeDetailsIntent()
    data object GoBack : NodeDetailsIntent()
}
