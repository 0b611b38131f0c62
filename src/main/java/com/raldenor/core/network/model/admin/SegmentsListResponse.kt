/*
 * Wraps a list of SegmentDto under the JSON key segments.
 */
package com.raldenor.core.network.model.admin

data class SegmentsListResponse(val segments: List<SegmentDto>)
