/*
 * Builds AutostartGuard objects from three providers: user preferences, security preferences and a
 * node service controller.
 */
package com.raldenor.app.autostart;

import com.raldenor.core.data.datastore.SecurityPreferences;
import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.domain.device.service.NodeServiceController;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class AutostartGuard_Factory implements Factory<AutostartGuard> {
  // Each provider is stored once, and get() reads from all three on every call.
  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<SecurityPreferences> securityPreferencesProvider;

  private final Provider<NodeServiceController> nodeServiceControllerProvider;

  public AutostartGuard_Factory(Provider<UserPreferences> userPreferencesProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<NodeServiceController> nodeServiceControllerProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
    this.securityPreferencesProvider = securityPreferencesProvider;
    this.nodeServiceControllerProvider = nodeServiceControllerProvider;
  }

  // Builds a new AutostartGuard on every call, fetching one value from each provider in
  // constructor-parameter order. The factory itself keeps no instance between calls.
  @Override
  public AutostartGuard get() {
    return newInstance(userPreferencesProvider.get(), securityPreferencesProvider.get(), nodeServiceControllerProvider.get());
  }

  public static AutostartGuard_Factory create(Provider<UserPreferences> userPreferencesProvider,
      Provider<SecurityPreferences> securityPreferencesProvider,
      Provider<NodeServiceController> nodeServiceControllerProvider) {
    return new AutostartGuard_Factory(userPreferencesProvider, securityPreferencesProvider, nodeServiceControllerProvider);
  }

  // Builds directly from the given values without touching any provider. The arguments go to the
  // AutostartGuard constructor in the same order they are received.
  public static AutostartGuard newInstance(UserPreferences userPreferences,
      SecurityPreferences securityPreferences, NodeServiceController nodeServiceController) {
    return new AutostartGuard(userPreferences, securityPreferences, nodeServiceController);
  }
}
