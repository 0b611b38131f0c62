/*
 * Groups a username, password, integer ttl and URI list into one value.
 */
package com.raldenor.data.p2p.model

data class TURNCredentials(
    val username: String,
    val password: String,
    val ttl: Int,
    val uris: List<String>
)
