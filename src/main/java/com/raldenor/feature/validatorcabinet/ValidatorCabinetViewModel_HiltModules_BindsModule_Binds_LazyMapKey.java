package com.raldenor.feature.validatorcabinet;

/**
 * Holds the lazy class key name under which {@link ValidatorCabinetViewModel} is bound.
 */
public final class ValidatorCabinetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static ValidatorCabinetViewModel keepFieldType;

  /**
   * Equals ValidatorCabinetViewModel's fully qualified name, so moving or renaming that class must
   * update this text.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.validatorcabinet.ValidatorCabinetViewModel";
}
