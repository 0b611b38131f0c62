package com.raldenor.feature.referral.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * A decimal formatter for [pattern] pinned to US-locale symbols,
 * remembered per [pattern].
 */
@Composable
fun rememberUsDecimalFormat(pattern: String): DecimalFormat =
    remember(pattern) { DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)) }
