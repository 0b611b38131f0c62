/*
 * Builds PrivateVmDetailsViewModel instances from an injected repository provider. Each get() call
 * asks the provider for a repository and passes it to newInstance, so every call yields a new view
 * model.
 */
package com.raldenor.feature.privatevm;

import com.raldenor.domain.server.repository.PrivateVmRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrivateVmDetailsViewModel_Factory implements Factory<PrivateVmDetailsViewModel> {
  private final Provider<PrivateVmRepository> repoProvider;

  public PrivateVmDetailsViewModel_Factory(Provider<PrivateVmRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public PrivateVmDetailsViewModel get() {
    // The repository is fetched at call time rather than held, so how it is scoped is left to the
    // provider.
    return newInstance(repoProvider.get());
  }

  public static PrivateVmDetailsViewModel_Factory create(
      Provider<PrivateVmRepository> repoProvider) {
    return new PrivateVmDetailsViewModel_Factory(repoProvider);
  }

  public static PrivateVmDetailsViewModel newInstance(PrivateVmRepository repo) {
    return new PrivateVmDetailsViewModel(repo);
  }
}
