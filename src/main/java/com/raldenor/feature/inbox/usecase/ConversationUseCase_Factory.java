/*
 * Builds ConversationUseCase instances for Dagger from two providers, one for the application
 * Context and one for MessagingApi. create() wraps the providers, and get() pulls one value from
 * each and hands them to newInstance(), the one place the constructor runs.
 */
package com.raldenor.feature.inbox.usecase;

import android.content.Context;

import com.raldenor.core.network.api.MessagingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationUseCase_Factory implements Factory<ConversationUseCase> {
  private final Provider<Context> appContextProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  public ConversationUseCase_Factory(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider) {
    this.appContextProvider = appContextProvider;
    this.messagingApiProvider = messagingApiProvider;
  }

  @Override
  public ConversationUseCase get() {
    // Each call asks both providers again, so whether two use cases share a Context or
    // MessagingApi depends on how those providers are scoped.
    return newInstance(appContextProvider.get(), messagingApiProvider.get());
  }

  public static ConversationUseCase_Factory create(Provider<Context> appContextProvider,
      Provider<MessagingApi> messagingApiProvider) {
    return new ConversationUseCase_Factory(appContextProvider, messagingApiProvider);
  }

  public static ConversationUseCase newInstance(Context appContext, MessagingApi messagingApi) {
    return new ConversationUseCase(appContext, messagingApi);
  }
}
