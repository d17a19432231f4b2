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
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Ice curling bowl: the stone slides down the rink into the house and scatters the pins,
// while two sweepers brush ahead of it until the strike.
@Composable
private fun IceCurlingCanvas(awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // The 0.68 threshold is shared with hitT and throwProgress below. The stone arrives at the
    // house exactly when the strike begins, and the scatter uses the remaining 0.32 of progress.
    val isStrike = progress >= 0.68f
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader(
            "🥌 ICE CURLING BOWL!!!", Color(0xFF38BDF8),
            if (isStrike) "💥 STRIKE! ALL 10 PINS!" else "HARD! SWEEP! SWEEP!",
            Color(0xFFF59E0B)
        )
        // weight(1f) gives the canvas all the height left below the header.
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width; val h = size.height
            // rink area with inner margins
            val rs = 0.05f         // margin fraction
            // Each side keeps a 5% margin, so the rink spans 90% of the width and height.
            val rLeft = w * rs; val rTop = h * rs
            val rW = w * (1f - rs * 2f); val rH = h * (1f - rs * 2f)
            val rBot = rTop + rH; val cy = rTop + rH * 0.5f

            // ── Real ice texture base ──────────────────────────────
            drawRealIce(rLeft, rTop, rW, rH, Color(0xFF38BDF8))

            // ── Snow dust (pebbles on ice) ─────────────────────────
            for (peb in 0 until 32) {
                // The multipliers 53 and 37 spread the 32 pebbles deterministically, so the
                // pattern does not change between frames. For example, peb 1 lands at 53% across
                // and 37% down. The ±44px and ±28px insets keep pebbles inside the rink.
                val px = rLeft + 44f + ((peb * 53) % 100) / 100f * (rW - 88f)
                val py = rTop  + 28f + ((peb * 37) % 100) / 100f * (rH - 56f)
                drawCircle(Color.White.copy(alpha = .12f), 2.5f, Offset(px, py))
            }

            // ── Hacks (small foot blocks at ice A end) ────────────
            val hackX = rLeft + rW * .07f
            drawRoundRect(Color(0xFF0F172A), Offset(hackX, cy - 26f), Size(14f, 18f), CornerRadius(4f))
            drawRoundRect(Color(0xFF0F172A), Offset(hackX, cy + 8f),  Size(14f, 18f), CornerRadius(4f))

            // ── Hog line (red bar) ─────────────────────────────────
            val hogX = rLeft + rW * .28f
            drawLine(Color(0xFFEF4444).copy(alpha = .6f), Offset(hogX, rTop + 10f), Offset(hogX, rBot - 10f), 9f)

            // ── Centre line ────────────────────────────────────────
            drawLine(Color(0xFF38BDF8).copy(alpha = .38f), Offset(rLeft + 24f, cy), Offset(rLeft + rW - 24f, cy), 4f)

            // ── T-line through house centre ────────────────────────
            val houseX = rLeft + rW * .78f
            drawLine(Color(0xFF38BDF8).copy(alpha = .48f), Offset(houseX, rTop + 10f), Offset(houseX, rBot - 10f), 5f)

            // ── House rings ────────────────────────────────────────
            val hRad = rH * 0.36f
            // The rings are drawn largest first, so each smaller ring paints over the centre of
            // the previous one.
            drawCircle(awayColor.copy(alpha = .48f), hRad,      Offset(houseX, cy))
            drawCircle(Color.White.copy(alpha = .88f), hRad*.68f, Offset(houseX, cy))
            drawCircle(homeColor.copy(alpha = .82f),   hRad*.38f, Offset(houseX, cy))
            drawCircle(Color.White,                    hRad*.13f, Offset(houseX, cy))
            drawCircle(Color(0xFF0F172A), 3.5f, Offset(houseX, cy))

            // ── SKIP: right wing, oriented toward house ────────────
            val skX = rLeft + rW * .92f      // right of the house, near the rink end
            val skY = cy - hRad * 0.55f      // above central line
            drawOval(Color.Black.copy(alpha = .35f), Offset(skX - 18f, skY + 24f), Size(36f, 12f))
            // legs (athletic stance, facing left toward house)
            drawLine(Color(0xFF1E293B), Offset(skX - 7f, skY + 12f), Offset(skX - 9f, skY + 24f), 7f, StrokeCap.Round)
            drawLine(Color(0xFF1E293B), Offset(skX + 7f, skY + 12f), Offset(skX + 9f, skY + 24f), 7f, StrokeCap.Round)
            // curling boots
            drawRoundRect(Color.Black, Offset(skX - 13f, skY + 23f), Size(10f, 5f), CornerRadius(2f))
            drawRoundRect(Color(0xFF94A3B8), Offset(skX - 13f, skY + 27f), Size(10f, 2f), CornerRadius(0f))
            drawRoundRect(Color.Black, Offset(skX + 3f, skY + 23f), Size(10f, 5f), CornerRadius(2f))
            // neck
            drawRoundRect(Color(0xFFFDE68A), Offset(skX - 4f, skY - 21f), Size(8f, 10f), CornerRadius(2f))
            // jacket/torso
            drawRoundRect(awayColor, Offset(skX - 16f, skY - 14f), Size(32f, 30f), CornerRadius(9f))
            // head
            drawCircle(Color(0xFFFDE68A), 13f, Offset(skX, skY - 29f))
            drawPlayerFace(skX, skY - 28f, 12f, -0.5f, false)
            // helmet
            drawArc(awayColor, 180f, 180f, true, Offset(skX - 14f, skY - 44f), Size(28f, 16f))
            // skip broom, swaying with progress
            val skipBroomSway = (progress * 16f * PI.toFloat()).let { sy -> sin(sy) * 8f }
            // The sway phase of 16π covers 8 full sine cycles across progress, moving the broom
            // tip ±8px vertically.
            drawLine(
                color = Color(0xFFFACC15),
                start = Offset(skX - 16f, skY),
                end = Offset(skX - 36f, skY - 18f + skipBroomSway),
                strokeWidth = 5f,
                cap = StrokeCap.Round
            )
            drawRoundRect(Color(0xFFEF4444), Offset(skX - 44f, skY - 26f + skipBroomSway), Size(10f, 16f), CornerRadius(3f))
            // bent arm with gloved hand
            val throwArmEnd = Offset(skX - 10f, skY + 6f)
            drawLine(awayColor, Offset(skX - 6f, skY - 8f), throwArmEnd, 7f, StrokeCap.Round)
            drawLine(awayColor, throwArmEnd, Offset(skX - 22f, skY - 2f), 6f, StrokeCap.Round)
            drawOval(Color(0xFF1E293B), Offset(skX - 26f, skY - 6f), Size(8f, 10f))

            // ── Scatter pins ─────────────────────────────────────
            val hitT = ((progress - 0.68f) / 0.32f).coerceIn(0f, 1f)
            // hitT is 0 until progress reaches 0.68, then rises linearly to 1 at progress 1. For
            // example, progress 0.84 gives (0.84 - 0.68) / 0.32 = 0.5. Before the strike every pin
            // sits at its base offset with no rotation.
            var pi = 0
            // Rows 0..3 hold 1, 2, 3 and 4 pins, so pi runs 0..9 and gives the 10 pins the header
            // announces.
            for (row in 0..3) {
                for (col in 0..row) {
                    // Rows step 36px toward the rink end. Subtracting row * .5 centres each row on
                    // cy, so row 3 spans cy - 60 to cy + 60 in 40px steps.
                    val base = Offset(houseX - 24f + row * 36f, cy + (col - row * .5f) * 40f)
                    // Each pin gets its own direction 36° apart, from -160° for pi 0 to 164° for
                    // pi 9, so the ten pins fan out almost all the way round.
                    val scatterAngle = (-160f + pi * 36f) * (PI.toFloat() / 180f)
                    val sx = base.x + cos(scatterAngle) * 235f * hitT
                    val sy = base.y + sin(scatterAngle) * 190f * hitT
                    // Even pins spin one way and odd pins the other, reaching 320° at hitT 1.
                    val rot = hitT * 320f * ((pi % 2) * 2 - 1).toFloat()
                    // The shadow alpha falls from .38 to .19 as the pin flies off.
                    drawOval(Color.Black.copy(alpha = .38f * (1f - hitT * .5f)), Offset(sx-13f, sy+12f), Size(26f,10f))
                    // simple bowling pin
                    withTransform({ rotate(rot, pivot = Offset(sx, sy)) }) {
                        // These shapes are drawn inside the rotation about (sx, sy), so each pin
                        // spins about its own position.
                        drawRoundRect(Color(0xFFCBD5E1), Offset(sx-11f, sy-6f),  Size(22f,25f), CornerRadius(11f))
                        drawRoundRect(Color(0xFFF8FAFC), Offset(sx-9f,  sy-6f),  Size(16f,23f), CornerRadius(8f))
                        drawRoundRect(Color(0xFFF8FAFC), Offset(sx-6f,  sy-20f), Size(12f,18f), CornerRadius(6f))
                        drawCircle(Color(0xFFF8FAFC), 8.5f, Offset(sx, sy-22f))
                        drawLine(Color.White, Offset(sx-3f,sy-24f), Offset(sx-3f,sy+12f), 2.5f, StrokeCap.Round)
                        drawLine(Color(0xFFEF4444), Offset(sx-6f,sy-12f), Offset(sx+6f,sy-12f), 3f)
                        drawLine(Color(0xFFEF4444), Offset(sx-7f,sy-7f),  Offset(sx+7f,sy-7f),  3f)
                    }
                    pi++
                }
            }

            // ── Stone slides from the hacks toward the house ──────
            val throwProgress = (progress / .68f).coerceIn(0f, 1f)
            // The stone is drawn after the pins, so it covers them while it sits in the house.
            // throwProgress reaches 1 at progress 0.68. For example, progress 0.34 puts the stone
            // halfway from stoneFromX to houseX.
            val stoneFromX = rLeft + rW * .12f
            val stoneX = stoneFromX + (houseX - stoneFromX) * throwProgress
            val slideTrail = Brush.horizontalGradient(
                listOf(Color.Transparent, Color(0xFF38BDF8).copy(alpha = .22f), Color.White.copy(alpha = .34f)),
                startX = rLeft + 44f,
                endX = stoneX
            )
            // The trail width is stoneX minus its fixed start. Clamping it to 10px keeps the size
            // positive when the stone's start, which scales with width, lies left of the fixed
            // 44px inset.
            drawRoundRect(slideTrail, Offset(rLeft + 44f, cy - 28f), Size((stoneX - (rLeft + 44f)).coerceAtLeast(10f), 56f), CornerRadius(18f))
            drawCircle(Color.Black.copy(alpha = 0.45f), 45f, Offset(stoneX + 5f, cy + 9f))
            // Granite body rings, team-coloured top and a highlight arc.
            drawCircle(Color(0xFF334155), 43f, Offset(stoneX, cy))
            drawCircle(Color(0xFF64748B), 39f, Offset(stoneX, cy))
            drawCircle(Color(0xFF94A3B8), 33f, Offset(stoneX, cy))
            drawCircle(awayColor, 23f, Offset(stoneX, cy))
            drawArc(Color.White.copy(alpha = .55f), 200f, 75f, false, Offset(stoneX - 35f, cy - 35f), Size(70f, 70f), style = Stroke(4f, cap = StrokeCap.Round))
            // Over the full progress the handle turns 540°, which is one and a half turns. The
            // pivot at the stone centre keeps it spinning in place.
            val handleRotation = progress * 540f
            withTransform({ rotate(handleRotation, pivot = Offset(stoneX, cy)) }) {
                drawRoundRect(Color(0xFFFFEA00), Offset(stoneX - 18f, cy - 5.5f), Size(32f, 11f), CornerRadius(5.5f))
                drawCircle(Color(0xFF16A34A), 4.5f, Offset(stoneX - 12f, cy))
            }

            // ── Player sweepers ──────────────────────────────────
            if (!isStrike) {
                // A phase of 42π gives 21 sweep cycles over progress. The broom head swings ±34px,
                // and the two sweepers move in opposite directions.
                val sweepPhase = (progress * 14f * PI.toFloat() * 3f)
                val sweepAmp = sin(sweepPhase) * 34f
                val sweepTopY = cy - 68f
                val sweepBotY = cy + 68f
                for (side in 0..1) {
                    val isTop = side == 0
                    // Both sweepers stay 76px and 110px ahead of the moving stone, so they travel
                    // with it.
                    val px = stoneX + 76f + side * 34f
                    val py = if (isTop) sweepTopY else sweepBotY
                    // broom head oscillates sideways in front of the stone
                    val bx = px + if (isTop) sweepAmp else -sweepAmp
                    val by = if (isTop) cy - 10f else cy + 10f

                    // brush strokes shimmer toward the stone
                    drawCircle(Color.White.copy(.48f), 8f, Offset(bx - 14f, by))

                    // shadow
                    drawOval(Color.Black.copy(.35f), Offset(px - 26f, py + 18f), Size(48f, 16f))
                    // sprint stance: front leg forward, run-stance lean.
                    drawLine(Color(0xFF1E293B), Offset(px - 10f, py + 12f), Offset(px - 16f, py + 14f), 8f, StrokeCap.Round)
                    drawLine(Color(0xFF1E293B), Offset(px - 16f, py + 14f), Offset(px - 10f, py + 24f), 8f, StrokeCap.Round)
                    drawLine(Color(0xFF1E293B), Offset(px + 4f, py + 12f), Offset(px - 2f, py + 14f), 8f, StrokeCap.Round)
                    drawLine(Color(0xFF1E293B), Offset(px - 2f, py + 14f), Offset(px + 4f, py + 24f), 8f, StrokeCap.Round)
                    // broom handle and head
                    drawLine(Color(0xFFCBD5E1), Offset(px, py - 4f), Offset(bx, by), 6f, StrokeCap.Round)
                    drawRoundRect(Color(0xFFFFEA00), Offset(bx - 19f, by - 6.5f), Size(38f, 13f), CornerRadius(6f))
                    drawRoundRect(Color(0xFFEF4444), Offset(bx - 15f, by - 3f), Size(30f, 6f), CornerRadius(3f))
                    // body lean for faster motion.
                    withTransform({ rotate(-12f, pivot = Offset(px, py)) }) {
                        // neck, jersey, head and helmet
                        drawRoundRect(Color(0xFFFDE68A), Offset(px - 2f, py - 21f), Size(8f, 10f), CornerRadius(2f))
                        drawRoundRect(homeColor, Offset(px - 18f, py - 16f), Size(36f, 32f), CornerRadius(10f))
                        drawLine(Color.White, Offset(px - 16f, py), Offset(px + 16f, py), 4f)
                        drawCircle(Color(0xFFFDE68A), 13f, Offset(px + 2f, py - 29f))
                        drawPlayerFace(px + 2f, py - 28f, 12f, 0.4f, true)
                        drawArc(Color(0xFF0F172A), 180f, 180f, true, Offset(px - 11f, py - 44f), Size(26f, 15f))
                    }
                    // arms wagging the broom
                    val startArm = Offset(px + 8f, py - 8f)
                    val elbow = Offset(px + 14f, py - 12f)
                    // The hand is placed at the midpoint of the broom handle, so it stays on the
                    // handle while the head swings.
                    val handle = Offset((px + bx) * .5f, (py + by) * .5f)
                    drawLine(homeColor, startArm, elbow, 8f, StrokeCap.Round)
                    drawLine(homeColor, elbow, handle, 7f, StrokeCap.Round)
                    drawOval(Color(0xFF1E293B), Offset(handle.x - 6f, handle.y - 6f), Size(12f, 12f))
                }
            } else {
                // strike: expanding, fading ring around the house.
                drawCircle(
                    Color(0xFFFFEA00).copy(alpha = (1f - hitT) * pulse),
                    175f * hitT + 42f,
                    Offset(houseX, cy),
                    style = Stroke(9f)
                )
            }
        }
    }
}
