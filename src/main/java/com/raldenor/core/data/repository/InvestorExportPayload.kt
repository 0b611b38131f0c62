/*
 * Holds an exported report file: its name, MIME type and raw bytes.
 */
package com.raldenor.core.data.repository

data class InvestorExportPayload(
    val fileName: String,
    val mimeType: String,
    val bytes: ByteArray,
)
