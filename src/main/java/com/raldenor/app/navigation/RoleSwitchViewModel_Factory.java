/*
 * Builds a RoleSwitchViewModel from user preferences, the node configuration repository and the
 * node and user API clients, each obtained from its own Provider. The constructor and create()
 * only store the four providers. get() resolves them in order and passes the results to
 * newInstance(), which calls the view model's constructor. Each get() returns a new view model.
 */
package com.raldenor.app.navigation;

import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.api.UserApi;
import com.raldenor.domain.server.repository.NodeConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoleSwitchViewModel_Factory implements Factory<RoleSwitchViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<UserApi> userApiProvider;

  public RoleSwitchViewModel_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<NodeApi> nodeApiProvider, Provider<UserApi> userApiProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.userApiProvider = userApiProvider;
  }

  /**
   * Each provider is asked once per call, so a provider that throws stops construction before the
   * view model exists.
   */
  @Override
  public RoleSwitchViewModel get() {
    return newInstance(userPreferencesProvider.get(), nodeConfigRepositoryProvider.get(), nodeApiProvider.get(), userApiProvider.get());
  }

  public static RoleSwitchViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<NodeApi> nodeApiProvider, Provider<UserApi> userApiProvider) {
    return new RoleSwitchViewModel_Factory(userPreferencesProvider, nodeConfigRepositoryProvider, nodeApiProvider, userApiProvider);
  }

  /**
   * Lets callers that already hold the four dependencies construct the view model without
   * providers; argument order follows the view model's constructor.
   */
  public static RoleSwitchViewModel newInstance(UserPreferences userPreferences,
      NodeConfigRepository nodeConfigRepository, NodeApi nodeApi, UserApi userApi) {
    return new RoleSwitchViewModel(userPreferences, nodeConfigRepository, nodeApi, userApi);
  }
}
