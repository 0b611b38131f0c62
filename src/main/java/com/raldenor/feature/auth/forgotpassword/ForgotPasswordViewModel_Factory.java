/*
 * Creates ForgotPasswordViewModel from an AuthApi provider. The constructor only stores the
 * provider. Each get() resolves a fresh AuthApi from it and passes it to newInstance, so every
 * call returns a new ViewModel. create wraps a provider, and newInstance constructs directly from
 * an AuthApi.
 */
package com.raldenor.feature.auth.forgotpassword;

import com.raldenor.core.network.api.AuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForgotPasswordViewModel_Factory implements Factory<ForgotPasswordViewModel> {
  private final Provider<AuthApi> authApiProvider;

  public ForgotPasswordViewModel_Factory(Provider<AuthApi> authApiProvider) {
    this.authApiProvider = authApiProvider;
  }

  @Override
  public ForgotPasswordViewModel get() {
    return newInstance(authApiProvider.get());
  }

  public static ForgotPasswordViewModel_Factory create(Provider<AuthApi> authApiProvider) {
    return new ForgotPasswordViewModel_Factory(authApiProvider);
  }

  public static ForgotPasswordViewModel newInstance(AuthApi authApi) {
    return new ForgotPasswordViewModel(authApi);
  }
}
