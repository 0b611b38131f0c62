/*
 * Grades link quality in five steps, from EXCELLENT down to DISCONNECTED.
 */
package com.raldenor.core.designsystem.component

enum class NetworkQualityLevel {
    EXCELLENT, GOOD, FAIR, POOR, DISCONNECTED
}
