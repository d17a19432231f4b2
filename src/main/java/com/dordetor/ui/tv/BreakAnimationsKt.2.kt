@file:JvmName("BreakAnimationsKt")

package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.cos
import kotlin.math.sin

// Chuck-a-puck toss stage: a header plus a canvas that draws the ice rink, the cone
// targets, the crowd, the rotating prize car and the flying pucks.
@Composable
private fun ChuckPuckCanvas(
    awayName: String,
    homeName: String,
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    val subP = progress
    // Kotlin's % keeps the dividend's sign, so slotNum is expected to be non-negative to keep
    // winIdx a valid index into winNums.
    val winIdx = slotNum % 4
    val winNums = listOf(42, 19, 88, 27)
    val winNum = winNums[winIdx]
    // Slots whose winIdx is 0 or 2 go to the away team, and 1 or 3 to the home team.
    val awayWins = (winIdx % 2 == 0)
    val winCol = if (awayWins) awayColor else homeColor
    // Capped at 8 characters to keep the header line short.
    val winTag = (if (awayWins) awayName else homeName).take(8).uppercase()
    // Always below puckCount (18), so exactly one flying puck is the winner for every slot.
    val winPuck = winIdx + 12
    // The winning puck index is 12 to 15, so it starts at progress 0.30 to 0.375 and lands at 0.64
    // to 0.715. It is always down before this 0.74 threshold switches on the banner and highlight.
    val isWon = subP >= 0.74f

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BreakStageHeader(
            "🎯 CHUCK-A-PUCK TOSS!!!",
            Color(0xFFFFEA00),
            if (isWon) "🏆 WINNER: $winTag #$winNum!" else "AIM FOR CENTER PRIZE CAR!",
            if (isWon) Color(0xFF3FB950) else winCol
        )

        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            val rBot = rTop + rH
            val cx = rLeft + rW * 0.5f
            val cy = rTop + rH * 0.5f
            // The target diameter is 0.78 of rink height, which leaves room for the shadow ring
            // (+10) inside the rink.
            val maxR = rH * 0.39f

            drawRealIce(rLeft, rTop, rW, rH, Color(0xFFFACC15))

            drawLine(Color(0xFF3B82F6).copy(alpha = 0.38f), Offset(rLeft + rW * 0.25f, rTop + 8f), Offset(rLeft + rW * 0.25f, rBot - 8f), strokeWidth = 7f)
            drawLine(Color(0xFF3B82F6).copy(alpha = 0.38f), Offset(rLeft + rW * 0.75f, rTop + 8f), Offset(rLeft + rW * 0.75f, rBot - 8f), strokeWidth = 7f)
            drawLine(Color(0xFFEF4444).copy(alpha = 0.48f), Offset(cx, rTop + 8f), Offset(cx, rBot - 8f), strokeWidth = 8f)

            // The dark disc is drawn first and shifted 6 px down as a drop shadow under the
            // target.
            drawCircle(Color(0xFF000000).copy(alpha = 0.42f), radius = maxR + 10f, center = Offset(cx, cy + 6f))
            drawCircle(awayColor.copy(alpha = 0.45f), radius = maxR, center = Offset(cx, cy))
            drawCircle(Color(0xFFFFFFFF).copy(alpha = 0.9f), radius = maxR * 0.72f, center = Offset(cx, cy))
            drawCircle(homeColor.copy(alpha = 0.85f), radius = maxR * 0.46f, center = Offset(cx, cy))
            drawCircle(Color(0xFF1E293B), radius = maxR * 0.24f, center = Offset(cx, cy))
            drawCircle(Color(0xFFFFEA00), radius = maxR * 0.24f, center = Offset(cx, cy), style = Stroke(width = 4f))

            drawLine(Color(0xFFFFFFFF).copy(alpha = 0.35f), Offset(cx - maxR * 1.08f, cy), Offset(cx + maxR * 1.08f, cy), strokeWidth = 2.5f)
            drawLine(Color(0xFFFFFFFF).copy(alpha = 0.35f), Offset(cx, cy - maxR * 1.08f), Offset(cx, cy + maxR * 1.08f), strokeWidth = 2.5f)

            val coneDist = maxR * 0.92f
            for (c in 0 until 4) {
                // Cones sit on the diagonals (45°, 135°, 225°, 315°), just inside the outer ring.
                val cAng = (c * 90f + 45f) * (Math.PI.toFloat() / 180f)
                val px = cx + cos(cAng) * coneDist
                val py = cy + sin(cAng) * coneDist

                drawOval(Color(0xFF000000).copy(alpha = 0.42f), topLeft = Offset(px - 15f, py + 4f), size = Size(30f, 12f))

                val coneP = Path()
                coneP.moveTo(px, py - 22f)
                coneP.lineTo(px - 13f, py + 10f)
                coneP.lineTo(px + 13f, py + 10f)
                coneP.close()
                drawPath(coneP, Color(0xFFF97316))
                drawLine(Color(0xFFFFFFFF), Offset(px - 7f, py - 2f), Offset(px + 7f, py - 2f), strokeWidth = 4f)
            }

            val crowdCnt = 10
            for (cf in 0 until crowdCnt) {
                // Fans span 0.10 to 0.892 of rink width. Even fans stand on the top edge and odd
                // fans on the bottom edge.
                val fx = rLeft + rW * (0.10f + cf * 0.088f)
                val isTop = (cf % 2 == 0)
                val fy = if (isTop) (rTop + 4f) else (rBot - 4f)
                val fCol = if (cf % 3 == 0) awayColor else homeColor
                val fSkin = Color(if (cf % 2 == 0) 0xFFF3C6A5 else 0xFFE5B979)

                // Six toss cycles over the stage, with each fan offset by 1.5 rad so they don't
                // move in unison.
                val tossWave = sin(Math.PI.toFloat() * progress * 12f + cf * 1.5f) * 8f
                // Arms reach into the rink: down for the top row, up for the bottom row.
                val tossArmY = if (isTop) (fy + 10f + tossWave) else (fy - 10f - tossWave)

                drawRoundRect(fCol.copy(alpha = 0.85f), topLeft = Offset(fx - 10f, if (isTop) fy - 8f else fy), size = Size(20f, 16f), cornerRadius = CornerRadius(4f, 4f))
                drawCircle(fSkin, radius = 7f, center = Offset(fx, if (isTop) fy - 12f else fy + 16f))
                drawArc(fCol, startAngle = if (isTop) 180f else 0f, sweepAngle = 180f, useCenter = true, topLeft = Offset(fx - 7.5f, if (isTop) fy - 19f else fy + 10f), size = Size(15f, 10f))

                drawLine(fCol, Offset(fx + 8f, if (isTop) fy - 2f else fy + 6f), Offset(fx + 16f, tossArmY), strokeWidth = 5f, cap = StrokeCap.Round)
                drawCircle(if (cf % 2 == 0) Color(0xFFFFEA00) else fSkin, radius = 4f, center = Offset(fx + 16f, tossArmY))
            }

            drawCircle(Color(0xFF0F172A), radius = 44f, center = Offset(cx, cy))
            drawCircle(Color(0xFF38BDF8).copy(alpha = pulse * 0.75f), radius = 44f, center = Offset(cx, cy), style = Stroke(width = 3.5f))
            drawCircle(Color(0xFF94A3B8), radius = 41f, center = Offset(cx, cy), style = Stroke(width = 2f))

            // The car turns through half a revolution over the whole stage. It is drawn before the
            // pucks so they pass over it.
            val carRot = 180f * progress
            withTransform(transformBlock = {
                rotate(degrees = carRot, pivot = Offset(cx, cy))
            }) {
                drawOval(Color(0xFFDC2626).copy(alpha = 0.35f), topLeft = Offset(cx - 32f, cy - 18f), size = Size(64f, 36f))
                drawOval(Color(0xFFFEF08A).copy(alpha = 0.45f), topLeft = Offset(cx + 22f, cy - 16f), size = Size(38f, 14f))
                drawOval(Color(0xFFFEF08A).copy(alpha = 0.45f), topLeft = Offset(cx + 22f, cy + 2f), size = Size(38f, 14f))

                for (i8 in 0 until 4) {
                    val f104 = if (i8 % 2 == 0) cx - 22f else cx + 10f
                    val f105 = if (i8 < 2) cy - 20f else cy + 14f
                    drawRoundRect(Color(0xFF020617), topLeft = Offset(f104, f105), size = Size(13f, 7f), cornerRadius = CornerRadius(2.5f, 2.5f))
                    drawCircle(Color(0xFFCBD5E1), radius = 2.5f, center = Offset(f104 + 6.5f, f105 + 3.5f))
                    drawCircle(Color(0xFFFF0000), radius = 1.2f, center = Offset(f104 + 4f, f105 + 3.5f))
                }

                drawRoundRect(brush = Brush.horizontalGradient(listOf(Color(0xFF991B1B), Color(0xFFEF4444), Color(0xFFDC2626)), startX = cx - 30f, endX = cx + 30f), topLeft = Offset(cx - 30f, cy - 15f), size = Size(60f, 30f), cornerRadius = CornerRadius(12f, 12f))

                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(cx + 24f, cy - 6f), size = Size(6f, 12f), cornerRadius = CornerRadius(2f, 2f))
                drawLine(Color(0xFFFFFFFF).copy(alpha = 0.9f), Offset(cx - 28f, cy - 2.5f), Offset(cx + 28f, cy - 2.5f), strokeWidth = 2.5f)
                drawLine(Color(0xFFFFFFFF).copy(alpha = 0.9f), Offset(cx - 28f, cy + 2.5f), Offset(cx + 28f, cy + 2.5f), strokeWidth = 2.5f)

                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(cx - 12f, cy - 11f), size = Size(24f, 22f), cornerRadius = CornerRadius(6f, 6f))
                drawCircle(Color(0xFFFFFFFF), radius = 5f, center = Offset(cx - 2f, cy))
                drawCircle(Color(0xFF38BDF8), radius = 2f, center = Offset(cx + 1f, cy))

                drawRoundRect(Color(0xFF1E293B), topLeft = Offset(cx - 30f, cy - 14f), size = Size(6f, 28f), cornerRadius = CornerRadius(2f, 2f))
                drawCircle(Color(0xFFFF3333), radius = 3f, center = Offset(cx - 29f, cy - 9f))
                drawCircle(Color(0xFFFF3333), radius = 3f, center = Offset(cx - 29f, cy + 9f))
                drawCircle(Color(0xFFFFEA00), radius = 3f, center = Offset(cx + 28f, cy - 9f))
                drawCircle(Color(0xFFFFEA00), radius = 3f, center = Offset(cx + 28f, cy + 9f))
            }

            val puckCount = 18
            for (i8 in 0 until puckCount) {
                val startT = i8 * 0.025f
                // Pucks launch 0.025 apart and each flies for 0.34 of progress. The last one (i8 =
                // 17) starts at 0.425 and lands at 0.765.
                val flightT = ((subP - startT) / 0.34f).coerceIn(0f, 1f)
                if (flightT > 0f) {
                    // Quadratic ease-out: flightT 0.5 gives 0.75 of the distance covered.
                    val easeT = 1f - (1f - flightT) * (1f - flightT)
                    // Steps of 137.5° (the golden angle) spread the launch points around the rink
                    // without clustering. Adding winIdx * 3 rotates the pattern per slot.
                    val angle = (i8 + winIdx * 3) * 137.5f * (Math.PI.toFloat() / 180f)
                    val startX = cx + cos(angle) * (rW * 0.56f)
                    val startY = cy + sin(angle) * (rH * 0.56f)

                    val isWinPuck = (i8 == winPuck)
                    // Fixed arithmetic gives the same landing spots on every frame. Non-winning
                    // pucks land between 0.28 and about 0.95 of maxR. For example, i8 = 1 and
                    // winIdx = 0 gives 29/100, so the distance is 0.28 + 0.29 * 0.68 = 0.477 of
                    // maxR.
                    val endDist = if (isWinPuck) 4f else maxR * 0.28f + ((i8 * 29 + winIdx * 17) % 100) / 100f * (maxR * 0.68f)
                    // The 0.4 rad offset makes pucks curve toward the target instead of flying
                    // straight at the centre.
                    val endX = cx + cos(angle + 0.4f) * endDist
                    val endY = cy + sin(angle + 0.4f) * endDist

                    // The main arc peaks at 68 px when flightT is 0.39, then a 16 px bounce peaks
                    // at 0.89. Both arcs are zero at 0.78 and at 1, so the height never jumps.
                    val loftY = if (flightT < 0.78f) {
                        sin((flightT / 0.78f) * Math.PI.toFloat()) * 68f
                    } else {
                        sin(((flightT - 0.78f) / 0.22f) * Math.PI.toFloat()) * 16f
                    }

                    val px = startX + (endX - startX) * easeT
                    // Lift is subtracted because canvas y grows downward.
                    val py = startY + (endY - startY) * easeT - loftY

                    val pCol = if (isWinPuck) winCol else (if (i8 % 2 == 0) awayColor else homeColor)
                    // The trail fades from 0.22 alpha at launch to 0.088 on landing.
                    drawLine(Color(0xFFFFFFFF).copy(alpha = (1f - easeT * 0.6f) * 0.22f), Offset(startX, startY), Offset(px, py), strokeWidth = 3.5f, cap = StrokeCap.Round)

                    if (isWinPuck) {
                        drawCircle(Color(0xFFFFEA00).copy(alpha = 0.8f * pulse), radius = 28f, center = Offset(px, py))
                    }

                    draw3DPuck(px, py, rad = if (isWinPuck) 19f else 15f, topCol = pCol)
                }
            }

            if (isWon) {
                val winPuckX = cx
                val winPuckY = cy + 4f

                val spotBeam = Path()
                spotBeam.moveTo(winPuckX - 28f, rTop + 6f)
                spotBeam.lineTo(winPuckX - 95f, winPuckY + 45f)
                spotBeam.lineTo(winPuckX + 95f, winPuckY + 45f)
                spotBeam.lineTo(winPuckX + 28f, rTop + 6f)
                spotBeam.close()
                drawPath(spotBeam, brush = Brush.verticalGradient(listOf(Color(0xFFFFEA00).copy(alpha = 0.35f * pulse), Color.Transparent), startY = rTop + 6f, endY = winPuckY + 50f))

                val badgeY = winPuckY - 60f
                drawCircle(Color(0xFFFFEA00), radius = 18f, center = Offset(winPuckX, badgeY))
                drawCircle(winCol, radius = 14f, center = Offset(winPuckX, badgeY))
                drawCircle(Color(0xFFFFEA00), radius = 5f, center = Offset(winPuckX, badgeY))

                val lTail = Path()
                lTail.moveTo(winPuckX - 8f, badgeY + 12f)
                lTail.lineTo(winPuckX - 16f, badgeY + 36f)
                lTail.lineTo(winPuckX - 8f, badgeY + 30f)
                lTail.close()
                val rTail = Path()
                rTail.moveTo(winPuckX + 8f, badgeY + 12f)
                rTail.lineTo(winPuckX + 16f, badgeY + 36f)
                rTail.lineTo(winPuckX + 8f, badgeY + 30f)
                rTail.close()
                drawPath(lTail, winCol)
                drawPath(rTail, winCol)

                for (ray in 0 until 8) {
                    // Rays complete two full turns over the stage. pulse is used directly as alpha
                    // here and elsewhere, so it is expected within 0..1.
                    val rAng = (ray * 45f + 720f * progress) * (Math.PI.toFloat() / 180f)
                    drawLine(Color(0xFFFFEA00).copy(alpha = pulse), Offset(cx + cos(rAng) * 34f, cy + sin(rAng) * 34f), Offset(cx + cos(rAng) * 80f, cy + sin(rAng) * 80f), strokeWidth = 6f, cap = StrokeCap.Round)
                }
                // The ring is smallest at full pulse and widens by up to 45 px as pulse falls.
                drawCircle(winCol.copy(alpha = pulse), radius = (maxR * 0.28f + (1f - pulse) * 45f), center = Offset(cx, cy), style = Stroke(width = 8f))
            }
        }
    }
}
