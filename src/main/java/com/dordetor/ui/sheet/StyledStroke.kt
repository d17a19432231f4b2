/*
 * One drawn stroke: its Offset points in order, plus the colour and width used to paint them.
 */
package com.dordetor.ui.sheet

import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

@Stable
data class StyledStroke(
    val points: List<Offset>,
    val color: Color,
    val width: Float,
)
