/*
 * Creates TerminalViewModel instances for Dagger from providers of a SavedStateHandle, an
 * OkHttpClient and a TokenProvider. get() pulls one value from each provider and hands them to
 * newInstance, which calls the constructor. create() only wraps the three providers in a new
 * factory.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.network.auth.TokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TerminalViewModel_Factory implements Factory<TerminalViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Despite its name, this field is a Provider of TokenProvider, and get() resolves it before
   * construction.
   */
  private final Provider<TokenProvider> tokenProvider;

  public TerminalViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<TokenProvider> tokenProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public TerminalViewModel get() {
    // Every call resolves all three providers afresh and builds a new view model. Any client or
    // token source it shares comes from the provider bindings.
    return newInstance(savedStateHandleProvider.get(), okHttpClientProvider.get(), tokenProvider.get());
  }

  public static TerminalViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<TokenProvider> tokenProvider) {
    return new TerminalViewModel_Factory(savedStateHandleProvider, okHttpClientProvider, tokenProvider);
  }

  /**
   * Arguments follow the constructor order: saved state, then HTTP client, then token provider.
   */
  public static TerminalViewModel newInstance(SavedStateHandle savedStateHandle,
      OkHttpClient okHttpClient, TokenProvider tokenProvider) {
    return new TerminalViewModel(savedStateHandle, okHttpClient, tokenProvider);
  }
}
