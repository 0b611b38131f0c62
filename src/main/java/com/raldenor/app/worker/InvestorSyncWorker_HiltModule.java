/*
 * Puts the InvestorSyncWorker assisted factory into a multibound map under the worker's fully
 * qualified class name, so looking up that exact string yields this factory.
 */
package com.raldenor.app.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface InvestorSyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.raldenor.app.worker.InvestorSyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      InvestorSyncWorker_AssistedFactory factory);
}
