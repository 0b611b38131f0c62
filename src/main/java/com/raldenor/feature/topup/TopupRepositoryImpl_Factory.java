/*
 * Builds TopupRepositoryImpl objects for Dagger: get() pulls a CabinetApi from the held provider
 * and passes it to newInstance, so each call yields a new repository.
 */
package com.raldenor.feature.topup;

import com.raldenor.core.network.api.CabinetApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopupRepositoryImpl_Factory implements Factory<TopupRepositoryImpl> {
  private final Provider<CabinetApi> cabinetApiProvider;

  public TopupRepositoryImpl_Factory(Provider<CabinetApi> cabinetApiProvider) {
    this.cabinetApiProvider = cabinetApiProvider;
  }

  @Override
  public TopupRepositoryImpl get() {
    return newInstance(cabinetApiProvider.get());
  }

  public static TopupRepositoryImpl_Factory create(Provider<CabinetApi> cabinetApiProvider) {
    return new TopupRepositoryImpl_Factory(cabinetApiProvider);
  }

  /**
   * Static entry point that builds the repository straight from an already-resolved CabinetApi,
   * without a provider.
   */
  public static TopupRepositoryImpl newInstance(CabinetApi cabinetApi) {
    return new TopupRepositoryImpl(cabinetApi);
  }
}
