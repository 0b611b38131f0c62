/*
 * Names the report periods; only a fourteen-day range is defined.
 */
package com.raldenor.feature.advertisercabinet

enum class ReportRange { LAST_14_DAYS }
