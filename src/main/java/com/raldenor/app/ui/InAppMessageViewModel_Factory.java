/*
 * Builds InAppMessageViewModel for Dagger from an AdminApi provider and an
 * InAppMessageDismissalStore provider. The dismissal store supplied here can itself come from
 * InAppMessageDismissalStore_Factory, so one get() here can set off construction of that store
 * first.
 */
package com.raldenor.app.ui;

import com.raldenor.core.network.api.AdminApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InAppMessageViewModel_Factory implements Factory<InAppMessageViewModel> {
  private final Provider<AdminApi> adminApiProvider;

  private final Provider<InAppMessageDismissalStore> dismissalStoreProvider;

  public InAppMessageViewModel_Factory(Provider<AdminApi> adminApiProvider,
      Provider<InAppMessageDismissalStore> dismissalStoreProvider) {
    this.adminApiProvider = adminApiProvider;
    this.dismissalStoreProvider = dismissalStoreProvider;
  }

  @Override
  public InAppMessageViewModel get() {
    // Every call builds a new view model. The AdminApi is fetched before the dismissal store.
    return newInstance(adminApiProvider.get(), dismissalStoreProvider.get());
  }

  public static InAppMessageViewModel_Factory create(Provider<AdminApi> adminApiProvider,
      Provider<InAppMessageDismissalStore> dismissalStoreProvider) {
    return new InAppMessageViewModel_Factory(adminApiProvider, dismissalStoreProvider);
  }

  /**
   * Passes both arguments straight to the constructor, in the same order as the parameters.
   */
  public static InAppMessageViewModel newInstance(AdminApi adminApi,
      InAppMessageDismissalStore dismissalStore) {
    return new InAppMessageViewModel(adminApi, dismissalStore);
  }
}
