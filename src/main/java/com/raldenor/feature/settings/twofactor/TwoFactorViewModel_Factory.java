/*
 * Builds TwoFactorViewModel instances for dependency injection. The factory stores a provider of
 * AuthRepositoryImpl, and each get call asks that provider for a repository and passes it to
 * newInstance, which calls the view model constructor directly. create is a static alias for the
 * constructor.
 */
package com.raldenor.feature.settings.twofactor;

import com.raldenor.data.repository.auth.AuthRepositoryImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TwoFactorViewModel_Factory implements Factory<TwoFactorViewModel> {
  private final Provider<AuthRepositoryImpl> authRepositoryProvider;

  public TwoFactorViewModel_Factory(Provider<AuthRepositoryImpl> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public TwoFactorViewModel get() {
    return newInstance(authRepositoryProvider.get());
  }

  public static TwoFactorViewModel_Factory create(
      Provider<AuthRepositoryImpl> authRepositoryProvider) {
    return new TwoFactorViewModel_Factory(authRepositoryProvider);
  }

  public static TwoFactorViewModel newInstance(AuthRepositoryImpl authRepository) {
    return new TwoFactorViewModel(authRepository);
  }
}
