/*
 * Creates AuthLocaleViewModel from a LocaleManager provider. The constructor only stores the
 * provider. Each get() call asks it for a LocaleManager and hands that to newInstance, so every
 * call builds a new ViewModel. create and newInstance are static entry points for wrapping a
 * provider or constructing directly.
 */
package com.raldenor.feature.auth;

import com.raldenor.core.common.locale.LocaleManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthLocaleViewModel_Factory implements Factory<AuthLocaleViewModel> {
  private final Provider<LocaleManager> localeManagerProvider;

  public AuthLocaleViewModel_Factory(Provider<LocaleManager> localeManagerProvider) {
    this.localeManagerProvider = localeManagerProvider;
  }

  @Override
  public AuthLocaleViewModel get() {
    return newInstance(localeManagerProvider.get());
  }

  public static AuthLocaleViewModel_Factory create(Provider<LocaleManager> localeManagerProvider) {
    return new AuthLocaleViewModel_Factory(localeManagerProvider);
  }

  public static AuthLocaleViewModel newInstance(LocaleManager localeManager) {
    return new AuthLocaleViewModel(localeManager);
  }
}
