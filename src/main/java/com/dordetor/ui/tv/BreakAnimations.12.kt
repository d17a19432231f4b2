package com.dordetor.ui.tv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.sqrt

private fun DrawScope.drawClassic1970sGoalieMask(
    hx: Float,
    hy: Float,
    maskVariant: Int,
    paintAccent: Color,
) {

    val ink = Color(0xFF0F172A)

    // The straps are drawn before the mask so the mask fill hides their inner ends.
    drawLine(ink, Offset(hx, hy - 76f), Offset(hx, hy - 94f), 14f, StrokeCap.Round)

    drawLine(ink, Offset(hx - 50f, hy - 40f), Offset(hx - 68f, hy - 48f), 12f, StrokeCap.Round)
    drawLine(ink, Offset(hx + 50f, hy - 40f), Offset(hx + 68f, hy - 48f), 12f, StrokeCap.Round)

    // The path goes around from top-left through the right side and the chin, then back up the
    // left. It is mirror-symmetric about hx.
    val maskPath = androidx.compose.ui.graphics.Path().apply {
        moveTo(hx - 54f, hy - 48f)
        cubicTo(hx - 56f, hy - 82f, hx + 56f, hy - 82f, hx + 54f, hy - 48f)
        cubicTo(hx + 62f, hy - 20f, hx + 54f, hy + 6f,  hx + 42f, hy + 28f)
        cubicTo(hx + 32f, hy + 48f, hx + 20f, hy + 62f, hx + 12f, hy + 64f)
        lineTo(hx - 12f, hy + 64f)
        cubicTo(hx - 20f, hy + 62f, hx - 32f, hy + 48f, hx - 42f, hy + 28f)
        cubicTo(hx - 54f, hy + 6f,  hx - 62f, hy - 20f, hx - 54f, hy - 48f)
        close()
    }
    // Later draws paint over earlier ones, so each detail depends on its place in this sequence.
    drawPath(maskPath, Color(0xFF020617).copy(alpha = 0.55f))
    drawPath(
        maskPath,
        Brush.radialGradient(
            colors = listOf(
                Color(0xFFFBFBF6),
                Color(0xFFFBFBF6),
                Color(0xFFE5E7EB),
                Color(0xFF94A3B8),
            ),
            center = Offset(hx - 10f, hy - 22f),
            radius = 85f,
        )
    )

    val browPath = androidx.compose.ui.graphics.Path().apply {
        moveTo(hx - 44f, hy - 32f)
        quadraticTo(hx, hy - 36f, hx + 44f, hy - 32f)
    }
    // A wider dark stroke with a thinner white stroke 2 px above it gives the brow a shaded ridge.
    drawPath(browPath, Color(0xFF64748B).copy(alpha = 0.45f), style = Stroke(width = 4f, cap = StrokeCap.Round))
    val innerBrow = androidx.compose.ui.graphics.Path().apply {
        moveTo(hx - 42f, hy - 34f)
        quadraticTo(hx, hy - 38f, hx + 42f, hy - 34f)
    }
    drawPath(innerBrow, Color.White.copy(alpha = 0.7f), style = Stroke(width = 2f, cap = StrokeCap.Round))

    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx, hy - 34f)
            lineTo(hx, hy + 6f)
        },
        Color.White.copy(alpha = 0.85f),
        style = Stroke(width = 3.5f, cap = StrokeCap.Round),
    )
    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx - 9f, hy + 8f)
            lineTo(hx,      hy - 6f)
            lineTo(hx + 9f, hy + 8f)
            close()
        },
        Color(0xFF94A3B8).copy(alpha = 0.35f),
    )

    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx - 50f, hy - 10f)
            quadraticTo(hx - 36f, hy + 12f, hx - 22f, hy + 22f)
        },
        Color(0xFF94A3B8).copy(alpha = 0.38f),
        style = Stroke(width = 2.5f, cap = StrokeCap.Round),
    )
    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx + 50f, hy - 10f)
            quadraticTo(hx + 36f, hy + 12f, hx + 22f, hy + 22f)
        },
        Color(0xFF94A3B8).copy(alpha = 0.38f),
        style = Stroke(width = 2.5f, cap = StrokeCap.Round),
    )

    drawLine(
        Color(0xFF64748B).copy(alpha = 0.4f),
        Offset(hx - 14f, hy + 24f),
        Offset(hx + 14f, hy + 24f),
        strokeWidth = 2.5f,
        cap = StrokeCap.Round,
    )
    drawLine(
        Color(0xFF94A3B8).copy(alpha = 0.5f),
        Offset(hx - 10f, hy + 48f),
        Offset(hx + 10f, hy + 48f),
        strokeWidth = 2.2f,
        cap = StrokeCap.Round,
    )

    // 0 draws stitches and accent arcs, and 1 draws a star with stripes. Every other value,
    // negatives included, draws wings and a chin bar.
    when (maskVariant) {
        0 -> {
            val stitches = listOf(
                Triple(Offset(hx - 32f, hy - 58f), Offset(hx - 4f,  hy - 54f), 4),
                Triple(Offset(hx + 6f,  hy - 62f), Offset(hx + 30f, hy - 50f), 4),
                Triple(Offset(hx - 48f, hy - 26f), Offset(hx - 34f, hy - 14f), 3),
                Triple(Offset(hx + 24f, hy - 2f),  Offset(hx + 46f, hy + 12f), 4),
                Triple(Offset(hx - 44f, hy + 8f),  Offset(hx - 22f, hy + 18f), 3),
                Triple(Offset(hx - 3f,  hy - 18f), Offset(hx + 3f,  hy - 4f),  2),
                Triple(Offset(hx - 16f, hy + 42f), Offset(hx + 16f, hy + 42f), 4),
            )
            for ((p1, p2, count) in stitches) {
                drawLine(ink, p1, p2, 2.6f, StrokeCap.Round)
                val dx  = p2.x - p1.x
                val dy  = p2.y - p1.y
                // Clamping the length to 1 keeps a zero-length seam from dividing by zero; such a
                // seam gets a cross-stitch of zero length.
                val len = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
                // Unit normal to the seam, scaled to half the cross-stitch length
                val nx  = -dy / len * 5.5f
                val ny  = dx / len * 5.5f
                for (s in 0 until count) {
                    // This centres each cross-stitch in an equal slice of the seam. With count 4,
                    // t is 0.125, 0.375, 0.625 and 0.875.
                    val t   = (s + 0.5f) / count
                    val scx = p1.x + t * dx
                    val scy = p1.y + t * dy
                    drawLine(
                        ink,
                        Offset(scx - nx, scy - ny),
                        Offset(scx + nx, scy + ny),
                        2.0f,
                        StrokeCap.Round,
                    )
                }
            }
            // With 180° and a 60° sweep this arc covers the upper-left part of its oval. The right
            // arc at 300° mirrors it.
            drawArc(
                color   = paintAccent.copy(alpha = 0.85f),
                startAngle = 180f, sweepAngle = 60f,
                useCenter  = false,
                topLeft = Offset(hx - 56f, hy - 76f),
                size    = androidx.compose.ui.geometry.Size(28f, 44f),
                style   = Stroke(width = 6f, cap = StrokeCap.Round),
            )
            drawArc(
                color   = paintAccent.copy(alpha = 0.85f),
                startAngle = 300f, sweepAngle = 60f,
                useCenter  = false,
                topLeft = Offset(hx + 28f, hy - 76f),
                size    = androidx.compose.ui.geometry.Size(28f, 44f),
                style   = Stroke(width = 6f, cap = StrokeCap.Round),
            )
        }

        1 -> {
            val starPath = androidx.compose.ui.graphics.Path().apply {
                moveTo(hx, hy - 78f)
                lineTo(hx - 22f, hy - 48f)
                lineTo(hx - 8f,  hy - 48f)
                lineTo(hx,       hy - 36f)
                lineTo(hx + 8f,  hy - 48f)
                lineTo(hx + 22f, hy - 48f)
                close()
            }
            drawPath(starPath, Color(0xFFF59E0B))
            drawPath(starPath, Color(0xFFB45309), style = Stroke(width = 2f))
            // side is -1 or 1 and mirrors each x offset, so one path definition draws both halves.
            for (side in listOf(-1, 1)) {
                val stripePath = androidx.compose.ui.graphics.Path().apply {
                    moveTo(hx + side * 14f, hy - 76f)
                    cubicTo(
                        hx + side * 36f, hy - 48f,
                        hx + side * 46f, hy + 4f,
                        hx + side * 32f, hy + 48f,
                    )
                }
                drawPath(stripePath, Color(0xFFF59E0B).copy(alpha = 0.9f),
                    style = Stroke(width = 5.5f, cap = StrokeCap.Round))
                drawPath(stripePath, Color(0xFFFEF08A),
                    style = Stroke(width = 2f, cap = StrokeCap.Round))
            }
        }

        else -> {
            for (side in listOf(-1, 1)) {
                val wingPath = androidx.compose.ui.graphics.Path().apply {
                    moveTo(hx + side * 10f, hy - 76f)
                    cubicTo(hx + side * 52f, hy - 66f,
                            hx + side * 54f, hy - 10f,
                            hx + side * 28f, hy + 26f)
                    cubicTo(hx + side * 22f, hy + 22f,
                            hx + side * 40f, hy - 6f,
                            hx + side * 36f, hy - 48f)
                    close()
                }
                drawPath(wingPath, paintAccent.copy(alpha = 0.92f))
                drawPath(wingPath, Color.White.copy(alpha = 0.85f), style = Stroke(width = 2f))
                drawLine(
                    Color.White,
                    Offset(hx + side * 6f,  hy - 68f),
                    Offset(hx + side * 24f, hy - 38f),
                    3f,
                    StrokeCap.Round,
                )
            }
            drawRoundRect(
                color = paintAccent,
                topLeft = Offset(hx - 12f, hy + 50f),
                size    = androidx.compose.ui.geometry.Size(24f, 10f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(3f, 3f),
            )
        }
    }

    // The eyes are drawn after the variant decorations so stripes and wings never cover them. Each
    // eye spans hx ± 12..38.
    for (side in listOf(-1, 1)) {
        val eyeCx = hx + side * 25f
        val eyeCy = hy - 18f
        val eyeW  = 26f
        val eyeH  = 15f

        val eyePath = androidx.compose.ui.graphics.Path().apply {
            moveTo(eyeCx - eyeW * 0.5f, eyeCy)
            // Control points at ±0.6·eyeH make a curve that peaks at 0.75 × 0.6 × 15 ≈ 6.75 px.
            // The opening is about 13.5 px tall and 26 px wide.
            cubicTo(eyeCx - eyeW * 0.2f, eyeCy - eyeH * 0.6f,
                    eyeCx + eyeW * 0.2f, eyeCy - eyeH * 0.6f,
                    eyeCx + eyeW * 0.5f, eyeCy)
            cubicTo(eyeCx + eyeW * 0.2f, eyeCy + eyeH * 0.6f,
                    eyeCx - eyeW * 0.2f, eyeCy + eyeH * 0.6f,
                    eyeCx - eyeW * 0.5f, eyeCy)
            close()
        }
        drawPath(eyePath, Color(0xFF020617))
        drawCircle(Color(0xFFF8FAFC).copy(alpha = 0.85f), 3.6f, Offset(eyeCx, eyeCy))
        // The pupil is nudged 0.4 px outward, mirrored by side.
        drawCircle(Color(0xFF0F172A), 2.0f, Offset(eyeCx + side * 0.4f, eyeCy))
        // The glint has the same up-left offset on both eyes, like the gradient's up-left centre,
        // so both sides look lit from one direction.
        drawCircle(Color.White, 0.9f, Offset(eyeCx - 0.7f, eyeCy - 0.7f))
        drawPath(eyePath, Color(0xFF94A3B8), style = Stroke(width = 1.8f))

        drawLine(
            Color(0xFF334155),
            Offset(eyeCx - eyeW * 0.45f, eyeCy - 1f),
            Offset(eyeCx + eyeW * 0.45f, eyeCy - 1f),
            2f, StrokeCap.Round,
        )
    }

    val ventHoles = listOf(
        Offset(hx - 28f, hy - 50f), Offset(hx - 14f, hy - 53f),
        Offset(hx,       hy - 54f), Offset(hx + 14f, hy - 53f),
        Offset(hx + 28f, hy - 50f),
        Offset(hx - 8f,  hy - 66f), Offset(hx + 8f,  hy - 66f),
        Offset(hx - 42f, hy - 12f), Offset(hx + 42f, hy - 12f),
        Offset(hx - 36f, hy + 4f),  Offset(hx + 36f, hy + 4f),
        Offset(hx - 5f,  hy + 11f), Offset(hx + 5f, hy + 11f),
        Offset(hx - 16f, hy + 30f), Offset(hx - 8f, hy + 30f),
        Offset(hx,       hy + 30f), Offset(hx + 8f, hy + 30f), Offset(hx + 16f, hy + 30f),
        Offset(hx - 8f,  hy + 40f), Offset(hx, hy + 40f), Offset(hx + 8f, hy + 40f),
        Offset(hx,       hy + 52f),
    )
    for (pt in ventHoles) {
        drawCircle(Color(0xFF0F172A), 2.8f, pt)
        // Compose measures angles clockwise from 3 o'clock, so 30°–150° lights the lower rim of
        // each hole. The 5.6 px box matches the 2.8 px hole radius.
        drawArc(
            color      = Color.White.copy(alpha = 0.8f),
            startAngle = 30f, sweepAngle = 120f, useCenter = false,
            topLeft    = Offset(pt.x - 2.8f, pt.y - 2.8f),
            size       = androidx.compose.ui.geometry.Size(5.6f, 5.6f),
            style      = Stroke(0.9f),
        )
    }

    // These points are the inner ends of the strap lines, so each rivet covers a strap joint.
    val rivets = listOf(
        Offset(hx,       hy - 76f),
        Offset(hx - 50f, hy - 40f),
        Offset(hx + 50f, hy - 40f),
    )
    for (r in rivets) {
        drawCircle(Color(0xFFCBD5E1), 4.8f, r)
        drawCircle(Color(0xFF334155), 2.4f, r)
        drawCircle(Color.White, 1.0f, Offset(r.x - 1.2f, r.y - 1.2f))
    }

    // The outline comes last so no stitch, stripe, star or wing paints over the rim. The star and
    // stripes reach past the top edge, which peaks near hy - 73.5.
    drawPath(maskPath, Color(0xFF475569), style = Stroke(width = 2.4f))
}
