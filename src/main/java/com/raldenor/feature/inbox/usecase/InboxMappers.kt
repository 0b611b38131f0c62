package com.raldenor.feature.inbox.usecase

/**
 * Blank or null values fall through to the next candidate.
 */
private fun resolveDisplayName(
    displayName: String?,
    username: String?,
    role: String? = null,
    fallback: String = "User",
): String =
    displayName.takeUnless { it.isNullOrBlank() }
        ?: username.takeUnless { it.isNullOrBlank() }
        ?: role.takeUnless { it.isNullOrBlank() }
        ?: fallback
