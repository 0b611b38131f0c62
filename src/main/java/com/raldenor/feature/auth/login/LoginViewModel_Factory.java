/*
 * Builds LoginViewModel objects for the dependency graph from eight Provider references held in
 * final fields. Each get() call asks every provider for a value, in the order of the view model's
 * constructor, and hands them to newInstance, which calls that constructor. The factory keeps no
 * other state. The static create method wraps the providers in a new factory, while newInstance
 * lets a caller pass dependencies that are already resolved and skip the providers.
 */
package com.raldenor.feature.auth.login;

import android.content.Context;

import com.raldenor.core.common.version.AppVersionProvider;
import com.raldenor.core.network.api.VersionApi;
import com.raldenor.data.referral.PendingReferralSettlement;
import com.raldenor.data.repository.auth.OAuthManager;
import com.raldenor.shared.auth.usecase.GetOAuthProvidersUseCase;
import com.raldenor.shared.auth.usecase.LoginUseCase;
import com.raldenor.shared.auth.usecase.LoginWithOAuthUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The suppressed warnings cover unchecked and raw types, casts, and deprecated or Kotlin-internal
 * types that the dependency signatures may touch; the class itself does no casting.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  // The providers are stored instead of their values, so each get() resolves dependencies anew,
  // and scoping is decided by how each provider is bound, not here.
  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<LoginWithOAuthUseCase> loginWithOAuthUseCaseProvider;

  private final Provider<GetOAuthProvidersUseCase> getOAuthProvidersUseCaseProvider;

  private final Provider<OAuthManager> oauthManagerProvider;

  private final Provider<AppVersionProvider> appVersionProvider;

  private final Provider<VersionApi> versionApiProvider;

  private final Provider<PendingReferralSettlement> pendingReferralSettlementProvider;

  private final Provider<Context> contextProvider;

  // Stores the providers without calling them or checking for null; a null provider only fails
  // later, with a NullPointerException, when get() runs.
  public LoginViewModel_Factory(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<LoginWithOAuthUseCase> loginWithOAuthUseCaseProvider,
      Provider<GetOAuthProvidersUseCase> getOAuthProvidersUseCaseProvider,
      Provider<OAuthManager> oauthManagerProvider, Provider<AppVersionProvider> appVersionProvider,
      Provider<VersionApi> versionApiProvider,
      Provider<PendingReferralSettlement> pendingReferralSettlementProvider,
      Provider<Context> contextProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.loginWithOAuthUseCaseProvider = loginWithOAuthUseCaseProvider;
    this.getOAuthProvidersUseCaseProvider = getOAuthProvidersUseCaseProvider;
    this.oauthManagerProvider = oauthManagerProvider;
    this.appVersionProvider = appVersionProvider;
    this.versionApiProvider = versionApiProvider;
    this.pendingReferralSettlementProvider = pendingReferralSettlementProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoginViewModel get() {
    // Providers are resolved left to right, so if one throws, the providers after it are never
    // asked and no view model is built.
    return newInstance(loginUseCaseProvider.get(), loginWithOAuthUseCaseProvider.get(), getOAuthProvidersUseCaseProvider.get(), oauthManagerProvider.get(), appVersionProvider.get(), versionApiProvider.get(), pendingReferralSettlementProvider.get(), contextProvider.get());
  }

  // Static entry point that does the same as the public constructor, returning a new factory over
  // the given providers.
  public static LoginViewModel_Factory create(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<LoginWithOAuthUseCase> loginWithOAuthUseCaseProvider,
      Provider<GetOAuthProvidersUseCase> getOAuthProvidersUseCaseProvider,
      Provider<OAuthManager> oauthManagerProvider, Provider<AppVersionProvider> appVersionProvider,
      Provider<VersionApi> versionApiProvider,
      Provider<PendingReferralSettlement> pendingReferralSettlementProvider,
      Provider<Context> contextProvider) {
    return new LoginViewModel_Factory(loginUseCaseProvider, loginWithOAuthUseCaseProvider, getOAuthProvidersUseCaseProvider, oauthManagerProvider, appVersionProvider, versionApiProvider, pendingReferralSettlementProvider, contextProvider);
  }

  // Takes values that are already resolved, so code can build the view model without providers;
  // nothing here is checked before the constructor runs.
  public static LoginViewModel newInstance(LoginUseCase loginUseCase,
      LoginWithOAuthUseCase loginWithOAuthUseCase,
      GetOAuthProvidersUseCase getOAuthProvidersUseCase, OAuthManager oauthManager,
      AppVersionProvider appVersionProvider, VersionApi versionApi,
      PendingReferralSettlement pendingReferralSettlement, Context context) {
    return new LoginViewModel(loginUseCase, loginWithOAuthUseCase, getOAuthProvidersUseCase, oauthManager, appVersionProvider, versionApi, pendingReferralSettlement, context);
  }
}
