/*
 * Top-level Int constant set to 1. JvmName exposes it to Java as a static on class AmmApiKt.
 */
@file:JvmName("AmmApiKt")

package com.raldenor.core.network.api

const val ARBITRAGE_CLOSED_CYCLE_SCHEMA_VERSION = 1
