/*
 * Builds MarketplaceViewModel for Dagger from a single repository provider. create() only stores
 * the provider, and each get() resolves it and constructs a new view model through newInstance.
 * Callers that already hold a repository can use newInstance directly.
 */
package com.raldenor.feature.marketplace;

import com.raldenor.domain.marketplace.repository.MarketplaceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarketplaceViewModel_Factory implements Factory<MarketplaceViewModel> {
  private final Provider<MarketplaceRepository> repositoryProvider;

  public MarketplaceViewModel_Factory(Provider<MarketplaceRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MarketplaceViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static MarketplaceViewModel_Factory create(
      Provider<MarketplaceRepository> repositoryProvider) {
    return new MarketplaceViewModel_Factory(repositoryProvider);
  }

  public static MarketplaceViewModel newInstance(MarketplaceRepository repository) {
    return new MarketplaceViewModel(repository);
  }
}
