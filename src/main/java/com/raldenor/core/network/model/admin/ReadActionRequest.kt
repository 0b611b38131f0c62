/*
 * Request body that wraps a single MessageAction under the JSON key action.
 */
package com.raldenor.core.network.model.admin

data class ReadActionRequest(
    val action: MessageAction,
)
