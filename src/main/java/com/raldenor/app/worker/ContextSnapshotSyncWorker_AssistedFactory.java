/*
 * Dagger assisted factory Hilt uses to create ContextSnapshotSyncWorker from WorkManager's
 * run-time arguments.
 */
package com.raldenor.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ContextSnapshotSyncWorker_AssistedFactory extends WorkerAssistedFactory<ContextSnapshotSyncWorker> {
}
