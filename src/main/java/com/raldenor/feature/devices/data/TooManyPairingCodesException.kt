package com.raldenor.feature.devices.data

/** Usuario tiene demasiados códigos activos. */
class TooManyPairingCodesException : Exception("too_many_active_codes")
