/*
 * Builds TokenInfoViewModel instances from a TokenApi provider and a ResourceProvider provider.
 * get resolves both providers on every call and hands the results to newInstance, which calls the
 * TokenInfoViewModel constructor, so each get yields a new view model. create only wraps the two
 * providers in a new factory.
 */
package com.raldenor.feature.profile;

import com.raldenor.core.common.util.ResourceProvider;
import com.raldenor.feature.profile.data.TokenApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenInfoViewModel_Factory implements Factory<TokenInfoViewModel> {
  private final Provider<TokenApi> tokenApiProvider;

  private final Provider<ResourceProvider> resProvider;

  public TokenInfoViewModel_Factory(Provider<TokenApi> tokenApiProvider,
      Provider<ResourceProvider> resProvider) {
    this.tokenApiProvider = tokenApiProvider;
    this.resProvider = resProvider;
  }

  @Override
  public TokenInfoViewModel get() {
    return newInstance(tokenApiProvider.get(), resProvider.get());
  }

  public static TokenInfoViewModel_Factory create(Provider<TokenApi> tokenApiProvider,
      Provider<ResourceProvider> resProvider) {
    return new TokenInfoViewModel_Factory(tokenApiProvider, resProvider);
  }

  public static TokenInfoViewModel newInstance(TokenApi tokenApi, ResourceProvider res) {
    return new TokenInfoViewModel(tokenApi, res);
  }
}
