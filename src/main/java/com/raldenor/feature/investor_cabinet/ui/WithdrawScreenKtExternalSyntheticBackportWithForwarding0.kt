/*
 * Declares an empty final class with no members or behaviour.
 */
package com.raldenor.feature.investor_cabinet.ui

public final /* synthetic */ class WithdrawScreenKtExternalSyntheticBackportWithForwarding0 {
}
