/*
 * Three outcomes of comparing the backend language with the local override.
 */
package com.raldenor.app

internal sealed interface BackendLocaleAction {
    data object None : BackendLocaleAction
    data object Clear : BackendLocaleAction
    data class Apply(val code: String) : BackendLocaleAction
}
