/*
 * Builds InvestorCabinetViewModel for Dagger from six providers: a Context,
 * InvestorCabinetRepository, MarketplaceRepository, MessagingEventSource, NetworkPulseRepository
 * and MoneyHubRepository. create() captures the providers once, get() resolves all six on every
 * call, and newInstance() forwards them positionally to the constructor. The factory holds no
 * other state, so thread safety and sharing of dependencies come from the providers.
 */
package com.raldenor.feature.investor_cabinet;

import android.content.Context;

import com.raldenor.core.data.repository.InvestorCabinetRepository;
import com.raldenor.core.data.repository.MoneyHubRepository;
import com.raldenor.core.data.repository.NetworkPulseRepository;
import com.raldenor.domain.marketplace.repository.MarketplaceRepository;
import com.raldenor.shared.messaging.transport.MessagingEventSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvestorCabinetViewModel_Factory implements Factory<InvestorCabinetViewModel> {
  /**
   * The Context is injected without a qualifier here, unlike the use-case factories'
   * application-context parameter; which Context arrives depends on the binding behind this
   * provider.
   */
  private final Provider<Context> contextProvider;

  private final Provider<InvestorCabinetRepository> repositoryProvider;

  private final Provider<MarketplaceRepository> marketplaceRepositoryProvider;

  /**
   * This view model combines repository data with a messaging event stream, so it receives the
   * event source as well as the data repositories.
   */
  private final Provider<MessagingEventSource> messagingEventSourceProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  private final Provider<MoneyHubRepository> moneyHubRepositoryProvider;

  public InvestorCabinetViewModel_Factory(Provider<Context> contextProvider,
      Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider) {
    // Fields are assigned in the same order as the constructor parameters, which get() relies on
    // when forwarding values.
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.marketplaceRepositoryProvider = marketplaceRepositoryProvider;
    this.messagingEventSourceProvider = messagingEventSourceProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
    this.moneyHubRepositoryProvider = moneyHubRepositoryProvider;
  }

  @Override
  public InvestorCabinetViewModel get() {
    // All six providers are resolved before construction starts, in parameter order; an exception
    // from any provider stops the call, and the providers already resolved stay resolved. A new
    // view model is built every time.
    return newInstance(contextProvider.get(), repositoryProvider.get(), marketplaceRepositoryProvider.get(), messagingEventSourceProvider.get(), networkPulseRepositoryProvider.get(), moneyHubRepositoryProvider.get());
  }

  public static InvestorCabinetViewModel_Factory create(Provider<Context> contextProvider,
      Provider<InvestorCabinetRepository> repositoryProvider,
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider) {
    return new InvestorCabinetViewModel_Factory(contextProvider, repositoryProvider, marketplaceRepositoryProvider, messagingEventSourceProvider, networkPulseRepositoryProvider, moneyHubRepositoryProvider);
  }

  /**
   * Callers that already hold all six dependencies can use this directly; the order must match the
   * constructor, since the values pass straight through.
   */
  public static InvestorCabinetViewModel newInstance(Context context,
      InvestorCabinetRepository repository, MarketplaceRepository marketplaceRepository,
      MessagingEventSource messagingEventSource, NetworkPulseRepository networkPulseRepository,
      MoneyHubRepository moneyHubRepository) {
    return new InvestorCabinetViewModel(context, repository, marketplaceRepository, messagingEventSource, networkPulseRepository, moneyHubRepository);
  }
}
