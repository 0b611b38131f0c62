/*
 * The five categories an InAppMessage can carry in its type field.
 */
package com.raldenor.core.common.model

enum class InAppMessageType {
    INFO,
    WARNING,
    SUCCESS,
    PROMO,
    UPDATE,
}
