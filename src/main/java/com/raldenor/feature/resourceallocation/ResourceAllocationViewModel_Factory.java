/*
 * Builds ResourceAllocationViewModel instances for Dagger. The constructor stores two providers,
 * and get() pulls a value from each on every call and passes them to newInstance, which calls the
 * view model constructor. create() wraps given providers in a new factory. newInstance lets
 * callers that already hold both dependencies skip the providers.
 */
package com.raldenor.feature.resourceallocation;

import com.raldenor.core.data.datastore.UserPreferences;
import com.raldenor.domain.device.repository.DeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ResourceAllocationViewModel_Factory implements Factory<ResourceAllocationViewModel> {
  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public ResourceAllocationViewModel_Factory(Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public ResourceAllocationViewModel get() {
    // Each get() call asks both providers again and returns a new view model, whether or not the
    // dependencies themselves are shared.
    return newInstance(deviceRepositoryProvider.get(), userPreferencesProvider.get());
  }

  public static ResourceAllocationViewModel_Factory create(
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new ResourceAllocationViewModel_Factory(deviceRepositoryProvider, userPreferencesProvider);
  }

  public static ResourceAllocationViewModel newInstance(DeviceRepository deviceRepository,
      UserPreferences userPreferences) {
    return new ResourceAllocationViewModel(deviceRepository, userPreferences);
  }
}
