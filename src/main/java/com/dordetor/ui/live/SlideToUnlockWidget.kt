/*
 * Draws a rounded track with a centred hint and a knob that follows horizontal drags, and calls
 * onUnlock only when a drag ends near the right end. The knob's offset is remembered state,
 * clamped to the track while dragging. Every drag end resets the offset to zero, whether or not
 * the unlock fired.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Touch-lock bar of the clock panel: dragging the knob to the right end calls [onUnlock]; a
 * shorter drag springs back.
 */
@Composable
fun SlideToUnlockWidget(onUnlock: () -> Unit, modifier: Modifier = Modifier) {
    BoxWithConstraints(
        modifier = modifier
            .height(48.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(24.dp)),
        contentAlignment = Alignment.CenterStart,
    ) {
        val knob = 44.dp
        // Travel range in pixels is the track width minus the knob width. For a 300dp track at
        // density 2 that is (300 - 44) * 2 = 512px. The floor of 1 keeps coerceIn from getting an
        // empty range when the track is narrower than the knob.
        val maxPx = with(LocalDensity.current) { (maxWidth - knob).toPx() }.coerceAtLeast(1f)
        var offsetX by remember { mutableFloatStateOf(0f) }
        Text(
            "Slide to unlock ▶",
            modifier = Modifier.align(Alignment.Center),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Unlocking needs at least 90% of the travel: with maxPx at 512, the knob must be at
        // 460.8px or more when the drag stops.
        Box(
            Modifier
                .offset { IntOffset(offsetX.roundToInt(), 0) }
                .size(knob)
                .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(22.dp))
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta -> offsetX = (offsetX + delta).coerceIn(0f, maxPx) },
                    onDragStopped = {
                        if (offsetX >= maxPx * 0.9f) onUnlock()
                        offsetX = 0f
                    },
                )
        )
    }
}
