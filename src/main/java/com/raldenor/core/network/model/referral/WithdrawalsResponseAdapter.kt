/*
 * Turns a withdrawals payload into a WithdrawalsResponse. The payload must be a top-level object
 * with a withdrawals key, and a JSON null value becomes an empty list.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class WithdrawalsResponseAdapter : JsonDeserializer<WithdrawalsResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WithdrawalsResponse {
        // A non-object payload or a missing key fails the whole parse with JsonParseException.
        if (!json.isJsonObject || !json.asJsonObject.has("withdrawals")) {
            throw JsonParseException("Missing withdrawals history object")
        }
        
        val payoutsEl = json.asJsonObject.get("withdrawals")
        // An explicit null is checked first, so context.deserialize only ever receives a real
        // element.
        val payoutsList = if (payoutsEl.isJsonNull) {
            emptyList<WithdrawalResponse>()
        } else {
            // The list items go back to Gson through the context, and the TypeToken keeps the
            // generic element type.
            context.deserialize<List<WithdrawalResponse>>(
                payoutsEl,
                object : TypeToken<List<WithdrawalResponse>>() {}.type
            )!!
        }
        
        return WithdrawalsResponse(withdrawals = payoutsList)
    }
}
