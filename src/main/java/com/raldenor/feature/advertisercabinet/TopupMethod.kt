/*
 * Lists the two payment methods a top-up can use.
 */
package com.raldenor.feature.advertisercabinet

enum class TopupMethod { USDT, PNODE }
