package com.raldenor.feature.customercabinet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Private helpers that read and write the state holders used by the review dialog's rating, comment and
// anonymity fields.

private var MutableIntState.selectedRating: Int
    get() = intValue
    set(value) { intValue = value }

/**
 * Private, but matches any MutableState<String> in this file; writing value notifies Compose
 * readers.
 */
private var MutableState<String>.comment: String
    get() = value
    set(newValue) { value = newValue }

/**
 * Same pass-through for a Boolean holder; no extra state kept.
 */
private var MutableState<Boolean>.isAnonymous: Boolean
    get() = value
    set(newValue) { value = newValue }
