/*
 * Converts outbox items between the UI model and the persisted OutboxEntry by packing the command
 * fields into a versioned JSON string that becomes the entry content. toEntry builds that payload
 * and maps the status. toUi parses it back, and if the content is not JSON or has no command type,
 * it treats the content as plain message text. Optional fields that were null are left out of the
 * JSON and read back as null. Any persisted status other than FAILED comes back as PENDING.
 */
package com.raldenor.feature.inbox

import com.raldenor.feature.inbox.usecase.InboxMappers
import com.raldenor.shared.messaging.outbox.OutboxEntry
import com.raldenor.shared.messaging.outbox.OutboxStatus
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

object InboxOutboxPersistence {
    /**
     * Written into every payload under the "v" key.
     */
    private const val SCHEMA_VERSION = 1
    private const val KEY_VERSION = "v"
    private const val KEY_COMMAND_TYPE = "command_type"
    private const val KEY_TEXT = "text"
    private const val KEY_ATTACHMENT_URLS = "attachment_urls"
    private const val KEY_MESSAGE_ID = "message_id"
    private const val KEY_EMOJI = "emoji"
    private const val KEY_ADD_REACTION = "add_reaction"
    private const val KEY_NEW_TEXT = "new_text"
    private const val KEY_AWAITING_SENT_PERSIST = "awaiting_sent_persist"

    fun toEntry(item: OutboxItemUi): OutboxEntry {
        // createdAt is set to the time of conversion, not taken from the item, so calling this
        // again gives a newer timestamp.
        return OutboxEntry(
            localId = item.localId,
            conversationId = item.conversationId,
            content = toPayloadJson(item),
            clientMessageId = item.clientMessageId,
            createdAt = System.currentTimeMillis(),
            status = toPersistedStatus(item.status)
        )
    }

    fun toUi(entry: OutboxEntry): OutboxItemUi {
        val parsed = parseJsonOrNull(entry.content)
        // Content that is not JSON, or JSON without command_type, becomes a SEND_MESSAGE whose
        // text is the raw content.
        if (parsed == null || !parsed.has(KEY_COMMAND_TYPE)) {
            return OutboxItemUi(
                localId = entry.localId,
                conversationId = entry.conversationId,
                text = entry.content,
                attachmentUrls = emptyList(),
                clientMessageId = entry.clientMessageId,
                createdAt = InboxMappers.formatDateTime(Instant.ofEpochMilli(entry.createdAt).toString()),
                commandType = OutboxCommandType.SEND_MESSAGE,
                status = toUiStatus(entry.status)
            )
        }

        // If the stored name matches no OutboxCommandType value, valueOf throws and the item falls
        // back to SEND_MESSAGE.
        val commandType = runCatching {
            OutboxCommandType.valueOf(parsed.optString(KEY_COMMAND_TYPE))
        }.getOrDefault(OutboxCommandType.SEND_MESSAGE)

        // optString returns "" for missing keys, and takeIf turns blank values into null.
        return OutboxItemUi(
            localId = entry.localId,
            conversationId = entry.conversationId,
            text = parsed.optString(KEY_TEXT),
            attachmentUrls = parsed.optJSONArray(KEY_ATTACHMENT_URLS)?.let(::parseStringArray).orEmpty(),
            clientMessageId = entry.clientMessageId,
            createdAt = InboxMappers.formatDateTime(Instant.ofEpochMilli(entry.createdAt).toString()),
            commandType = commandType,
            messageId = parsed.optString(KEY_MESSAGE_ID).takeIf { it.isNotBlank() },
            emoji = parsed.optString(KEY_EMOJI).takeIf { it.isNotBlank() },
            addReaction = parsed.optBoolean(KEY_ADD_REACTION, false),
            newText = parsed.optString(KEY_NEW_TEXT).takeIf { it.isNotBlank() },
            status = toUiStatus(entry.status),
            awaitingSentPersist = parsed.optBoolean(KEY_AWAITING_SENT_PERSIST, false)
        )
    }

    private fun toPayloadJson(item: OutboxItemUi): String {
        val attachmentsJson = JSONArray().apply {
            item.attachmentUrls.forEach { put(it) }
        }
        // org.json's put with a null value stores no mapping, so null messageId, emoji or newText
        // fields are left out of the payload.
        return JSONObject()
            .put(KEY_VERSION, SCHEMA_VERSION)
            .put(KEY_COMMAND_TYPE, item.commandType.name)
            .put(KEY_TEXT, item.text)
            .put(KEY_ATTACHMENT_URLS, attachmentsJson)
            .put(KEY_MESSAGE_ID, item.messageId)
            .put(KEY_EMOJI, item.emoji)
            .put(KEY_ADD_REACTION, item.addReaction)
            .put(KEY_NEW_TEXT, item.newText)
            .put(KEY_AWAITING_SENT_PERSIST, item.awaitingSentPersist)
            .toString()
    }

    private fun parseJsonOrNull(raw: String): JSONObject? = runCatching { JSONObject(raw) }.getOrNull()

    private fun parseStringArray(array: JSONArray): List<String> {
        // Presizing to the array length avoids regrowth; each element is read with optString.
        val result = ArrayList<String>(array.length())
        for (index in 0 until array.length()) {
            result += array.optString(index)
        }
        return result
    }

    private fun toUiStatus(status: OutboxStatus): OutboxItemStatus {
        return when (status) {
            // FAILED is the only status kept as-is; every other stored status is shown as PENDING.
            OutboxStatus.FAILED -> OutboxItemStatus.FAILED
            else -> OutboxItemStatus.PENDING
        }
    }

    private fun toPersistedStatus(status: OutboxItemStatus): OutboxStatus {
        // This when is exhaustive, so adding an OutboxItemStatus value will not compile until it
        // is mapped here.
        return when (status) {
            OutboxItemStatus.PENDING -> OutboxStatus.PENDING
            OutboxItemStatus.FAILED -> OutboxStatus.FAILED
        }
    }
}
