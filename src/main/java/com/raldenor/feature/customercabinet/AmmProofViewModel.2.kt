package com.raldenor.feature.customercabinet

import java.util.Locale

/**
 * Null or blank input gives an empty set; "Read_Only, read/only" both become "read-only" and
 * collapse to one entry.
 */
internal fun parseProofScope(rawScope: String?): Set<String> = rawScope
    .orEmpty()
    .split(",")
    .map { it.trim().lowercase(Locale.ROOT).replace("/", "-").replace("_", "-") }
    .filter { it.isNotBlank() }
    .toSet()

// Falls back to the hex hash of the trimmed value when nothing survives sanitizing.
internal fun normalizeProofLaunchKey(value: String?): String? = value
    ?.trim()
    ?.takeIf { it.isNotEmpty() }
    ?.let { trimmed ->
        trimmed
            .lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9._-]+"), "-")
            .trim('-')
            .take(96)
            .ifBlank { Integer.toHexString(trimmed.hashCode()) }
    }
