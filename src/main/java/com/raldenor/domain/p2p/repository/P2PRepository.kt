/*
 * Defines the peer-to-peer contract. Status and incoming bytes arrive as flows, and connecting,
 * sending and disconnecting are suspend calls.
 */
package com.raldenor.domain.p2p.repository

import com.raldenor.domain.p2p.model.P2PStatus
import com.raldenor.domain.p2p.model.PeerConnection
import kotlinx.coroutines.flow.Flow

interface P2PRepository {
    fun observeStatus(): Flow<P2PStatus>
    fun observeIncomingData(): Flow<ByteArray>
    suspend fun connect(sessionId: String): PeerConnection
    suspend fun sendData(data: ByteArray)
    suspend fun disconnect()
}
