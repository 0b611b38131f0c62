/*
 * Builds AdminRepositoryImpl from an AdminApi, a DeviceIdProvider and an IntegrityTokenProvider.
 * The IntegrityTokenProvider here is the type from com.raldenor.core.data.integrity, not the one
 * in com.raldenor.data.server.integrity, so its Provider is bound under a different type. The
 * three Providers are kept unresolved until get() resolves them in argument order, and newInstance
 * passes the results to the constructor.
 */
package com.raldenor.data.server.repository;

import com.raldenor.core.data.integrity.IntegrityTokenProvider;
import com.raldenor.core.network.api.AdminApi;
import com.raldenor.core.network.auth.DeviceIdProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminRepositoryImpl_Factory implements Factory<AdminRepositoryImpl> {
  private final Provider<AdminApi> adminApiProvider;

  private final Provider<DeviceIdProvider> deviceIdProvider;

  private final Provider<IntegrityTokenProvider> integrityTokenProvider;

  public AdminRepositoryImpl_Factory(Provider<AdminApi> adminApiProvider,
      Provider<DeviceIdProvider> deviceIdProvider,
      Provider<IntegrityTokenProvider> integrityTokenProvider) {
    this.adminApiProvider = adminApiProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.integrityTokenProvider = integrityTokenProvider;
  }

  @Override
  public AdminRepositoryImpl get() {
    // A fresh repository is built on each call, and the API, device-ID and token objects are
    // shared only if their bindings return the same instances.
    return newInstance(adminApiProvider.get(), deviceIdProvider.get(), integrityTokenProvider.get());
  }

  public static AdminRepositoryImpl_Factory create(Provider<AdminApi> adminApiProvider,
      Provider<DeviceIdProvider> deviceIdProvider,
      Provider<IntegrityTokenProvider> integrityTokenProvider) {
    return new AdminRepositoryImpl_Factory(adminApiProvider, deviceIdProvider, integrityTokenProvider);
  }

  public static AdminRepositoryImpl newInstance(AdminApi adminApi, DeviceIdProvider deviceIdProvider,
      IntegrityTokenProvider integrityTokenProvider) {
    return new AdminRepositoryImpl(adminApi, deviceIdProvider, integrityTokenProvider);
  }
}
