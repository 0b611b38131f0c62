/*
 * Produces SendMessageUseCase objects for Dagger by drawing an application Context and a
 * MessagingApi from the providers that create() stores. get() resolves both providers and passes
 * them to newInstance(), which only calls the constructor.
 */
package com.raldenor.feature.inbox.usecase;

import android.content.Context;

import com.raldenor.core.network.api.MessagingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendMessageUseCase_Factory implements Factory<SendMessageUseCase> {
  private final Provider<Context> appContextProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  public SendMessageUseCase_Factory(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider) {
    this.appContextProvider = appContextProvider;
    this.messagingApiProvider = messagingApiProvider;
  }

  @Override
  public SendMessageUseCase get() {
    // The providers are resolved fresh on every call; reuse of the MessagingApi across use cases
    // depends on the providers, not on this factory.
    return newInstance(appContextProvider.get(), messagingApiProvider.get());
  }

  public static SendMessageUseCase_Factory create(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider) {
    return new SendMessageUseCase_Factory(appContextProvider, messagingApiProvider);
  }

  public static SendMessageUseCase newInstance(Context appContext, MessagingApi messagingApi) {
    return new SendMessageUseCase(appContext, messagingApi);
  }
}
