/*
 * These failure categories are shared by the download attempt, download state and verified
 * download result types.
 */
package com.raldenor.app.update

enum class UpdateFailure { NETWORK, SERVER, INTEGRITY }
