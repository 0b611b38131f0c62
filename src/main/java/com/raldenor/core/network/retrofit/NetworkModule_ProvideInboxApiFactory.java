/*
 * Supplies the InboxApi binding to Dagger by forwarding a provider-supplied Retrofit to
 * NetworkModule.INSTANCE.provideInboxApi.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.InboxApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideInboxApiFactory implements Factory<InboxApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideInboxApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InboxApi get() {
    // Nothing is cached here. Every get() fetches Retrofit and calls the module again.
    return provideInboxApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideInboxApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideInboxApiFactory(retrofitProvider);
  }

  /**
   * A null from the module method becomes a NullPointerException through checkNotNullFromProvides
   * rather than reaching the caller.
   */
  public static InboxApi provideInboxApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideInboxApi(retrofit));
  }
}
