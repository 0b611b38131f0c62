/*
 * Supplies the boolean key marker from KeyModule.provide as a Factory<Boolean>. The create method
 * always returns one shared instance held by a nested class, which the JVM initializes lazily and
 * once, on first access.
 */
package com.raldenor.feature.auth.roleselection;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class RoleSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result into a Boolean.
    return provide();
  }

  public static RoleSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RoleSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RoleSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RoleSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
