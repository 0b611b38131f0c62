/*
 * Builds PushPollWorker objects from the per-run context and worker parameters plus three
 * dependencies held as providers: the push API, the token provider and the notification
 * dispatcher. get reads each provider when called and hands the values to newInstance, the one
 * place the constructor runs. The constructor only stores the providers, so nothing is created
 * until a worker is requested. create is a static wrapper over the constructor.
 */
package com.raldenor.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.raldenor.app.notification.NotificationDispatcher;
import com.raldenor.core.network.api.PushApi;
import com.raldenor.core.network.auth.TokenProvider;

import javax.inject.Provider;

public final class PushPollWorker_Factory {
  private final Provider<PushApi> pushApiProvider;

  private final Provider<TokenProvider> tokenProvider;

  private final Provider<NotificationDispatcher> notificationDispatcherProvider;

  public PushPollWorker_Factory(Provider<PushApi> pushApiProvider,
      Provider<TokenProvider> tokenProvider,
      Provider<NotificationDispatcher> notificationDispatcherProvider) {
    this.pushApiProvider = pushApiProvider;
    this.tokenProvider = tokenProvider;
    this.notificationDispatcherProvider = notificationDispatcherProvider;
  }

  public PushPollWorker get(Context appContext, WorkerParameters workerParams) {
    // The argument order here must match newInstance: API, then token provider, then dispatcher;
    // swapping two values of different types would not compile, but reordering parameters in both
    // places must be kept in step.
    return newInstance(appContext, workerParams, pushApiProvider.get(), tokenProvider.get(), notificationDispatcherProvider.get());
  }

  public static PushPollWorker_Factory create(Provider<PushApi> pushApiProvider,
      Provider<TokenProvider> tokenProvider,
      Provider<NotificationDispatcher> notificationDispatcherProvider) {
    return new PushPollWorker_Factory(pushApiProvider, tokenProvider, notificationDispatcherProvider);
  }

  public static PushPollWorker newInstance(Context appContext, WorkerParameters workerParams,
      PushApi pushApi, TokenProvider tokenProvider,
      NotificationDispatcher notificationDispatcher) {
    return new PushPollWorker(appContext, workerParams, pushApi, tokenProvider, notificationDispatcher);
  }
}
