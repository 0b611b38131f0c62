/*
 * Supplies the IntegrityApi binding to Dagger. Retrofit comes from the injected provider and goes
 * to provideIntegrityApi on the NetworkModule singleton.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.IntegrityApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideIntegrityApiFactory implements Factory<IntegrityApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideIntegrityApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IntegrityApi get() {
    // The provider is asked again on every call, so how often Retrofit or the API is rebuilt
    // depends on the provider's scope and on the module.
    return provideIntegrityApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideIntegrityApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideIntegrityApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides guarantees a non-null IntegrityApi: a null from the module throws
   * NullPointerException here.
   */
  public static IntegrityApi provideIntegrityApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideIntegrityApi(retrofit));
  }
}
