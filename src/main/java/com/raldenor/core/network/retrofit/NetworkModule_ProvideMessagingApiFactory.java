/*
 * Supplies the MessagingApi binding to Dagger. Retrofit comes from the injected provider and goes
 * to provideMessagingApi on the NetworkModule singleton.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.MessagingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMessagingApiFactory implements Factory<MessagingApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMessagingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MessagingApi get() {
    // Nothing is cached by this class: each get() re-resolves Retrofit and calls the module again.
    return provideMessagingApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMessagingApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMessagingApiFactory(retrofitProvider);
  }

  /**
   * Static path usable without a factory instance. A null from the module throws
   * NullPointerException through checkNotNullFromProvides rather than being returned.
   */
  public static MessagingApi provideMessagingApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMessagingApi(retrofit));
  }
}
