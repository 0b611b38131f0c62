package com.raldenor.core.common.result

/**
 * Outcome of a repository call: data, an error, or still loading.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val error: AppError) : Result<Nothing>()
    data object Loading : Result<Nothing>()
}
