/*
 * Produces a HealthMonitor from an Android Context. get() resolves the Context Provider on every
 * call, and newInstance constructs a fresh monitor around it.
 */
package com.raldenor.data.server.health;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HealthMonitor_Factory implements Factory<HealthMonitor> {
  private final Provider<Context> contextProvider;

  public HealthMonitor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HealthMonitor get() {
    return newInstance(contextProvider.get());
  }

  public static HealthMonitor_Factory create(Provider<Context> contextProvider) {
    return new HealthMonitor_Factory(contextProvider);
  }

  /**
   * Lets callers supply a Context directly without going through a Provider.
   */
  public static HealthMonitor newInstance(Context context) {
    return new HealthMonitor(context);
  }
}
