package com.raldenor.feature.auth.forgotpassword;

/**
 * lazyClassKeyName must stay equal to ForgotPasswordViewModel's fully qualified class name,
 * including its package.
 */
public final class ForgotPasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ForgotPasswordViewModel keepFieldType;

  /**
   * The class name the LazyClassKey annotation value would have for the binds method this was generated from.
   */
  public static String lazyClassKeyName = "com.raldenor.feature.auth.forgotpassword.ForgotPasswordViewModel";
}
