/*
 * Hilt work entry point that builds NodeWorker from WorkManager's context and parameters.
 */
package com.raldenor.data.task.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public abstract interface NodeWorker_AssistedFactory extends WorkerAssistedFactory<NodeWorker> {
}
