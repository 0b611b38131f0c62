/*
 * Lists five task filter choices; their declaration order sets each constant's ordinal.
 */
package com.raldenor.feature.admin

enum class TaskFilter { ALL, PENDING, RUNNING, COMPLETED, FAILED }
