/*
 * Builds UfwHistoryViewModel instances from an injected repository provider. Each get() call takes
 * a repository from the provider and passes it to newInstance, so every call returns a new view
 * model.
 */
package com.raldenor.feature.privatevm;

import com.raldenor.domain.server.repository.PrivateVmRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UfwHistoryViewModel_Factory implements Factory<UfwHistoryViewModel> {
  private final Provider<PrivateVmRepository> repoProvider;

  public UfwHistoryViewModel_Factory(Provider<PrivateVmRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public UfwHistoryViewModel get() {
    // The repository is fetched per call rather than kept, so its scoping is left to the provider.
    return newInstance(repoProvider.get());
  }

  public static UfwHistoryViewModel_Factory create(Provider<PrivateVmRepository> repoProvider) {
    return new UfwHistoryViewModel_Factory(repoProvider);
  }

  public static UfwHistoryViewModel newInstance(PrivateVmRepository repo) {
    return new UfwHistoryViewModel(repo);
  }
}
