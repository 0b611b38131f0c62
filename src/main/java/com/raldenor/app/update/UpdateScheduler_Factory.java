/*
 * Builds UpdateScheduler for Dagger from a single Context provider. Each call to get() resolves
 * the context and constructs a new scheduler.
 */
package com.raldenor.app.update;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateScheduler_Factory implements Factory<UpdateScheduler> {
  private final Provider<Context> contextProvider;

  public UpdateScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateScheduler get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Each create call returns a separate factory around the given provider.
   */
  public static UpdateScheduler_Factory create(Provider<Context> contextProvider) {
    return new UpdateScheduler_Factory(contextProvider);
  }

  public static UpdateScheduler newInstance(Context context) {
    return new UpdateScheduler(context);
  }
}
