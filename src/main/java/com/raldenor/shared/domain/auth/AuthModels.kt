/*
 * Converts an AppError to an AuthError by copying its code and message.
 */
package com.raldenor.shared.domain.auth

import com.raldenor.core.common.result.AppError

fun AppError.toAuthError(): AuthError = AuthError(
    code = code,
    message = message
)
