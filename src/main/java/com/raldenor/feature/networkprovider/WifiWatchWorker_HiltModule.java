package com.raldenor.feature.networkprovider;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Registers {@link WifiWatchWorker} with Hilt's WorkManager integration so it
 * can be built from the DI graph, keyed by its class name.
 */
@dagger.Module
public interface WifiWatchWorker_HiltModule {
  /**
   * Renaming or moving WifiWatchWorker requires changing this key too, or Hilt's worker factory
   * cannot find the binding.
   */
  @Binds
  @IntoMap
  @StringKey("com.raldenor.feature.networkprovider.WifiWatchWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(WifiWatchWorker_AssistedFactory factory);
}
