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
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Zamboni nitro drag: header plus a canvas with two zamboni lanes, the staging
// tree, the checkered finish line and the racing rigs.
@Composable
fun ZamDragCanvas(
    awayName: String, homeName: String, awayColor: Color, homeColor: Color,
    progress: Float, pulse: Float, slotNum: Int, modifier: Modifier = Modifier,
) {
    val subP = progress
    // Winner is decided by slotNum parity
    val awayWins = (slotNum % 2 == 0)
    // The name is cut to 10 characters to keep the status line short.
    val winName = if (awayWins) awayName.take(10).uppercase() else homeName.take(10).uppercase()
    // The race finishes at 0.80 because raceT = (subP - 0.16) / 0.64 reaches 1 exactly at 0.16 +
    // 0.64 = 0.80. These thresholds must change together.
    val isDone = subP >= 0.80f

    // The phases are staging below 0.16, green from 0.16 up to 0.80, and finished from 0.80 on.
    val statusTxt = when {
        subP < 0.16f -> "🚥 STAGING TREE • REV ENGINES!"
        !isDone      -> "🟢 GREEN LIGHT • NITRO BOOST!"
        else         -> "🏁 $winName WINS BY 0.004s!"
    }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The header takes the winner's colour for the whole run, not only after the finish.
        BreakStageHeader(
            stageTitle = "🏎️ ZAMBONI NITRO DRAG!",
            stageColor = if (awayWins) awayColor else homeColor,
            clue = statusTxt,
            clueColor = Color(if (isDone) 0xFF3FB950 else 0xFFFFEA00)
        )

        Canvas(
            modifier = Modifier.fillMaxWidth().weight(1f),
            onDraw = {
                val w = size.width; val h = size.height
                val rx = w * 0.05f; val ry = h * 0.05f; val rw = w * 0.90f; val rh = h * 0.90f
                val midY = ry + rh * 0.5f
                // Strip: staging line inset from left, finish line inset from right — racers stay centered-ish
                val tx = rx + rw * 0.16f  // start/staging x
                val fx = rx + rw * 0.86f  // finish line x

                // ── 1. REAL ICE SURFACE + elongated strip ──────────────────────────
                drawRealIce(this, rx, ry, rw, rh, if (awayWins) awayColor else homeColor)
                // Dark translucent plate over the ice
                drawRoundRect(Color(0xFF0B1422).copy(alpha = 0.55f),
                    topLeft = Offset(rx + 16f, ry + 22f),
                    size = Size(rw - 32f, rh - 44f), cornerRadius = CornerRadius(28f, 28f))
                // Center line
                drawLine(Color(0xFF475569), Offset(rx + 24f, midY), Offset(rx + rw - 24f, midY), 12f)
                // small dashed strokes on the center line for speed feel
                for (d in 0..11) {
                    // There are 12 dashes spaced evenly between rx + 44 and rx + rw - 44, each 26
                    // px long.
                    val dx = rx + 44f + d * ((rw - 88f) / 12f)
                    drawLine(Color(0xFFFACC15), Offset(dx, midY), Offset(dx + 26f, midY), 4f, StrokeCap.Round)
                }

                // ── 2. CHECKERED FINISH LINE (right side) ──────────────────────────
                val chkCnt = 14; val chkH = (rh - 44f) / chkCnt
                for (c in 0 until chkCnt) {
                    // Rows span the plate's inner height (ry + 22 to ry + rh - 22) in 14 equal
                    // bands.
                    val cyTop = ry + 22f + c * chkH
                    val c1 = if (c % 2 == 0) Color.White else Color(0xFF0F172A)
                    // The second column takes the opposite colour of the first in each row, which
                    // makes the two 9 px columns either side of fx a checkerboard.
                    val c2 = if (c % 2 == 0) Color(0xFF0F172A) else Color.White
                    drawRect(c1, Offset(fx - 9f, cyTop), Size(9f, chkH))
                    drawRect(c2, Offset(fx, cyTop), Size(9f, chkH))
                }
                // Winner finish beacon near checker
                val winBeaconY = if (awayWins) ry + 26f else ry + rh - 26f
                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(fx - 18f, winBeaconY - 12f),
                    size = Size(36f, 24f), cornerRadius = CornerRadius(6f, 6f))
                if (isDone) drawCircle(Color(0xFF3FB950), radius = 8f, center = Offset(fx, winBeaconY))

                // ── 3. STAGING RACE TREE (left) ────────────────────────────────────
                val treeX = tx - 54f
                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(treeX - 18f, midY - 62f),
                    size = Size(36f, 124f), cornerRadius = CornerRadius(10f, 10f))
                drawRoundRect(Color(0xFF94A3B8), topLeft = Offset(treeX - 18f, midY - 62f),
                    size = Size(36f, 124f), cornerRadius = CornerRadius(10f, 10f), style = Stroke(3f))
                // Red bulb (progress < 0.16), amber bulbs (subP >= 0.03, 0.09), green (>= 0.16)
                val amber1 = subP >= 0.03f
                val amber2 = subP >= 0.09f
                val greenOn = subP >= 0.16f
                drawCircle(if (subP < 0.16f) Color(0xFFEF4444) else Color(0xFF450A0A), 10f, Offset(treeX, midY - 42f))
                drawCircle(if (amber1 && !greenOn) Color(0xFFFACC15) else Color(0xFF422006), 10f, Offset(treeX, midY - 14f))
                drawCircle(if (amber2 && !greenOn) Color(0xFFFACC15) else Color(0xFF422006), 10f, Offset(treeX, midY + 14f))
                if (greenOn) {
                    // The halo's alpha follows pulse and is capped at 0.45 of it, so it breathes
                    // behind the lit green bulb.
                    drawCircle(Color(0xFF3FB950).copy(alpha = pulse * 0.45f), 24f, Offset(treeX, midY + 42f))
                }
                drawCircle(if (greenOn) Color(0xFF3FB950) else Color(0xFF052E16), 11f, Offset(treeX, midY + 42f))

                // ── 4. ZAMBONI RIGS (two lanes) ────────────────────────────────────
                // raceT 0..1 across the strip once green drops at subP = 0.16
                val raceT = ((subP - 0.16f) / 0.64f).coerceIn(0f, 1f)
                // Wheel spin angle in degrees
                val wheelSpin = progress * 2880f  // big continuous spin for wheels

                // Two lane zamboni racers
                for (zi in 0..1) {
                    // This is true for exactly one lane, the winner's: lane 0 is always the away
                    // rig and lane 1 is the home rig.
                    val isA = (zi == 0 && awayWins) || (zi == 1 && !awayWins)
                    // Surge/lag: sine micro-surges per lane plus a lead bonus for the winner
                    val surge = if (raceT > 0f) {
                        val base = raceT
                        // sine micro-surges per lane offset by position
                        val wave = (kotlin.math.sin(PI.toFloat() * base * (2f + zi)) * 0.04f)
                        // The lead bonus grows with raceT: +0.04 × raceT for the winner and -0.03
                        // × raceT for the loser. For example, at raceT = 0.25 in lane 0, the wave
                        // is sin(π/2) × 0.04 = 0.04, so the winner's surge is 0.05.
                        wave + (if (isA) 0.04f else -0.03f) * base
                    } else 0f
                    // Both lanes are clamped so that the winner's rig can run up to 3% past the
                    // finish line while the loser's stops at 94%. At raceT = 1, both sine terms
                    // are 0 (sin 2π, sin 3π), so the winner reaches 1.04 and is clamped to 1.03,
                    // and the loser reaches 0.97 and is clamped to 0.94.
                    val pLane = (raceT + surge).coerceIn(0f, if (isA) 1.03f else 0.94f)
                    val zx = tx + pLane * (fx - tx)
                    // Lane heights are 27% and 73% of the strip. The win flash ring reuses the
                    // same fractions.
                    val zy = ry + (if (zi == 0) 0.27f else 0.73f) * rh
                    val lcol = if (zi == 0) awayColor else homeColor

                    // Skid marks behind the rig
                    drawLine(Color(0xFF0F172A).copy(alpha = 0.55f), Offset(tx - 52f, zy + 22f), Offset((zx - 30f).coerceAtLeast(tx), zy + 22f), 6f, StrokeCap.Round)
                    // Like the mark above, this stops 30 px behind the rig but is never shortened
                    // past tx, so it stays anchored at the staging line.
                    drawLine(Color(0xFF0F172A).copy(alpha = 0.55f), Offset(tx - 52f, zy + 30f), Offset((zx - 30f).coerceAtLeast(tx), zy + 30f), 6f, StrokeCap.Round)
                    // Starting nitro puff that fades as racing gains speed
                    if (subP < 0.32f) {
                        for (sm in 0..2) {
                            // Puffs sit further left with each index and drift left by up to 12.8
                            // px by subP = 0.32.
                            val off = tx - 58f - sm * 18f - 40f * subP
                            // The fade factor (1 - 2.5 × subP) would reach 0 at subP = 0.4, but
                            // the puff is cut at 0.32 while the factor is still 0.2. The third
                            // puff starts at alpha 0.21.
                            val a = (0.45f - sm * 0.12f) * (1f - subP * 2.5f).coerceAtLeast(0f)
                            drawCircle(Color.White.copy(alpha = a), 16f + sm * 8f, Offset(off, zy + 16f - sm * 8f))
                        }
                    }
                    // Motion blur behind fast ones: gradient that lengthens with position
                    if (zx > tx + 10f) {
                        // The gradient runs from tx - 45 to zx - 67 while the rect is zx - tx wide
                        // from tx - 45. The outer guard keeps the blur from appearing before the
                        // rig has moved 10 px.
                        drawRoundRect(Brush.horizontalGradient(colors = listOf(Color.Transparent, lcol.copy(alpha = 0.28f), Color.White.copy(alpha = 0.42f)), startX = tx - 45f, endX = zx - 67f),
                            topLeft = Offset(tx - 45f, zy - 29f), size = Size((zx - tx).coerceAtLeast(14f), 58f), cornerRadius = CornerRadius(13f, 13f))
                    }
                    // Front wheelie: quick flick up as lane engages, eases off with low speed
                    val wheelie = if (raceT in 0.01f..0.38f) -kotlin.math.sin(((raceT - 0.01f) / 0.37f) * PI.toFloat()) * 11f else 0f

                    // ── RIG (scaled + wheelie rotation about the rear wheel) ─────────
                    val zamboniScale = 1.12f
                    withTransform({
                        // Scaling about (zx, zy) keeps the rig's anchor on its lane position, so
                        // only the drawing grows by 12%.
                        scale(zamboniScale, zamboniScale, Offset(zx, zy))
                        // The pivot is the same point as rearW below, so the wheelie lifts the
                        // front about the rear wheel's centre. The angle is negative and peaks at
                        // 11° when raceT = 0.195.
                        rotate(wheelie, pivot = Offset(zx - 44f, zy + 26f))
                    }) {
                        // Tow hitch at rear
                        drawLine(Color(0xFF94A3B8), Offset(zx - 74f, zy + 20f), Offset(zx - 106f, zy + 28f), 4.5f)
                        drawCircle(Color(0xFF0F172A), 7f, Offset(zx - 108f, zy + 28f))

                        // ── FLAMES (rear exhaust once green drops) ─────────────────
                        if (subP >= 0.16f) {
                            val idx = PI.toFloat() * progress * 44f + zi
                            // Flame length swings between 54 and 118 px (86 ± 32), with 22 full
                            // cycles over progress 0..1. Adding zi offsets lane 1's phase by one
                            // radian.
                            val flList = kotlin.math.sin(idx) * 32f + 86f
                            drawRoundRect(Brush.horizontalGradient(colors = listOf(Color.Transparent, Color(0xFFEF4444), Color(0xFFFACC15), Color(0xFF38BDF8)), startX = zx - 90f - flList, endX = zx - 76f),
                                Offset(zx - 90f - flList, zy - 20f), Size(flList, 40f), CornerRadius(20f, 20f))
                            // This is the white exhaust core, drawn over the flame's root.
                            drawRoundRect(Color.White.copy(alpha = 0.85f), Offset(zx - 116f, zy - 8f), Size(34f, 16f), CornerRadius(8f, 8f))
                        }

                        // ── DEPLOYED PARACHUTE (finished + won) ─────────────────
                        if (isDone && isA) {
                            drawLine(Color.White.copy(alpha = 0.8f), Offset(zx - 88f, zy), Offset(zx - 142f, zy - 18f), 2.8f)
                            drawLine(Color.White.copy(alpha = 0.8f), Offset(zx - 88f, zy), Offset(zx - 142f, zy + 18f), 2.8f)
                            // The 180° sweep from 90° covers the left half of a 56 px circle
                            // centred near zx - 144, so the canopy opens behind the rig at the end
                            // of the shroud lines.
                            drawArc(Color(0xFFFFEA00), 90f, 180f, true, Offset(zx - 172f, zy - 28f), Size(56f, 56f))
                        }

                        // Engine block under body
                        drawRoundRect(Color(0xFF94A3B8), Offset(zx - 90f, zy - 22f), Size(16f, 46f), CornerRadius(4f, 4f))
                        // Driver skin tone per lane, used for neck and head
                        val skin = if (zi == 0) Color(0xFFF3C6A5) else Color(0xFFE5B979)
                        // This is the neck, in the same skin tone as the head.
                        drawRoundRect(skin, Offset(zx - 49f, zy - 37f), Size(8f, 8f), CornerRadius(2f,2f))
                        // Torso in lane colour
                        drawRoundRect(lcol.copy(alpha = 0.95f), Offset(zx - 58f, zy - 35f), Size(26f, 18f), CornerRadius(6f, 6f))
                        drawLine(Color.White, Offset(zx - 56f, zy - 33f), Offset(zx - 46f, zy - 33f), 3f)
                        // Hydraulic shoulder arm
                        drawLine(Color(0xFF64748B), Offset(zx - 36f, zy - 28f), Offset(zx - 24f, zy - 42f), 4f, StrokeCap.Round)
                        // Shoulder joint + head assembly
                        drawCircle(Color(0xFF0F172A), 8f, Offset(zx - 24f, zy - 42f))
                        drawCircle(Color(0xFFCBD5E1), 8f, Offset(zx - 24f, zy - 42f), style = Stroke(2.5f))
                        // Beacon light on arm — starts dark, lights red after race begins
                        drawCircle(if (subP >= 0.16f) Color.Red else Color(0xFF450A0A), 2f, Offset(zx - 24f, zy - 50f))
                        // ── ARMS + HEAD + HELMET ──────────────────────────────────────
                        // Shoulder bar
                        drawLine(lcol, Offset(zx - 46f, zy - 30f), Offset(zx - 34f, zy - 36f), 8f, StrokeCap.Round)
                        drawLine(lcol, Offset(zx - 34f, zy - 36f), Offset(zx - 24f, zy - 42f), 7f, StrokeCap.Round)
                        // Shoulder blob
                        drawCircle(Color.White, 4f, Offset(zx - 24f, zy - 42f))
                        // Head (skin + face)
                        drawCircle(skin, 14.5f, Offset(zx - 46f, zy - 46f))
                        drawPlayerFace(this, zx - 46f, zy - 45f, 14.5f, 1.0f, true)
                        // Helmet dome arc in lane colour + white brim
                        drawArc(lcol, 175f, 190f, useCenter = true,
                            Offset(zx - 62f, zy - 63f), Size(32f, 22f))
                        // This is the helmet brim across the top of the dome.
                        drawLine(Color.White, Offset(zx - 50f, zy - 62f), Offset(zx - 36f, zy - 62f), 2.5f)
                        // Visor strip
                        drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.45f), Offset(zx - 44f, zy - 50f), Size(15f, 9f), CornerRadius(2.5f, 2.5f))
                        // Visor glint
                        drawLine(Color.White.copy(alpha = 0.8f), Offset(zx - 42f, zy - 48f), Offset(zx - 32f, zy - 48f), 1.5f)
                        // Blade mark tilt: 60° while staging, flat once racing
                        val a = if (subP >= 0.16f) 0f else 60f
                        // Squeegee blade
                        drawRoundRect(Color(0xFFE2E8F0), Offset(zx + 22f, zy - 48f), Size(34f, 18f), CornerRadius(6f, 6f))
                        // Rubber scraper lip
                        drawRoundRect(Color(0xFF0F172A), Offset(zx + 44f, zy - 46f), Size(11f, 14f), CornerRadius(3f, 3f))
                        // Blade edge glow
                        withTransform({ rotate(a, pivot = Offset(zx + 50f, zy - 42f)) }) { drawLine(Color(0xFFEF4444), Offset(zx + 47f, zy - 43f), Offset(zx + 53f, zy - 43f), 3f) }
                        // Handle stub
                        withTransform({ rotate(a, pivot = Offset(zx + 50f, zy - 36f)) }) { drawLine(Color(0xFFEF4444), Offset(zx + 47f, zy - 37f), Offset(zx + 53f, zy - 37f), 3f) }
                        // ── BODY ─────────────────────────────────────────────────────
                        // Chassis shadow/under-glide plate
                        drawRoundRect(Color(0xFF1E293B), Offset(zx - 78f, zy + 2f), Size(158f, 26f), CornerRadius(8f, 8f))
                        // Main body hull — LANE COLOUR as primary fill with bright accent
                        drawRoundRect(lcol, Offset(zx - 76f, zy - 32f), Size(156f, 52f), CornerRadius(14f, 14f))
                        // Inner white racing stripe
                        drawRoundRect(Color.White, Offset(zx - 28f, zy - 16f), Size(98f, 12f), CornerRadius(5f, 5f))
                        // Gold accent below lane colour stripe
                        drawRoundRect(Color(0xFFFACC15), Offset(zx - 28f, zy - 2f), Size(98f, 6f), CornerRadius(3f, 3f))
                        // Tail vents with sparks while racing
                        for (v in 0..3) {
                            val vx = zx + 12f + v * 10f
                            drawLine(Color(0xFFCBD5E1), Offset(vx, zy - 8f), Offset(vx - 6f, zy - 28f), 4f, StrokeCap.Round)
                            // The step index (progress × 40) changes 40 times over the run. Its
                            // parity alternates which vents spark, so even and odd vents flicker
                            // in turn.
                            if (subP >= 0.16f && (v + (progress * 40f).toInt()) % 2 == 0) drawCircle(Color(0xFFFACC15), 5f, Offset(vx - 8f, zy - 34f))
                        }
                        // Headlight at the front
                        drawRoundRect(Color(0xFFFEF08A), Offset(zx + 72f, zy - 24f), Size(10f, 16f), CornerRadius(4f, 4f))
                        // ── WHEELS ───────────────────────────────────────────────────
                        val rearW = Offset(zx - 44f, zy + 26f)
                        val frontW = Offset(zx + 48f, zy + 28f)
                        // Rear wheel — dark rubber circle + bright metal hub + spokes
                        drawCircle(Color(0xFF0F172A), 24f, rearW)
                        drawCircle(Color(0xFFCBD5E1), 11f, rearW)
                        // Front wheel — smaller (ice wheel)
                        drawCircle(Color(0xFF0F172A), 17f, frontW)
                        drawCircle(Color(0xFFCBD5E1), 8f, frontW)
                        // Rotating spoke line on rear wheel
                        val spoke = wheelSpin * (PI.toFloat() / 180f)
                        drawLine(Color(0xFF1E293B),
                            Offset(rearW.x - cos(spoke) * 10f, rearW.y - sin(spoke) * 10f),
                            Offset(rearW.x + cos(spoke) * 10f, rearW.y + sin(spoke) * 10f), 3f)
                    }
                }

                // ── WIN FLASH ring on finish line ─────────────────────────────────
                if (isDone) {
                    // This must match the lane y used for the rigs, so the ring lands on the
                    // winner's lane at the finish line.
                    val wy = ry + rh * (if (awayWins) 0.27f else 0.73f)
                    drawCircle(Color(0xFF3FB950).copy(alpha = pulse), 64f, Offset(fx, wy), style = Stroke(8f))
                }
            }
        )
    }
}
