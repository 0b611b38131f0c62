package com.raldenor.core.network.model.admin

/**
 * A segment update carries the same body as a create (AdminApi.updateSegment).
 */
typealias UpdateSegmentRequest = CreateSegmentRequest
