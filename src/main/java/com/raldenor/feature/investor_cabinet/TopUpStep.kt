/*
 * Lists the steps a TopUpState can hold; its step defaults to SELECT.
 */
package com.raldenor.feature.investor_cabinet

enum class TopUpStep { SELECT, ADDRESS, CLAIM, DONE }
