/*
 * Supplies the InvestorCabinetApi binding to Dagger by passing a Retrofit instance to
 * provideInvestorCabinetApi on the singleton NetworkModule.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.InvestorCabinetApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideInvestorCabinetApiFactory implements Factory<InvestorCabinetApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideInvestorCabinetApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InvestorCabinetApi get() {
    // Retrofit is resolved on each call and the module method runs each time. This factory keeps
    // only the provider, never the resulting InvestorCabinetApi.
    return provideInvestorCabinetApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideInvestorCabinetApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideInvestorCabinetApiFactory(retrofitProvider);
  }

  /**
   * Static path for callers that already hold Retrofit. checkNotNullFromProvides throws
   * NullPointerException if the module returns null.
   */
  public static InvestorCabinetApi provideInvestorCabinetApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideInvestorCabinetApi(retrofit));
  }
}
