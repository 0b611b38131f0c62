/*
 * Steps of the top-up flow; TopupState starts at METHOD.
 */
package com.raldenor.feature.topup

enum class TopupStep { METHOD, AMOUNT, WALLET, STATUS }
