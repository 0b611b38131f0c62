/*
 * Immutable bank account entry; data class equality and copy cover all eight fields.
 */
package com.raldenor.feature.investor_cabinet

data class FiatBankAccountItem(
    val id: String,
    val accountType: String,
    val lastFour: String,
    val brand: String,
    val holderName: String,
    val currency: String,
    val isVerified: Boolean,
    val isDefault: Boolean,
)
