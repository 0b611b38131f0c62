/*
 * Holds HTTP header names, the JSON content type, the versioned API path and a token contract
 * address with its explorer page.
 */
package com.raldenor.core.common.constants

object NetworkConstants {
    const val API_VERSION = "v1"
    /**
     * Built from API_VERSION, so it evaluates to api/v1.
     */
    const val API_BASE_PATH = "api/$API_VERSION"

    const val HEADER_AUTHORIZATION = "Authorization"
    const val HEADER_CONTENT_TYPE = "Content-Type"
    /**
     * The trailing space lets a token follow directly.
     */
    const val HEADER_BEARER_PREFIX = "Bearer "

    const val CONTENT_TYPE_JSON = "application/json"

    const val PNODE_CONTRACT_ADDRESS = "0x646FcC4b0F508F53A4556d3d35DB07c83c1A9344"
    const val PNODE_BSCSCAN_URL = "https://bscscan.com/token/$PNODE_CONTRACT_ADDRESS"
}
