package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * BigAction - slightly beefy "ear" button (approx 60dp)
 * @param enabled   Whether button responds to clicks
 * @param height    Button height (default 60dp)
 * @param isGoal    Use red goal gradient
 * @param teamColor Custom team color (overridden by isGoal)
 * @param showPlusAbove  When true, draw a "+" at top of button
 */
@Composable
fun BigAction(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    height: Dp = 60.dp,
    isGoal: Boolean = false,
    teamColor: Color? = null,
    hapticEnabled: Boolean = true,
    showPlusAbove: Boolean = false
) {
    val haptic = LocalHapticFeedback.current
    
    val shape =RoundedCornerShape(16.dp)

    // Build gradient: goal forces red, team color is custom, otherwise amber
    val (backgroundBrush, specularBorderWhenEnabled) = when {
        // Checked before teamColor, so a goal button is always red even when a team color is also
        // passed.
        isGoal -> {
            val goalRed = Color(0xFFEF4444)
            val brush = Brush.verticalGradient(
                colors = listOf(
                    goalRed,
                    Color(0xFFB91C1C)
                )
            )
            // White at the top fading into the fill color gives the edge a highlight lit from
            // above.
            val border = BorderStroke(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.55f),
                        goalRed.copy(alpha = 0.25f)
                    )
                )
            )
            brush to border
        }
        // Alpha 0.95 down to 0.75 lets the Surface's own color show through, more toward the
        // bottom.
        teamColor != null -> {
            val brush = Brush.verticalGradient(
                colors = listOf(
                    teamColor.copy(alpha = 0.95f),
                    teamColor.copy(alpha = 0.75f)
                )
            )
            val border = BorderStroke(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.50f),
                        teamColor.copy(alpha = 0.25f)
                    )
                )
            )
            brush to border
        }
        else -> {
            val brush = Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFF59E0B),   // amber-500
                    Color(0xFFB45309)   // amber-700
                )
            )
            val border = BorderStroke(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.55f),
                        Color(0xFFF59E0B).copy(alpha = 0.25f)
                    )
                )
            )
            brush to border
        }
    }

    // When disabled, use a neutral gray border
    val border = if (!enabled) BorderStroke(1.dp, Color(0xFF334155)) else specularBorderWhenEnabled
    val elevation = if (enabled) 6.dp else 0.dp

    // Surface skips onClick when enabled is false, so a disabled button gives neither haptic
    // feedback nor a callback. The haptic fires before the caller's handler runs.
    Surface(
        onClick = {
            if (hapticEnabled) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onClick()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(height),
        enabled = enabled,
        shape = shape,
        shadowElevation = elevation,
        border = border
    ) {
        // Surface clips its content to shape, so this gradient takes the 16dp rounded corners. The
        // gradient is the same when disabled; only border, elevation and text color change.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = backgroundBrush)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // This padding adds to the Box's 8dp vertical padding, so the "+" sits 10dp below the
            // top edge while the label stays centered.
            if (showPlusAbove) {
                Text(
                    text = "+",
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black
                    ),
                    color = if (enabled) Color(0xFFF8FAFC) else Color(0xFF94A3B8),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 2.dp)
                )
            }
            // At the default 60dp height with 8dp vertical padding, the label has 44dp of room;
            // text taller than that is cut off.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Black
                ),
                color = if (enabled) Color(0xFFF8FAFC) else Color(0xFF94A3B8),
                textAlign = TextAlign.Center,
                maxLines = 3
            )
        }
    }
}
