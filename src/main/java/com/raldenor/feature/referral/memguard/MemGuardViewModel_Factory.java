/*
 * Builds MemGuardViewModel instances for Dagger from four Providers. Each get() pulls one value
 * from every provider and passes them through newInstance to the view model constructor, so each
 * call yields a new view model. create() only wraps the providers in a new factory. newInstance
 * can be called directly when the caller already holds the dependencies.
 */
package com.raldenor.feature.referral.memguard;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.data.referral.PendingReferralSettlement;
import com.raldenor.data.repository.auth.AuthRepositoryImpl;
import com.raldenor.domain.referral.repository.ReferralRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemGuardViewModel_Factory implements Factory<MemGuardViewModel> {
  private final Provider<ReferralRepository> repositoryProvider;

  private final Provider<AuthRepositoryImpl> authRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<PendingReferralSettlement> pendingReferralProvider;

  public MemGuardViewModel_Factory(Provider<ReferralRepository> repositoryProvider,
      Provider<AuthRepositoryImpl> authRepositoryProvider,
      Provider<SavedStateHandle> savedStateProvider,
      Provider<PendingReferralSettlement> pendingReferralProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.savedStateProvider = savedStateProvider;
    this.pendingReferralProvider = pendingReferralProvider;
  }

  @Override
  public MemGuardViewModel get() {
    // Providers are read in constructor-parameter order. Whether each one returns a shared or a
    // fresh object depends on how it was bound, not on this factory.
    return newInstance(repositoryProvider.get(), authRepositoryProvider.get(), savedStateProvider.get(), pendingReferralProvider.get());
  }

  public static MemGuardViewModel_Factory create(
      Provider<ReferralRepository> repositoryProvider,
      Provider<AuthRepositoryImpl> authRepositoryProvider,
      Provider<SavedStateHandle> savedStateProvider,
      Provider<PendingReferralSettlement> pendingReferralProvider) {
    return new MemGuardViewModel_Factory(repositoryProvider, authRepositoryProvider, savedStateProvider, pendingReferralProvider);
  }

  public static MemGuardViewModel newInstance(ReferralRepository repository,
      AuthRepositoryImpl authRepository, SavedStateHandle savedState,
      PendingReferralSettlement pendingReferral) {
    // The argument order must match the MemGuardViewModel constructor exactly.
    return new MemGuardViewModel(repository, authRepository, savedState, pendingReferral);
  }
}
