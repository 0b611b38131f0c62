/*
 * Supplies the CabinetApi binding to Dagger by handing a provider-supplied Retrofit to
 * NetworkModule.INSTANCE.provideCabinetApi.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.CabinetApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideCabinetApiFactory implements Factory<CabinetApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideCabinetApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CabinetApi get() {
    // Nothing is cached by this factory. Every call resolves Retrofit and asks the module again.
    return provideCabinetApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideCabinetApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCabinetApiFactory(retrofitProvider);
  }

  /**
   * Static path usable without a factory instance. checkNotNullFromProvides throws
   * NullPointerException if the module method returns null.
   */
  public static CabinetApi provideCabinetApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCabinetApi(retrofit));
  }
}
