/*
 * Builds a ProfileRepositoryImpl from seven dependencies: a profile API, a token API, security and
 * user preferences, and three cached-data DAOs for profile, gamification and wallet. The factory
 * holds one Provider per dependency. get() asks each provider for a value at call time and hands
 * the values to newInstance, which calls the constructor. create() only wraps the providers, so
 * nothing is resolved until get() runs.
 */
package com.raldenor.feature.profile.data;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.data.room.dao.CachedGamificationDao;
import com.raldenor.core.data.room.dao.CachedProfileDao;
import com.raldenor.core.data.room.dao.CachedWalletDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileRepositoryImpl_Factory implements Factory<ProfileRepositoryImpl> {
  /**
   * The provider is stored rather than its value, so every get() call resolves the dependencies
   * again; whether that yields a shared or a new object depends on the provider's own scoping.
   */
  private final Provider<ProfileApi> apiProvider;

  private final Provider<TokenApi> tokenApiProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<CachedProfileDao> cachedProfileDaoProvider;

  private final Provider<CachedGamificationDao> cachedGamificationDaoProvider;

  private final Provider<CachedWalletDao> cachedWalletDaoProvider;

  public ProfileRepositoryImpl_Factory(Provider<ProfileApi> apiProvider,
      Provider<TokenApi> tokenApiProvider, Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<CachedProfileDao> cachedProfileDaoProvider,
      Provider<CachedGamificationDao> cachedGamificationDaoProvider,
      Provider<CachedWalletDao> cachedWalletDaoProvider) {
    this.apiProvider = apiProvider;
    this.tokenApiProvider = tokenApiProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.cachedProfileDaoProvider = cachedProfileDaoProvider;
    this.cachedGamificationDaoProvider = cachedGamificationDaoProvider;
    this.cachedWalletDaoProvider = cachedWalletDaoProvider;
  }

  @Override
  public ProfileRepositoryImpl get() {
    // Providers are queried in constructor order, api first and cachedWalletDao last; if any
    // provider throws, the later ones are not queried and no repository is built.
    return newInstance(apiProvider.get(), tokenApiProvider.get(), securityPreferencesProvider.get(), userPreferencesProvider.get(), cachedProfileDaoProvider.get(), cachedGamificationDaoProvider.get(), cachedWalletDaoProvider.get());
  }

  public static ProfileRepositoryImpl_Factory create(Provider<ProfileApi> apiProvider,
      Provider<TokenApi> tokenApiProvider, Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<CachedProfileDao> cachedProfileDaoProvider,
      Provider<CachedGamificationDao> cachedGamificationDaoProvider,
      Provider<CachedWalletDao> cachedWalletDaoProvider) {
    return new ProfileRepositoryImpl_Factory(apiProvider, tokenApiProvider, securityPreferencesProvider, userPreferencesProvider, cachedProfileDaoProvider, cachedGamificationDaoProvider, cachedWalletDaoProvider);
  }

  /**
   * Passes its arguments unchecked and in the same order to the constructor, so callers that
   * already hold the dependencies can build the repository without providers; the argument order
   * must match ProfileRepositoryImpl's constructor.
   */
  public static ProfileRepositoryImpl newInstance(ProfileApi api, TokenApi tokenApi,
      SecurityPreferences securityPreferences, UserPreferences userPreferences,
      CachedProfileDao cachedProfileDao, CachedGamificationDao cachedGamificationDao,
      CachedWalletDao cachedWalletDao) {
    return new ProfileRepositoryImpl(api, tokenApi, securityPreferences, userPreferences, cachedProfileDao, cachedGamificationDao, cachedWalletDao);
  }
}
