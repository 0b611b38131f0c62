/*
 * Defines one-off effects for resource allocation; the only one shows a snackbar message.
 */
package com.raldenor.feature.resourceallocation

sealed class ResourceAllocationEffect {
    data class ShowSnackbar(val message: String) : ResourceAllocationEffect()
}
