/*
 * Carries a numeric code, a message passed to Exception, and an optional raw error body.
 */
package com.raldenor.data.support.repository

class ApiException(val code: Int, override val message: String, val errorBody: String? = null) : Exception(message)
