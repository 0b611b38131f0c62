/*
 * Builds ContextSnapshotSyncWorker from the run-time Context and WorkerParameters plus a
 * ContextSnapshotRepository provider. ContextSnapshotSyncWorker_AssistedFactory_Impl calls get()
 * once per worker it creates.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.data.repository.ContextSnapshotRepository;

import javax.inject.Provider;

public final class ContextSnapshotSyncWorker_Factory {
  private final Provider<ContextSnapshotRepository> repoProvider;

  public ContextSnapshotSyncWorker_Factory(Provider<ContextSnapshotRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  public ContextSnapshotSyncWorker get(Context context, WorkerParameters params) {
    // The repository is fetched here, on each call, not when the factory is constructed. The
    // context and parameters pass through unchanged.
    return newInstance(context, params, repoProvider.get());
  }

  public static ContextSnapshotSyncWorker_Factory create(
      Provider<ContextSnapshotRepository> repoProvider) {
    return new ContextSnapshotSyncWorker_Factory(repoProvider);
  }

  /**
   * Order matches the worker constructor: context, parameters, repository.
   */
  public static ContextSnapshotSyncWorker newInstance(Context context, WorkerParameters params,
      ContextSnapshotRepository repo) {
    return new ContextSnapshotSyncWorker(context, params, repo);
  }
}
