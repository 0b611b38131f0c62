/*
 * Supplies AdminViewModel objects for Dagger by pairing an AdminRepository provider with an
 * Android Context provider. The get method turns each provider into a value and calls the static
 * newInstance, which invokes the view model's constructor, so every call yields a separate view
 * model.
 */
package com.raldenor.feature.admin;

import android.content.Context;

import com.raldenor.domain.server.repository.AdminRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminViewModel_Factory implements Factory<AdminViewModel> {
  private final Provider<AdminRepository> adminRepositoryProvider;

  private final Provider<Context> contextProvider;

  public AdminViewModel_Factory(Provider<AdminRepository> adminRepositoryProvider,
      Provider<Context> contextProvider) {
    this.adminRepositoryProvider = adminRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdminViewModel get() {
    // The arguments follow the constructor's parameter order, repository first and then context,
    // so swapping the provider fields would not compile.
    return newInstance(adminRepositoryProvider.get(), contextProvider.get());
  }

  public static AdminViewModel_Factory create(Provider<AdminRepository> adminRepositoryProvider,
      Provider<Context> contextProvider) {
    return new AdminViewModel_Factory(adminRepositoryProvider, contextProvider);
  }

  public static AdminViewModel newInstance(AdminRepository adminRepository, Context context) {
    return new AdminViewModel(adminRepository, context);
  }
}
