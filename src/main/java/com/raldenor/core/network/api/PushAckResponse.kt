/*
 * Reply to an acknowledgement, holding the count that the server reports as acked.
 */
package com.raldenor.core.network.api

data class PushAckResponse(val acked: Int)
