/*
 * Wraps a finished task's result as a map from string keys to values of any type.
 */
package com.raldenor.core.network.model.request

data class TaskCompleteRequest(val result: Map<String, Any>)
