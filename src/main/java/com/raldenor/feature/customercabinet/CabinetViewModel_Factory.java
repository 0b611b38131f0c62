/*
 * Assembles CabinetViewModel from eight providers. Six supply repositories for marketplace, tasks,
 * wallet, money hub, network pulse and network journal, and the other two supply user preferences
 * and a SavedStateHandle. The graph calls create to get a factory that stores these providers, and
 * each later get asks every provider for a value and forwards them to newInstance, which runs the
 * constructor. Nothing is cached here, so whether the view model receives shared or new
 * dependencies is decided by the providers themselves.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.repository.MoneyHubRepository;
import com.raldenor.core.data.repository.NetworkJournalRepository;
import com.raldenor.core.data.repository.NetworkPulseRepository;
import com.raldenor.core.data.repository.WalletRepository;
import com.raldenor.domain.marketplace.repository.MarketplaceRepository;
import com.raldenor.domain.task.repository.TaskRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CabinetViewModel_Factory implements Factory<CabinetViewModel> {
  /**
   * Each provider field matches one constructor parameter and is fixed after construction. None of
   * them is called until get runs.
   */
  private final Provider<MarketplaceRepository> marketplaceRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<MoneyHubRepository> moneyHubRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NetworkPulseRepository> networkPulseRepositoryProvider;

  private final Provider<NetworkJournalRepository> networkJournalRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public CabinetViewModel_Factory(Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<NetworkJournalRepository> networkJournalRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.marketplaceRepositoryProvider = marketplaceRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.moneyHubRepositoryProvider = moneyHubRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.networkPulseRepositoryProvider = networkPulseRepositoryProvider;
    this.networkJournalRepositoryProvider = networkJournalRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public CabinetViewModel get() {
    // Arguments follow newInstance's parameter order. Adding a dependency to CabinetViewModel
    // means adding a field, a constructor parameter, a create parameter and an argument here, all
    // in the same position.
    return newInstance(marketplaceRepositoryProvider.get(), taskRepositoryProvider.get(), walletRepositoryProvider.get(), moneyHubRepositoryProvider.get(), userPreferencesProvider.get(), networkPulseRepositoryProvider.get(), networkJournalRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Takes the same providers in the same order as the constructor and adds no logic. It is the
   * static entry point for obtaining a factory.
   */
  public static CabinetViewModel_Factory create(
      Provider<MarketplaceRepository> marketplaceRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<MoneyHubRepository> moneyHubRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NetworkPulseRepository> networkPulseRepositoryProvider,
      Provider<NetworkJournalRepository> networkJournalRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new CabinetViewModel_Factory(marketplaceRepositoryProvider, taskRepositoryProvider, walletRepositoryProvider, moneyHubRepositoryProvider, userPreferencesProvider, networkPulseRepositoryProvider, networkJournalRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Takes ready dependencies instead of providers and passes all eight straight to the
   * CabinetViewModel constructor, so it can be used without any Provider wrapping.
   */
  public static CabinetViewModel newInstance(MarketplaceRepository marketplaceRepository,
      TaskRepository taskRepository, WalletRepository walletRepository,
      MoneyHubRepository moneyHubRepository, UserPreferences userPreferences,
      NetworkPulseRepository networkPulseRepository,
      NetworkJournalRepository networkJournalRepository, SavedStateHandle savedStateHandle) {
    return new CabinetViewModel(marketplaceRepository, taskRepository, walletRepository, moneyHubRepository, userPreferences, networkPulseRepository, networkJournalRepository, savedStateHandle);
  }
}
