/*
 * Builds DashboardRepositoryImpl objects from ten dependencies: eight API clients and two
 * cached-data DAOs. Each dependency is held as a Provider. get() asks every provider for a value
 * and passes the ten results, in constructor order, to newInstance, which calls the constructor.
 * create() assembles the factory from providers, while newInstance() skips providers and takes
 * ready objects. Nothing is cached here, so each get() builds a new repository; whether its
 * dependencies are shared between repositories depends only on how the supplied providers behave.
 */
package com.raldenor.feature.dashboard.data;

import com.raldenor.core.data.room.dao.CachedBalanceDao;
import com.raldenor.core.data.room.dao.CachedGamificationDao;
import com.raldenor.core.network.api.CabinetApi;
import com.raldenor.core.network.api.ContextApi;
import com.raldenor.core.network.api.NetworkStatsApi;
import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.api.ProviderApi;
import com.raldenor.core.network.api.ReferralApi;
import com.raldenor.feature.profile.data.ProfileApi;
import com.raldenor.feature.profile.data.TokenApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardRepositoryImpl_Factory implements Factory<DashboardRepositoryImpl> {
  /**
   * The ten provider fields are final, set once in the constructor and read only in get(), so a
   * factory keeps the same providers for its whole life.
   */
  private final Provider<CabinetApi> cabinetApiProvider;

  private final Provider<ProviderApi> providerApiProvider;

  private final Provider<ProfileApi> profileApiProvider;

  private final Provider<NetworkStatsApi> networkStatsApiProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<TokenApi> tokenApiProvider;

  private final Provider<ContextApi> contextApiProvider;

  private final Provider<CachedBalanceDao> cachedBalanceDaoProvider;

  private final Provider<CachedGamificationDao> cachedGamificationDaoProvider;

  private final Provider<ReferralApi> referralApiProvider;

  /**
   * References are stored without checks; a null provider is only noticed as a
   * NullPointerException when get() dereferences it.
   */
  public DashboardRepositoryImpl_Factory(Provider<CabinetApi> cabinetApiProvider,
      Provider<ProviderApi> providerApiProvider, Provider<ProfileApi> profileApiProvider,
      Provider<NetworkStatsApi> networkStatsApiProvider, Provider<NodeApi> nodeApiProvider,
      Provider<TokenApi> tokenApiProvider, Provider<ContextApi> contextApiProvider,
      Provider<CachedBalanceDao> cachedBalanceDaoProvider,
      Provider<CachedGamificationDao> cachedGamificationDaoProvider,
      Provider<ReferralApi> referralApiProvider) {
    this.cabinetApiProvider = cabinetApiProvider;
    this.providerApiProvider = providerApiProvider;
    this.profileApiProvider = profileApiProvider;
    this.networkStatsApiProvider = networkStatsApiProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.tokenApiProvider = tokenApiProvider;
    this.contextApiProvider = contextApiProvider;
    this.cachedBalanceDaoProvider = cachedBalanceDaoProvider;
    this.cachedGamificationDaoProvider = cachedGamificationDaoProvider;
    this.referralApiProvider = referralApiProvider;
  }

  @Override
  public DashboardRepositoryImpl get() {
    // Providers are queried left to right, cabinetApi first and referralApi last. Any side effects
    // in them happen in that order, and if one throws, the later ones are never asked and no
    // repository is built.
    return newInstance(cabinetApiProvider.get(), providerApiProvider.get(), profileApiProvider.get(), networkStatsApiProvider.get(), nodeApiProvider.get(), tokenApiProvider.get(), contextApiProvider.get(), cachedBalanceDaoProvider.get(), cachedGamificationDaoProvider.get(), referralApiProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the dependency-free factories that hand back one
   * shared instance.
   */
  public static DashboardRepositoryImpl_Factory create(Provider<CabinetApi> cabinetApiProvider,
      Provider<ProviderApi> providerApiProvider, Provider<ProfileApi> profileApiProvider,
      Provider<NetworkStatsApi> networkStatsApiProvider, Provider<NodeApi> nodeApiProvider,
      Provider<TokenApi> tokenApiProvider, Provider<ContextApi> contextApiProvider,
      Provider<CachedBalanceDao> cachedBalanceDaoProvider,
      Provider<CachedGamificationDao> cachedGamificationDaoProvider,
      Provider<ReferralApi> referralApiProvider) {
    return new DashboardRepositoryImpl_Factory(cabinetApiProvider, providerApiProvider, profileApiProvider, networkStatsApiProvider, nodeApiProvider, tokenApiProvider, contextApiProvider, cachedBalanceDaoProvider, cachedGamificationDaoProvider, referralApiProvider);
  }

  /**
   * Builds a repository straight from resolved objects with no Provider involved; all ten
   * parameter types differ, so passing arguments in the wrong order would not compile.
   */
  public static DashboardRepositoryImpl newInstance(CabinetApi cabinetApi,
      ProviderApi providerApi, ProfileApi profileApi, NetworkStatsApi networkStatsApi,
      NodeApi nodeApi, TokenApi tokenApi, ContextApi contextApi, CachedBalanceDao cachedBalanceDao,
      CachedGamificationDao cachedGamificationDao, ReferralApi referralApi) {
    return new DashboardRepositoryImpl(cabinetApi, providerApi, profileApi, networkStatsApi, nodeApi, tokenApi, contextApi, cachedBalanceDao, cachedGamificationDao, referralApi);
  }
}
