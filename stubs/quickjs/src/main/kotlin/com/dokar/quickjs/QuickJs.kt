/*
 * Stand-in for quickjs-kt (com.dokar.quickjs), which no registry here serves. It offers only the
 * members data/task/executor/JsRuntimeExecutor.kt calls and hands the evaluation to Mozilla Rhino
 * (org.mozilla:rhino), a JavaScript engine for the JVM.
 */
package com.dokar.quickjs

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

class QuickJs private constructor(private val dispatcher: CoroutineDispatcher) {

    internal val scope: ScriptableObject = inContext { it.initStandardObjects() }

    private var closed = false

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> evaluate(code: String, filename: String = "main.js"): T = withContext(dispatcher) {
        check(!closed) { "QuickJs is closed" }
        inContext { cx -> toKotlin(cx.evaluateString(scope, code, filename, 1, null)) as T }
    }

    fun close() {
        closed = true
    }

    internal fun <R> inContext(block: (Context) -> R): R {
        val cx = Context.enter()
        return try {
            // Interpreted mode: no bytecode generation, which Android cannot load.
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            block(cx)
        } finally {
            Context.exit()
        }
    }

    internal fun toKotlin(value: Any?): Any? = when (value) {
        // A script ending in a function declaration completes with no value in JavaScript; Rhino gives the function.
        null, is Undefined, is org.mozilla.javascript.Function -> null
        is CharSequence -> value.toString()
        else -> Context.jsToJava(value, Any::class.java)
    }

    companion object {
        fun create(jobDispatcher: CoroutineDispatcher): QuickJs = QuickJs(jobDispatcher)
    }
}
