/*
 * Creates TaskDetailsViewModel objects for Dagger from an AdminRepository provider and a
 * SavedStateHandle provider. The get method resolves both providers and forwards the values to the
 * static newInstance, which runs the view model constructor. The static create method builds this
 * factory from given providers, and each get call produces a fresh view model.
 */
package com.raldenor.feature.admin.screens;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.domain.server.repository.AdminRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskDetailsViewModel_Factory implements Factory<TaskDetailsViewModel> {
  private final Provider<AdminRepository> adminRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public TaskDetailsViewModel_Factory(Provider<AdminRepository> adminRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.adminRepositoryProvider = adminRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public TaskDetailsViewModel get() {
    // Both providers are queried on each call, so the repository and saved state handle a view
    // model gets are decided by the providers, not cached in this factory.
    return newInstance(adminRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static TaskDetailsViewModel_Factory create(
      Provider<AdminRepository> adminRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new TaskDetailsViewModel_Factory(adminRepositoryProvider, savedStateHandleProvider);
  }

  public static TaskDetailsViewModel newInstance(AdminRepository adminRepository,
      SavedStateHandle savedStateHandle) {
    return new TaskDetailsViewModel(adminRepository, savedStateHandle);
  }
}
