/*
 * Sets the tokenProvider field on a BootReceiver for Dagger. injectMembers reads the stored
 * provider once per call and hands the value to the static injectTokenProvider, which writes the
 * field directly.
 */
package com.raldenor.app.receiver;

import com.raldenor.core.network.auth.TokenProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<TokenProvider> tokenProvider;

  public BootReceiver_MembersInjector(Provider<TokenProvider> tokenProvider) {
    this.tokenProvider = tokenProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<TokenProvider> tokenProvider) {
    return new BootReceiver_MembersInjector(tokenProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectTokenProvider(instance, tokenProvider.get());
  }

  public static void injectTokenProvider(BootReceiver instance, TokenProvider tokenProvider) {
    // Plain assignment from another class, so the field cannot be private. Any earlier value is
    // replaced.
    instance.tokenProvider = tokenProvider;
  }
}
