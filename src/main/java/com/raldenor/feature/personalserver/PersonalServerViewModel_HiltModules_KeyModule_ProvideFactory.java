/*
 * Supplies KeyModule's boolean marker as a Dagger Factory. get() boxes the true returned by
 * provide(), and create() returns one shared instance.
 */
package com.raldenor.feature.personalserver;

import dagger.internal.Factory;

public final class PersonalServerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PersonalServerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PersonalServerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization runs only once, on the first create(), so every caller receives this same
   * factory.
   */
  private static final class InstanceHolder {
    private static final PersonalServerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PersonalServerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
