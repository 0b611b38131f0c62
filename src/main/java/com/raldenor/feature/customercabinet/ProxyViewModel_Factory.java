/*
 * Builds ProxyViewModel instances for Dagger: each get() call takes one ProxyRepository from the
 * stored provider and passes it to newInstance, which calls the constructor directly.
 */
package com.raldenor.feature.customercabinet;

import com.raldenor.core.data.repository.ProxyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProxyViewModel_Factory implements Factory<ProxyViewModel> {
  private final Provider<ProxyRepository> proxyRepositoryProvider;

  public ProxyViewModel_Factory(Provider<ProxyRepository> proxyRepositoryProvider) {
    this.proxyRepositoryProvider = proxyRepositoryProvider;
  }

  @Override
  public ProxyViewModel get() {
    // The provider is asked again on every call, so whether the repository is shared depends on
    // how that provider was bound.
    return newInstance(proxyRepositoryProvider.get());
  }

  public static ProxyViewModel_Factory create(Provider<ProxyRepository> proxyRepositoryProvider) {
    return new ProxyViewModel_Factory(proxyRepositoryProvider);
  }

  public static ProxyViewModel newInstance(ProxyRepository proxyRepository) {
    return new ProxyViewModel(proxyRepository);
  }
}
