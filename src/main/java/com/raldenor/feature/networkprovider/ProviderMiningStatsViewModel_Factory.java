/*
 * Builds ProviderMiningStatsViewModel for Dagger from a single ProviderApi provider. create() only
 * stores the provider, and each get() resolves it and constructs a new view model through
 * newInstance. Callers that already hold a ProviderApi can use newInstance directly.
 */
package com.raldenor.feature.networkprovider;

import com.raldenor.core.network.api.ProviderApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderMiningStatsViewModel_Factory implements Factory<ProviderMiningStatsViewModel> {
  private final Provider<ProviderApi> providerApiProvider;

  public ProviderMiningStatsViewModel_Factory(Provider<ProviderApi> providerApiProvider) {
    this.providerApiProvider = providerApiProvider;
  }

  @Override
  public ProviderMiningStatsViewModel get() {
    return newInstance(providerApiProvider.get());
  }

  public static ProviderMiningStatsViewModel_Factory create(
      Provider<ProviderApi> providerApiProvider) {
    return new ProviderMiningStatsViewModel_Factory(providerApiProvider);
  }

  public static ProviderMiningStatsViewModel newInstance(ProviderApi providerApi) {
    return new ProviderMiningStatsViewModel(providerApi);
  }
}
