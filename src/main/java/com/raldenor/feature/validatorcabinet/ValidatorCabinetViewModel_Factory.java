/*
 * Builds ValidatorCabinetViewModel instances for Dagger from six stored providers, one for each
 * constructor dependency. No provider is called until get() runs. get() resolves every provider
 * and passes the results to newInstance, which is the only place the constructor is called.
 */
package com.raldenor.feature.validatorcabinet;

import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.repository.NetworkPulseRepository;
import com.raldenor.core.network.api.ValidatorApi;
import com.raldenor.domain.marketplace.repository.MarketplaceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory so Dagger can call get() to obtain a ValidatorCabinetViewModel; the
 * factory holds no view model of its own and caches nothing.
 */
public final class ValidatorCabinetViewModel_Factory implements Factory<ValidatorCabinetViewModel> {
  private final Provider<MarketplaceRepository> marketplaceRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<ValidatorApi> validatorApiProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  private final Provider<DistributedLedgerNodeIdentity> distributedLedgerNodeIdentityProvider;

  private final Provider<DistributedLedgerNodeController> distributedLedgerNodeControllerProvider;

  /**
   * Stores the providers without calling them, so building the factory creates no dependency; the
   * parameter order matches create and the field order.
   */
  public ValidatorCabinetViewModel_Factory(
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ValidatorApi> validatorApiProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<DistributedLedgerNodeIdentity> distributedLedgerNodeIdentityProvider,
      Provider<DistributedLedgerNodeController> distributedLedgerNodeControllerProvider) {
    this.marketplaceRepositoryProvider = marketplaceRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.validatorApiProvider = validatorApiProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
    this.distributedLedgerNodeIdentityProvider = distributedLedgerNodeIdentityProvider;
    this.distributedLedgerNodeControllerProvider = distributedLedgerNodeControllerProvider;
  }

  @Override
  public ValidatorCabinetViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in field order. Each
    // call returns a new view model; whether the dependencies are shared depends on how each
    // provider is scoped.
    return newInstance(marketplaceRepositoryProvider.get(), userPreferencesProvider.get(), validatorApiProvider.get(), networkPulseRepositoryProvider.get(), distributedLedgerNodeIdentityProvider.get(), distributedLedgerNodeControllerProvider.get());
  }

  public static ValidatorCabinetViewModel_Factory create(
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ValidatorApi> validatorApiProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<DistributedLedgerNodeIdentity> distributedLedgerNodeIdentityProvider,
      Provider<DistributedLedgerNodeController> distributedLedgerNodeControllerProvider) {
    return new ValidatorCabinetViewModel_Factory(marketplaceRepositoryProvider, userPreferencesProvider, validatorApiProvider, networkPulseRepositoryProvider, distributedLedgerNodeIdentityProvider, distributedLedgerNodeControllerProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a view model can be built without any
   * providers; the argument order must stay aligned with the ValidatorCabinetViewModel
   * constructor.
   */
  public static ValidatorCabinetViewModel newInstance(
      MarketplaceRepository marketplaceRepository, UserPreferences userPreferences,
      ValidatorApi validatorApi, NetworkPulseRepository networkPulseRepository,
      DistributedLedgerNodeIdentity distributedLedgerNodeIdentity,
      DistributedLedgerNodeController distributedLedgerNodeController) {
    return new ValidatorCabinetViewModel(marketplaceRepository, userPreferences, validatorApi, networkPulseRepository, distributedLedgerNodeIdentity, distributedLedgerNodeController);
  }
}
