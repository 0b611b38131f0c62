/*
 * Assisted factory type that builds a WifiWatchWorker from a Context and WorkerParameters supplied
 * at run time.
 */
package com.raldenor.feature.networkprovider;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface WifiWatchWorker_AssistedFactory extends WorkerAssistedFactory<WifiWatchWorker> {
}
