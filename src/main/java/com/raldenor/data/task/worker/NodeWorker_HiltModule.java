/*
 * Registers NodeWorker's assisted factory in Hilt's worker factory map under the worker's fully
 * qualified class name.
 */
package com.raldenor.data.task.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface NodeWorker_HiltModule {
  /**
   * The map key must equal NodeWorker's class name, or Hilt's worker factory will not find this
   * entry.
   */
  @Binds
  @IntoMap
  @StringKey("com.raldenor.data.task.worker.NodeWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(NodeWorker_AssistedFactory factory);
}
