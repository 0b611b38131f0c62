/*
 * Builds AdvertiserCabinetRepositoryImpl for Dagger from four providers: an app Context, a
 * MarketplaceRepository, a CabinetApi and a TokenPriceApi. The constructor and create() only store
 * the providers, and every get() call asks each one for a value and hands the four to newInstance.
 * Whether those values are shared between repositories depends on how each provider is bound, not
 * on this factory.
 */
package com.raldenor.feature.advertisercabinet;

import android.content.Context;

import com.raldenor.core.network.api.CabinetApi;
import com.raldenor.core.network.api.TokenPriceApi;
import com.raldenor.domain.marketplace.repository.MarketplaceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdvertiserCabinetRepositoryImpl_Factory implements Factory<AdvertiserCabinetRepositoryImpl> {
  private final Provider<Context> appContextProvider;

  private final Provider<MarketplaceRepository> marketplaceRepositoryProvider;

  private final Provider<CabinetApi> cabinetApiProvider;

  private final Provider<TokenPriceApi> tokenPriceApiProvider;

  public AdvertiserCabinetRepositoryImpl_Factory(Provider<Context> appContextProvider,
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<CabinetApi> cabinetApiProvider, Provider<TokenPriceApi> tokenPriceApiProvider) {
    this.appContextProvider = appContextProvider;
    this.marketplaceRepositoryProvider = marketplaceRepositoryProvider;
    this.cabinetApiProvider = cabinetApiProvider;
    this.tokenPriceApiProvider = tokenPriceApiProvider;
  }

  @Override
  public AdvertiserCabinetRepositoryImpl get() {
    // Each call reads all four providers again in the order context, marketplace repository,
    // cabinet API, token price API, which is also the constructor's parameter order.
    return newInstance(appContextProvider.get(), marketplaceRepositoryProvider.get(), cabinetApiProvider.get(), tokenPriceApiProvider.get());
  }

  /**
   * Calls none of the providers, so no dependency is resolved until get() runs.
   */
  public static AdvertiserCabinetRepositoryImpl_Factory create(
      Provider<Context> appContextProvider,
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<CabinetApi> cabinetApiProvider, Provider<TokenPriceApi> tokenPriceApiProvider) {
    return new AdvertiserCabinetRepositoryImpl_Factory(appContextProvider, marketplaceRepositoryProvider, cabinetApiProvider, tokenPriceApiProvider);
  }

  /**
   * Builds the repository straight from values the caller already holds, with no providers
   * involved.
   */
  public static AdvertiserCabinetRepositoryImpl newInstance(Context appContext,
      MarketplaceRepository marketplaceRepository, CabinetApi cabinetApi,
      TokenPriceApi tokenPriceApi) {
    return new AdvertiserCabinetRepositoryImpl(appContext, marketplaceRepository, cabinetApi, tokenPriceApi);
  }
}
