/*
 * Creates UserDetailsViewModel objects for Dagger from an AdminRepository provider and a
 * SavedStateHandle provider. The get method pulls a value from each provider and passes them to
 * the static newInstance, which calls the view model constructor. The static create method wraps
 * given providers in a new factory, and every get call gives a distinct view model.
 */
package com.raldenor.feature.admin.screens;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.domain.server.repository.AdminRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserDetailsViewModel_Factory implements Factory<UserDetailsViewModel> {
  private final Provider<AdminRepository> adminRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public UserDetailsViewModel_Factory(Provider<AdminRepository> adminRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.adminRepositoryProvider = adminRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public UserDetailsViewModel get() {
    // Values are taken from the providers on each call instead of being held here, so the saved
    // state handle comes from the provider at the moment get runs.
    return newInstance(adminRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static UserDetailsViewModel_Factory create(
      Provider<AdminRepository> adminRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new UserDetailsViewModel_Factory(adminRepositoryProvider, savedStateHandleProvider);
  }

  public static UserDetailsViewModel newInstance(AdminRepository adminRepository,
      SavedStateHandle savedStateHandle) {
    return new UserDetailsViewModel(adminRepository, savedStateHandle);
  }
}
