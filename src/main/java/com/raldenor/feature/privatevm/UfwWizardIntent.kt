/*
 * Wizard actions: edit the rule text or the strict-probe flag, apply to a guest, or dismiss a
 * warning, error or result.
 */
package com.raldenor.feature.privatevm

sealed interface UfwWizardIntent {
    data class SetRuleText(val text: String) : UfwWizardIntent
    data class SetStrictProbe(val enabled: Boolean) : UfwWizardIntent
    data class Apply(val guestId: String) : UfwWizardIntent
    data object DismissStrictProbeWarning : UfwWizardIntent
    data object DismissError : UfwWizardIntent
    data object DismissResult : UfwWizardIntent
}
