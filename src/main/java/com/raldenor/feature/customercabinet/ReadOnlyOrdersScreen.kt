package com.raldenor.feature.customercabinet

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

private suspend fun AwaitPointerEventScope.awaitSimpleOrdersGesture(
    keyboardContext: MutableState<ReadOnlyPlaneContext?>,
    latestContext: State<ReadOnlyPlaneContext?>,
    pinned: Ref.ObjectRef<ReadOnlyPlaneContext?>,
    onCancel: (ReadOnlyPlaneContext) -> Unit,
    pointerInputScope: PointerInputScope,
    point: MutableState<Offset?>,
    startPoint: MutableState<Offset?>,
    onPoint: (ReadOnlyPlaneContext, Float, Float, Boolean) -> Unit,
    onCommit: (ReadOnlyPlaneContext) -> Unit
) {
    val down = awaitFirstDown()
    // A pending keyboard interaction is cancelled before the pointer takes over.
    keyboardContext.value?.let(onCancel)
    keyboardContext.value = null
    // Pin the context at press time so later updates to latestContext cannot retarget this
    // gesture; it is cleared in finally.
    pinned.element = latestContext.value
    var committed = false
    try {
        down.consume()
        pointerInputScope.move(pinned, point, startPoint, onPoint, down.position, start = true)
        var tracked = down
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == tracked.id } ?: break
            // A second pressed pointer abandons the gesture.
            if (change.isConsumed || event.changes.any { it.id != tracked.id && it.pressed }) break
            pointerInputScope.move(pinned, point, startPoint, onPoint, change.position, start = false)
            change.consume()
            if (!change.pressed) {
                committed = true
                // The release position was already reported through move before this commit.
                pinned.element?.let(onCommit)
                break
            }
            tracked = change
        }
    } finally {
        // Reached on any exit without a release, including coroutine cancellation or the tracked
        // pointer vanishing, so the pinned context is cancelled and both points are reset.
        if (!committed) {
            pinned.element?.let(onCancel)
            point.value = null
            startPoint.value = null
        }
        pinned.element = null
    }
}
