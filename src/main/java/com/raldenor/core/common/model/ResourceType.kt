/*
 * Three kinds of device resource, each with a display label.
 */
package com.raldenor.core.common.model

enum class ResourceType(val displayName: String) {
    RAM("RAM"),
    STORAGE("Storage"),
    CPU("CPU"),
}
