/*
 * Builds ArticleViewModel instances for Dagger. Each get call asks the SupportRepository provider
 * again and passes the result to newInstance, so every call yields a new view model and nothing is
 * cached here.
 */
package com.raldenor.feature.support.article;

import com.raldenor.domain.support.repository.SupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArticleViewModel_Factory implements Factory<ArticleViewModel> {
  private final Provider<SupportRepository> repositoryProvider;

  public ArticleViewModel_Factory(Provider<SupportRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArticleViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ArticleViewModel_Factory create(Provider<SupportRepository> repositoryProvider) {
    return new ArticleViewModel_Factory(repositoryProvider);
  }

  /**
   * This is a plain constructor call that can be used without any provider.
   */
  public static ArticleViewModel newInstance(SupportRepository repository) {
    return new ArticleViewModel(repository);
  }
}
