/*
 * Defines help-center categories with English and Russian names and descriptions, plus a fixed
 * list of six defaults. findDefaultCategory maps an incoming slug and an optional backend name
 * onto one of those defaults. It tries three checks in order, stops at the first hit, and returns
 * null when none matches.
 */
package com.raldenor.feature.support.model

data class HelpCategory(
    val key: String,
    val nameEn: String,
    val nameRu: String,
    val descriptionEn: String,
    val descriptionRu: String,
    val iconName: String,
    val articleCount: Int = 0
) {
    companion object {
        /**
         * Every entry keeps articleCount at its default of 0, and iconName is held as a plain
         * string.
         */
        val DEFAULT_CATEGORIES = listOf(
            HelpCategory("getting_started", "Getting Started", "Начало работы", "Learn the basics of RaldeNor", "Основы работы с RaldeNor", "RocketLaunch"),
            HelpCategory("node_setup", "Node Setup", "Настройка узла", "Configure and run your node", "Настройка и запуск узла", "Settings"),
            HelpCategory("earning", "Earning Credits", "Заработок кредитов", "How to earn with RaldeNor", "Как зарабатывать с RaldeNor", "Payments"),
            HelpCategory("troubleshooting", "Troubleshooting", "Устранение неполадок", "Common issues and solutions", "Частые проблемы и решения", "Build"),
            HelpCategory("security", "Security", "Безопасность", "Keep your account secure", "Защита вашего аккаунта", "Security"),
            HelpCategory("faq", "FAQ", "FAQ", "Frequently asked questions", "Часто задаваемые вопросы", "QuestionAnswer")
        )

        private val DEFAULT_CATEGORY_ALIASES = mapOf(
            "payment" to "earning",
            "payments" to "earning",
            "billing" to "earning",
            "billing-payments" to "earning",
            "billing_payments" to "earning"
        )

        /**
         * Resolves a default category by key, then by slug alias, then by
         * payment/billing wording in the backend name.
         */
        fun findDefaultCategory(slug: String, backendName: String? = null): HelpCategory? {
            // Key comparison ignores case but not surrounding whitespace, so "FAQ" matches faq
            // while " faq" falls through to the alias step.
            DEFAULT_CATEGORIES.firstOrNull { it.key.equals(slug, ignoreCase = true) }?.let { return it }

            // Aliases are looked up after trimming and lowercasing, and a hit returns at once
            // without reading backendName; for example, slug "Billing_Payments " resolves to
            // earning.
            DEFAULT_CATEGORY_ALIASES[slug.trim().lowercase()]?.let { aliasKey ->
                return DEFAULT_CATEGORIES.firstOrNull { it.key == aliasKey }
            }

            // A null backendName becomes empty, so it matches neither word and the method returns
            // null.
            val normalizedBackendName = backendName?.trim()?.lowercase().orEmpty()
            // The match is on a substring, so a backend name such as "Payments & Billing" also
            // resolves to earning.
            if (normalizedBackendName.contains("payment") || normalizedBackendName.contains("billing")) {
                return DEFAULT_CATEGORIES.firstOrNull { it.key == "earning" }
            }

            return null
        }
    }
}
