package com.raldenor.core.designsystem.animation

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * RaldeNor 缩放动画规范
 *
 * 微交互用轻微缩放。
 */
object PNScaleAnimation {

    /** 默认缩放 */
    const val DefaultScale: Float = 1f

    /** 按下缩放（轻微缩小） */
    const val PressedScale: Float = 0.96f

    /** 缩放动画 Spec */
    val animSpec: TweenSpec<Float> = tween(
        durationMillis = 100,
    )
}
