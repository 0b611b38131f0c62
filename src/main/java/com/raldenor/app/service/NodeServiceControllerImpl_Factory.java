/*
 * Makes NodeServiceControllerImpl objects for Dagger from one Context provider. get() reads the
 * provider and passes the Context to newInstance, which calls the constructor directly.
 */
package com.raldenor.app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NodeServiceControllerImpl_Factory implements Factory<NodeServiceControllerImpl> {
  private final Provider<Context> contextProvider;

  public NodeServiceControllerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NodeServiceControllerImpl get() {
    // The Context is fetched on each call, not when the factory is created.
    return newInstance(contextProvider.get());
  }

  public static NodeServiceControllerImpl_Factory create(Provider<Context> contextProvider) {
    return new NodeServiceControllerImpl_Factory(contextProvider);
  }

  public static NodeServiceControllerImpl newInstance(Context context) {
    return new NodeServiceControllerImpl(context);
  }
}
