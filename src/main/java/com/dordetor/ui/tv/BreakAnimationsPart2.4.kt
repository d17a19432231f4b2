package com.dordetor.ui.tv

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.dordetor.domain.model.TeamSide
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private fun DrawScope.drawTeamPong(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    awayWins: Boolean,
    pulse: Float,
    nodes: List<PongNode>
) {
    val w = size.width
    val h = size.height

    val cLeft = w * 0.05f
    val cTop = h * 0.05f
    val cW = w * 0.9f
    val cH = h * 0.9f
    val cRight = cLeft + cW
    val cBot = cTop + cH
    val midX = cLeft + cW * 0.5f
    val midY = cTop + cH * 0.5f

    val fieldBrush = Brush.horizontalGradient(
        colors = listOf(
            awayColor.copy(alpha = 0.25f),
            Color(0xFF0A121E),
            Color(0xFF0E1B2E),
            Color(0xFF0A121E),
            homeColor.copy(alpha = 0.25f)
        ),
        startX = cLeft,
        endX = cRight
    )
    drawRoundRect(
        brush = fieldBrush,
        topLeft = Offset(cLeft, cTop),
        size = Size(cW, cH),
        cornerRadius = CornerRadius(32f)
    )

    for (gx in 1..9) {
        for (gy in 1..5) {
            val jx = cLeft + (gx / 10f) * cW
            val jy = cTop + (gy / 6f) * cH
            drawCircle(color = Color.White.copy(alpha = 0.09f), radius = 2.5f, center = Offset(jx, jy))
        }
    }

    val dashCnt = 13
    val dashStep = cH / dashCnt
    for (d in 0 until dashCnt) {
        val dCol = if (d % 2 == 0) awayColor else homeColor
        // 0.18 + 0.64 + 0.18 fills one step, which centres each dash. With 13 dashes both end
        // dashes are the away colour.
        val dy = cTop + d * dashStep + dashStep * 0.18f
        drawRoundRect(
            color = dCol.copy(alpha = 0.78f),
            topLeft = Offset(midX - 4f, dy),
            size = Size(8f, dashStep * 0.64f),
            cornerRadius = CornerRadius(4f)
        )
    }
    // Angles run clockwise from 3 o'clock, so 90 to 270 is the left half.
    drawArc(
        color = awayColor.copy(alpha = 0.6f),
        startAngle = 90f, sweepAngle = 180f, useCenter = false,
        topLeft = Offset(midX - cH * 0.16f, midY - cH * 0.16f),
        size = Size(cH * 0.32f, cH * 0.32f),
        style = Stroke(width = 5f)
    )
    drawArc(
        color = homeColor.copy(alpha = 0.6f),
        startAngle = 270f, sweepAngle = 180f, useCenter = false,
        topLeft = Offset(midX - cH * 0.16f, midY - cH * 0.16f),
        size = Size(cH * 0.32f, cH * 0.32f),
        style = Stroke(width = 5f)
    )

    val frameBrush = Brush.horizontalGradient(
        colors = listOf(awayColor, awayColor.copy(alpha = 0.85f), homeColor.copy(alpha = 0.85f), homeColor),
        startX = cLeft,
        endX = cRight
    )
    // The frame is drawn after the fill so its stroke overlays the fill's edge.
    drawRoundRect(
        brush = frameBrush,
        topLeft = Offset(cLeft, cTop),
        size = Size(cW, cH),
        cornerRadius = CornerRadius(32f),
        style = Stroke(width = 8f)
    )

    val (ballX, ballY, curSide) = samplePos(nodes, cLeft, cW, cTop, cH, progress)
    val ballCol = if (curSide == TeamSide.AWAY) awayColor else homeColor

    val padH = cH * 0.25f
    val padW = 30f
    // 0.54 of pad height exceeds the half height, so the clamped pad stays inside the frame with a
    // small margin. For example, cH 900 gives padH 225, a half height of 112.5 and an inset of
    // 121.5.
    val minY = cTop + padH * 0.54f
    val maxY = cBot - padH * 0.54f

    // After 78% of progress the losing paddle aims 28% of field height above the ball so that it
    // misses. The left paddle belongs to the away side.
    val lMiss = if (!awayWins && progress > 0.78f) -cH * 0.28f else 0f
    val rMiss = if (awayWins && progress > 0.78f) -cH * 0.28f else 0f
    // A paddle follows the ball while the ball is on its own half or within 18% of field width
    // past the midline. Otherwise it drifts to a 45/55 blend of centre and ball height.
    val lTargY = if (ballX < midX + cW * 0.18f) ballY + lMiss else midY * 0.45f + ballY * 0.55f
    val rTargY = if (ballX > midX - cW * 0.18f) ballY + rMiss else midY * 0.45f + ballY * 0.55f
    val lPadY = lTargY.coerceIn(minY, maxY)
    val rPadY = rTargY.coerceIn(minY, maxY)

    val lPadX = cLeft + cW * 0.055f
    val rPadX = cLeft + cW * 0.945f - padW

    fun drawPad(px: Float, py: Float, pCol: Color, isLeft: Boolean) {
        val thrX = if (isLeft) px - 6f else px + padW + 6f
        drawCircle(color = pCol.copy(alpha = pulse * 0.45f), radius = 18f, center = Offset(thrX, py))
        drawRoundRect(
            color = Color(0xFFF8FAFC),
            topLeft = Offset(px, py - padH / 2f),
            size = Size(padW, padH),
            cornerRadius = CornerRadius(8f)
        )
        val bolX = if (isLeft) px else px + padW - 9f
        drawRoundRect(
            color = pCol,
            topLeft = Offset(bolX, py - padH / 2f + 2f),
            size = Size(9f, padH - 4f),
            cornerRadius = CornerRadius(5f)
        )
        for (rl in -1..1) {
            val ry = py + rl * (padH * 0.22f)
            drawLine(
                Color(0xFF94A3B8),
                Offset(px + 3f, ry),
                Offset(px + padW - 3f, ry),
                strokeWidth = 2.5f)
        }
    }
    drawPad(lPadX, lPadY, awayColor, true)
    drawPad(rPadX, rPadY, homeColor, false)

    val trailCnt = 8
    // The oldest sample is drawn first so newer, larger ones land on top. Alpha and radius scale
    // from 1/9 up to 8/9. Near the start the samples clamp to time 0 and stack.
    for (tr in trailCnt downTo 1) {
        val trT = (progress - tr * 0.009f).coerceAtLeast(0f)
        val (tx, ty, tSide) = samplePos(nodes, cLeft, cW, cTop, cH, trT)
        val tCol = if (tSide == TeamSide.AWAY) awayColor else homeColor
        val frac = (trailCnt - tr + 1).toFloat() / (trailCnt + 1f)
        drawCircle(color = tCol.copy(alpha = frac * 0.45f), radius = 17f * frac, center = Offset(tx, ty))
    }

    drawCircle(color = ballCol.copy(alpha = pulse * 0.55f), radius = 30f, center = Offset(ballX, ballY))
    draw3DPuck(ballX, ballY, 16f, ballCol)

    for (node in nodes) {
        if (!node.isHit && !node.isWall && !node.isGoal) continue
        val elapsed = progress - node.t
        // Bursts last 0.08 of progress after the node's time, with fade running from 0 to 1.
        if (elapsed in 0f..0.08f) {
            val fade = (elapsed / 0.08f).coerceIn(0f, 1f)
            val nodeCol = if (node.side == TeamSide.AWAY) awayColor else homeColor
            val nx = cLeft + node.x * cW
            val ny = cTop + node.y * cH
            val ringR = if (node.isGoal) 125f else 62f
            drawCircle(
                color = nodeCol.copy(alpha = (1f - fade) * 0.8f),
                radius = 16f + fade * ringR,
                center = Offset(nx, ny),
                style = Stroke(width = if (node.isGoal) 8f else 5f)
            )
            for (i in 0..7) {
                // Eight rays sit 45° apart and turn 90° over the burst.
                val ang = ((45f * i) + (fade * 90f)) * (PI.toFloat() / 180f)
                val inner = 12f + fade * 28f
                val outer = 24f + fade * (if (node.isGoal) 75f else 46f)
                drawLine(
                    color = Color(0xFFFFEA00).copy(alpha = 1f - fade),
                    start = Offset(nx + cos(ang) * inner, ny + sin(ang) * inner),
                    end = Offset(nx + cos(ang) * outer, ny + sin(ang) * outer),
                    strokeWidth = 3.5f,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

/**
 * Nodes must be non-empty and ordered by ascending t, with x and y as fractions of the field. A
 * time outside every node pair falls back to the first pair and is clamped to its ends. A single
 * node yields that node's position.
 */
private fun samplePos(
    nodes: List<PongNode>,
    cLeft: Float, cW: Float, cTop: Float, cH: Float,
    tVal: Float
): Triple<Float, Float, TeamSide> {
    val cl = tVal.coerceIn(0f, 1f)
    var seg = 0
    for (i in 0 until nodes.size - 1) {
        if (cl >= nodes[i].t && cl <= nodes[i + 1].t) {
            seg = i
            break
        }
    }
    val n0 = nodes[seg]
    val n1 = nodes[(seg + 1).coerceAtMost(nodes.lastIndex)]
    // The floor keeps nodes with equal t from dividing by zero.
    val span = (n1.t - n0.t).coerceAtLeast(1e-4f)
    val localT = ((cl - n0.t) / span).coerceIn(0f, 1f)

    val bx = cLeft + (n0.x + (n1.x - n0.x) * localT) * cW
    val by = cTop + (n0.y + (n1.y - n0.y) * localT) * cH
    // The side comes from the segment's start node, so the colour changes only once the next node
    // is reached.
    return Triple(bx, by, n0.side)
}
