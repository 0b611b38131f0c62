/*
 * Supplies the MoneyHubApi binding to Dagger by passing a Retrofit instance to provideMoneyHubApi
 * on the singleton NetworkModule.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.MoneyHubApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMoneyHubApiFactory implements Factory<MoneyHubApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMoneyHubApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MoneyHubApi get() {
    // The provider is asked again on every call, and the module method reruns. This factory holds
    // no reference to the API it hands out.
    return provideMoneyHubApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMoneyHubApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMoneyHubApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides turns a null module result into a NullPointerException, so a failed
   * MoneyHubApi setup shows up at injection time.
   */
  public static MoneyHubApi provideMoneyHubApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMoneyHubApi(retrofit));
  }
}
