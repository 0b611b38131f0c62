/*
 * Builds AuctionViewModel instances from three Providers: an Android Context, a ReferralRepository
 * and an AuctionWebSocketClient. Each get() reads all three and hands them through newInstance to
 * the constructor, so every call returns a new view model. create() only wraps the providers in a
 * new factory.
 */
package com.raldenor.feature.referral.viewmodel;

import android.content.Context;

import com.raldenor.domain.referral.repository.ReferralRepository;
import com.raldenor.feature.referral.AuctionWebSocketClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuctionViewModel_Factory implements Factory<AuctionViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ReferralRepository> referralRepositoryProvider;

  private final Provider<AuctionWebSocketClient> wsClientProvider;

  public AuctionViewModel_Factory(Provider<Context> contextProvider,
      Provider<ReferralRepository> referralRepositoryProvider,
      Provider<AuctionWebSocketClient> wsClientProvider) {
    this.contextProvider = contextProvider;
    this.referralRepositoryProvider = referralRepositoryProvider;
    this.wsClientProvider = wsClientProvider;
  }

  @Override
  public AuctionViewModel get() {
    // Whether view models share one AuctionWebSocketClient or Context depends on how those
    // providers are scoped. This factory asks each provider again on every call.
    return newInstance(contextProvider.get(), referralRepositoryProvider.get(), wsClientProvider.get());
  }

  public static AuctionViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ReferralRepository> referralRepositoryProvider,
      Provider<AuctionWebSocketClient> wsClientProvider) {
    return new AuctionViewModel_Factory(contextProvider, referralRepositoryProvider, wsClientProvider);
  }

  public static AuctionViewModel newInstance(Context context,
      ReferralRepository referralRepository, AuctionWebSocketClient wsClient) {
    // The argument order must match the AuctionViewModel constructor.
    return new AuctionViewModel(context, referralRepository, wsClient);
  }
}
