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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// StatShowCanvas: stat header above an animated tug-of-war canvas for the two teams.
@Composable
fun StatShowCanvas(
    awayName: String, homeName: String, awayScore: Int, homeScore: Int,
    awaySog: Int, homeSog: Int, awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier
) {
    val dG = Color(0xFF79C0FF)
    // slam climbs from 0 to 1 over the first 45% of progress and then holds at 1. For example,
    // progress 0.225 gives 0.5 and the meters are half-way out from center.
    val slam = (progress / 0.45f).coerceIn(0f, 1f)
    // The floor of 12 keeps aB + hB above zero when both teams have no shots. For example, 0 and 0
    // SOG give 12/24, so the pace meter sits at 0.5.
    val aB = (awaySog * 3).coerceAtLeast(12)
    val hB = (homeSog * 3).coerceAtLeast(12)

    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader("📊 PERIOD STAT SHOWDOWN!", dG, "${awayName.take(8).uppercase()} $awaySog SOG  •  $homeSog SOG ${homeName.take(8).uppercase()}", homeColor)
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width;
            val h = size.height;
            val rL = w * 0.05f;
            val rT = h * 0.05f;
            val rW = w * 0.9f;
            val rH = h * 0.9f
            drawRealIce(this@Canvas, rL, rT, rW, rH, Color(0xFF388BFD))
            drawRoundRect(Color(0xFF060D1A).copy(0.72f), Offset(rL + 6f, rT + 6f), Size(rW - 12f, rH - 12f), CornerRadius(36f))
            for (gx in 1..7) drawLine(
                Color(0xFF388BFD).copy(0.14f),
                Offset(rL + rW * (gx / 8f), rT + 14f),
                Offset(rL + rW * (gx / 8f), rT + rH - 14f),
                2f
            )
            drawLine(Color.White.copy(0.32f), Offset(rL + rW * 0.5f, rT + 16f), Offset(rL + rW * 0.5f, rT + rH - 16f), 3f)

            // RIVALRY METERS (sliding center split from goal, shot and pace ratios)
            val s1r = (awayScore + 1f) / (awayScore + homeScore + 2f)
            val s2r = (awaySog + 1f) / (awaySog + homeSog + 2f)
            val s3r = aB.toFloat() / (aB + hB)
            // The score and shot ratios add one to each side so 0 to 0 gives 0.5 and the divisor
            // is never zero for non-negative counts. For example, 3 to 1 gives 4/6, about 0.67.
            val rr = listOf(s1r, s2r, s3r)

            val mx = rL + rW * 0.11f;
            val mW = rW * 0.78f;
            val mh = rH * 0.17f
            for (i in 0..2) {
                // The three meters sit at 0.18, 0.46 and 0.74 of the rink height. The last one
                // ends at 0.91, inside the rink.
                val ry = rT + rH * (0.18f + i * 0.28f);
                // The clamp keeps each side at least 18% of the bar. Neither fill vanishes, and
                // the spark stays off the bar ends.
                val fRaw = rr[i].coerceIn(0.18f, 0.82f);
                // The split starts at center and eases toward the real ratio as slam grows. For
                // example, fRaw 0.82 at slam 0.5 gives 0.66.
                val fRend = 0.5f + (fRaw - 0.5f) * slam
                val fWAway = mW * fRend;
                val fWHome = mW - fWAway;
                val sx = mx + fWAway;
                val cy = ry + mh * 0.5f

                // Side rods out to the team avatars
                val xAwayW = rL + 0.052f * rW
                val xHomeW = rL + 0.948f * rW
                drawLine(Color(0xFF94A3B8), Offset(xAwayW, cy), Offset(mx, cy), 10f)
                drawLine(Color(0xFF94A3B8), Offset(mx + mW, cy), Offset(xHomeW, cy), 10f)

                drawRoundRect(Color(0xFF050B14), Offset(mx - 7f, ry - 7f), Size(mW + 14f, mh + 14f), CornerRadius(24f))
                drawRoundRect(Color.White.copy(0.24f), Offset(mx - 7f, ry - 7f), Size(mW + 14f, mh + 14f), CornerRadius(24f), style = Stroke(2.5f))
                // Tick 5 marks the center split, so it is drawn longer.
                for (tk in 1..9) {
                    val tx = mx + tk / 10f * mW;
                    val tL = if (tk == 5) 10f else 6f
                    drawLine(Color(0xFF79C0FF).copy(0.45f), Offset(tx, ry - 7f - tL), Offset(tx, ry - 7f), 2.5f)
                }

                drawRoundRect(homeColor.copy(0.9f), Offset(mx, ry), Size(mW, mh), CornerRadius(20f)) // Home color under the full bar
                // The away fill is drawn over the home layer, so its width alone sets the visible
                // split.
                drawRoundRect(awayColor, Offset(mx, ry), Size(fWAway, mh), CornerRadius(20f))
                drawRoundRect(
                    Color.White.copy(0.32f),
                    Offset(mx + 10f, ry + 4f),
                    Size(mW - 20f, mh * 0.3f),
                    CornerRadius(10f)
                )
                // The offset wraps every 36, so the chevrons drift up to 14.4 px and then snap
                // back. For example, progress 0.5 gives 45 % 36 = 9.
                val shOff = (progress * 90f) % 36f
                for (c in 0..4) {
                    // Five chevrons are spaced at a fifth of the away fill width, so they compress
                    // as the fill shrinks.
                    val cxL = mx + 24f + c * (fWAway * 0.2f) + shOff * 0.4f;
                    // A chevron is skipped unless it stays 28 px short of the split. This keeps it
                    // out of the spark.
                    if (cxL < mx + fWAway - 28f) {
                        drawLine(Color.White.copy(0.30f), Offset(cxL, ry + mh * 0.25f), Offset(cxL + 12f, ry + mh * 0.5f), 4f, StrokeCap.Round)
                        drawLine(Color.White.copy(0.30f), Offset(cxL + 12f, ry + mh * 0.5f), Offset(cxL, ry + mh * 0.75f), 4f, StrokeCap.Round)
                    }
                    val cxR = mx + mW - 24f - c * (fWHome * 0.2f) - shOff * 0.4f;
                    // This mirrors the away check, measuring from the split toward the home end.
                    if (cxR > sx + 28f) {
                        drawLine(Color.White.copy(0.30f), Offset(cxR, ry + mh * 0.25f), Offset(cxR - 12f, ry + mh * 0.5f), 4f, StrokeCap.Round)
                        drawLine(Color.White.copy(0.30f), Offset(cxR - 12f, ry + mh * 0.5f), Offset(cxR, ry + mh * 0.75f), 4f, StrokeCap.Round)
                    }
                }

                // Team avatars at both ends of the meter
                drawCircle(awayColor, mh * 0.46f, Offset(xAwayW, cy))
                drawCircle(Color.White.copy(0.9f), mh * 0.46f, Offset(xAwayW, cy), style = Stroke(3.5f))
                drawCircle(Color(0xFF0F172A).copy(0.6f), mh * 0.32f, Offset(xAwayW, cy))
                drawLine(
                    Color.White,
                    Offset(xAwayW - mh * 0.16f, cy - mh * 0.16f),
                    Offset(xAwayW + mh * 0.16f, cy + mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawLine(
                    Color.White,
                    Offset(xAwayW - mh * 0.16f, cy + mh * 0.16f),
                    Offset(xAwayW + mh * 0.16f, cy - mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawCircle(Color(0xFFFFEA00), 3.5f, Offset(xAwayW, cy))

                drawCircle(homeColor, mh * 0.46f, Offset(xHomeW, cy))
                drawCircle(Color.White.copy(0.9f), mh * 0.46f, Offset(xHomeW, cy), style = Stroke(3.5f))
                drawCircle(Color(0xFF0F172A).copy(0.6f), mh * 0.32f, Offset(xHomeW, cy))
                drawLine(
                    Color.White,
                    Offset(xHomeW - mh * 0.16f, cy - mh * 0.16f),
                    Offset(xHomeW + mh * 0.16f, cy + mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawLine(
                    Color.White,
                    Offset(xHomeW - mh * 0.16f, cy + mh * 0.16f),
                    Offset(xHomeW + mh * 0.16f, cy - mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawCircle(Color(0xFFFFEA00), 3.5f, Offset(xHomeW, cy))


                // 8-pointed spark where the away and home fills meet
                val clX = sx;
                val clY = ry + mh * 0.5f
                for (s2 in 0..7) {
                    // The spark turns 540° over the full progress range. Each meter is offset by
                    // another 40° so the three sparks do not line up.
                    val sA = ((s2 * 45f) + progress * 540f + i * 40f) * (PI.toFloat() / 180f)
                    val bI = mh * 0.32f;
                    val mI = mh * 0.5f;
                    // The outer point reaches 0.72 mh at pulse 0 and 1.04 mh at pulse 1.
                    val bO = mh * (0.72f + pulse * 0.32f)
                    drawPath(
                        androidx.compose.ui.graphics.Path().apply {
                            moveTo(
                                clX + cos(sA) * bI,
                                clY + sin(sA) * bI
                            )
                            lineTo(
                                clX + cos(sA + 0.22f) * mI,
                                clY + sin(sA + 0.22f) * mI
                            ); lineTo(
                            clX + cos(sA) * bO,
                            clY + sin(sA) * bO
                        )
                        },
                        Color(0xFFFFEA00).copy(0.95f),
                        style = Stroke(3.5f, cap = StrokeCap.Round)
                    )
                    drawPath(
                        androidx.compose.ui.graphics.Path().apply {
                            moveTo(
                                clX + cos(sA + 0.22f) * mI,
                                clY + sin(sA + 0.22f) * mI
                            ); lineTo(
                            clX + cos(sA + 0.22f + 0.30f) * (bO * 0.85f),
                            clY + sin(sA + 0.22f + 0.30f) * (bO * 0.85f)
                        )
                        },
                        Color(0xFF38BDF8).copy(0.85f),
                        style = Stroke(2f, cap = StrokeCap.Round)
                    )
                }
                // The glow alpha follows pulse, so at pulse 0 these halos are invisible.
                drawCircle(Color(0xFFFFEA00).copy(pulse * 0.85f), mh * 0.7f, Offset(clX, clY))
                drawCircle(Color.White.copy(pulse * 0.9f), mh * 0.35f, Offset(clX, clY))
                // The puck is drawn last so it covers the spark center. It is nudged 4 px down
                // from the bar midline.
                draw3DPuck(this, clX, clY + 4f, mh * 0.44f)
            }
        }
    }
}
