/*
 * Sealed failure cases for setting a master password, including a wrapped API message.
 */
package com.raldenor.feature.admin

sealed class SetMasterPasswordError {
    data object CurrentPasswordRequired : SetMasterPasswordError()
    data object MasterPasswordMustBe64 : SetMasterPasswordError()
    data class Api(val message: String) : SetMasterPasswordError()
}
