/*
 * Exception that carries an integer code alongside its message, both exposed as properties.
 */
package com.raldenor.data.server.repository

class AdminApiException(
    val code: Int,
    override val message: String
) : Exception(message)
