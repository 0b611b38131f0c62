/*
 * Builds PrivateVmListViewModel instances from an injected repository provider. Each get() call
 * takes a repository from the provider and passes it to newInstance, so every call returns a new
 * view model.
 */
package com.raldenor.feature.privatevm;

import com.raldenor.domain.server.repository.PrivateVmRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrivateVmListViewModel_Factory implements Factory<PrivateVmListViewModel> {
  private final Provider<PrivateVmRepository> repoProvider;

  public PrivateVmListViewModel_Factory(Provider<PrivateVmRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public PrivateVmListViewModel get() {
    // The repository is fetched per call rather than stored, so its scoping is decided by the
    // provider.
    return newInstance(repoProvider.get());
  }

  public static PrivateVmListViewModel_Factory create(
      Provider<PrivateVmRepository> repoProvider) {
    return new PrivateVmListViewModel_Factory(repoProvider);
  }

  public static PrivateVmListViewModel newInstance(PrivateVmRepository repo) {
    return new PrivateVmListViewModel(repo);
  }
}
