/*
 * Builds UfwWizardViewModel instances from an injected repository provider. Each get() call takes
 * a repository from the provider and passes it to newInstance, so every call returns a new view
 * model.
 */
package com.raldenor.feature.privatevm;

import com.raldenor.domain.server.repository.PrivateVmRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UfwWizardViewModel_Factory implements Factory<UfwWizardViewModel> {
  private final Provider<PrivateVmRepository> repoProvider;

  public UfwWizardViewModel_Factory(Provider<PrivateVmRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public UfwWizardViewModel get() {
    // The repository is fetched per call rather than kept, so its scoping is left to the provider.
    return newInstance(repoProvider.get());
  }

  public static UfwWizardViewModel_Factory create(Provider<PrivateVmRepository> repoProvider) {
    return new UfwWizardViewModel_Factory(repoProvider);
  }

  public static UfwWizardViewModel newInstance(PrivateVmRepository repo) {
    return new UfwWizardViewModel(repo);
  }
}
