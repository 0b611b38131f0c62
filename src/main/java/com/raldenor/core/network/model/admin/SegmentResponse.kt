/*
 * Wraps a single SegmentDto under the JSON key segment.
 */
package com.raldenor.core.network.model.admin

data class SegmentResponse(val segment: SegmentDto)
