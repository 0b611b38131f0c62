/*
 * Supplies SyncScheduler objects: get reads the context and token providers on every call and
 * passes them to newInstance, so each get builds a new scheduler. create wraps the constructor,
 * which only stores the two providers.
 */
package com.raldenor.app.worker;

import android.content.Context;

import com.raldenor.core.network.auth.TokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncScheduler_Factory implements Factory<SyncScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<TokenProvider> tokenProvider;

  public SyncScheduler_Factory(Provider<Context> contextProvider,
      Provider<TokenProvider> tokenProvider) {
    this.contextProvider = contextProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public SyncScheduler get() {
    // Providers are resolved here rather than at construction, so the context and token provider
    // are fetched lazily, once per scheduler.
    return newInstance(contextProvider.get(), tokenProvider.get());
  }

  public static SyncScheduler_Factory create(Provider<Context> contextProvider,
      Provider<TokenProvider> tokenProvider) {
    return new SyncScheduler_Factory(contextProvider, tokenProvider);
  }

  public static SyncScheduler newInstance(Context context, TokenProvider tokenProvider) {
    return new SyncScheduler(context, tokenProvider);
  }
}
