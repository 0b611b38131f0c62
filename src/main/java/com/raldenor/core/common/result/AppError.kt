package com.raldenor.core.common.result

/**
 * Error carried by Result.Error. code is the HTTP status when there was a response, 0 otherwise.
 * cause and throwable both hold the exception that produced the error, when there was one.
 */
data class AppError(
    val code: Int = 0,
    val message: String,
    val cause: Throwable? = null,
    val throwable: Throwable? = null,
)
