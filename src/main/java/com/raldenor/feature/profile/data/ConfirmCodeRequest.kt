package com.raldenor.feature.profile.data

/** Body of the e-mail and phone verification confirm calls. */
data class ConfirmCodeRequest(
    val code: String,
)
