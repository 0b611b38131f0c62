/*
 * Stand-in for quickjs-kt's function binding (see ../QuickJs.kt): registers a global JavaScript
 * function that calls [block] with the JavaScript arguments converted to Kotlin values.
 */
package com.dokar.quickjs.binding

import com.dokar.quickjs.QuickJs
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

fun <R> QuickJs.function(name: String, block: (args: Array<Any?>) -> R) {
    val fn = object : BaseFunction() {
        override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? {
            val result = block(Array(args.size) { toKotlin(args[it]) })
            return if (result == null || result == Unit) Undefined.instance else Context.javaToJS(result, scope)
        }
    }
    ScriptableObject.putProperty(scope, name, fn)
}
