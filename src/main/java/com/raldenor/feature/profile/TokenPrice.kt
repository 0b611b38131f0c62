/*
 * Holds a token's market snapshot: USD and BNB prices, percentage changes over three windows,
 * volume, liquidity, an optional market cap and an update time. It turns the USD price and the
 * 24-hour change into display strings. Both formatters fix Locale.US, so separators do not follow
 * the device locale.
 */
package com.raldenor.feature.profile

import java.math.BigDecimal
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.util.Locale

/**
 * 代币價格數據Model
 */
data class TokenPrice(
    val priceUsd: BigDecimal,           // USD價格
    val priceBnb: BigDecimal,           // BNB價格
    val priceChange1h: Float,           // 1小時漲跌幅 (%)
    val priceChange24h: Float,          // 24小時漲跌幅 (%)
    val priceChange7d: Float,           // 7天漲跌幅 (%)
    val volume24h: BigDecimal,          // 24小時交易量
    val liquidity: BigDecimal,          // 流動性
    val marketCap: BigDecimal?,         // 市值 (可選)
    val lastUpdated: Instant            // 最後更新時間
) {
    /**
     * 24小時漲跌幅是否為正
     */
    val isPositive24h: Boolean
        get() = priceChange24h > 0f
    
    /**
     * 24小時漲跌幅是否為零
     */
    val isNeutral24h: Boolean
        get() = priceChange24h == 0f
    
    /**
     * 格式化USD價格
     */
    fun getFormattedPriceUsd(): String {
        // Rounding half-up here settles ties before DecimalFormat, whose own default is half-even;
        // for example 0.00005 becomes 0.0001.
        val decimals = priceUsd.setScale(4, java.math.RoundingMode.HALF_UP)
        val formatter = java.text.DecimalFormat("#,##0.0000", DecimalFormatSymbols(Locale.US))
        // The first $ is a literal dollar sign, so 1234.5 prints as $1,234.5000.
        return "$${formatter.format(decimals)}"
    }
    
    /**
     * 格式化24小時漲跌幅
     */
    fun getFormattedChange24h(): String {
        // Zero counts as a gain and prints as "+0.0%"; a negative value gets its minus from the
        // formatting, so -2.34 prints as "-2.3%".
        val sign = if (priceChange24h >= 0f) "+" else ""
        return "$sign${String.format(Locale.US, "%.1f", priceChange24h)}%"
    }
}
