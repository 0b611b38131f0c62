/*
 * Lists the six cabinet tabs in a fixed declaration order.
 */
package com.raldenor.feature.customercabinet

enum class CabinetTab { SERVERS, ORDERS, BILLING, REVIEWS, TASKS, API_KEYS }
