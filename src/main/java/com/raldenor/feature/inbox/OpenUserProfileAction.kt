/*
 * Opens a user's profile by wrapping the given user id in an OpenUserProfile intent.
 */
package com.raldenor.feature.inbox

private class OpenUserProfileAction(
    private val onIntent: ((InboxIntent) -> Unit)
) : Function1<String, Unit> {
    override fun invoke(userId: String) {
        onIntent(InboxIntent.OpenUserProfile(userId))
    }
}
