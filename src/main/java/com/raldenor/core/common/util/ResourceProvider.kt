/*
 * Resolves string resources through the Hilt-injected application context as one shared singleton;
 * the vararg overload forwards format arguments to Context.getString.
 */
package com.raldenor.core.common.util

import android.content.Context

import androidx.annotation.StringRes

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ResourceProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun getString(@StringRes resId: Int): String =
        context.getString(resId)

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String =
        context.getString(resId, *formatArgs)
}
