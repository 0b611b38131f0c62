package com.raldenor.feature.profile

import com.raldenor.feature.profile.data.PricePointDto
import com.raldenor.feature.profile.data.TokenOverviewResponse
import com.raldenor.feature.profile.data.TokenPriceResponse
import java.math.BigDecimal

/**
 * 토큰 정보 UI 상태 — 로딩, 에러, 데이터를 하나의 모델로 표현.
 */
data class TokenInfoUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val overview: TokenOverviewResponse? = null,
    val price: TokenPriceResponse? = null,
    val history: List<PricePointDto> = emptyList(),
    val error: String? = null,
    val chartPrices: List<BigDecimal> = emptyList(),
    val selectedPeriod: String = "24h",
    val isChartLoading: Boolean = false,
)
