/*
 * Lists the kinds of task, each paired with a readable label in displayName.
 */
package com.raldenor.domain.task.model

enum class TaskType(val displayName: String) {
    COMPUTE("Compute"),
    STORAGE("Storage"),
    RELAY("Relay"),
    PROXY("Proxy"),
    JS_RUNTIME("JS Runtime"),
    STATIC_SITE("Static Site"),
    TELEGRAM_BOT("Telegram Bot"),
    CONTAINER("Container")
}
