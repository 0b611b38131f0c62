/*
 * Creates an EditProfileViewModel from a ProfileRepository and an Android Context, each drawn from
 * its provider when get() is called; create() stores the providers and newInstance calls the
 * constructor directly.
 */
package com.raldenor.feature.profile.edit;

import android.content.Context;

import com.raldenor.feature.profile.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<Context> contextProvider;

  public EditProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<Context> contextProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // The repository is resolved before the context, matching the constructor's parameter order;
    // if the repository provider throws, the context provider is never queried.
    return newInstance(profileRepositoryProvider.get(), contextProvider.get());
  }

  public static EditProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Context> contextProvider) {
    return new EditProfileViewModel_Factory(profileRepositoryProvider, contextProvider);
  }

  public static EditProfileViewModel newInstance(ProfileRepository profileRepository,
      Context context) {
    return new EditProfileViewModel(profileRepository, context);
  }
}
