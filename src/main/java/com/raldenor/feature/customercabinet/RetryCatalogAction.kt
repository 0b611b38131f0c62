/*
 * Exposes the view model's retryCatalog as a bound no-argument callback.
 */
package com.raldenor.feature.customercabinet

internal val ReadOnlyOrdersViewModel.retryCatalogAction: () -> Unit
    get() = this::retryCatalog
