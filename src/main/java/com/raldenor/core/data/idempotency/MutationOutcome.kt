package com.raldenor.core.data.idempotency

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.Response

const val OPERATION_OUTCOME_UNKNOWN = "operation_outcome_unknown"
const val REQUEST_NOT_SENT = "request_not_sent"

/**
 * The reply of a mutation that was not classified as outcome-unknown — a 2xx reply, or a
 * definitive rejection.
 */
internal class MutationReply<T> internal constructor(
    val response: Response<T>,
    val errorText: String?,
) {
    val status: Int get() = response.code()
    val isSuccessful: Boolean get() = response.isSuccessful
    fun body(): T? = response.body()

    /** The rejection code carried by `errorText` — `code`, else `error`. */
    val errorCode: String get() = MutationOutcome.errorCode(errorText)
}

/**
 * Classifies ONE mutation so a reply the client cannot read as definitively SUCCESS or NO-EFFECT
 * becomes a single [OperationOutcomeUnknownException] instead of a plain failure.
 *
 *  - 2xx → success; [send] returns it.
 *  - any other status that is not 408/5xx and whose error code is not in [ambiguousRejections] →
 *    definitive rejection; [send] returns it.
 *  - 408 or any 5xx, unless the body declares that nothing was executed → outcome unknown.
 *  - an error code listed in `ambiguousRejections` → outcome unknown.
 *  - a transport fault before the request was sent (unknown host, refused connection, no route)
 *    → rethrown unchanged; any other transport fault → outcome unknown.
 */
internal object MutationOutcome {

    /**
     * Sends one mutation and classifies its outcome.
     *
     * @param ambiguousRejections error codes of non-408/5xx rejections that are treated as
     *   "outcome unknown" rather than as a definitive rejection.
     * @param call the single Retrofit call; it is invoked exactly once.
     */
    suspend fun <T> send(
        ambiguousRejections: Set<String> = emptySet(),
        call: suspend () -> Response<T>,
    ): MutationReply<T> {
        val response = try {
            call()
        } catch (thrown: Exception) {
            // Cancellation is rethrown before classification, so coroutine cancellation propagates
            // instead of being reported as outcome unknown.
            if (thrown is CancellationException) throw thrown
            // Only a fault that proves the request never left the device is rethrown as is; every
            // other transport fault may have happened after the server received the request.
            if (isNotSent(thrown)) throw thrown
            throw OperationOutcomeUnknownException(cause = thrown)
        }
        // A 2xx reply never reads the error body, so its errorText stays null.
        if (response.isSuccessful) return MutationReply(response, null)

        // If the error body cannot be read, it is treated as absent. A 5xx then counts as unknown,
        // and any other status gets the error code "".
        val errorText = try {
            response.errorBody()?.string()
        } catch (e: Exception) {
            null
        }
        val reply = MutationReply(response, errorText)
        // For 408 and 5xx, ambiguousRejections is not consulted. A 503 with
        // {"code":"swap_unavailable"} is returned as a rejection, while a 503 with no body throws.
        val outcomeUnknown = if (isUnknownStatus(response.code())) {
            !declaresNotExecuted(errorText)
        } else {
            // For other statuses, only a listed code turns the rejection into outcome unknown. For
            // example, a 409 whose code is in the set throws.
            reply.errorCode in ambiguousRejections
        }
        if (outcomeUnknown) throw OperationOutcomeUnknownException(response.code())
        return reply
    }

    /** 408 and every 5xx leave the outcome unknown. */
    fun isUnknownStatus(code: Int): Boolean = code == 408 || code in 500..599

    /** True when [error] is an explicit operation-outcome-unknown verdict from [send]. */
    fun isUnknown(error: Throwable?): Boolean = error is OperationOutcomeUnknownException

    /** True only when [error] proves the request never left the device. */
    fun isNotSent(error: Throwable?): Boolean =
        error is UnknownHostException || error is ConnectException || error is NoRouteToHostException

    /** Best-effort code from error bodies (`code`, with `error` as the alias). */
    fun errorCode(errorText: String?): String {
        val body = parseObject(errorText) ?: return ""
        // `code` wins. `error` is used only when `code` is missing, blank or not a primitive, so
        // {"code":"","error":"x"} yields "x".
        return body.stringField("code").ifBlank { body.stringField("error") }
    }

    // Error codes with which the server declares that the mutation was not executed.
    private val NOT_EXECUTED_SERVER_ERRORS = setOf(
        "payout_unavailable", "swap_unavailable", "price_unavailable",
        "amm_unavailable", "amm_quote_unavailable",
        "transfers_frozen", "transfers_globally_frozen",
        "purchase_unavailable",
    )

    private fun declaresNotExecuted(errorText: String?): Boolean {
        val body = parseObject(errorText) ?: return false
        // movement "none" alone suffices, whatever code the body carries.
        if (body.stringField("movement") == "none") return true
        return body.stringField("code") in NOT_EXECUTED_SERVER_ERRORS ||
            body.stringField("error") in NOT_EXECUTED_SERVER_ERRORS
    }

    private fun parseObject(errorText: String?): JsonObject? {
        if (errorText.isNullOrBlank()) return null
        return try {
            // Malformed JSON and non-object JSON such as an array or bare string both count as no
            // body.
            JsonParser.parseString(errorText)?.takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    private fun JsonObject.stringField(name: String): String {
        val value: JsonElement = get(name) ?: return ""
        // Nested objects, arrays and JSON null all read as "".
        if (!value.isJsonPrimitive) return ""
        // Trimming lets " none " match. A numeric value yields its text form.
        return value.asString.trim()
    }
}
