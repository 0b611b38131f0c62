/*
 * Holds one recent recipient as a username and email pair.
 */
package com.raldenor.feature.customercabinet

data class RecentRecipientDto(val username: String, val email: String)
