package com.raldenor.feature.topup

/**
 * Follow-up action attached to a TopUp error (e.g. re-bind the wallet), carried as a
 * stable key so the UI can render its own call to action.
 */
enum class TopupErrorAction { BIND_WALLET }
