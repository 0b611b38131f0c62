package com.raldenor.feature.devices.data

/** Código inválido o expirado. */
class PairingCodeInvalidException : Exception("code_invalid_or_expired")
