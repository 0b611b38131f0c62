package com.raldenor.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Used to bind the {@link ContextSnapshotSyncWorker_AssistedFactory} into a map with
 * a worker's fully qualified name as its key.
 */
@dagger.Module
public interface ContextSnapshotSyncWorker_HiltModule {
  /**
   * Key must equal ContextSnapshotSyncWorker's fully qualified name. Moving or renaming the class
   * requires changing this string.
   */
  @Binds
  @IntoMap
  @StringKey("com.raldenor.app.worker.ContextSnapshotSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      ContextSnapshotSyncWorker_AssistedFactory factory);
}
