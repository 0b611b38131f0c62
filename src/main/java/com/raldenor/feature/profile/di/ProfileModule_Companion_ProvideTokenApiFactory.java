/*
 * Supplies a TokenApi built from a Retrofit instance by ProfileModule.Companion.provideTokenApi,
 * and get() resolves Retrofit from the stored provider on each call.
 */
package com.raldenor.feature.profile.di;

import com.raldenor.feature.profile.data.TokenApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ProfileModule_Companion_ProvideTokenApiFactory implements Factory<TokenApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ProfileModule_Companion_ProvideTokenApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TokenApi get() {
    return provideTokenApi(retrofitProvider.get());
  }

  public static ProfileModule_Companion_ProvideTokenApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ProfileModule_Companion_ProvideTokenApiFactory(retrofitProvider);
  }

  public static TokenApi provideTokenApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a TokenApi obtained here is never null.
    return Preconditions.checkNotNullFromProvides(ProfileModule.Companion.provideTokenApi(retrofit));
  }
}
