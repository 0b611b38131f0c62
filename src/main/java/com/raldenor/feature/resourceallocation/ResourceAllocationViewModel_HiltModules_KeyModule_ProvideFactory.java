/*
 * Supplies the true value that KeyModule puts into the map under ResourceAllocationViewModel's
 * key. get() boxes the result of the static provide(), which calls KeyModule.provide(), and
 * create() returns one shared instance.
 */
package com.raldenor.feature.resourceallocation;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ResourceAllocationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ResourceAllocationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ResourceAllocationViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initializes this holder class once, on the first create() call, and INSTANCE is built
  // then.
  private static final class InstanceHolder {
    private static final ResourceAllocationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ResourceAllocationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
