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

// Draws a hockey helmet: the shell, vents, ear holes, bumper line, chin strap and an
// optional visor. facingDirection shifts the front details sideways.
fun DrawScope.drawRealisticHockeyHelmet(
    center: Offset,
    radius: Float,
    shellColor: Color,
    visorColor: Color = Color(0xFF38BDF8),
    hasVisor: Boolean = true,
    facingDirection: Float = 1f,
    number: String? = null
) {
    val cx = center.x
    val cy = center.y
    // Every facing-dependent detail derives from this. With radius 40, facingDirection 1 moves it
    // 8px right, -1 moves it 8px left, and 0 centers it.
    val faceOffset = radius * 0.2f * facingDirection

    // Shell
    val shell = Path().apply {
        moveTo(cx - radius * 1.05f, cy)
        // Both control points sit 1.35r above cy, so the dome peaks about 1.01r above cy. The
        // gradient's startY of 1.4r therefore starts just above the top.
        cubicTo(
            cx - radius * 1.15f, cy - radius * 1.35f,
            cx + radius * 1.15f, cy - radius * 1.35f,
            cx + radius * 1.05f, cy
        )
        // The closing curve bows the shell's bottom edge upward toward the face side rather than
        // leaving it flat.
        quadraticTo(cx + faceOffset, cy - radius * 0.15f, cx - radius * 1.05f, cy)
        close()
    }
    drawPath(
        path = shell,
        brush = Brush.verticalGradient(
            colors = listOf(
                shellColor.copy(alpha = 0.95f),
                shellColor,
                shellColor.copy(alpha = 0.8f)
            ),
            startY = cy - radius * 1.4f,
            endY = cy
        )
    )

    // Dome highlight
    drawArc(
        color = Color.White.copy(alpha = 0.5f),
        startAngle = 210f,
        sweepAngle = 75f,
        useCenter = false,
        topLeft = Offset(cx - radius * 0.95f, cy - radius * 1.3f),
        size = Size(radius * 1.9f, radius * 1.2f),
        style = Stroke(radius * 0.12f, cap = StrokeCap.Round)
    )

    // Dome outline
    drawPath(shell, Color.White.copy(alpha = 0.25f), style = Stroke(2.5f))

    // Ear holes
    drawOval(
        color = Color(0xFF0F172A),
        topLeft = Offset(cx - radius * 1.02f, cy - radius * 0.05f),
        size = Size(radius * 0.35f, radius * 0.65f),
        style = Stroke(3.5f)
    )
    drawOval(
        color = Color(0xFF0F172A),
        topLeft = Offset(cx + radius * 0.68f, cy - radius * 0.05f),
        size = Size(radius * 0.35f, radius * 0.65f),
        style = Stroke(3.5f)
    )

    // Vents on the dome
    val ventY = cy - radius * 0.75f
    for (offset in listOf(-0.45f, 0f, 0.45f)) {
        // Vents sit at ±0.315r and follow only half of faceOffset. With radius 40 and facing 1,
        // they land at cx-8.6, cx+4 and cx+16.6.
        val ventX = cx + 0.7f * radius * offset + 0.5f * faceOffset
        drawRoundRect(
            color = Color(0xFF090D16),
            topLeft = Offset(
                ventX - radius * 0.12f,
                ventY - radius * 0.1f
            ),
            size = Size(radius * 0.24f, radius * 0.18f),
            cornerRadius = CornerRadius(3f, 3f)
        )
    }

    // Bumper
    val bumper = Path().apply {
        moveTo(cx - radius * 0.95f, cy - radius * 0.1f)
        quadraticTo(cx + faceOffset, cy - radius * 0.35f, cx + radius * 0.95f, cy - radius * 0.1f)
    }
    drawPath(bumper, Color.White.copy(alpha = 0.75f), style = Stroke(radius * 0.12f, cap = StrokeCap.Round))

    // Chin strap
    val strap = Path().apply {
        moveTo(cx - radius * 0.85f, cy + radius * 0.1f)
        // A quadratic's midpoint lies halfway to its control point, so the strap's lowest point is
        // about 0.625r below cy.
        quadraticTo(cx + faceOffset, cy + radius * 1.15f, cx + radius * 0.85f, cy + radius * 0.1f)
    }
    drawPath(strap, Color(0xFF020617), style = Stroke(radius * 0.08f, cap = StrokeCap.Round))

    // Visor
    if (hasVisor) {
        val visorTop = cy - radius * 0.22f
        val visorWidth = radius * 1.85f
        val visorHeight = radius * 0.75f
        // The visor follows only 30% of faceOffset, less than the bumper and strap do.
        val visorLeft = cx - radius * 0.92f + faceOffset * 0.3f
        val visor = Path().apply {
            moveTo(visorLeft, visorTop)
            lineTo(visorLeft + visorWidth, visorTop)
            lineTo(visorLeft + visorWidth * 0.92f, visorTop + visorHeight)
            quadraticTo(cx + faceOffset, visorTop + visorHeight * 1.15f, visorLeft + visorWidth * 0.08f, visorTop + visorHeight)
            close()
        }
        // The visor is drawn last, so it tints the bumper and strap lines beneath it.
        drawPath(
            path = visor,
            brush = Brush.verticalGradient(
                listOf(visorColor.copy(alpha = 0.65f), visorColor.copy(alpha = 0.25f)),
                startY = visorTop,
                endY = visorTop + visorHeight
            )
        )
        drawLine(
            color = Color.White.copy(alpha = 0.75f),
            start = Offset(visorLeft + visorWidth * 0.18f, visorTop + visorHeight * 0.2f),
            end = Offset(visorLeft + visorWidth * 0.65f, visorTop + visorHeight * 0.85f),
            strokeWidth = 3f,
            cap = StrokeCap.Round
        )
    }
}
