/*
 * Makes NodeHealthScheduler objects for Dagger from a Context provider. get() reads the provider
 * and passes the Context to newInstance, which calls the constructor.
 */
package com.raldenor.app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NodeHealthScheduler_Factory implements Factory<NodeHealthScheduler> {
  private final Provider<Context> contextProvider;

  public NodeHealthScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NodeHealthScheduler get() {
    // Reads the Context again on each get(), not when the factory is built.
    return newInstance(contextProvider.get());
  }

  public static NodeHealthScheduler_Factory create(Provider<Context> contextProvider) {
    return new NodeHealthScheduler_Factory(contextProvider);
  }

  public static NodeHealthScheduler newInstance(Context context) {
    return new NodeHealthScheduler(context);
  }
}
