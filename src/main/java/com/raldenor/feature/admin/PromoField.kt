/*
 * Lists the promotion form's fields, from name through start and end times.
 */
package com.raldenor.feature.admin

enum class PromoField { NAME, DESCRIPTION, MULTIPLIER, STARTS_AT, ENDS_AT }
