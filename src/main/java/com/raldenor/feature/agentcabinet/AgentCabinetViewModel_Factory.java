/*
 * Builds AgentCabinetViewModel instances from three providers: the marketplace repository, the
 * network pulse repository and the resource provider. The constructor only stores the providers.
 * Each get() call asks all three for an instance and passes them to newInstance, so every call
 * yields a new ViewModel. create wraps the providers in a factory, and newInstance builds the
 * ViewModel directly from instances already in hand.
 */
package com.raldenor.feature.agentcabinet;

import com.raldenor.core.common.util.ResourceProvider;
import com.raldenor.core.data.repository.NetworkPulseRepository;
import com.raldenor.domain.marketplace.repository.MarketplaceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgentCabinetViewModel_Factory implements Factory<AgentCabinetViewModel> {
  private final Provider<MarketplaceRepository> marketplaceRepositoryProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  private final Provider<ResourceProvider> resourceProvider;

  public AgentCabinetViewModel_Factory(
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<ResourceProvider> resourceProvider) {
    this.marketplaceRepositoryProvider = marketplaceRepositoryProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public AgentCabinetViewModel get() {
    // The providers are asked here rather than in the constructor, so each provider's own scope
    // decides whether a new ViewModel gets shared or new dependencies.
    return newInstance(marketplaceRepositoryProvider.get(), networkPulseRepositoryProvider.get(), resourceProvider.get());
  }

  public static AgentCabinetViewModel_Factory create(
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<ResourceProvider> resourceProvider) {
    return new AgentCabinetViewModel_Factory(marketplaceRepositoryProvider, networkPulseRepositoryProvider, resourceProvider);
  }

  public static AgentCabinetViewModel newInstance(MarketplaceRepository marketplaceRepository,
      NetworkPulseRepository networkPulseRepository, ResourceProvider resourceProvider) {
    return new AgentCabinetViewModel(marketplaceRepository, networkPulseRepository, resourceProvider);
  }
}
