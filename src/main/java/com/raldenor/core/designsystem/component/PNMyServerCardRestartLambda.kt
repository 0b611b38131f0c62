/*
 * Captures one set of server-card arguments, six callbacks and three integer masks in read-only
 * properties so the same call can be repeated later. Each invocation with a Composer and an Int
 * forwards every captured value in declaration order, followed by those two arguments, to
 * recomposePNMyServerCard.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.raldenor.core.common.model.MyServerState
import com.raldenor.core.common.model.NodeStatus

/**
 * Restart-scope callback for the server card: re-runs it with the captured arguments and flags.
 */
class PNMyServerCardRestartLambda(
    val state: MyServerState,
    val modifier: Modifier,
    val status: NodeStatus,
    val text: String,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstCallback: () -> Unit,
    val secondCallback: () -> Unit,
    val thirdCallback: () -> Unit,
    val fourthCallback: () -> Unit,
    val fifthCallback: () -> Unit,
    val sixthCallback: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) : (Composer, Int) -> Any? {

    /**
     * Returns whatever recomposePNMyServerCard returns. The stored changed, changed1 and defaults
     * values are passed unchanged, while composer and changedFlags come fresh from the caller on
     * each invocation.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? =
        recomposePNMyServerCard(
            state,
            modifier,
            status,
            text,
            firstFlag,
            secondFlag,
            firstCallback,
            secondCallback,
            thirdCallback,
            fourthCallback,
            fifthCallback,
            sixthCallback,
            changed,
            changed1,
            defaults,
            composer,
            changedFlags,
        )
}
