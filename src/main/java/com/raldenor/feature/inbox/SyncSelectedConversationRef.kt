/*
 * Wraps an InboxViewModel as a no-argument function that calls its syncSelectedConversation,
 * giving the method name and signature to the reference base class.
 */
package com.raldenor.feature.inbox

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to [InboxViewModel.syncSelectedConversation]. */
internal class SyncSelectedConversationRef(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, InboxViewModel::class.java, "syncSelectedConversation", "syncSelectedConversation()V", 0),
    () -> Unit {
    /**
     * The receiver must be an InboxViewModel; null or any other object makes the cast throw.
     */
    override fun invoke() {
        (receiver as InboxViewModel).syncSelectedConversation()
    }
}
