/*
 * Builds UpdateCheckWorker by combining two values known only at run time, the app Context and
 * WorkerParameters, with a VersionApi and an AppVersionProvider taken from providers. Unlike the
 * Factory-based classes beside it, it implements no Dagger interface; the run-time values arrive
 * as arguments to get().
 */
package com.raldenor.app.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.common.version.AppVersionProvider;
import com.raldenor.core.network.api.VersionApi;

import javax.inject.Provider;

public final class UpdateCheckWorker_Factory {
  private final Provider<VersionApi> versionApiProvider;

  /**
   * Named appVersionProvider, but it is a Provider wrapping an AppVersionProvider; call get() on
   * it to reach the service.
   */
  private final Provider<AppVersionProvider> appVersionProvider;

  public UpdateCheckWorker_Factory(Provider<VersionApi> versionApiProvider,
      Provider<AppVersionProvider> appVersionProvider) {
    this.versionApiProvider = versionApiProvider;
    this.appVersionProvider = appVersionProvider;
  }

  /**
   * The context and parameters pass through unchanged. Only the two service dependencies come from
   * providers, and both are resolved on each call.
   */
  public UpdateCheckWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, versionApiProvider.get(), appVersionProvider.get());
  }

  public static UpdateCheckWorker_Factory create(Provider<VersionApi> versionApiProvider,
      Provider<AppVersionProvider> appVersionProvider) {
    return new UpdateCheckWorker_Factory(versionApiProvider, appVersionProvider);
  }

  /**
   * Argument order must match the UpdateCheckWorker constructor: the two run-time values first,
   * then the two services.
   */
  public static UpdateCheckWorker newInstance(Context appContext, WorkerParameters workerParams,
      VersionApi versionApi, AppVersionProvider appVersionProvider) {
    return new UpdateCheckWorker(appContext, workerParams, versionApi, appVersionProvider);
  }
}
