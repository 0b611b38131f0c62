/*
 * Creates ReadOnlyOrdersViewModel instances for Dagger from three providers: a
 * ReadOnlyExchangeApi, a SavedStateHandle and an ExchangeOrdersRepository. get() pulls one value
 * from each provider and passes them to newInstance, which calls the constructor. create() only
 * wraps the providers in a new factory.
 */
package com.raldenor.feature.customercabinet;

import androidx.lifecycle.SavedStateHandle;

import com.raldenor.core.data.repository.ExchangeOrdersRepository;
import com.raldenor.core.network.api.ReadOnlyExchangeApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadOnlyOrdersViewModel_Factory implements Factory<ReadOnlyOrdersViewModel> {
    private final Provider<ReadOnlyExchangeApi> apiProvider;

    private final Provider<SavedStateHandle> savedStateProvider;

    /**
     * Supplies the repository that becomes the view model's third constructor argument, named
     * writer there as well.
     */
    private final Provider<ExchangeOrdersRepository> writerProvider;

    public ReadOnlyOrdersViewModel_Factory(Provider<ReadOnlyExchangeApi> apiProvider,
            Provider<SavedStateHandle> savedStateProvider,
            Provider<ExchangeOrdersRepository> writerProvider) {
        this.apiProvider = apiProvider;
        this.savedStateProvider = savedStateProvider;
        this.writerProvider = writerProvider;
    }

    @Override
    public ReadOnlyOrdersViewModel get() {
        // Providers are read in constructor order on each call and nothing is cached, so every
        // get() returns a new view model.
        return newInstance(apiProvider.get(), savedStateProvider.get(), writerProvider.get());
    }

    public static ReadOnlyOrdersViewModel_Factory create(Provider<ReadOnlyExchangeApi> apiProvider,
            Provider<SavedStateHandle> savedStateProvider,
            Provider<ExchangeOrdersRepository> writerProvider) {
        return new ReadOnlyOrdersViewModel_Factory(apiProvider, savedStateProvider, writerProvider);
    }

    /**
     * Constructs directly from ready dependencies, with no providers involved.
     */
    public static ReadOnlyOrdersViewModel newInstance(ReadOnlyExchangeApi api,
            SavedStateHandle savedState, ExchangeOrdersRepository writer) {
        return new ReadOnlyOrdersViewModel(api, savedState, writer);
    }
}
