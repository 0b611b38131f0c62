/*
 * Builds one composable lambda when the object initializes, by wrapping a singleton body under a
 * fixed integer key, and returns that instance to callers through a getter.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
public object `ComposableSingletons$WithdrawScreenKt` {
    // Shared composable lambda instance used by the withdraw screen.
    private var `lambda$788310077`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            788310077,
            false,
            `ComposableSingletons$WithdrawScreenKt$lambda$788310077$1`.INSTANCE
        ) as Function2<Composer, Int, Unit>

    /**
     * Returns the stored field, so every caller gets the same instance rather than a newly built
     * lambda.
     */
    public fun `getLambda$788310077$investor_cabinet_debug`(): Function2<Composer, Int, Unit> {
        return `lambda$788310077`
    }
}
