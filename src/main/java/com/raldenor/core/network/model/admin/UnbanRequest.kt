package com.raldenor.core.network.model.admin

/**
 * Carries no fields; it is sent as an empty JSON object.
 */
class UnbanRequest
