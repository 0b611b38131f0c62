/*
 * Builds DistributedLedgerNodeClient objects from an Android Context, a ValidatorApi and a
 * DistributedLedgerNodeIdentity. get() resolves the three providers and hands the results to
 * newInstance, the only place in this class that calls the client's constructor. create() just
 * captures the providers for later use.
 */
package com.raldenor.feature.validatorcabinet;

import android.content.Context;

import com.raldenor.core.network.api.ValidatorApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DistributedLedgerNodeClient_Factory implements Factory<DistributedLedgerNodeClient> {
  private final Provider<Context> contextProvider;

  private final Provider<ValidatorApi> validatorApiProvider;

  private final Provider<DistributedLedgerNodeIdentity> identityProvider;

  public DistributedLedgerNodeClient_Factory(Provider<Context> contextProvider,
      Provider<ValidatorApi> validatorApiProvider,
      Provider<DistributedLedgerNodeIdentity> identityProvider) {
    this.contextProvider = contextProvider;
    this.validatorApiProvider = validatorApiProvider;
    this.identityProvider = identityProvider;
  }

  @Override
  public DistributedLedgerNodeClient get() {
    // Providers are read in constructor-argument order (context, then API, then identity), and
    // each call constructs a new client.
    return newInstance(contextProvider.get(), validatorApiProvider.get(), identityProvider.get());
  }

  public static DistributedLedgerNodeClient_Factory create(Provider<Context> contextProvider,
      Provider<ValidatorApi> validatorApiProvider,
      Provider<DistributedLedgerNodeIdentity> identityProvider) {
    return new DistributedLedgerNodeClient_Factory(contextProvider, validatorApiProvider, identityProvider);
  }

  /**
   * The arguments are passed in the same order as the client's constructor parameters.
   */
  public static DistributedLedgerNodeClient newInstance(Context context,
      ValidatorApi validatorApi, DistributedLedgerNodeIdentity identity) {
    return new DistributedLedgerNodeClient(context, validatorApi, identity);
  }
}
