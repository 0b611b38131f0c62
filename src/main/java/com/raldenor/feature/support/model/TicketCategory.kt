/*
 * Describes support ticket categories with English and Russian labels, and labelFor turns a key
 * into a display name taken from the five default entries.
 */
package com.raldenor.feature.support.model

data class TicketCategory(
    val key: String,
    val nameEn: String,
    val nameRu: String,
    val iconName: String
) {
    companion object {
        /**
         * This set holds six keys, including bug, which DEFAULT_CATEGORIES does not list.
         */
        val SERVER_CATEGORY_KEYS = setOf(
            "general",
            "technical",
            "billing",
            "account",
            "bug",
            "feature_request"
        )

        val DEFAULT_CATEGORIES = listOf(
            TicketCategory("technical", "Technical Issue", "Техническая проблема", "Build"),
            TicketCategory("billing", "Billing & Payments", "Оплата и платежи", "Payment"),
            TicketCategory("account", "Account Issues", "Проблемы с аккаунтом", "Person"),
            TicketCategory("feature_request", "Feature Request", "Запрос функции", "Lightbulb"),
            TicketCategory("general", "Other", "Другое", "MoreHoriz")
        )

        fun labelFor(key: String, russian: Boolean): String {
            // The key must match exactly, including case, and an unknown key such as bug comes
            // back unchanged.
            val category = DEFAULT_CATEGORIES.find { it.key == key } ?: return key
            return if (russian) category.nameRu else category.nameEn
        }
    }
}
