/*
 * Maps UFW apply-result and change DTOs to domain models field by field. Only the wire status and
 * action strings are converted, through the domain enums' fromWire; ids, rule text, errors and
 * timestamps are copied as they are.
 */
package com.raldenor.data.privatevm

import com.raldenor.core.network.model.privatevm.UfwApplyResponseDto
import com.raldenor.core.network.model.privatevm.UfwChangeDto
import com.raldenor.domain.server.model.UfwAction
import com.raldenor.domain.server.model.UfwApplyResult
import com.raldenor.domain.server.model.UfwChange
import com.raldenor.domain.server.model.UfwRuleStatus

/** Translates UFW wire DTOs into domain models. */
internal fun UfwApplyResponseDto.toDomain(): UfwApplyResult = UfwApplyResult(
    status = UfwRuleStatus.fromWire(status),
    applyChangeId = applyChangeId,
    probeChangeId = probeChangeId,
    rollbackChangeId = rollbackChangeId,
    probeError = probeError,
    rollbackError = rollbackError,
)

/**
 * Any handling of unknown wire values is left to UfwAction.fromWire and UfwRuleStatus.fromWire.
 */
internal fun UfwChangeDto.toDomain(): UfwChange = UfwChange(
    id = id,
    rule = rule,
    action = UfwAction.fromWire(action),
    status = UfwRuleStatus.fromWire(status),
    createdAt = createdAt,
    applyChangeId = applyChangeId,
)
