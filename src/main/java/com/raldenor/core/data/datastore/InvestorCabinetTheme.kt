package com.raldenor.core.data.datastore

/**
 * Investor Cabinet UI theme
 */
enum class InvestorCabinetTheme(val code: String) {
    /**
     * Two entries only; each code is the constant name in lowercase.
     */
    DARK("dark"),
    LIGHT("light"),
}
