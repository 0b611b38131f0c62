/*
 * States a node moves through, plus ERROR for failure.
 */
package com.raldenor.core.common.model

enum class NodeStatus {
    IDLE,
    STARTING,
    RUNNING,
    STOPPING,
    ERROR,
}
