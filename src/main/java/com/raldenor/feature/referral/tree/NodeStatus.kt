/*
 * Lists seven node states; their declaration order fixes each constant's ordinal and compareTo
 * order.
 */
package com.raldenor.feature.referral.tree

enum class NodeStatus {
    ACTIVE,
    INACTIVE,
    MATURED,
    PENDING,
    FROZEN,
    BLOCKED,
    PLACEHOLDER
}
