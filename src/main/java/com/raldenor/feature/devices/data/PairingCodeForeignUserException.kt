package com.raldenor.feature.devices.data

/** Código pertenece a otra cuenta. */
class PairingCodeForeignUserException : Exception("code_belongs_to_another_user")
