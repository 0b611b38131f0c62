/*
 * Node operating modes, each with a stored code plus English and Russian display labels.
 */
package com.raldenor.core.data.datastore

/**
 * Node operating modes
 */
enum class NodeMode(val code: String, val displayNameEn: String, val displayNameRu: String) {
    PERSONAL_SERVER("personal_server", "For Myself", "Для себя"),
    NETWORK_PROVIDER("network_provider", "Earn Credits", "Зарабатывать"),
    VALIDATOR("validator", "Validator", "Валидатор"),
    INVESTOR("investor", "Investor", "Инвестор"),
    ADVERTISER("advertiser", "Advertiser", "Рекламодатель"),
    /**
     * AGENT uses OpenClaw as its label in both languages.
     */
    AGENT("agent", "OpenClaw", "OpenClaw"),
}
