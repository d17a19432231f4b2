package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// ── REAL ICE SURFACE ─────────────────────────────────────────────────────
fun DrawScope.drawRealIce(
    rLeft: Float, rTop: Float, rW: Float, rH: Float, accent: Color
) {
    val rCR = 40f
    val rBottom = rTop + rH; val rRight = rLeft + rW

    // Base ice — dark blue vertical gradient
    drawRoundRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF0A1626),
                Color(0xFF162E4A),
                Color(0xFF1E3C5E),
                Color(0xFF0C1B2E),
            ),
            startY = rTop, endY = rBottom
        ),
        topLeft     = Offset(rLeft, rTop),
        size        = Size(rW, rH),
        cornerRadius = CornerRadius(rCR, rCR)
    )

    // Ice shimmer — soft radial white lights like under rink lights
    for (l in 0..2) {
        // l = 0, 1, 2 puts the centres at 22%, 50% and 78% of the width, with the middle light set
        // higher.
        val lx = rLeft + rW * (0.22f + l * 0.28f)
        val ly = rTop  + rH * (if (l == 1) 0.42f else 0.52f)
        drawCircle(
            Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.14f), Color.Transparent),
                center = Offset(lx, ly), radius = rH * 0.44f
            ),
            radius = rH * 0.44f, center = Offset(lx, ly)
        )
    }

    // Diagonal ice scratch marks (like real skating marks)
    for (s in 0..1) {
        val sx = rLeft + rW * (0.28f + s * 0.36f)
        drawLine(
            Color.White.copy(alpha = 0.05f),
            Offset(sx - 60f, rTop + 14f), Offset(sx + 60f, rBottom - 14f), 38f
        )
    }

    // Subtle bubbles / air pockets in ice
    for (b in 0..13) {
        // The modulo steps scatter the bubbles in a fixed pattern, so they stay put between
        // frames. For x, b = 0..13 gives fractions 0, .67, .34, .01, .68 and so on, all distinct
        // and at most .71. That keeps the 54-wide arc inside the width.
        val bx3 = rLeft + 50f + (b * 67 % 100) / 100f * (rW - 140f)
        val by3 = rTop  + 30f + (b * 43 % 100) / 100f * (rH - 80f)
        // The start angle advances 25° per bubble, so each 65° arc faces a different way.
        drawArc(
            Color.White.copy(alpha = 0.10f),
            20f + b * 25f, 65f, false,
            Offset(bx3, by3), Size(54f, 22f),
            style = Stroke(2f, cap = StrokeCap.Round)
        )
    }

    // Thick ice border (frame feel — like skating under glass)
    drawRoundRect(
        Color(0xFFF8FAFC).copy(alpha = 0.25f),
        Offset(rLeft + 5f, rTop + 5f), Size(rW - 10f, rH - 10f),
        CornerRadius(rCR - 2f, rCR - 2f), style = Stroke(10f)
    )

    // Faceoff spots in ice (small colored marks inside border)
    for (sp in 0..4) {
        // sp = 0..4 starts each mark at 14%, 30%, 46%, 62% and 78%. Each mark spans 8%, so the
        // last ends at 86%. Colours cycle red, blue, accent.
        val spx = rLeft + rW * (0.14f + sp * 0.16f)
        val spColor = when (sp % 3) {
            0 -> Color(0xFFEF4444).copy(alpha = 0.38f)
            1 -> Color(0xFF38BDF8).copy(alpha = 0.38f)
            else -> accent.copy(alpha = 0.38f)
        }
        drawLine(spColor, Offset(spx, rTop + 6f), Offset(spx + rW * 0.08f, rTop + 6f), 5f, StrokeCap.Round)
        drawLine(spColor, Offset(spx, rBottom - 6f), Offset(spx + rW * 0.08f, rBottom - 6f), 5f, StrokeCap.Round)
    }

    // Ice edge rim — bright gold border
    drawRoundRect(
        Color(0xFFFACC15).copy(alpha = 0.75f),
        Offset(rLeft + 3f, rTop + 3f), Size(rW - 6f, rH - 6f),
        CornerRadius(rCR - 1f, rCR - 1f), style = Stroke(4f)
    )
    // Inner accent border (team color glow)
    drawRoundRect(
        accent.copy(alpha = 0.88f),
        Offset(rLeft, rTop), Size(rW, rH),
        CornerRadius(rCR, rCR), style = Stroke(6f)
    )

    // Short tick marks along the top and bottom edges
    for (cm in 1..7) {
        // Only interior eighths are used, which keeps the ticks off the rounded corners.
        val cx4 = rLeft + cm / 8f * rW
        drawLine(
            Color(0xFF94A3B8).copy(alpha = 0.68f),
            Offset(cx4, rTop), Offset(cx4, rTop + 11f), 4.5f
        )
        drawLine(
            Color(0xFF94A3B8).copy(alpha = 0.68f),
            Offset(cx4, rBottom - 11f), Offset(cx4, rBottom), 4.5f
        )
    }
}
