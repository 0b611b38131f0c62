/*
 * Animates a scroll to the end of the content when a feedback key is present.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.ScrollState

internal suspend fun scrollToFeedback(feedbackKey: String?, scrollState: ScrollState) {
    // A null key leaves the scroll position unchanged.
    if (feedbackKey != null) scrollState.animateScrollTo(scrollState.maxValue)
}
