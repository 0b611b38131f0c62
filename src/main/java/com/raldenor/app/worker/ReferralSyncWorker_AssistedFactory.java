/*
 * Declares the assisted factory type that builds a ReferralSyncWorker from a context and worker
 * parameters.
 */
package com.raldenor.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ReferralSyncWorker_AssistedFactory extends WorkerAssistedFactory<ReferralSyncWorker> {
}
