/*
 * Emits ShowReportDialog via onIntent on every call and captures nothing else.
 */
package com.raldenor.feature.inbox

private class ShowReportDialogAction(
    private val onIntent: ((InboxIntent) -> Unit)
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.ShowReportDialog)
    }
}
