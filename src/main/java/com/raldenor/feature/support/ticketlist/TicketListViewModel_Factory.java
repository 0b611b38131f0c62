/*
 * Builds TicketListViewModel instances for Dagger. Each get call asks the SupportRepository
 * provider again and passes the result to newInstance, so every call yields a new view model and
 * nothing is cached here.
 */
package com.raldenor.feature.support.ticketlist;

import com.raldenor.domain.support.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TicketListViewModel_Factory implements Factory<TicketListViewModel> {
  private final Provider<SupportRepository> repositoryProvider;

  public TicketListViewModel_Factory(Provider<SupportRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TicketListViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static TicketListViewModel_Factory create(Provider<SupportRepository> repositoryProvider) {
    return new TicketListViewModel_Factory(repositoryProvider);
  }

  /**
   * This is a plain constructor call that can be used without any provider, for example by hand.
   */
  public static TicketListViewModel newInstance(SupportRepository repository) {
    return new TicketListViewModel(repository);
  }
}
