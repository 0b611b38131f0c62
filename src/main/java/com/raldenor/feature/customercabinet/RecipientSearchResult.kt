/*
 * Carries one recipient search hit: id, display name and masked email.
 */
package com.raldenor.feature.customercabinet

data class RecipientSearchResult(val userId: String, val displayName: String, val maskedEmail: String)
