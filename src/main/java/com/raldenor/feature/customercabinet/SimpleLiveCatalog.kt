package com.raldenor.feature.customercabinet

internal enum class SimpleLiveCatalog { LOADING, ERROR, LOADED }
