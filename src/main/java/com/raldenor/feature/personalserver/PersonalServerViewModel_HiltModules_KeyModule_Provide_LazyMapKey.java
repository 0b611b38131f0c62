/*
 * Holds the same class-name string and typed null field as the BindsModule key holder, for the
 * KeyModule boolean entry.
 */
package com.raldenor.feature.personalserver;

public final class PersonalServerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PersonalServerViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.raldenor.feature.personalserver.PersonalServerViewModel";
}
