/*
 * Handles uncaught failures from coroutines by writing them to Logger under one fixed message. It
 * registers under whatever key the caller supplies.
 */
package com.raldenor.feature.inbox

import com.raldenor.core.common.util.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Uncaught-exception handler for [InboxViewModel] coroutines; logs the failure.
 */
internal class InboxCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The context is ignored, so every failure logs the same text and only the throwable differs.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.e("InboxViewModel coroutine failed", exception)
    }
}
