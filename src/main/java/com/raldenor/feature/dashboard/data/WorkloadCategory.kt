/*
 * Turns workload type strings into categories that carry display labels.
 */
package com.raldenor.feature.dashboard.data

/**
 * Categorized workload types.
 */
enum class WorkloadCategory(val displayName: String) {
    CLOUD_COMPUTING("Cloud"),
    AI_ML("AI / ML"),
    CDN("CDN"),
    BLOCKCHAIN_VALIDATION("Blockchain"),
    INTERNAL("Internal"),
    SCIENCE("Science");

    companion object {
        /**
         * Hyphens become underscores before a case-insensitive name match, so "ai-ml" gives AI_ML;
         * anything unmatched gives INTERNAL.
         */
        fun fromString(value: String): WorkloadCategory = 
            entries.find { it.name.equals(value.replace("-", "_"), ignoreCase = true) } ?: INTERNAL
    }
}
