/*
 * Lets Hilt's WorkManager support build NodeHealthWorker instances from a context and worker
 * parameters.
 */
package com.raldenor.app.service;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface NodeHealthWorker_AssistedFactory extends WorkerAssistedFactory<NodeHealthWorker> {
}
