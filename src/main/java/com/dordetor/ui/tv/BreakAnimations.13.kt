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
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Noise meter: a header plus a canvas with a crowd of fans, a gauge with a needle,
// speaker stacks and level bars.
@Composable
private fun NoiseMeterCanvas(
    awayColor: Color, homeColor: Color,
    progress: Float, pulse: Float,
    modifier: Modifier = Modifier,
) {
    // Level starts at 0.25 and climbs with progress, plus a ±0.06 wobble that runs 9 full cycles
    // over progress 0..1. At progress 1 it reaches 1.0. The clamp keeps it within 0.15..1.
    val level = (0.25f + 0.75f * progress + sin(progress * PI.toFloat() * 18f) * 0.06f).coerceIn(0.15f, 1f)
    // Maps level onto a dB figure: level 0.25 gives 65 + 13 = 78 dB, and level 1 gives 120 dB.
    val dbVal = (65 + (level * 55f).toInt()).coerceAtMost(120)
    val tier  = when { level < 0.45f -> "GOLF CLAP"; level < 0.72f -> "ARENA ROAR!"; level < 0.90f -> "BENCH BRAWL LOUD!"; else -> "⚡ ROOF BLOWN OFF!!!" }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BreakStageHeader("📢 MAKE SOME NOISE!!!",
            Color(0xFFFF5252),
            "$dbVal dB • $tier",
            Color(0xFFFFEA00))
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width; val h = size.height
            // Stadium dimensions, centered
            val stadiumL  = w * 0.05f; val stadiumT = h * 0.05f
            val stadiumW  = w * 0.90f; val stadiumH = h * 0.90f
            // The floor line is lifted 28 px above the stadium's bottom edge, and the level bars
            // stack upward from it.
            val stadiumR  = stadiumL + stadiumW; val stadiumB = stadiumT + stadiumH - 28f

            // ── Arena floor ────────────────────────────────────────────────────
            drawRoundRect(
                brush = Brush.verticalGradient(listOf(Color(0xFF070D18), Color(0xFF122036), Color(0xFF09101D)),
                    startY = stadiumT, endY = stadiumT + stadiumH),
                topLeft = Offset(stadiumL, stadiumT), size = Size(stadiumW, stadiumH),
                cornerRadius = CornerRadius(40f, 40f))

            // ── Two rows of fans in the crowd ──────────────────────────────────
            for (row in 0..1) {
                val rowY = stadiumT + 36f + row * 34f
                for (col in 0..15) {
                    // Fans span 14% (col 0) to 86% (col 15) of the stadium width.
                    val frac = col * 0.048f + 0.14f
                    val fx = stadiumL + frac * stadiumW
                    // Phase is offset by col+row so the fans do not jump in unison. The absolute
                    // sine keeps every jump upward, up to 10 × level px.
                    val jumpY = absSin(progress * PI.toFloat() * 20f + col + row) * (level * 10f)
                    val fy = rowY - jumpY
                    val fanColor = if ((col + row) % 2 == 0) awayColor.copy(alpha = 0.55f)
                    else homeColor.copy(alpha = 0.55f)
                    val skinColor = Color(if ((col+row)%3==0) 0xFFFCD34D else if ((col+row)%3==1) 0xFFF5CB90 else 0xFFE5B979)

                    // Torso
                    drawLine(skinColor, Offset(fx, fy+4f), Offset(fx, fy+12f), strokeWidth = 6f, cap = StrokeCap.Round)
                    // Shirt
                    drawRoundRect(fanColor, topLeft=Offset(fx-12f, fy+8f), size=Size(24f,20f), cornerRadius=CornerRadius(12f,4f))

                    // Head
                    drawCircle(skinColor, radius=9f, center=Offset(fx, fy))
                    // Hair/helmet
                    val hairColor = if ((col+row)%2==0) Color(0xFF3D2B1F) else Color(0xFF0F172A)
                    drawArc(hairColor, 180f, 180f, false, Offset(fx-9.5f, fy-10.5f), Size(19f,18f))
                    // Eyes and mouth
                    drawPlayerFace(fx, fy, 9f, dir=0f, fierce=false)

                    // Raised arms when loud
                    if (level > 0.50f && (col+row)%3==0) {
                        // The arm turns 4 full revolutions over progress 0..1, and each column is
                        // 45° ahead of the previous one.
                        val armAngle = (progress * 1440f + col * 45f) * 0.017453292f
                        drawLine(Color.White.copy(alpha = 0.55f),
                            Offset(fx, fy-12f),
                            Offset(fx+cos(armAngle)*16f, fy-12f+sin(armAngle)*8f),
                            strokeWidth=5f, cap=StrokeCap.Round)
                    }
                    // Flash camera occasionally
                    val flOn = ((col * 7 + row * 13 + (progress * 36f).toInt()) % 19 == 0)
                    // The flash step changes 36 times over progress 0..1. A different set of fans
                    // matches the modulo-19 test at each step.
                    if (flOn) drawCircle(Color.White.copy(alpha = 0.85f), radius=7f, center=Offset(fx, fy))
                }
            }

            // ── Arena wall ─────────────────────────────────────────────────────
            // Electronic noise meter display embedded in wall
            val gaugeCX = stadiumL + stadiumW * 0.50f
            val gaugeCY = stadiumT + stadiumH * 0.35f
            val gW = 230f  // full gauge width
            val gR = gW * 0.5f

            // Dark panel background
            drawArc(
                brush = Brush.radialGradient(listOf(Color(0xFF1E293B), Color(0xFF0F172A)),
                    center = Offset(gaugeCX, gaugeCY), radius = gR),
                startAngle=180f, sweepAngle=180f, useCenter=true,
                topLeft = Offset(gaugeCX - gR, gaugeCY - gR),
                size = Size(gW, gW))

            // Gauge arc
            drawArc(Color(0xFF334155), startAngle=180f, sweepAngle=180f, useCenter=false,
                topLeft = Offset(gaugeCX - gR, gaugeCY - gR),
                size = Size(gW, gW), style = Stroke(2.5f))

            // Tick marks
            for (t in 0..10) {
                // 0.017453292 converts degrees to radians. The 11 ticks run from 195° to 345° in
                // 15° steps, the same 150° span as the arc track and the needle. Angles grow
                // clockwise from 3 o'clock, so this span is the upper half.
                val tAngle = (195f + t * 15f) * 0.017453292f
                val isMaj = t % 2 == 0
                val tR1 = if (isMaj) gR - 18f else gR - 12f; val tR2 = gR - 4f
                drawLine(
                    when { t >= 8 -> Color(0xFFFF1E1E); t >= 5 -> Color(0xFFFACC15); else -> Color(0xFF3FB950) },
                    Offset(gaugeCX + cos(tAngle) * tR1,
                           gaugeCY + sin(tAngle) * tR1),
                    Offset(gaugeCX + cos(tAngle) * tR2,
                           gaugeCY + sin(tAngle) * tR2),
                    strokeWidth = if (isMaj) 3.5f else 2f, cap=StrokeCap.Round)
            }

            // Color arc track
            drawArc(Color(0xFF1E293B), startAngle=195f, sweepAngle=150f, useCenter=false,
                topLeft = Offset(gaugeCX - (gR-16f), gaugeCY - (gR-16f)),
                size = Size((gR-16f)*2f, (gR-16f)*2f), style = Stroke(14f, cap=StrokeCap.Round))

            // Filled arc — gradient sweep
            val arcSweep = 150f * level
            // The gradient runs across the gauge's full width by x position, not along the sweep.
            // A short arc therefore stays green and only a long one reaches red.
            val brush2 = Brush.horizontalGradient(
                listOf(Color(0xFF3FB950), Color(0xFFFACC15), Color(0xFFEF4444)),
                gaugeCX - gR, gaugeCX + gR)
            drawArc(brush2, startAngle=195f, sweepAngle=arcSweep, useCenter=false,
                topLeft = Offset(gaugeCX - (gR-16f), gaugeCY - (gR-16f)),
                size = Size((gR-16f)*2f, (gR-16f)*2f), style = Stroke(14f, cap=StrokeCap.Round))

            // Needle
            val nAngle = (195f + 150f * level) * 0.017453292f
            // The needle angle uses the same 195° + 150° × level mapping as the filled arc, so the
            // tip sits at the arc's end. The dark copy is offset and drawn first so it shows as a
            // shadow under the white needle.
            drawLine(Color.Black.copy(alpha = 0.5f), Offset(gaugeCX+2f, gaugeCY+3f),
                Offset(gaugeCX+cos(nAngle)*(gR-14f)+2f, gaugeCY+sin(nAngle)*(gR-14f)+3f),
                strokeWidth=5.5f, cap=StrokeCap.Round)
            drawLine(Color.White, Offset(gaugeCX,gaugeCY),
                Offset(gaugeCX+cos(nAngle)*(gR-14f), gaugeCY+sin(nAngle)*(gR-14f)),
                strokeWidth=4.5f, cap=StrokeCap.Round)
            drawCircle(Color(0xFF0F172A), radius=13f, center=Offset(gaugeCX,gaugeCY))
            drawCircle(Color(0xFFFFEA00), radius=8.5f, center=Offset(gaugeCX,gaugeCY))
            drawCircle(Color.White, radius=3.5f, center=Offset(gaugeCX,gaugeCY))

            // dB readout box
            drawRoundRect(Color(0xFF0F172A), topLeft=Offset(gaugeCX-44f, gaugeCY+10f),
                size=Size(88f,22f), cornerRadius=CornerRadius(6f,6f))
            drawRoundRect(if(level>0.85f) Color(0xFFFF1E1E) else Color(0xFFFFEA00),
                topLeft=Offset(gaugeCX-44f, gaugeCY+10f), size=Size(88f,22f),
                cornerRadius=CornerRadius(6f,6f), style=Stroke(1.5f))

            // Wall border in team color
            drawRoundRect(
                if(level>0.86f) Color(0xFFFF1E1E) else awayColor,
                topLeft=Offset(stadiumL, stadiumT), size=Size(stadiumW, stadiumH),
                cornerRadius=CornerRadius(40f,40f), style=Stroke(7f))

            // ── Speaker stacks on wall corners ─────────────────────────────────
            for (side in 0..1) {
                val spX = if (side == 0) stadiumL + 58f else stadiumR - 58f
                val spY = stadiumT + stadiumH * 0.36f
                // Support poles
                drawLine(Color(0xFF64748B), Offset(spX-14f, stadiumT+6f), Offset(spX-14f, spY-68f), strokeWidth=3f)
                drawLine(Color(0xFF64748B), Offset(spX+14f, stadiumT+6f), Offset(spX+14f, spY-68f), strokeWidth=3f)
                // Speaker cabinet
                drawRoundRect(Color(0xFF1E293B), topLeft=Offset(spX-30f, spY-68f),
                    size=Size(60f,136f), cornerRadius=CornerRadius(12f,12f))
                drawRoundRect(Color(0xFF64748B), topLeft=Offset(spX-30f, spY-68f),
                    size=Size(60f,136f), cornerRadius=CornerRadius(12f,12f), style=Stroke(3f))
                // Woofer speakers — grow with level
                val wr = (17f + 5f * pulse * level)
                // Woofer radius grows from 17 px by 5 × pulse × level; pulse 1 and level 1 give 22
                // px.
                drawCircle(Color(0xFF0F172A), wr, Offset(spX, spY-30f))
                drawCircle(awayColor, 8f, Offset(spX, spY-30f))
                drawCircle(Color(0xFF0F172A), wr, Offset(spX, spY+30f))
                drawCircle(homeColor, 8f, Offset(spX, spY+30f))
                // Sound waves emanating from speaker
                for (w2 in 1..3) {
                    // Rings sit at 62, 84 and 106 px plus a 0..20 px drift that wraps. This makes
                    // them creep outward, then snap back.
                    val wr2 = 40f + w2 * 22f + (progress * 48f) % 20f
                    // An arc from -45° faces right and one from 135° faces left, so each stack
                    // sends its waves toward the centre.
                    val ba = if (side == 0) -45f else 135f
                    drawArc(Color(0xFF38BDF8).copy(alpha=level*0.48f),
                        ba, 90f, false, Offset(spX-wr2, spY-wr2), Size(wr2*2f,wr2*2f),
                        style=Stroke(4f, cap=StrokeCap.Round))
                }
            }

            // ── Animated sound wave bars across floor ──────────────────────────
            val numBB  = 14; val bMaxH = stadiumH * 0.48f
            // The bars use the middle 72% of the width, with equal margins on both sides.
            val usableW = stadiumW * 0.72f
            val bLeft  = stadiumL + (stadiumW - usableW) * 0.5f
            val cellW  = usableW / numBB; val cellH = bMaxH / 10
            for (b in 0 until numBB) {
                val sineV  = absSin(progress * PI.toFloat() * 14f + b * 0.55f)
                val envel  = 0.38f * sineV + 0.62f
                // The envelope keeps each bar between 62% and 100% of level. Example: level 0.8 ×
                // envelope 0.62 gives 0.496, which lights 4 segments. At least one segment is
                // always lit.
                val frac   = (level * envel).coerceIn(0.12f, 1f)
                val active = (frac * 10).toInt().coerceIn(1, 10)
                val cx     = bLeft + b * cellW + cellW * 0.14f
                val cw     = cellW * 0.72f
                for (bl in 0 until 10) {
                    // Segment bl counts up from the floor. Each segment is 6 px shorter than its
                    // cell, which leaves gaps between them.
                    val cy    = stadiumB - (bl + 1) * cellH + 4f; val ch2 = cellH - 6f
                    val lit   = bl < active
                    val col   = when {
                        // Segments 5–7 are yellow and 8–9 are red, close to the tick colours, so
                        // the bars and the gauge agree.
                        bl >= 8  -> Color(0xFFFF1E1E); bl >= 5 -> Color(0xFFFACC15)
                        else     -> if (b % 2 == 0) awayColor else homeColor
                    }
                    drawRoundRect(if (lit) col else Color(0xFF1E293B).copy(alpha = 0.45f),
                        Offset(cx, cy), Size(cw, ch2), CornerRadius(6f,6f))
                    if (lit) drawRoundRect(Color.White.copy(alpha = 0.28f),
                        Offset(cx+4f, cy+2f), Size(cw-8f, ch2*0.35f), CornerRadius(3f,3f))
                }
                // The peak cap floats 10 px above the highest lit segment, plus up to 6 px of
                // pulse bounce.
                val pkBot = stadiumB - active * cellH - 10f - pulse * 6f
                drawRoundRect(Color.White, Offset(cx, pkBot), Size(cw, 6f), CornerRadius(3f,3f))
            }

        }
    }
}

/**
 * Returns |sin|, which lies in 0..1 and repeats every π.
 */
fun absSin(rad: Float): Float {
    val s = sin(rad)
    return if (s < 0f) -s else s
}
