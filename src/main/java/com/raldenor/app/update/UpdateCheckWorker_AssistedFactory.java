/*
 * Dagger assisted factory Hilt uses to create UpdateCheckWorker from WorkManager's run-time
 * arguments.
 */
package com.raldenor.app.update;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UpdateCheckWorker_AssistedFactory extends WorkerAssistedFactory<UpdateCheckWorker> {
}
