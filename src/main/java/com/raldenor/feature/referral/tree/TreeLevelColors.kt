/*
 * Maps tree levels 1 to 21 to colours, names and earnings percentages. Colours are computed once
 * as an even hue ramp, and glow and border variants only lower alpha. groupColors calls getColor,
 * so it must stay declared after levelColors, because the object initialises properties in
 * declaration order.
 */
package com.raldenor.feature.referral.tree

import androidx.compose.ui.graphics.Color

/**
 * 层级颜色配置
 * 为21层层级分配渐变色彩（色相 190° → 352°）
 */
object TreeLevelColors {
    
    /** 最小层级 */
    private const val MinLevel = 1
    /** 最大层级 */
    private const val MaxLevel = 21
    
    /** 起始色相 */
    private const val StartHue = 190f
    /** 结束色相 */
    private const val EndHue = 352f
    /** 饱和度 */
    private const val Saturation = 0.88f
    /** 明度 */
    private const val Value = 1f
    
    /**
     * 层级颜色列表（1-21层，色相线性渐变）
     */
    val levelColors = (MinLevel..MaxLevel).map { level ->
        val t = (level - MinLevel).toFloat() / (MaxLevel - MinLevel).toFloat()
        
        // t steps by 0.05, so level 11 gets hue 190 + 162 × 0.5 = 271, and level 21 gets 352.
        Color.hsv(StartHue + (EndHue - StartHue) * t, Saturation, Value)
    }
    
    /**
     * 层级颜色映射（带透明度用于发光效果）
     */
    val levelGlowColors = levelColors.map { it.copy(alpha = 0.3f) }
    
    /**
     * 层级名称映射
     */
    val levelNames = mapOf(
        1 to "Direct",
        2 to "Secondary",
        3 to "Tertiary",
        21 to "Maximum"
    )
    
    /**
     * 层级分组颜色（用于统计展示）
     */
    val groupColors = mapOf(
        "1-5" to getColor(3),
        "6-10" to getColor(8),
        "11-15" to getColor(13),
        "16-21" to getColor(18)
    )
    
    /**
     * 获取指定层级的颜色
     */
    fun getColor(level: Int): Color {
        // Levels below 1 are gray, and levels above 21 reuse the level-21 colour, so level 25
        // draws like level 21.
        if (level < MinLevel) return Color.Gray
        if (level > MaxLevel) return levelColors.last()
        return levelColors[level - MinLevel]
    }
    
    /**
     * 获取指定层级的发光颜色
     */
    fun getGlowColor(level: Int): Color {
        return getColor(level).copy(alpha = 0.3f)
    }
    
    /**
     * 获取指定层级的边框颜色
     */
    fun getBorderColor(level: Int): Color {
        return getColor(level).copy(alpha = 0.8f)
    }
    
    /**
     * 获取层级名称
     */
    fun getLevelName(level: Int): String {
        return levelNames[level] ?: "Level $level"
    }
    
    /**
     * 获取层级收益百分比
     */
    fun getEarningsPercentage(level: Int): Float {
        // Levels 3 to 20 share 0.5, so the 21 levels sum to 3 + 1 + 18 × 0.5 + 2 = 15; any other
        // level gives 0.
        return when (level) {
            1 -> 3.0f
            2 -> 1.0f
            21 -> 2.0f
            in 3..20 -> 0.5f
            else -> 0.0f
        }
    }
}
