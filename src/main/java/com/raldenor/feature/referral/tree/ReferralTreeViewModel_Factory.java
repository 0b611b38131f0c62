/*
 * Builds ReferralTreeViewModel instances. get() reads the single ReferralRepository provider and
 * passes the result through newInstance to the constructor, creating a new view model on every
 * call.
 */
package com.raldenor.feature.referral.tree;

import com.raldenor.domain.referral.repository.ReferralRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReferralTreeViewModel_Factory implements Factory<ReferralTreeViewModel> {
  private final Provider<ReferralRepository> repositoryProvider;

  public ReferralTreeViewModel_Factory(Provider<ReferralRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ReferralTreeViewModel get() {
    // Nothing is cached here, so repeated get() calls each ask the provider again.
    return newInstance(repositoryProvider.get());
  }

  public static ReferralTreeViewModel_Factory create(
      Provider<ReferralRepository> repositoryProvider) {
    return new ReferralTreeViewModel_Factory(repositoryProvider);
  }

  public static ReferralTreeViewModel newInstance(ReferralRepository repository) {
    return new ReferralTreeViewModel(repository);
  }
}
