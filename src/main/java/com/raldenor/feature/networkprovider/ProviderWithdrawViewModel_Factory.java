/*
 * Builds a ProviderWithdrawViewModel for dependency injection. It holds one Provider for each
 * constructor dependency. On each get() it pulls a ProviderApi, a UserIntegrityHelper and a
 * SavedStateHandle from those providers and hands all three to the constructor through
 * newInstance(). create() is the static way to wire the providers in, and newInstance() builds the
 * ViewModel from objects the caller already holds.
 */
package com.raldenor.feature.networkprovider;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.integrity.UserIntegrityHelper;
import com.raldenor.core.network.api.ProviderApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderWithdrawViewModel_Factory implements Factory<ProviderWithdrawViewModel> {
  /**
   * These fields are stored as Providers, not resolved objects, so no dependency is requested
   * until get() runs.
   */
  private final Provider<ProviderApi> providerApiProvider;

  private final Provider<UserIntegrityHelper> userIntegrityHelperProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ProviderWithdrawViewModel_Factory(Provider<ProviderApi> providerApiProvider,
      Provider<UserIntegrityHelper> userIntegrityHelperProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.providerApiProvider = providerApiProvider;
    this.userIntegrityHelperProvider = userIntegrityHelperProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ProviderWithdrawViewModel get() {
    // Each call builds a new ViewModel, and the arguments are requested left to right in
    // constructor order.
    return newInstance(providerApiProvider.get(), userIntegrityHelperProvider.get(), savedStateHandleProvider.get());
  }

  public static ProviderWithdrawViewModel_Factory create(
      Provider<ProviderApi> providerApiProvider,
      Provider<UserIntegrityHelper> userIntegrityHelperProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ProviderWithdrawViewModel_Factory(providerApiProvider, userIntegrityHelperProvider, savedStateHandleProvider);
  }

  public static ProviderWithdrawViewModel newInstance(ProviderApi providerApi,
      UserIntegrityHelper userIntegrityHelper, SavedStateHandle savedStateHandle) {
    return new ProviderWithdrawViewModel(providerApi, userIntegrityHelper, savedStateHandle);
  }
}
