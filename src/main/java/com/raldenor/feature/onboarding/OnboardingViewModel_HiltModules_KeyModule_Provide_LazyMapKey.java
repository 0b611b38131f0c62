/*
 * Carries the same class name as the string form of the KeyModule entry's lazy class key.
 */
package com.raldenor.feature.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OnboardingViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.raldenor.feature.onboarding.OnboardingViewModel";
}
