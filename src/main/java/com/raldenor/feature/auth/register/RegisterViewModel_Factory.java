/*
 * Builds RegisterViewModel objects from three providers kept in final fields. Each get() call asks
 * every provider for a value, in constructor order, and passes the values to newInstance. The
 * create method wraps providers in a new factory, and newInstance serves callers that already hold
 * resolved dependencies.
 */
package com.raldenor.feature.auth.register;

import android.content.Context;

import com.raldenor.data.referral.PendingReferralSettlement;
import com.raldenor.shared.auth.usecase.RegisterUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<RegisterUseCase> registerUseCaseProvider;

  private final Provider<PendingReferralSettlement> pendingReferralSettlementProvider;

  private final Provider<Context> contextProvider;

  // Providers are neither called nor null-checked here; a null one fails only when get() runs.
  public RegisterViewModel_Factory(Provider<RegisterUseCase> registerUseCaseProvider,
      Provider<PendingReferralSettlement> pendingReferralSettlementProvider,
      Provider<Context> contextProvider) {
    this.registerUseCaseProvider = registerUseCaseProvider;
    this.pendingReferralSettlementProvider = pendingReferralSettlementProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RegisterViewModel get() {
    // If a provider throws, the later ones in this argument list are never asked and no view model
    // is returned.
    return newInstance(registerUseCaseProvider.get(), pendingReferralSettlementProvider.get(), contextProvider.get());
  }

  public static RegisterViewModel_Factory create(
      Provider<RegisterUseCase> registerUseCaseProvider,
      Provider<PendingReferralSettlement> pendingReferralSettlementProvider,
      Provider<Context> contextProvider) {
    return new RegisterViewModel_Factory(registerUseCaseProvider, pendingReferralSettlementProvider, contextProvider);
  }

  public static RegisterViewModel newInstance(RegisterUseCase registerUseCase,
      PendingReferralSettlement pendingReferralSettlement, Context context) {
    return new RegisterViewModel(registerUseCase, pendingReferralSettlement, context);
  }
}
