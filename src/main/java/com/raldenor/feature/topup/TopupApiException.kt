package com.raldenor.feature.topup

/**
 * A TopUp request the backend refused. [code] is the backend's error code, if any;
 * [httpStatus] is the raw HTTP status.
 */
class TopupApiException(val code: String?, val httpStatus: Int) :
    Exception("crypto topup request refused: ${code ?: httpStatus}")
