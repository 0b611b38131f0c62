/*
 * Five composables draw particle animations on a full-size Canvas: drifting dots, a one-shot
 * confetti burst, rising bubbles, twinkling sparkles and horizontal flow streaks. Each keeps its
 * particle list and canvas size in remembered state. The draw block writes the measured size into
 * state, and the animation coroutine waits for that size before it places any particles. The
 * coroutine then replaces the whole list about every 16 ms with copies built by the matching
 * private update function, and each new list triggers a redraw. The factory and update functions
 * build new Particle values through copy and do not change the ones they are given.
 */
package com.raldenor.core.designsystem.effect

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.raldenor.core.designsystem.theme.GradientCyanEnd
import com.raldenor.core.designsystem.theme.GradientPurpleStart
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.XPGold
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlin.math.PI
import kotlin.random.Random

/**
 * Floating particle effect
 */
@Composable
fun PNParticleEffect(
    modifier: Modifier = Modifier,
    particleCount: Int = 30,
    colors: List<Color> = emptyList(),
    isActive: Boolean = true,
    particleSpeed: Float = 1f,
    fadeSpeed: Float = 0.002f
) {
    val pnColors = LocalPNRedesignColors.current
    // A caller's empty list falls back to theme colours, so colors.random() in the factories
    // always has something to pick.
    val effectiveColors = colors.ifEmpty {
        listOf(
            pnColors.primaryCyan,
            GradientCyanEnd,
            GradientPurpleStart
        )
    }
    
    // The list is replaced on every tick, never changed in place, so the snapshot state sees a new
    // value and the Canvas redraws.
    var particles by remember { mutableStateOf<List<Particle>>(emptyList()) }
    // The size starts at zero, so no particles exist until the first draw pass reports a real
    // width.
    var canvasSize by remember { mutableStateOf(0f to 0f) }
    
    // Initialize particles
    LaunchedEffect(isActive, canvasSize) {
        // The effect is keyed on canvasSize, so a resize cancels the loop and reseeds a full set.
        // The loop below then runs until the effect is cancelled, because isActive is fixed for
        // each launch.
        if (isActive && canvasSize.first > 0) {
            particles = List(particleCount) {
                createFloatingParticle(
                    width = canvasSize.first,
                    height = canvasSize.second,
                    colors = effectiveColors
                )
            }
            
            while (isActive) {
                // Motion is counted per tick, not per elapsed time. With the default fadeSpeed of
                // 0.002, a particle's life falls from 1 to 0 in 500 ticks, which is at least 8
                // seconds.
                delay(16) // ~60 FPS
                
                // Dead particles are dropped and new ones are appended until the count is back to
                // particleCount, so the list size stays constant from one tick to the next.
                particles = particles
                    .map { particle ->
                        updateFloatingParticle(particle, canvasSize.first, canvasSize.second, particleSpeed, fadeSpeed)
                    }
                    .filter { it.life > 0 }
                    .toMutableList()
                    .apply {
                        // Replenish particles
                        while (size < particleCount) {
                            add(createFloatingParticle(canvasSize.first, canvasSize.second, effectiveColors))
                        }
                    }
            }
        }
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        // State is written only when the size changes, so a steady layout does not restart the
        // effect on every frame.
        if (canvasSize.first != size.width || canvasSize.second != size.height) {
            canvasSize = size.width to size.height
        }
        
        particles.forEach { particle ->
            val alpha = particle.alpha * particle.life
            drawCircle(
                color = particle.color.copy(alpha = alpha),
                radius = particle.size,
                center = Offset(particle.x, particle.y)
            )
        }
    }
}

/**
 * Particle burst (confetti) effect
 */
@Composable
fun PNConfettiEffect(
    modifier: Modifier = Modifier,
    particleCount: Int = 50,
    colors: List<Color> = emptyList(),
    isActive: Boolean = false,
    gravity: Float = 0.3f,
    onComplete: () -> Unit = {}
) {
    val pnColors = LocalPNRedesignColors.current
    val effectiveColors = colors.ifEmpty {
        listOf(
            pnColors.primaryCyan,
            GradientCyanEnd,
            GradientPurpleStart,
            XPGold
        )
    }
    
    var particles by remember { mutableStateOf<List<Particle>>(emptyList()) }
    var canvasSize by remember { mutableStateOf(0f to 0f) }
    // This flag stops a second burst from starting while one is still running.
    var isAnimating by remember { mutableStateOf(false) }
    
    // The effect is keyed only on isActive, so a resize does not restart a burst, and switching
    // isActive to false cancels a running burst.
    LaunchedEffect(isActive) {
        // The burst needs a measured canvas, because it starts from the canvas centre, so it
        // waits until the canvas has a size.
        if (isActive && !isAnimating) {
            // The coroutine suspends here until the draw block has stored a positive width.
            snapshotFlow { canvasSize }.first { it.first > 0 }
            isAnimating = true
            try {
                // The centre is read once, so the burst origin stays put even if the canvas
                // resizes mid-animation.
                val centerX = canvasSize.first / 2
                val centerY = canvasSize.second / 2
                
                particles = List(particleCount) {
                    createBurstParticle(centerX, centerY, effectiveColors)
                }
                
                // Each tick costs 0.015 life, so the loop ends after at most 67 ticks. It ends
                // sooner when every piece has fallen past the bottom edge.
                while (particles.any { it.life > 0 }) {
                    delay(16)
                    
                    particles = particles.map { particle ->
                        updateBurstParticle(particle, canvasSize.second, gravity)
                    }
                }
            } finally {
                // The finally block clears the flag even when the burst is cancelled. In that case
                // the cancellation propagates and onComplete is not called.
                isAnimating = false
            }
            onComplete()
        }
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        if (canvasSize.first != size.width || canvasSize.second != size.height) {
            canvasSize = size.width to size.height
        }
        
        // Spent pieces stay in the list after the burst, so drawing filters on life rather than on
        // list size.
        particles.forEach { particle ->
            if (particle.life > 0) {
                drawConfettiParticle(particle)
            }
        }
    }
}

/**
 * Bubbles/ambient particles effect
 */
@Composable
fun PNBubblesEffect(
    modifier: Modifier = Modifier,
    bubbleCount: Int = 15,
    color: Color = Color.Unspecified,
    isActive: Boolean = true,
    riseSpeed: Float = 1f
) {
    val pnColors = LocalPNRedesignColors.current
    // When no colour is given, the theme cyan is used.
    val effectiveColor = if (color == Color.Unspecified) {
        pnColors.primaryCyan.copy(alpha = 0.3f)
    } else {
        color
    }
    
    var bubbles by remember { mutableStateOf<List<Particle>>(emptyList()) }
    var canvasSize by remember { mutableStateOf(0f to 0f) }
    
    LaunchedEffect(isActive, canvasSize) {
        if (isActive && canvasSize.first > 0) {
            // Seeding with randomY spreads the first bubbles over the full height. Later
            // replacements start 20 px below the bottom and rise into view.
            bubbles = List(bubbleCount) {
                createBubble(canvasSize.first, canvasSize.second, effectiveColor, randomY = true)
            }
            
            while (isActive) {
                delay(16)
                
                bubbles = bubbles.map { bubble ->
                    updateBubble(bubble, canvasSize.first, canvasSize.second, riseSpeed)
                }.toMutableList().apply {
                    // A dead bubble is swapped at the same index, so the list keeps bubbleCount
                    // entries in a stable order.
                    forEachIndexed { index, bubble ->
                        if (bubble.life <= 0) {
                            this[index] = createBubble(canvasSize.first, canvasSize.second, effectiveColor, randomY = false)
                        }
                    }
                }
            }
        }
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        if (canvasSize.first != size.width || canvasSize.second != size.height) {
            canvasSize = size.width to size.height
        }
        
        // Each bubble draws a glow at 1.5 times its radius and 0.3 times its opacity, then the
        // core on top.
        bubbles.forEach { bubble ->
            // Outer glow
            drawCircle(
                color = bubble.color.copy(alpha = bubble.alpha * bubble.life * 0.3f),
                radius = bubble.size * 1.5f,
                center = Offset(bubble.x, bubble.y)
            )
            // Core
            drawCircle(
                color = bubble.color.copy(alpha = bubble.alpha * bubble.life),
                radius = bubble.size,
                center = Offset(bubble.x, bubble.y)
            )
        }
    }
}

/**
 * Sparkle effect
 */
@Composable
fun PNSparkleEffect(
    modifier: Modifier = Modifier,
    sparkleCount: Int = 20,
    color: Color = XPGold,
    isActive: Boolean = true
) {
    var sparkles by remember { mutableStateOf<List<Particle>>(emptyList()) }
    var canvasSize by remember { mutableStateOf(0f to 0f) }
    
    LaunchedEffect(isActive, canvasSize) {
        if (isActive && canvasSize.first > 0) {
            // createSparkle gives each sparkle a random starting life, so the set twinkles out of
            // phase.
            sparkles = List(sparkleCount) {
                createSparkle(canvasSize.first, canvasSize.second, color)
            }
            
            while (isActive) {
                delay(16)
                
                sparkles = sparkles.map { sparkle ->
                    updateSparkle(sparkle)
                }.toMutableList().apply {
                    // updateSparkle can reset life into the range -0.2 to 0.1. Only a sparkle that
                    // lands at zero or below is respawned at a new random spot; the others restart
                    // where they are.
                    forEachIndexed { index, sparkle ->
                        if (sparkle.life <= 0) {
                            this[index] = createSparkle(canvasSize.first, canvasSize.second, color)
                        }
                    }
                }
            }
        }
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        if (canvasSize.first != size.width || canvasSize.second != size.height) {
            canvasSize = size.width to size.height
        }
        
        sparkles.forEach { sparkle ->
            drawSparkle(sparkle)
        }
    }
}

/**
 * Network flow particles
 */
@Composable
fun PNNetworkFlowEffect(
    modifier: Modifier = Modifier,
    particleCount: Int = 25,
    colors: List<Color> = emptyList(),
    isActive: Boolean = true,
    flowDirection: Int = 1 // 1 = right, -1 = left
) {
    val pnColors = LocalPNRedesignColors.current
    val effectiveColors = colors.ifEmpty {
        listOf(
            pnColors.primaryCyan,
            GradientCyanEnd
        )
    }
    
    var particles by remember { mutableStateOf<List<Particle>>(emptyList()) }
    var canvasSize by remember { mutableStateOf(0f to 0f) }
    
    LaunchedEffect(isActive, canvasSize) {
        if (isActive && canvasSize.first > 0) {
            particles = List(particleCount) {
                createFlowParticle(
                    canvasSize.first,
                    canvasSize.second,
                    effectiveColors,
                    flowDirection
                )
            }
            
            while (isActive) {
                delay(16)
                
                particles = particles.map { particle ->
                    updateFlowParticle(particle, canvasSize.first, canvasSize.second, flowDirection)
                }.toMutableList().apply {
                    forEachIndexed { index, particle ->
                        if (particle.life <= 0) {
                            this[index] = createFlowParticle(
                                canvasSize.first,
                                canvasSize.second,
                                effectiveColors,
                                flowDirection
                            )
                        }
                    }
                }
            }
        }
    }
    
    Canvas(modifier = modifier.fillMaxSize()) {
        if (canvasSize.first != size.width || canvasSize.second != size.height) {
            canvasSize = size.width to size.height
        }
        
        particles.forEach { particle ->
            // Draw trail
            val trailLength = 20f
            // The trail begins 20 ticks of velocity behind the particle, so a vx of 3 gives a 60
            // px horizontal line. Because it uses the sign of vx, it trails behind in either
            // direction.
            drawLine(
                color = particle.color.copy(alpha = particle.alpha * particle.life * 0.3f),
                start = Offset(
                    particle.x - particle.vx * trailLength,
                    particle.y
                ),
                end = Offset(particle.x, particle.y),
                strokeWidth = particle.size * 0.5f
            )
            
            // Draw particle
            drawCircle(
                color = particle.color.copy(alpha = particle.alpha * particle.life),
                radius = particle.size,
                center = Offset(particle.x, particle.y)
            )
        }
    }
}

// Particle factory functions

private fun createFloatingParticle(width: Float, height: Float, colors: List<Color>): Particle {
    // Velocity components fall in -1 to 1, alpha in 0.3 to 0.8 and radius in 2 to 6 px.
    return Particle(
        x = Random.nextFloat() * width,
        y = Random.nextFloat() * height,
        vx = (Random.nextFloat() - 0.5f) * 2f,
        vy = (Random.nextFloat() - 0.5f) * 2f,
        alpha = 0.3f + Random.nextFloat() * 0.5f,
        size = 2f + Random.nextFloat() * 4f,
        color = colors.random(),
        life = 1f
    )
}

private fun updateFloatingParticle(
    particle: Particle,
    width: Float,
    height: Float,
    speedMultiplier: Float,
    fadeSpeed: Float
): Particle {
    // speedMultiplier scales the step taken on each tick, not the stored velocity.
    var newX = particle.x + particle.vx * speedMultiplier
    var newY = particle.y + particle.vy * speedMultiplier
    
    // Wrap around edges
    if (newX < 0) newX = width
    // A dot leaving one edge reappears on the opposite edge. Once it is set to the edge value, the
    // next check cannot fire.
    if (newX > width) newX = 0f
    if (newY < 0) newY = height
    if (newY > height) newY = 0f
    
    // Life can go below zero here. The caller's filter removes such particles, and a fadeSpeed of
    // zero means particles never expire.
    return particle.copy(
        x = newX,
        y = newY,
        life = particle.life - fadeSpeed
    )
}

private fun createBurstParticle(centerX: Float, centerY: Float, colors: List<Color>): Particle {
    // The angle is uniform over a full turn and the speed falls between 5 and 20.
    val angle = Random.nextFloat() * PI.toFloat() * 2f
    val speed = 5f + Random.nextFloat() * 15f
    
    // Subtracting 10 from vy sends most pieces upward first, since y grows downward. A piece aimed
    // straight down at speed 5 still starts at vy = -5; only speeds above 10 aimed downward start
    // by falling.
    return Particle(
        x = centerX,
        y = centerY,
        vx = kotlin.math.cos(angle) * speed,
        vy = kotlin.math.sin(angle) * speed - 10f, // Initial upward bias
        alpha = 0.7f + Random.nextFloat() * 0.3f,
        size = 4f + Random.nextFloat() * 6f,
        color = colors.random(),
        life = 1f,
        rotation = Random.nextFloat() * 360f,
        rotationSpeed = Random.nextFloat() * 10f - 5f
    )
}

private fun updateBurstParticle(particle: Particle, canvasHeight: Float, gravity: Float): Particle {
    // Gravity changes velocity before position, so the new speed moves the piece on the same tick.
    // At 0.3, a vy of -10 turns downward after about 34 ticks.
    val newVy = particle.vy + gravity
    val newY = particle.y + newVy
    val newX = particle.x + particle.vx
    
    // Horizontal speed loses 1% per tick. A piece below the canvas height dies at once, and life
    // is clamped at zero so the any() check in the loop can end.
    return particle.copy(
        x = newX,
        y = newY,
        vy = newVy,
        vx = particle.vx * 0.99f, // Air resistance
        life = (if (newY > canvasHeight) 0f else particle.life - 0.015f).coerceAtLeast(0f),
        rotation = particle.rotation + particle.rotationSpeed
    )
}

private fun DrawScope.drawConfettiParticle(particle: Particle) {
    val alpha = particle.alpha * particle.life
    
    // Draw as small rectangle (confetti shape)
    val halfSize = particle.size / 2
    // The rectangle is size wide and half of size tall, so a size of 8 gives an 8 by 4 piece
    // centred on the particle.
    val path = Path()
    
    // Rotate rectangle points
    val rad = Math.toRadians(particle.rotation.toDouble()).toFloat()
    // Rotation is stored in degrees and converted, so rotationSpeed adds between -5 and 5 degrees
    // per tick.
    val cos = kotlin.math.cos(rad)
    val sin = kotlin.math.sin(rad)
    
    // Each corner is rotated about the origin with the standard 2D rotation, then translated to
    // the particle position.
    val points = listOf(
        Offset(-halfSize, -halfSize * 0.5f),
        Offset(halfSize, -halfSize * 0.5f),
        Offset(halfSize, halfSize * 0.5f),
        Offset(-halfSize, halfSize * 0.5f)
    ).map { point ->
        Offset(
            particle.x + point.x * cos - point.y * sin,
            particle.y + point.x * sin + point.y * cos
        )
    }
    
    // The path is drawn as a closed four-sided outline.
    path.moveTo(points[0].x, points[0].y)
    points.drop(1).forEach { point ->
        path.lineTo(point.x, point.y)
    }
    path.close()
    
    drawPath(
        path = path,
        color = particle.color.copy(alpha = alpha)
    )
}

private fun createBubble(width: Float, height: Float, color: Color, randomY: Boolean): Particle {
    // Bubbles drift sideways by less than 0.25 px per tick and rise between 1 and 2.5 px per tick,
    // with radius 4 to 12 px.
    return Particle(
        x = Random.nextFloat() * width,
        y = if (randomY) Random.nextFloat() * height else height + 20f,
        vx = (Random.nextFloat() - 0.5f) * 0.5f,
        vy = -(1f + Random.nextFloat() * 1.5f),
        alpha = 0.2f + Random.nextFloat() * 0.4f,
        size = 4f + Random.nextFloat() * 8f,
        color = color,
        life = 1f
    )
}

private fun updateBubble(bubble: Particle, width: Float, height: Float, speedMultiplier: Float): Particle {
    // Only vertical motion is scaled by riseSpeed. vy is negative, so bubbles move up.
    val newY = bubble.y + bubble.vy * speedMultiplier
    // Add slight wobble
    val wobble = kotlin.math.sin(bubble.y / 50f) * 0.3f
    val newX = bubble.x + bubble.vx + wobble
    
    // Wrap horizontally
    val wrappedX = when {
        // Horizontal wrapping jumps to the opposite edge, as with the floating dots.
        newX < 0 -> width
        newX > width -> 0f
        else -> newX
    }
    
    // Life is either 1 or 0. A bubble of size 10 dies once y is below -20, fully past the top.
    return bubble.copy(
        x = wrappedX,
        y = newY,
        life = if (newY < -bubble.size * 2) 0f else bubble.life
    )
}

private fun createSparkle(width: Float, height: Float, color: Color): Particle {
    // Alpha starts at zero, so a new sparkle stays invisible until its first update.
    return Particle(
        x = Random.nextFloat() * width,
        y = Random.nextFloat() * height,
        vx = 0f,
        vy = 0f,
        alpha = 0f,
        size = 2f + Random.nextFloat() * 4f,
        color = color,
        life = Random.nextFloat()
    )
}

private fun updateSparkle(sparkle: Particle): Particle {
    // Adding 0.03 per tick makes one cycle about 34 ticks.
    val newLife = sparkle.life + 0.03f
    // Clamped sine wave for fade in/out
    val alpha = kotlin.math.sin(PI.toFloat() * newLife * 2f).coerceIn(0f, 1f)
    
    return sparkle.copy(
        alpha = alpha,
        life = if (newLife > 1f) Random.nextFloat() * 0.3f - 0.2f else newLife
    )
}

private fun DrawScope.drawSparkle(sparkle: Particle) {
    // Sparkles at or below 0.05 alpha are skipped.
    if (sparkle.alpha <= 0.05f) return
    
    // The arm length shrinks with alpha, so the star grows and shrinks as it fades. A size of 4 at
    // alpha 0.5 gives 2 px arms.
    val size = sparkle.size * sparkle.alpha
    val color = sparkle.color.copy(alpha = sparkle.alpha)
    
    // Draw a 4-pointed star
    val path = Path().apply {
        // Vertical line
        moveTo(sparkle.x, sparkle.y - size)
        lineTo(sparkle.x, sparkle.y + size)
        // Horizontal line
        moveTo(sparkle.x - size, sparkle.y)
        lineTo(sparkle.x + size, sparkle.y)
    }
    
    // The stroke stays 2 px wide whatever the star's size.
    drawPath(path, color, style = Stroke(width = 2f))
    
    // Center glow
    drawCircle(
        color = color.copy(alpha = sparkle.alpha * 0.5f),
        radius = size * 0.5f,
        center = Offset(sparkle.x, sparkle.y)
    )
}

private fun createFlowParticle(width: Float, height: Float, colors: List<Color>, direction: Int): Particle {
    // Particles start 20 px beyond the leading edge plus up to 30% of the width. For a width of
    // 1000 moving right, x starts between -20 and 280.
    val startX = if (direction > 0) -20f else width + 20f
    // The sign of direction becomes the sign of vx, so -1 moves particles left.
    val speed = (2f + Random.nextFloat() * 3f) * direction
    
    return Particle(
        x = startX + Random.nextFloat() * width * 0.3f,
        y = Random.nextFloat() * height,
        vx = speed,
        vy = (Random.nextFloat() - 0.5f) * 0.5f,
        alpha = 0.5f + Random.nextFloat() * 0.5f,
        size = 2f + Random.nextFloat() * 3f,
        color = colors.random(),
        life = 1f
    )
}

private fun updateFlowParticle(particle: Particle, width: Float, height: Float, direction: Int): Particle {
    // A particle counts as off screen only after passing 50 px beyond the far edge, so its trail
    // can leave the canvas first.
    val newX = particle.x + particle.vx
    val newY = particle.y + particle.vy
    
    // Check if particle is off screen
    val isOffScreen = if (direction > 0) newX > width + 50f else newX < -50f
    
    // Vertical drift is clamped to the canvas, so particles slide along the top or bottom edge
    // instead of wrapping. Life stays binary.
    return particle.copy(
        x = newX,
        y = newY.coerceIn(0f, height),
        life = if (isOffScreen) 0f else particle.life
    )
}
