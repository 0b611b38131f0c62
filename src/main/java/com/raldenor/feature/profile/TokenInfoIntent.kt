package com.raldenor.feature.profile

/**
 * 토큰 정보 화면의 사용자 인텐트.
 */
sealed interface TokenInfoIntent {
    /** 차트 기간 변경. */
    data class SelectPeriod(val period: String) : TokenInfoIntent

    /** 데이터 재시도. */
    data object Retry : TokenInfoIntent
}
