/*
 * Builds ConvertViewModel for Dagger from providers for InvestorCabinetApi, SwapRepository and
 * SavedStateHandle. create() stores the three providers, get() resolves them, and newInstance()
 * passes them to the constructor.
 */
package com.raldenor.feature.investor_cabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.SwapRepository;
import com.raldenor.core.network.api.InvestorCabinetApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConvertViewModel_Factory implements Factory<ConvertViewModel> {
  /**
   * Unlike the repository-only view models, this one takes the network API directly alongside
   * SwapRepository.
   */
  private final Provider<InvestorCabinetApi> apiProvider;

  private final Provider<SwapRepository> swapRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ConvertViewModel_Factory(Provider<InvestorCabinetApi> apiProvider,
      Provider<SwapRepository> swapRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiProvider = apiProvider;
    this.swapRepositoryProvider = swapRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ConvertViewModel get() {
    // Providers are resolved in constructor order, api, swapRepository, savedStateHandle, each
    // time; if any provider throws, no view model is built.
    return newInstance(apiProvider.get(), swapRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static ConvertViewModel_Factory create(Provider<InvestorCabinetApi> apiProvider,
      Provider<SwapRepository> swapRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ConvertViewModel_Factory(apiProvider, swapRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Argument order here must match ConvertViewModel's constructor, since the values are passed
   * through positionally.
   */
  public static ConvertViewModel newInstance(InvestorCabinetApi api,
      SwapRepository swapRepository, SavedStateHandle savedStateHandle) {
    return new ConvertViewModel(api, swapRepository, savedStateHandle);
  }
}
