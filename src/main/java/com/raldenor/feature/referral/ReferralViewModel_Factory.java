/*
 * Supplies ReferralViewModel instances to Dagger from three providers: a ReferralRepository, a
 * MessagingEventSource and a Context. create() wraps the providers in a factory. get() resolves
 * them in constructor order and hands them to newInstance, which is the only place that calls the
 * view model constructor.
 */
package com.raldenor.feature.referral;

import android.content.Context;

import com.raldenor.domain.referral.repository.ReferralRepository;
import com.raldenor.shared.messaging.transport.MessagingEventSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReferralViewModel_Factory implements Factory<ReferralViewModel> {
  private final Provider<ReferralRepository> repositoryProvider;

  private final Provider<MessagingEventSource> messagingEventSourceProvider;

  private final Provider<Context> appContextProvider;

  public ReferralViewModel_Factory(Provider<ReferralRepository> repositoryProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<Context> appContextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.messagingEventSourceProvider = messagingEventSourceProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ReferralViewModel get() {
    // Each call resolves all three providers again, so whether instances are shared depends on
    // what those providers return.
    return newInstance(repositoryProvider.get(), messagingEventSourceProvider.get(), appContextProvider.get());
  }

  public static ReferralViewModel_Factory create(Provider<ReferralRepository> repositoryProvider,
      Provider<MessagingEventSource> messagingEventSourceProvider,
      Provider<Context> appContextProvider) {
    return new ReferralViewModel_Factory(repositoryProvider, messagingEventSourceProvider, appContextProvider);
  }

  /**
   * This is static so callers that already hold concrete dependencies can build the view model
   * without providers.
   */
  public static ReferralViewModel newInstance(ReferralRepository repository,
      MessagingEventSource messagingEventSource, Context appContext) {
    return new ReferralViewModel(repository, messagingEventSource, appContext);
  }
}
