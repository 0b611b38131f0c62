/*
 * Dagger assisted factory Hilt uses to create BalanceSyncWorker from WorkManager's run-time
 * arguments.
 */
package com.raldenor.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface BalanceSyncWorker_AssistedFactory extends WorkerAssistedFactory<BalanceSyncWorker> {
}
