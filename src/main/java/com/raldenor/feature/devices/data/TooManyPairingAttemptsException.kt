package com.raldenor.feature.devices.data

/** Usuario excedió el número de intentos de vinculación. */
class TooManyPairingAttemptsException : Exception("too_many_attempts")
