/*
 * Exposes cached referral data as a flow by mapping each upstream entity through
 * CachedReferralCollector as it arrives.
 */
package com.raldenor.data.referral

import com.raldenor.core.data.room.entity.CachedReferralEntity
import com.raldenor.domain.referral.repository.CachedReferralData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps cached referral entities to [CachedReferralData], emitting null when nothing is cached.
 */
class CachedReferralFlow(private val upstream: Flow<CachedReferralEntity?>) : Flow<CachedReferralData?> {
    override suspend fun collect(collector: FlowCollector<CachedReferralData?>) {
        // Each collect starts a fresh upstream collection, and a missing cache entry reaches the
        // collector as null.
        upstream.collect(CachedReferralCollector(collector))
    }
}
