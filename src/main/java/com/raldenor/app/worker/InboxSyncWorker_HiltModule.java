package com.raldenor.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Used to bind the {@link InboxSyncWorker_AssistedFactory} into a map with
 * a worker's fully qualified name as its key.
 */
@dagger.Module
public interface InboxSyncWorker_HiltModule {
  /**
   * Key must equal InboxSyncWorker's fully qualified name. Moving or renaming the class requires
   * updating this string.
   */
  @Binds
  @IntoMap
  @StringKey("com.raldenor.app.worker.InboxSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(InboxSyncWorker_AssistedFactory factory);
}
