/*
 * Builds InboxSyncWorker from the run-time Context and WorkerParameters plus NavApi and
 * TokenProvider providers. InboxSyncWorker_AssistedFactory_Impl calls get() once for each worker
 * it creates.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.core.network.api.NavApi;
import com.raldenor.core.network.auth.TokenProvider;

import javax.inject.Provider;

public final class InboxSyncWorker_Factory {
  private final Provider<NavApi> navApiProvider;

  /**
   * Named tokenProvider, but it is a Provider wrapping a TokenProvider; call get() to reach the
   * service itself.
   */
  private final Provider<TokenProvider> tokenProvider;

  public InboxSyncWorker_Factory(Provider<NavApi> navApiProvider,
      Provider<TokenProvider> tokenProvider) {
    this.navApiProvider = navApiProvider;
    this.tokenProvider = tokenProvider;
  }

  public InboxSyncWorker get(Context appContext, WorkerParameters workerParams) {
    // NavApi is resolved before TokenProvider, and both are resolved on every call. If either
    // provider throws, no worker is built.
    return newInstance(appContext, workerParams, navApiProvider.get(), tokenProvider.get());
  }

  public static InboxSyncWorker_Factory create(Provider<NavApi> navApiProvider,
      Provider<TokenProvider> tokenProvider) {
    return new InboxSyncWorker_Factory(navApiProvider, tokenProvider);
  }

  public static InboxSyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      NavApi navApi, TokenProvider tokenProvider) {
    return new InboxSyncWorker(appContext, workerParams, navApi, tokenProvider);
  }
}
