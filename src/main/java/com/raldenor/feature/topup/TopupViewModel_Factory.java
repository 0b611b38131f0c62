/*
 * Creates a TopupViewModel from a TopupRepository and a ResourceProvider, each resolved from its
 * own provider when get() runs. create() only captures the two providers, and newInstance() is the
 * one place here that calls the constructor.
 */
package com.raldenor.feature.topup;

import com.raldenor.core.common.util.ResourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopupViewModel_Factory implements Factory<TopupViewModel> {
  private final Provider<TopupRepository> repositoryProvider;

  private final Provider<ResourceProvider> resProvider;

  public TopupViewModel_Factory(Provider<TopupRepository> repositoryProvider,
      Provider<ResourceProvider> resProvider) {
    this.repositoryProvider = repositoryProvider;
    this.resProvider = resProvider;
  }

  @Override
  public TopupViewModel get() {
    // The repository is resolved before the resource provider, and this factory keeps no view
    // model between calls.
    return newInstance(repositoryProvider.get(), resProvider.get());
  }

  public static TopupViewModel_Factory create(Provider<TopupRepository> repositoryProvider,
      Provider<ResourceProvider> resProvider) {
    return new TopupViewModel_Factory(repositoryProvider, resProvider);
  }

  public static TopupViewModel newInstance(TopupRepository repository, ResourceProvider res) {
    return new TopupViewModel(repository, res);
  }
}
