/*
 * Produces IntegrityTokenProvider instances in this package from an Android Context. The Context
 * Provider is held unresolved until get(), which passes its value to newInstance and so to the
 * constructor, yielding a new object per call.
 */
package com.raldenor.data.server.integrity;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntegrityTokenProvider_Factory implements Factory<IntegrityTokenProvider> {
  private final Provider<Context> contextProvider;

  public IntegrityTokenProvider_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IntegrityTokenProvider get() {
    return newInstance(contextProvider.get());
  }

  public static IntegrityTokenProvider_Factory create(Provider<Context> contextProvider) {
    return new IntegrityTokenProvider_Factory(contextProvider);
  }

  public static IntegrityTokenProvider newInstance(Context context) {
    return new IntegrityTokenProvider(context);
  }
}
