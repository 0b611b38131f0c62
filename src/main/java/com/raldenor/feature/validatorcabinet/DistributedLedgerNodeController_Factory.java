/*
 * Produces DistributedLedgerNodeController objects whose only dependency is an Android Context.
 * The Context is taken from the held provider each time get() runs and is passed through
 * newInstance.
 */
package com.raldenor.feature.validatorcabinet;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DistributedLedgerNodeController_Factory implements Factory<DistributedLedgerNodeController> {
  private final Provider<Context> contextProvider;

  public DistributedLedgerNodeController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DistributedLedgerNodeController get() {
    // Every call constructs a fresh controller, because this factory keeps no instance of its own.
    return newInstance(contextProvider.get());
  }

  public static DistributedLedgerNodeController_Factory create(
      Provider<Context> contextProvider) {
    return new DistributedLedgerNodeController_Factory(contextProvider);
  }

  public static DistributedLedgerNodeController newInstance(Context context) {
    return new DistributedLedgerNodeController(context);
  }
}
