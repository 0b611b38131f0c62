/*
 * Six roles a node can take, each with a readable display name.
 */
package com.raldenor.core.common.model

enum class NodeMode(val displayName: String) {
    PERSONAL_SERVER("Personal Server"),
    NETWORK_PROVIDER("Network Provider"),
    VALIDATOR("Validator"),
    INVESTOR("Investor"),
    ADVERTISER("Advertiser"),
    AGENT("Agent"),
}
