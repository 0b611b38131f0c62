/*
 * String key naming ResourceAllocationViewModel for the KeyModule entry, with the same text as the
 * BindsModule key.
 */
package com.raldenor.feature.resourceallocation;

public final class ResourceAllocationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "com.raldenor.feature.resourceallocation.ResourceAllocationViewModel";

  static ResourceAllocationViewModel keepFieldType;
}
