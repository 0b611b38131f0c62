/*
 * Adds the NodeHealthWorker assisted factory to a Dagger map keyed by the worker's fully qualified
 * class name. The key is a literal string, so it must be updated by hand if the class is renamed
 * or moved.
 */
package com.raldenor.app.service;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface NodeHealthWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.raldenor.app.service.NodeHealthWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(NodeHealthWorker_AssistedFactory factory);
}
