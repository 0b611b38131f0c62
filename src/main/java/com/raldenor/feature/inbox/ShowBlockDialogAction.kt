/*
 * Sends the ShowBlockDialog intent through onIntent on each invocation.
 */
package com.raldenor.feature.inbox

private class ShowBlockDialogAction(
    private val onIntent: ((InboxIntent) -> Unit)
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.ShowBlockDialog)
    }
}
