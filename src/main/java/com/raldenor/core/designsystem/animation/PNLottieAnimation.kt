package com.raldenor.core.designsystem.animation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlin.ranges.coerceIn

/**
 * RaldeNor Lottie 动画组件
 *
 * 从 raw 资源加载 Lottie 动画
 *
 * @param animationResId Lottie 动画文件的 res ID（R.raw.xxx）
 * @param modifier Compose 修饰符
 * @param iterations 循环次数，LottieConstants.IterateForever 表示无限循环
 * @param speed 播放速度倍率（1.0 = 正常速度）
 * @param isPlaying 是否播放
 * @param restartOnPlay 每次开始播放时是否重新开始
 */
@Composable
fun PNLottieAnimation(
    animationResId: Int,
    modifier: Modifier = Modifier,
    iterations: Int = LottieConstants.IterateForever,
    speed: Float = 1.0f,
    isPlaying: Boolean = true,
    restartOnPlay: Boolean = false,
) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(animationResId),
    )

    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = isPlaying,
        restartOnPlay = restartOnPlay,
        speed = speed,
        iterations = iterations,
    )

    // The composition stays null until the raw resource has loaded, so nothing is drawn until
    // then.
    composition?.let {
        LottieAnimation(
            composition = it,
            progress = { progress },
            modifier = modifier,
        )
    }
}

/**
 * 只播放一次的 Lottie 动画
 *
 * 播放一次后停止，触发 onComplete 回调
 *
 * @param animationResId Lottie 动画文件的 res ID
 * @param modifier Compose 修饰符
 * @param speed 播放速度倍率
 * @param onComplete 动画完成回调
 */
@Composable
fun PNLottieAnimationOnce(
    animationResId: Int,
    modifier: Modifier = Modifier,
    speed: Float = 1.0f,
    onComplete: () -> Unit = {},
) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(animationResId),
    )

    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = true,
        restartOnPlay = false,
        speed = speed,
        iterations = 1,
    )

    // 动画完成时触发回调
    LaunchedEffect(progress) {
        // With iterations set to 1, progress stops at 1.0 and the key stops changing, so
        // onComplete runs once when playback ends rather than on every frame.
        if (progress >= 1.0f) {
            onComplete()
        }
    }

    composition?.let {
        LottieAnimation(
            composition = it,
            progress = { progress },
            modifier = modifier,
        )
    }
}

/**
 * 可手动控制进度的 Lottie 动画
 *
 * 由外部进度值（0~1）控制动画播放位置
 *
 * @param animationResId Lottie 动画文件的 res ID
 * @param progress 动画进度（0.0 ~ 1.0）
 * @param modifier Compose 修饰符
 */
@Composable
fun PNLottieAnimationControlled(
    animationResId: Int,
    progress: Float,
    modifier: Modifier = Modifier,
) {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(animationResId),
    )

    composition?.let {
        // Out-of-range input is clamped at draw time; for example, 1.3 draws the last frame and
        // -0.2 draws the first.
        LottieAnimation(
            composition = it,
            progress = { progress.coerceIn(0f, 1f) },
            modifier = modifier,
        )
    }
}

/**
 * 加载中动画（无限循环）
 *
 * @param animationResId Lottie 加载动画文件的 res ID
 * @param modifier Compose 修饰符
 * @param speed 播放速度倍率
 */
@Composable
fun PNLottieLoading(
    animationResId: Int,
    modifier: Modifier = Modifier,
    speed: Float = 1.0f,
) {
    // restartOnPlay keeps its default of false.
    PNLottieAnimation(
        animationResId = animationResId,
        modifier = modifier,
        iterations = LottieConstants.IterateForever,
        speed = speed,
        isPlaying = true,
    )
}
