/*
 * Builds ExchangeOrdersViewModel from a SavedStateHandle provider and an ExchangeOrdersRepository
 * provider. create stores both, and get queries each once per call and passes the values to
 * newInstance, which invokes the constructor.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.ExchangeOrdersRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExchangeOrdersViewModel_Factory implements Factory<ExchangeOrdersViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ExchangeOrdersRepository> repositoryProvider;

  public ExchangeOrdersViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ExchangeOrdersRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ExchangeOrdersViewModel get() {
    // The handle is passed first to match the ExchangeOrdersViewModel constructor. Any reordering
    // there must be mirrored in the fields, create, get and newInstance.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ExchangeOrdersViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ExchangeOrdersRepository> repositoryProvider) {
    return new ExchangeOrdersViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static ExchangeOrdersViewModel newInstance(SavedStateHandle savedStateHandle,
      ExchangeOrdersRepository repository) {
    return new ExchangeOrdersViewModel(savedStateHandle, repository);
  }
}
