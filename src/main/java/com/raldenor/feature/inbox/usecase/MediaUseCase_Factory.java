/*
 * Supplies MediaUseCase objects to Dagger from providers for the application Context and
 * MessagingApi. get() resolves both providers and delegates to newInstance(), which calls the
 * constructor directly.
 */
package com.raldenor.feature.inbox.usecase;

import android.content.Context;

import com.raldenor.core.network.api.MessagingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaUseCase_Factory implements Factory<MediaUseCase> {
  private final Provider<Context> appContextProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  public MediaUseCase_Factory(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider) {
    this.appContextProvider = appContextProvider;
    this.messagingApiProvider = messagingApiProvider;
  }

  @Override
  public MediaUseCase get() {
    // Both providers are asked on every call, context first, matching the constructor's parameter
    // order; any sharing comes from provider scoping.
    return newInstance(appContextProvider.get(), messagingApiProvider.get());
  }

  public static MediaUseCase_Factory create(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider) {
    return new MediaUseCase_Factory(appContextProvider, messagingApiProvider);
  }

  public static MediaUseCase newInstance(Context appContext, MessagingApi messagingApi) {
    return new MediaUseCase(appContext, messagingApi);
  }
}
