/*
 * Builds ApkDownloader for Dagger from a Context provider and an OkHttpClient provider. get()
 * resolves both providers on each call and passes them to newInstance, which only calls the
 * constructor.
 */
package com.raldenor.app.update;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApkDownloader_Factory implements Factory<ApkDownloader> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApkDownloader_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApkDownloader get() {
    // Constructs a new downloader every time. Whether the OkHttpClient is shared between
    // downloaders depends on that provider's binding.
    return newInstance(contextProvider.get(), okHttpClientProvider.get());
  }

  public static ApkDownloader_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ApkDownloader_Factory(contextProvider, okHttpClientProvider);
  }

  /**
   * Argument order matches the ApkDownloader constructor: context first, then the HTTP client.
   */
  public static ApkDownloader newInstance(Context context, OkHttpClient okHttpClient) {
    return new ApkDownloader(context, okHttpClient);
  }
}
