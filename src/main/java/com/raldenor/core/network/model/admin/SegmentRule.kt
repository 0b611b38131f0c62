package com.raldenor.core.network.model.admin

/**
 * A segment rule as sent to the API; the same body as [CreateSegmentRuleRequest].
 */
typealias SegmentRule = CreateSegmentRuleRequest
