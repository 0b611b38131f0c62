/*
 * Builds TwoFactorVerifyViewModel for the dependency graph from three providers: one for each
 * login use case and one for the SavedStateHandle. The graph gets a factory through create, which
 * only stores the providers. Each get asks every provider for a value and passes the three to
 * newInstance, which calls the constructor. newInstance can also be called on its own when the
 * dependencies are already at hand.
 */
package com.raldenor.feature.auth.twofactor;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.shared.auth.usecase.VerifyBackupCodeLoginUseCase;
import com.raldenor.shared.auth.usecase.VerifyTwoFactorLoginUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TwoFactorVerifyViewModel_Factory implements Factory<TwoFactorVerifyViewModel> {
  private final Provider<VerifyTwoFactorLoginUseCase> verifyTwoFactorLoginUseCaseProvider;

  private final Provider<VerifyBackupCodeLoginUseCase> verifyBackupCodeLoginUseCaseProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public TwoFactorVerifyViewModel_Factory(
      Provider<VerifyTwoFactorLoginUseCase> verifyTwoFactorLoginUseCaseProvider,
      Provider<VerifyBackupCodeLoginUseCase> verifyBackupCodeLoginUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.verifyTwoFactorLoginUseCaseProvider = verifyTwoFactorLoginUseCaseProvider;
    this.verifyBackupCodeLoginUseCaseProvider = verifyBackupCodeLoginUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public TwoFactorVerifyViewModel get() {
    // Arguments are fetched left to right in the constructor's parameter order. Whether each call
    // yields a shared or a new object is decided by the provider's scope, not by this factory.
    return newInstance(verifyTwoFactorLoginUseCaseProvider.get(), verifyBackupCodeLoginUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static TwoFactorVerifyViewModel_Factory create(
      Provider<VerifyTwoFactorLoginUseCase> verifyTwoFactorLoginUseCaseProvider,
      Provider<VerifyBackupCodeLoginUseCase> verifyBackupCodeLoginUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new TwoFactorVerifyViewModel_Factory(verifyTwoFactorLoginUseCaseProvider, verifyBackupCodeLoginUseCaseProvider, savedStateHandleProvider);
  }

  public static TwoFactorVerifyViewModel newInstance(
      VerifyTwoFactorLoginUseCase verifyTwoFactorLoginUseCase,
      VerifyBackupCodeLoginUseCase verifyBackupCodeLoginUseCase,
      SavedStateHandle savedStateHandle) {
    return new TwoFactorVerifyViewModel(verifyTwoFactorLoginUseCase, verifyBackupCodeLoginUseCase, savedStateHandle);
  }
}
