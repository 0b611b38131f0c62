/*
 * Bundles a fixed set of text strings into one immutable value, so they travel together as a
 * single object.
 */
package com.raldenor.feature.customercabinet

/**
 * Every field is a non-null String set at construction. Being a data class, instances with equal
 * strings compare equal, and copy can replace single strings.
 */
data class ReadOnlyOrderLabels(
    val title: String,
    val closed: String,
    val market: String,
    val limit: String,
    val stopMarket: String,
    val stopLimit: String,
    val buy: String,
    val sell: String,
    val amount: String,
    val price: String,
    val trigger: String,
    val priceCaption: String,
    val priceUnavailable: String,
    val asOf: String,
    val risk: String,
    val catalogUnavailable: String,
    val retry: String,
    val simpleMode: String,
    val lightMode: String,
    val practiceNotice: String,
    val practiceValues: String,
    val practiceConfirmed: String,
    val practiceTrigger: String,
    val practiceCurrentPrice: String,
    val practiceConfirm: String,
    val practiceUnavailable: String
)
