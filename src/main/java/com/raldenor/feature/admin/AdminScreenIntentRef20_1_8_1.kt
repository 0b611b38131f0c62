/*
 * Function object forwarding every AdminIntent it receives to AdminViewModel.onIntent.
 */
package com.raldenor.feature.admin

private class AdminScreenIntentRef20_1_8_1(private val receiver: AdminViewModel) : (AdminIntent) -> Unit {
    override fun invoke(intent: AdminIntent) { receiver.onIntent(intent) }
}
