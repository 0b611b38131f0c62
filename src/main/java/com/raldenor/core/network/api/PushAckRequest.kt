/*
 * Body listing the ids of pushes to acknowledge, which Gson sends as an ids array.
 */
package com.raldenor.core.network.api

data class PushAckRequest(val ids: List<String>)
