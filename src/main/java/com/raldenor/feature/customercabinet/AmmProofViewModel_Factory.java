/*
 * Creates AmmProofViewModel for the dependency graph. create stores a provider of
 * AmmProofRepository, and each get asks that provider for a repository and passes it to
 * newInstance, which calls the constructor.
 */
package com.raldenor.feature.customercabinet;

import com.raldenor.core.data.repository.AmmProofRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AmmProofViewModel_Factory implements Factory<AmmProofViewModel> {
  private final Provider<AmmProofRepository> repositoryProvider;

  public AmmProofViewModel_Factory(Provider<AmmProofRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AmmProofViewModel get() {
    // Whether view models share one repository depends on the provider's scope.
    return newInstance(repositoryProvider.get());
  }

  public static AmmProofViewModel_Factory create(
      Provider<AmmProofRepository> repositoryProvider) {
    return new AmmProofViewModel_Factory(repositoryProvider);
  }

  public static AmmProofViewModel newInstance(AmmProofRepository repository) {
    return new AmmProofViewModel(repository);
  }
}
