package com.raldenor.app.update;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Used to bind the {@link UpdateCheckWorker_AssistedFactory} into a map with
 * a worker's fully qualified name as its key.
 */
@dagger.Module
public interface UpdateCheckWorker_HiltModule {
  /**
   * Key must equal UpdateCheckWorker's fully qualified name. Moving or renaming the class requires
   * updating this string.
   */
  @Binds
  @IntoMap
  @StringKey("com.raldenor.app.update.UpdateCheckWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      UpdateCheckWorker_AssistedFactory factory);
}
