/*
 * Campaign creation wizard steps, in declaration order from BASIC to LAUNCH.
 */
package com.raldenor.feature.advertisercabinet

enum class CreateCampaignStep {
    BASIC, FORMAT, CREATIVE, TARGETING, BUDGET, LAUNCH
}
