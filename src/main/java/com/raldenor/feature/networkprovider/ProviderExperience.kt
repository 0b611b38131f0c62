package com.raldenor.feature.networkprovider

/** Provider experience level. */
enum class ProviderExperience {
    /**
     * Declaration order sets each ordinal, so reordering changes ordinal-based comparisons.
     */
    NEWCOMER,
    ACTIVE,
    EXPERIENCED,
}
