/*
 * String constants naming four message kinds: text, voice, image and transfer.
 */
package com.raldenor.feature.inbox

object MessageTypes {
    const val TEXT = "text"
    const val VOICE = "voice"
    const val IMAGE = "image"
    const val TRANSFER = "transfer"
}
