/*
 * Three load states for the live catalog: loading, error, loaded.
 */
package com.raldenor.feature.customercabinet

enum class SimpleLiveCatalog { LOADING, ERROR, LOADED }
