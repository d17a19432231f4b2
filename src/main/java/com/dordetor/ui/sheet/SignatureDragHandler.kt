/*
 * Turns drag gestures into signature strokes held in caller-owned state. A drag start resets the
 * in-progress points to the touch position, and each drag event appends a new position. A drag end
 * commits the collected points as a StyledStroke with the current color and width, then clears the
 * in-progress list.
 */
package com.dordetor.ui.sheet

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Drag gesture handler for FullScreenSignatureDialog — tracks touch points into the active stroke. */
internal class SignatureDragHandler(
    private val currentPoints: MutableState<List<Offset>>,
    private val strokes: SnapshotStateList<StyledStroke>,
    private val strokeColor: MutableState<Color>,
    private val strokeWidth: MutableFloatState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset -> currentPoints.value = listOf(offset) },
            onDrag = { change, _ ->
                currentPoints.value = currentPoints.value + change.position
            },
            onDragEnd = {
                val pts = currentPoints.value
                if (pts.isNotEmpty()) {
                    // Color and width are read at drag end, so a change made mid-drag applies to
                    // the whole stroke.
                    strokes.add(StyledStroke(pts, strokeColor.value, strokeWidth.floatValue))
                    currentPoints.value = emptyList()
                }
            }
        )
    }
}
