/*
 * Builds a MemGuardWalletSignViewModel from a token API, a user integrity helper, a referral
 * repository, the concrete AuthRepositoryImpl and user preferences. The factory keeps one Provider
 * per dependency. get() resolves all five and passes them to newInstance, which calls the
 * constructor. create() only stores the providers, so nothing is resolved until get() runs.
 */
package com.raldenor.feature.profile.walletdetail;

import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.integrity.UserIntegrityHelper;
import com.raldenor.data.repository.auth.AuthRepositoryImpl;
import com.raldenor.domain.referral.repository.ReferralRepository;
import com.raldenor.feature.profile.data.TokenApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemGuardWalletSignViewModel_Factory implements Factory<MemGuardWalletSignViewModel> {
  private final Provider<TokenApi> tokenApiProvider;

  private final Provider<UserIntegrityHelper> integrityProvider;

  private final Provider<ReferralRepository> referralProvider;

  /**
   * Typed to the AuthRepositoryImpl class rather than an interface, so the binding graph must
   * supply that concrete class.
   */
  private final Provider<AuthRepositoryImpl> authProvider;

  private final Provider<UserPreferences> preferencesProvider;

  public MemGuardWalletSignViewModel_Factory(Provider<TokenApi> tokenApiProvider,
      Provider<UserIntegrityHelper> integrityProvider,
      Provider<ReferralRepository> referralProvider, Provider<AuthRepositoryImpl> authProvider,
      Provider<UserPreferences> preferencesProvider) {
    this.tokenApiProvider = tokenApiProvider;
    this.integrityProvider = integrityProvider;
    this.referralProvider = referralProvider;
    this.authProvider = authProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public MemGuardWalletSignViewModel get() {
    // Providers are resolved in parameter order, token API first and preferences last; a provider
    // that throws stops the build before the later providers are queried.
    return newInstance(tokenApiProvider.get(), integrityProvider.get(), referralProvider.get(), authProvider.get(), preferencesProvider.get());
  }

  public static MemGuardWalletSignViewModel_Factory create(Provider<TokenApi> tokenApiProvider,
      Provider<UserIntegrityHelper> integrityProvider,
      Provider<ReferralRepository> referralProvider, Provider<AuthRepositoryImpl> authProvider,
      Provider<UserPreferences> preferencesProvider) {
    return new MemGuardWalletSignViewModel_Factory(tokenApiProvider, integrityProvider, referralProvider, authProvider, preferencesProvider);
  }

  /**
   * Arguments reach the constructor unchanged and are not checked for null.
   */
  public static MemGuardWalletSignViewModel newInstance(TokenApi tokenApi,
      UserIntegrityHelper integrity, ReferralRepository referral, AuthRepositoryImpl auth,
      UserPreferences preferences) {
    return new MemGuardWalletSignViewModel(tokenApi, integrity, referral, auth, preferences);
  }
}
