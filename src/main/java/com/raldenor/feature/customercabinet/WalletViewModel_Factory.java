/*
 * Builds WalletViewModel instances for dependency injection. The constructor, or the static
 * create(), stores six providers. Each get() draws one value from every provider and passes them
 * to newInstance, which calls the view model's constructor. A caller that already holds the six
 * objects can call newInstance directly and skip the providers.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.integrity.UserIntegrityHelper;
import com.raldenor.core.data.repository.MoneyHubRepository;
import com.raldenor.core.data.repository.WalletRepository;
import com.raldenor.core.network.api.AmmApi;
import com.raldenor.core.network.api.MessagingApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  /**
   * The field holds a provider, not its value, so each get() fetches the dependency again. Whether
   * that returns a shared object or a new one depends on how the provider is scoped.
   */
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<MoneyHubRepository> moneyHubRepositoryProvider;

  private final Provider<MessagingApi> messagingApiProvider;

  private final Provider<AmmApi> ammApiProvider;

  private final Provider<UserIntegrityHelper> userIntegrityHelperProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public WalletViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<MessagingApi> messagingApiProvider, Provider<AmmApi> ammApiProvider,
      Provider<UserIntegrityHelper> userIntegrityHelperProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.moneyHubRepositoryProvider = moneyHubRepositoryProvider;
    this.messagingApiProvider = messagingApiProvider;
    this.ammApiProvider = ammApiProvider;
    this.userIntegrityHelperProvider = userIntegrityHelperProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public WalletViewModel get() {
    // Calls the six providers left to right, in parameter order. If one throws, the exception
    // leaves get() and no view model is built. A null returned by a provider reaches the
    // constructor without any check here.
    return newInstance(walletRepositoryProvider.get(), moneyHubRepositoryProvider.get(), messagingApiProvider.get(), ammApiProvider.get(), userIntegrityHelperProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static counterpart of the constructor: it takes the same six providers in the same order and
   * returns a new factory on every call.
   */
  public static WalletViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<MessagingApi> messagingApiProvider, Provider<AmmApi> ammApiProvider,
      Provider<UserIntegrityHelper> userIntegrityHelperProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new WalletViewModel_Factory(walletRepositoryProvider, moneyHubRepositoryProvider, messagingApiProvider, ammApiProvider, userIntegrityHelperProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model directly, with no provider lookup. The argument order must match the
   * WalletViewModel constructor exactly.
   */
  public static WalletViewModel newInstance(WalletRepository walletRepository,
      MoneyHubRepository moneyHubRepository, MessagingApi messagingApi, AmmApi ammApi,
      UserIntegrityHelper userIntegrityHelper, SavedStateHandle savedStateHandle) {
    return new WalletViewModel(walletRepository, moneyHubRepository, messagingApi, ammApi, userIntegrityHelper, savedStateHandle);
  }
}
