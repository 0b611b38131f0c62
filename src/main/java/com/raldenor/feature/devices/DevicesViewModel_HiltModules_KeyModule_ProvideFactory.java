/*
 * Supplies the constant true from KeyModule.provide() through one shared factory, so repeated
 * get() calls always return the same value.
 */
package com.raldenor.feature.devices;

import dagger.internal.Factory;

public final class DevicesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DevicesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DevicesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder loads only when create() first reads INSTANCE, so the single factory is built
   * lazily under the JVM's class-initialization guarantees.
   */
  private static final class InstanceHolder {
    private static final DevicesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DevicesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
