package com.raldenor.core.common.extensions

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * Wrap a cold Flow into Result pattern.
 * Automatically emits Loading on start and catches errors as Result.Error.
 */
fun <T> Flow<T>.asResult(): Flow<Result<T>> {
    // Loading is emitted before the first upstream value. catch sits last so it handles failures
    // from upstream and the map, then the flow completes after the error. A null message falls
    // back to "Unknown error".
    return this
        .map<T, Result<T>> { Result.Success(it) }
        .onStart { emit(Result.Loading) }
        .catch { error ->
            emit(Result.Error(AppError(message = error.message ?: "Unknown error", cause = error)))
        }
}
