/*
 * Adds ForgotPasswordViewModel to two map multibindings, both keyed by its class via LazyClassKey.
 * BindsModule binds the key to the injected ForgotPasswordViewModel as a ViewModel, and KeyModule
 * binds that same key to true. Private constructors stop the holder and modules from being
 * instantiated.
 */
package com.raldenor.feature.auth.forgotpassword;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ForgotPasswordViewModel_HiltModules {
  private ForgotPasswordViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ForgotPasswordViewModel.class
    )
    public abstract ViewModel binds(
        ForgotPasswordViewModel dummyForgotPasswordViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ForgotPasswordViewModel.class
    )
    public static boolean provide() {
      return Boolean.valueOf(true);
    }
  }
}
