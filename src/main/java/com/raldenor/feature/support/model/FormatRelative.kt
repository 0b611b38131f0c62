package com.raldenor.feature.support.model

import android.text.format.DateUtils
import java.time.Instant

/**
 * Relative time such as "5 minutes ago" or "Yesterday", localized by the platform. Anything under
 * a minute reads as the platform's "0 minutes ago"/"in 0 minutes" form.
 */
fun Instant.formatRelative(now: Instant = Instant.now()): String =
    DateUtils.getRelativeTimeSpanString(
        toEpochMilli(),
        now.toEpochMilli(),
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE,
    ).toString()
