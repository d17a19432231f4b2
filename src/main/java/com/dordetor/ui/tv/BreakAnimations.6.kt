package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

/**
 * Layers are painted back to front (shadow, side wall, bands, top plate, optional medallion, rim
 * arc), so reordering changes what covers what. A null topCol leaves the bare dark cap.
 */
fun DrawScope.draw3DPuck(px: Float, py: Float, rad: Float, topCol: Color?) {
    val shadow = Color.Black.copy(alpha = 0.48f)
    // grounding shadow so it reads at 3D height
    drawOval(shadow, topLeft = Offset(px - rad * 1.08f, py - rad * 0.18f),
        size = Size(rad * 2.16f, rad * 1.18f))
    // cylinder side wall (foreshortened)
    drawOval(
        color = Color(0xFF020617),
        topLeft = Offset(px - rad, py - rad * 0.42f),
        size = Size(rad * 2f, rad * 1.24f),
    )
    // band segments around the side — gives the cylindrical look
    for (k in -2..2) {
        // With k in -2..2 the bands sit 0, ±0.34 and ±0.68 of rad from the centre, inside the
        // wall's ±rad; for rad = 20 that is offsets 0, ±6.8 and ±13.6.
        val bx = px + k * (rad * 0.34f)
        drawLine(
            Color(0xFF334155), Offset(bx, py + rad * 0.15f), Offset(bx, py + rad * 0.65f), 1.5f
        )
    }
    // top plate (ellipse above the wall)
    drawOval(
        color = Color(0xFF1E293B),
        topLeft = Offset(px - rad, py - rad * 0.76f),
        size = Size(rad * 2f, rad * 1.18f),
    )
    // optional coloured medallion on the cap, with a small highlight
    if (topCol != null) {
        drawOval(
            color = topCol,
            topLeft = Offset(px - rad * 0.72f, py - rad * 0.56f),
            size = Size(rad * 1.44f, rad * 0.8f),
        )
        drawOval(
            Color.White.copy(alpha = 0.75f),
            topLeft = Offset(px - rad * 0.28f, py - rad * 0.32f), size = Size(rad * 0.56f, rad * 0.32f))
    }
    // upper-left rim highlight for a dimensional edge
    drawArc(
        color = Color.White.copy(alpha = 0.72f), startAngle = 195f, sweepAngle = 85f, useCenter = false,
        topLeft = Offset(px - rad * 0.85f, py - rad * 0.68f), size = Size(rad * 1.7f, rad * 1.0f),
        style = Stroke(width = 2.2f, cap = StrokeCap.Round),
    )
}

/**
 * Pro goal: rounded arm ring on the left, dark back panel with a hockey net
 * mesh, a small block and light inside, a light strip on the right wall and
 * a post/crossbar frame.
 */
fun DrawScope.drawProGoalNet(netX: Float, cy: Float, netW: Float, netH: Float) {
    val red = Color(0xFFDC2626)
    val redHi = Color(0xFFFCA5A5)
    val netTop = cy - netH * 0.5f
    val netBot = cy + netH * 0.5f
    // The ring boxes are 2r wide with top-left at netX - r, so each arc is centred on (netX, cy).
    // Sweeping 180° from 90° draws only the left half, bulging out from the net's left edge.
    val r = netH * 0.6f

    // arm glow aura + enclosing ring (rounded crease top)
    drawArc(Color(0xFF0284C7).copy(alpha = 0.52f), 90f, 180f, true,
        topLeft = Offset(netX - r, cy - r), size = Size(netH * 1.2f, netH * 1.2f))
    // The inner glow's radius is 0.46·netH, inside the 0.6·netH ring.
    drawArc(Color(0xFFBAE6FD).copy(alpha = 0.32f), 90f, 180f, true,
        topLeft = Offset(netX - netH * 0.46f, cy - netH * 0.46f), size = Size(netH * 0.92f, netH * 0.92f))
    drawArc(
        Color(0xFFEF4444).copy(alpha = 0.85f), 90f, 180f, false,
        topLeft = Offset(netX - r, cy - r), size = Size(netH * 1.2f, netH * 1.2f), style = Stroke(width = 4.5f),
    )
    // back panel
    drawRoundRect(
        color = Color(0xFF060C16).copy(alpha = 0.75f),
        topLeft = Offset(netX, netTop), size = Size(netW, netH),
        cornerRadius = CornerRadius(16f, 16f),
    )
    // hockey-net mesh: horizontal rungs + vertical bars
    val hRungs = 9
    // Running from 1 to before hRungs keeps lines off the top and bottom edges, which the frame
    // covers. A value of 9 gives 8 rungs spaced netH/9 apart.
    for (i in 1 until hRungs) {
        val ly = netTop + (netH / hRungs) * i
        drawLine(Color.White.copy(alpha = 0.30f), Offset(netX + 4f, ly), Offset(netX + netW - 6f, ly), strokeWidth = 1.8f)
    }
    val vBars = 6
    // The same applies to the bars: 6 gives 5 interior lines spaced netW/6 apart.
    for (i in 1 until vBars) {
        val lx = netX + (netW / vBars.toFloat()) * i
        drawLine(Color.White.copy(alpha = 0.30f), Offset(lx, netTop + 4f), Offset(lx, netBot - 4f), strokeWidth = 1.8f)
    }
    // small block with a light inside the net
    drawRoundRect(
        Color(0xFF1E293B), topLeft = Offset(netX + netW * 0.35f, cy - 8f),
        size = Size(14f, 16f), cornerRadius = CornerRadius(4f, 4f),
    )
    drawCircle(
        color = Color(0xFF38BDF8), radius = 3f,
        center = Offset(netX + netW * 0.35f + 4f, cy),
    )
    // light strip along the right wall
    drawRoundRect(
        Color(0xFFF8FAFC),
        topLeft = Offset(netX + netW - 13f, netTop + 6f), size = Size(13f, netH - 12f),
        cornerRadius = CornerRadius(6f, 6f),
    )
    // post/crossbar frame around the whole cage
    drawRoundRect(
        color = red, topLeft = Offset(netX, netTop), size = Size(netW, netH),
        cornerRadius = CornerRadius(16f, 16f),
        style = Stroke(width = 9.5f),
    )
    // This is drawn after the frame so the highlight sits on top of the left post.
    drawLine(
        redHi.copy(alpha = 0.75f),
        Offset(netX, netTop + 8f), Offset(netX, netBot - 8f), strokeWidth = 3f, cap = StrokeCap.Round,
    )
}
