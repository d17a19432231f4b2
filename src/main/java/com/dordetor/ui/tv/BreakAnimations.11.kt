package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Draws the puck-shuffle canvas. It uses these members declared elsewhere in this file:
// fun DrawScope.drawRealIce(rLeft: Float, rTop: Float, rW: Float, rH: Float, color: Color)
// private fun DrawScope.drawClassic1970sGoalieMask(hx: Float, hy: Float, maskVariant: Int, color: Color)
private fun drawPuckShuffleCanvas(
    leftColor: Color,
    rightColor: Color,
    subP: Float,
    winCup: Int,
    pulse: Float,
    progress: Float,
    canvas: DrawScope
) {
    val w = canvas.size.width
    val h = canvas.size.height
    val rLeft = w * 0.05f
    val rTop = h * 0.05f
    val rW = w * 0.9f
    val rH = h * 0.9f
    val cx = rLeft + rW * 0.5f
    val cy = rTop + rH * 0.58f
    val spacing = rW * 0.26f

    // 1. Ice texture layer
    canvas.drawRealIce(rLeft, rTop, rW, rH, Color(0xFFFFDF5D))

    // 2. Shelf beneath the cups
    // Drop shadow cast shelf beneath the boxes
    canvas.drawRoundRect(
        color = Color.Black.copy(alpha = 0.45f),
        topLeft = Offset(rLeft + rW * 0.07f, cy - 58f),
        size = Size(rW * 0.86f, 152f),
        cornerRadius = CornerRadius(32f)
    )

    // The gradient spans cy-64 to cy+84, which is exactly the 148 px shelf height.
    val shelfBrush = Brush.verticalGradient(
        colors = listOf(Color(0xFF1E293B), Color(0xFF0F172A), Color(0xFF1E293B)),
        startY = cy - 64f,
        endY = cy + 84f
    )
    canvas.drawRoundRect(
        brush = shelfBrush,
        topLeft = Offset(rLeft + rW * 0.07f, cy - 64f),
        size = Size(rW * 0.86f, 148f),
        cornerRadius = CornerRadius(32f)
    )
    // Edge outline on the shelf
    canvas.drawRoundRect(
        color = Color(0xFFFFDF5D).copy(alpha = 0.65f),
        topLeft = Offset(rLeft + rW * 0.07f, cy - 64f),
        size = Size(rW * 0.86f, 148f),
        cornerRadius = CornerRadius(32f),
        style = Stroke(width = 4f)
    )

    // Draw 3 cup vertical tracks holes (where cups stand when on ice)
    val slotXs = listOf(cx - spacing, cx, cx + spacing)
    slotXs.forEachIndexed { s, px ->
        val sCol = when (s) { 0 -> leftColor; 1 -> Color(0xFFF59E0B); else -> rightColor }

        // Draw glowing face-off spotlights beneath each standing slot
        val conePath = Path().apply {
            moveTo(px - 22f, rTop + 6f)
            lineTo(px - 98f, cy + 44f)
            lineTo(px + 98f, cy + 44f)
            lineTo(px + 22f, rTop + 6f)
            close()
        }
        canvas.drawPath(conePath, Brush.verticalGradient(
            colors = listOf(sCol.copy(alpha = 0.24f), Color.Transparent),
            startY = rTop + 6f, endY = cy + 44f
        ))
        canvas.drawOval(sCol.copy(alpha = 0.32f), Offset(px - 88f, cy + 12f), Size(176f, 42f))
        canvas.drawOval(Color.White.copy(alpha = 0.55f), Offset(px - 88f, cy + 12f), Size(176f, 42f), style = Stroke(width = 3f))
    }

    // 2. Rubber Puck Sliding State Control (Under cup 1 at phase 1)
    // Decide where the puck is drawn: under Cup 1 in phase 1, tucked under the winner
    // cup during phase 3, or hidden (it's inside the shuffling cups during phase 2).
    if (subP < 0.20f || subP >= 0.76f) {
        // winCup indexes slotXs directly, so it must be 0, 1 or 2 or this throws. In phase 1 the
        // puck always sits under the middle slot.
        val puckX = if (subP < 0.20f) cx else slotXs[winCup]
        val puckY = cy + 26f

        // Celebrations in phase 3!
        if (subP >= 0.76f) {
            // Gold glowing pulsing circle
            canvas.drawCircle(Color(0xFFFFEA00).copy(alpha = pulse * 0.42f), radius = 62f, center = Offset(puckX, puckY))
            // Sparks
            for (sp in 0 until 8) {
                // The sparks are spaced 45° apart, and the whole ring turns two full revolutions
                // per unit of progress.
                val sparkA = ((sp * 45f) + progress * 720f) * (PI / 180f).toFloat()
                val sx = puckX + cos(sparkA) * (34f)
                val sy = puckY + sin(sparkA) * (34f)
                canvas.drawLine(Color(0xFFFFEA00).copy(alpha = pulse * 0.9f), Offset(sx, sy), Offset(puckX + cos(sparkA) * 58f, puckY + sin(sparkA) * 58f), 5f, StrokeCap.Round)
            }

            // Confetti burst (Phase 3)
            val confT = ((subP - 0.76f) / 0.24f).coerceIn(0f, 1f)
            for (cf in 0 until 12) {
                // cf % 5 - 2 gives five columns at -2..2, spaced 34 px apart around the puck.
                val cX = puckX + (cf % 5 - 2) * 34f + sin(confT * 10f + cf) * 12f
                // Pieces fall 180 px over phase 3, and (cf * 19) % 80 staggers their starting
                // heights.
                val cY = rTop + 40f + confT * 180f + ((cf * 19f) % 80f)
                val confettiColor = if (cf % 2 == 0) Color(0xFFFFEA00) else Color.White
                canvas.drawRoundRect(confettiColor, Offset(cX, cY), Size(10f, 6f), CornerRadius(2f))
            }
        }
        // 3D puck shape (elliptical cylinder)
        canvas.drawRoundRect(Color(0xFFB45309), Offset(puckX - 32f, puckY - 4f), Size(64f, 24f), CornerRadius(14f))
        // The top face is drawn after the body and 10 px higher, so the body's lower edge shows as
        // the puck's side.
        canvas.drawOval(Color(0xFFFFEA00), Offset(puckX - 32f, puckY - 14f), Size(64f, 24f))
        canvas.drawOval(Color(0xFFF59E0B), Offset(puckX - 22f, puckY - 10f), Size(44f, 16f))
        canvas.drawOval(Color.White.copy(alpha = 0.88f), Offset(puckX - 18f, puckY - 11f), Size(18f, 6f))
    }

    // 3. Render 1970s Goalie Mask faces representing the shuffling cups
    for (c in 0 until 3) {
        val baseSlotX = slotXs[c]

        // Sub phase 2: The Shuffling Pattern
        val shufT = ((subP - 0.20f) / 0.56f).coerceIn(0f, 1f)
        val inShuffle = subP in 0.20f..0.76f

        // Circular sweeps during the shuffle, phase-shifted per cup
        val waveX = if (inShuffle) {
            // shufT * 6π gives three full circular sweeps across the shuffle window (subP 0.20 to
            // 0.76). The c * 2.1 rad offset, about 120°, spreads the three cups around the circle.
            sin(shufT * PI * 6.0 + (c * 2.1)).toFloat() * spacing * 0.85f
        } else 0f
        val waveY = if (inShuffle) {
            cos(shufT * PI * 6.0 + (c * 2.1)).toFloat() * 48f
        } else 0f

        // Phase 1: Face-Off lift up on correct cup (c = 1, middle cup)
        val liftY = if (subP < 0.20f) {
            // The middle cup starts 105 px up at subP = 0 and settles linearly to rest by subP =
            // 0.20. For example, subP = 0.10 gives a lift of -52.5.
            if (c == 1) -(1f - (subP / 0.20f)) * 105f else 0f
        } else if (subP >= 0.76f) {
            // Phase 3: winner cup lifted
            if (c == winCup) {
                // This ramps from 0 to 1 over the last 0.24 of subP, so the winner reaches -115 px
                // at subP = 1.
                val liftT = ((subP - 0.76f) / 0.24f).coerceIn(0f, 1f)
                -liftT * 115f
            } else 0f
        } else 0f

        val hx = baseSlotX + waveX
        val hy = cy + waveY + liftY

        // These colours match the spotlight colours of the cups' home slots.
        val hCol = when (c) { 0 -> leftColor; 1 -> Color(0xFFF59E0B); else -> rightColor }

        // Drop shadow shrinks as the mask lifts
        val shadScale = (1f + liftY / 220f).coerceIn(0.45f, 1f)
        // The shadow's y ignores liftY so it stays on the ice while the mask rises. At full winner
        // lift, shadScale = 1 - 115/220 ≈ 0.48, just above the 0.45 floor.
        canvas.drawOval(Color.Black.copy(alpha = 0.45f * shadScale), Offset(hx - 80f * shadScale, cy + waveY + 18f), Size(160f * shadScale, 32f * shadScale))

        // Draw the goalie mask
        canvas.drawClassic1970sGoalieMask(hx, hy, c, hCol)
    }
}
