package com.raldenor.feature.referral.tree

/**
 * 树布局配置
 */
data class TreeLayoutConfig(
    val nodeWidth: Float = 120f,
    val nodeHeight: Float = 60f,
    val horizontalSpacing: Float = 40f,
    val verticalSpacing: Float = 80f,
    val rootOffsetY: Float = 100f
)
