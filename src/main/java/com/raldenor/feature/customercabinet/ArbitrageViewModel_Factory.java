/*
 * Builds ArbitrageViewModel from a single SwapRepository provider. create wraps the provider in a
 * factory, get obtains a repository from it on every call, and newInstance passes that repository
 * to the constructor.
 */
package com.raldenor.feature.customercabinet;

import com.raldenor.core.data.repository.SwapRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArbitrageViewModel_Factory implements Factory<ArbitrageViewModel> {
  private final Provider<SwapRepository> swapRepositoryProvider;

  public ArbitrageViewModel_Factory(Provider<SwapRepository> swapRepositoryProvider) {
    this.swapRepositoryProvider = swapRepositoryProvider;
  }

  @Override
  public ArbitrageViewModel get() {
    return newInstance(swapRepositoryProvider.get());
  }

  public static ArbitrageViewModel_Factory create(
      Provider<SwapRepository> swapRepositoryProvider) {
    return new ArbitrageViewModel_Factory(swapRepositoryProvider);
  }

  /**
   * Usable directly when a SwapRepository is already at hand, skipping the provider.
   */
  public static ArbitrageViewModel newInstance(SwapRepository swapRepository) {
    return new ArbitrageViewModel(swapRepository);
  }
}
