/*
 * The three modes a send button can show: MIC, SEND or EDIT.
 */
package com.raldenor.feature.inbox

enum class SendButtonState { MIC, SEND, EDIT }
