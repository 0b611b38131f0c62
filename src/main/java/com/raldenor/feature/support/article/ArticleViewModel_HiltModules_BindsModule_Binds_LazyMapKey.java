/*
 * Holds the ArticleViewModel class name string used as BindsModule's lazy map key.
 */
package com.raldenor.feature.support.article;

public final class ArticleViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.raldenor.feature.support.article.ArticleViewModel";

  static ArticleViewModel keepFieldType;
}
