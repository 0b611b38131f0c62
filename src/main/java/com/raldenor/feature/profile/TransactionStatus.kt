/*
 * Lists the three states a token transaction can be in.
 */
package com.raldenor.feature.profile

enum class TransactionStatus { PENDING, CONFIRMED, FAILED }
