/*
 * Builds RoleSelectionViewModel objects from five providers, covering user and security
 * preferences, a node configuration repository and two network APIs. Each get() call resolves
 * every provider once, in the constructor's argument order, and passes the values to newInstance,
 * which calls the constructor. The factory holds only the provider references, so whether two view
 * models share a dependency depends on how each provider is bound.
 */
package com.raldenor.feature.auth.roleselection;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.core.network.api.NodeApi;
import com.raldenor.core.network.api.UserApi;
import com.raldenor.domain.server.repository.NodeConfigRepository;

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
public final class RoleSelectionViewModel_Factory implements Factory<RoleSelectionViewModel> {
  // Each provider is kept unresolved until get(), so building the factory calls none of them.
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<NodeConfigRepository> nodeConfigRepositoryProvider;

  private final Provider<NodeApi> nodeApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  public RoleSelectionViewModel_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<NodeApi> nodeApiProvider, Provider<UserApi> userApiProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.nodeConfigRepositoryProvider = nodeConfigRepositoryProvider;
    this.nodeApiProvider = nodeApiProvider;
    this.userApiProvider = userApiProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
  }

  @Override
  public RoleSelectionViewModel get() {
    // Resolution runs left to right; an exception from one provider stops the call before later
    // providers are asked.
    return newInstance(userPreferencesProvider.get(), nodeConfigRepositoryProvider.get(), nodeApiProvider.get(), userApiProvider.get(), securityPreferencesProvider.get());
  }

  public static RoleSelectionViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider,
      Provider<NodeConfigRepository> nodeConfigRepositoryProvider,
      Provider<NodeApi> nodeApiProvider, Provider<UserApi> userApiProvider,
      Provider<SecurityPreferences> securityPreferencesProvider) {
    return new RoleSelectionViewModel_Factory(userPreferencesProvider, nodeConfigRepositoryProvider, nodeApiProvider, userApiProvider, securityPreferencesProvider);
  }

  // Direct construction path with resolved values; no null checks happen before the constructor.
  public static RoleSelectionViewModel newInstance(UserPreferences userPreferences,
      NodeConfigRepository nodeConfigRepository, NodeApi nodeApi, UserApi userApi,
      SecurityPreferences securityPreferences) {
    return new RoleSelectionViewModel(userPreferences, nodeConfigRepository, nodeApi, userApi, securityPreferences);
  }
}
