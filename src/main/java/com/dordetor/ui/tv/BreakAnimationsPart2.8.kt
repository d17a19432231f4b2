package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast

/**
 * Jumbotron dance-cam scene: stage, truss lights, dance floor, disco ball, confetti and a dancing crew.
 */
@Composable
fun DanceCamCanvas(awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // Maps progress 0..1 onto 7500..9999, truncated. For example, 0.5 gives 1249 + 7500 = 8749,
    // and 1.0 gives exactly 9999, which matches the fixed final banner.
    val hypePts = (progress * 2499f).toInt() + 7500
    val moveTxt = when {
        progress < 0.33f -> "🕺 THE ROBOT • $hypePts PTS"
        progress < 0.66f -> "🪩 DISCO FEVER • $hypePts PTS"
        else -> "🔥 CROWD WINNER • 9,999 PTS!"
    }
    // The header keeps its own height, and the canvas takes the rest through weight(1f).
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader("🕺 JUMBOTRON DANCE CAM!", Color(0xFFFFDF5D), moveTxt, Color(0xFF38BDF8))
        // The draw lambda is re-created whenever any of the four inputs changes. Since progress
        // changes each frame, that means every frame.
        Canvas(Modifier.fillMaxWidth().weight(1f), remember(awayColor, homeColor, progress, pulse) {
        { d: DrawScope ->
            val w = d.size.width; val h = d.size.height
            // There is a 5 % inset on each side, so the stage covers the middle 90 % in both
            // directions.
            val sX = w * 0.05f; val sY = h * 0.05f
            val aw = w * 0.9f; val ah = h * 0.9f
            val cx = sX + aw * 0.5f
            // The floor line sits at 72 % of stage height. The dancers stand on it and the tiles
            // hang below it.
            val floorY = sY + ah * 0.72f

            // Background jumbotron stage
            d.drawRoundRect(
                Brush.verticalGradient(
                    listOf(Color(0xFF060B16), Color(0xFF111C33), Color(0xFF080D1A)),
                    startY = sY, endY = sY + ah
                ),
                Offset(sX, sY), Size(aw, ah), CornerRadius(40f, 40f)
            )
            // Stage edge + truss lights
            val trussCol = Color(0xFF334155)
            d.drawLine(trussCol, Offset(sX + 36f, sY + 20f), Offset(sX + aw - 36f, sY + 20f), strokeWidth = 6f)
            for (i in 0 until 4) {
                // Lights sit at 18, 39, 60 and 81 % of the width and alternate between the team
                // colours.
                val lx = sX + aw * (0.18f + i * 0.21f)
                d.drawRoundRect(Color(0xFF475569), Offset(lx - 10f, sY + 18f), Size(20f, 16f), CornerRadius(4f, 4f))
                d.drawCircle(if (i % 2 == 0) awayColor else homeColor, 5f, Offset(lx, sY + 34f))
            }
            // Dance floor tiles
            val eq = 10
            // Ten equal columns fill the stage width after a 40 px margin on each side.
            val ew = (aw - 80f) / eq
            // Two tile rows share the space below the floor line, less 28 px of margin. At 0.48
            // each, both rows plus the 4 px gap use 0.96 of that space. For h = 1000, floorY = 698
            // and the space is 224, so each tile is about 107.5 px tall.
            val eHMax = (sY + ah - floorY - 28f) * 0.48f
            for (row in 0 until 2) {
                for (i in 0 until eq) {
                    val ex = sX + 40f + i * ew
                    val ey = floorY + 14f + row * (eHMax + 4f)
                    // Every third diagonal is lit. The pattern shifts one step each time progress
                    // crosses a multiple of 1/24. All terms are non-negative, so % never returns a
                    // negative value here.
                    val active = (row * 2 + i + (progress * 24f).toInt()) % 3 == 0
                    val eCol = when ((i + row) % 3) {
                        0 -> awayColor
                        1 -> Color(0xFFFFEA00)
                        else -> homeColor
                    }
                    d.drawRoundRect(
                        eCol.copy(alpha = if (active) 0.62f else 0.18f),
                        Offset(ex + 3f, ey), Size(ew - 6f, eHMax), CornerRadius(8f, 8f)
                    )
                    if (active) {
                        d.drawRoundRect(
                            Color.White.copy(alpha = 0.45f),
                            Offset(ex + 10f, ey + 5f), Size(ew - 20f, (eHMax - 10f).coerceAtLeast(4f)), CornerRadius(4f, 4f)
                        )
                    }
                    // Outline on every tile, brighter when lit
                    d.drawRoundRect(
                        Color.White.copy(alpha = if (active) 0.72f else 0.22f),
                        Offset(ex + 3f, ey), Size(ew - 6f, eHMax), CornerRadius(8f, 8f),
                        style = Stroke(width = 2f)
                    )
                }
            }
            // Disco ball + rays
            val ballY = sY + 60f
            // Outer glow
            d.drawRoundRect(
                Color(0xFFFFDF5D).copy(alpha = pulse * 0.75f),
                Offset(sX, sY), Size(aw, ah), CornerRadius(40f, 40f),
                style = Stroke(width = 6f)
            )
            // The chain starts on the truss line and ends 2 px inside the ball's 38 px radius, so
            // the two always touch.
            d.drawLine(Color(0xFF94A3B8), Offset(cx, sY + 20f), Offset(cx, ballY - 36f), strokeWidth = 4f)
            for (i in 0 until 10) {
                // 0.017453292 converts degrees to radians. The ten rays are 36 degrees apart, and
                // progress * 720 turns the whole fan twice over progress 0..1.
                val ang = (i * 36f + progress * 720f) * 0.017453292f
                val rCol = when (i % 3) {
                    0 -> awayColor
                    1 -> Color(0xFFFFEA00)
                    else -> homeColor
                }
                d.drawLine(
                    rCol.copy(alpha = 0.36f),
                    Offset(cx, ballY),
                    Offset(cx + cos(ang) * (0.44f * aw), absSin(ang) * (0.72f * ah) + ballY),
                    strokeWidth = 6f, cap = StrokeCap.Round
                )
            }
            // The ball is drawn after the rays so they appear to come from behind it.
            d.drawCircle(Color(0xFF94A3B8), 38f, Offset(cx, ballY))
            // Mirror tiles
            repeat(5) { j ->
                repeat(5) { k ->
                    if (((j - 2) * (j - 2) + (k - 2) * (k - 2)) <= 6) {
                        val tx = cx + (k - 2) * 10f; val ty = ballY + (j - 2) * 10f
                        // The sum can be negative. Kotlin's % keeps the dividend's sign, but -3 %
                        // 3 is still 0, so exactly the multiples of 3 light up.
                        val hot = ((j - 2) + (k - 2) + (progress * 30f).toInt()) % 3 == 0
                        d.drawRoundRect(if (hot) Color.White else Color(0xFFCBD5E1), Offset(tx - 4f, ty - 4f), Size(8f, 8f), CornerRadius(2f, 2f))
                    }
                }
            }
            // Confetti
            repeat(16) { i ->
                val px = sX + 55f + i * ((aw - 110f) / 15f) + sin(progress * PI.toFloat() * 6f + i) * 18f
                // Confetti falls by wrapping modulo ah - 70, so every piece stays between sY + 35
                // and sY + ah - 35. The stage must be taller than 70 px, or the modulo goes to
                // zero or negative and the positions break.
                val py = sY + 35f + (progress * 420f + i * 55f) % (ah - 70f)
                val col = when (i % 3) {
                    0 -> Color(0xFFFFEA00)
                    1 -> awayColor
                    else -> homeColor
                }
                d.drawRoundRect(col.copy(alpha = 0.8f), Offset(px - 5f, py - 3f), Size(10f, 6f), CornerRadius(2f, 2f))
            }
            // Dancing crew
            val crewColors = listOf(awayColor, Color(0xFFF59E0B), homeColor)
            repeat(3) { i ->
                val dx = cx + (i - 1) * (aw * 0.26f)
                val bounce = absSin(PI.toFloat() * progress * 16f + i) * 26f
                val dy = floorY - bounce
                val arm = sin(PI.toFloat() * progress * 20f + i * 1.5f) * 36f
                // stepSwing shares its phase with the bounce. A positive swing lifts only the back
                // foot and a negative one only the front, so at most one foot leaves the floor.
                val stepSwing = sin(PI.toFloat() * progress * 16f + i) * 14f

                // Personal spotlight cone behind each dancer
                val conePath = Path().apply {
                    moveTo(dx - 14f, sY + 20f)
                    lineTo(dx - 78f, floorY + 28f)
                    lineTo(dx + 78f, floorY + 28f)
                    lineTo(dx + 14f, sY + 20f)
                    close()
                }
                // The cone fades to transparent at its base, just below the feet.
                d.drawPath(conePath, Brush.verticalGradient(listOf(crewColors[i].copy(alpha = 0.26f), Color.Transparent), startY = sY + 20f, endY = floorY + 28f))

                // Glow orb
                d.drawCircle(crewColors[i].copy(alpha = pulse * 0.36f), 64f, Offset(dx, floorY + 20f))

                // === LEGS with animated step motion ===
                // Back leg
                val legBaseY = dy + 10f
                val legTipY = floorY + 14f
                val backKneeX = dx - 15f - stepSwing * 0.25f
                // The knee sits halfway between the hip and the lifted foot. With bounce 26 and
                // swing 14, legBaseY is floorY - 16 and the knee ends up at floorY - 8.
                val backKneeY = (legBaseY + floorY + 14f - max(0f, stepSwing)) * 0.5f
                val backFootX = dx - 18f - stepSwing * 0.5f
                val backFootY = legTipY - max(0f, stepSwing)
                // The legs are drawn before the jersey so the body covers the hip ends of the
                // strokes.
                d.drawLine(Color(0xFF1E293B), Offset(dx - 12f, legBaseY), Offset(backKneeX, backKneeY), strokeWidth = 14f, cap = StrokeCap.Round)
                d.drawCircle(Color(0xFF1E293B), 7f, Offset(backKneeX, backKneeY))
                d.drawLine(Color(0xFF1E293B), Offset(backKneeX, backKneeY), Offset(backFootX, backFootY), strokeWidth = 10f, cap = StrokeCap.Round)

                // Front leg
                val frontKneeX = dx + 15f + stepSwing * 0.25f
                // This uses -stepSwing, mirroring the back leg.
                val frontKneeY = (legBaseY + floorY + 14f - max(0f, -stepSwing)) * 0.5f
                val frontFootX = dx + 18f + stepSwing * 0.5f
                val frontFootY = legTipY - max(0f, -stepSwing)
                d.drawLine(Color(0xFF1E293B), Offset(dx + 12f, legBaseY), Offset(frontKneeX, frontKneeY), strokeWidth = 14f, cap = StrokeCap.Round)
                d.drawCircle(Color(0xFF1E293B), 7f, Offset(frontKneeX, frontKneeY))
                d.drawLine(Color(0xFF1E293B), Offset(frontKneeX, frontKneeY), Offset(frontFootX, frontFootY), strokeWidth = 10f, cap = StrokeCap.Round)

                // Sneakers with lace details (back foot)
                val backShoeX = dx - 28f - stepSwing * 0.5f
                // The shoe rises by the same amount as the back foot, so it stays under the leg
                // line.
                val backShoeY = floorY + 10f - max(0f, stepSwing)
                d.drawRoundRect(Color.White, Offset(backShoeX, backShoeY), Size(18f, 10f), CornerRadius(5f, 5f))
                d.drawLine(Color.LightGray, Offset(backShoeX + 4f, backShoeY + 3f), Offset(backShoeX + 12f, backShoeY + 3f), strokeWidth = 1f)
                d.drawLine(Color.LightGray, Offset(backShoeX + 4f, backShoeY + 6f), Offset(backShoeX + 12f, backShoeY + 6f), strokeWidth = 1f)
                d.drawLine(Color.Red, Offset(backShoeX + 2f, backShoeY + 9f), Offset(backShoeX + 16f, backShoeY + 9f), strokeWidth = 2f)

                // Sneakers with lace details (front foot)
                val frontShoeX = dx + 10f + stepSwing * 0.5f
                val frontShoeY = floorY + 10f - max(0f, -stepSwing)
                d.drawRoundRect(Color.White, Offset(frontShoeX, frontShoeY), Size(18f, 10f), CornerRadius(5f, 5f))
                d.drawLine(Color.LightGray, Offset(frontShoeX + 6f, frontShoeY + 3f), Offset(frontShoeX + 14f, frontShoeY + 3f), strokeWidth = 1f)
                d.drawLine(Color.LightGray, Offset(frontShoeX + 6f, frontShoeY + 6f), Offset(frontShoeX + 14f, frontShoeY + 6f), strokeWidth = 1f)
                d.drawLine(Color.Blue, Offset(frontShoeX + 2f, frontShoeY + 9f), Offset(frontShoeX + 16f, frontShoeY + 9f), strokeWidth = 2f)

                // === BODY (jersey details) ===
                d.drawRoundRect(crewColors[i], Offset(dx - 26f, dy - 52f), Size(52f, 64f), CornerRadius(14f, 14f))
                d.drawLine(Color.White.copy(alpha = 0.85f), Offset(dx - 26f, dy - 18f), Offset(dx + 26f, dy - 18f), strokeWidth = 7f)
                d.drawCircle(Color.White.copy(alpha = 0.8f), 10f, Offset(dx, dy - 34f))

                // === ARMS (with animated hands) ===
                val skinColor = when (i) {
                    0 -> Color(0xFFF3C6A5)
                    1 -> Color(0xFFD4A373)
                    else -> Color(0xFFFFCC99)
                }
                // Neck
                d.drawRoundRect(skinColor, Offset(dx - 6f, dy - 60f), Size(12f, 12f))

                // Left arm
                val lArmStartX = dx - 24f; val lArmStartY = dy - 38f
                val lArmMidX = dx - 40f; val lArmMidY = dy - 44f + arm * 0.4f
                val lArmEndX = dx - 58f; val lArmEndY = dy - 56f + arm
                d.drawLine(crewColors[i], Offset(lArmStartX, lArmStartY), Offset(lArmMidX, lArmMidY), strokeWidth = 12f, cap = StrokeCap.Round)
                d.drawLine(crewColors[i], Offset(lArmMidX, lArmMidY), Offset(lArmEndX, lArmEndY), strokeWidth = 11f, cap = StrokeCap.Round)
                // Left hand / fist
                d.drawOval(skinColor, Offset(lArmEndX - 7f, lArmEndY - 5f), Size(14f, 10f))
                d.drawLine(skinColor, Offset(lArmEndX - 9f, lArmEndY - 2f), Offset(lArmEndX - 5f, lArmEndY - 2f), strokeWidth = 2f)
                d.drawLine(skinColor, Offset(lArmEndX - 9f, lArmEndY + 2f), Offset(lArmEndX - 5f, lArmEndY + 2f), strokeWidth = 2f)

                // Right arm
                val rArmStartX = dx + 24f; val rArmStartY = dy - 38f
                val rArmMidX = dx + 40f; val rArmMidY = dy - 44f - arm * 0.4f
                // The arm is subtracted here but added on the left, so one hand rises while the
                // other drops.
                val rArmEndX = dx + 58f; val rArmEndY = dy - 56f - arm
                d.drawLine(crewColors[i], Offset(rArmStartX, rArmStartY), Offset(rArmMidX, rArmMidY), strokeWidth = 12f, cap = StrokeCap.Round)
                d.drawLine(crewColors[i], Offset(rArmMidX, rArmMidY), Offset(rArmEndX, rArmEndY), strokeWidth = 11f, cap = StrokeCap.Round)
                // Right hand
                d.drawOval(skinColor, Offset(rArmEndX - 7f, rArmEndY - 5f), Size(14f, 10f))
                d.drawLine(skinColor, Offset(rArmEndX + 5f, rArmEndY - 2f), Offset(rArmEndX + 9f, rArmEndY - 2f), strokeWidth = 2f)
                d.drawLine(skinColor, Offset(rArmEndX + 5f, rArmEndY + 2f), Offset(rArmEndX + 9f, rArmEndY + 2f), strokeWidth = 2f)

                // === HEAD ===
                d.drawCircle(skinColor, 22f, Offset(dx, dy - 78f))
                drawPlayerFace(d, dx, dy - 77f, 22f, 0f, false)

                // Hair
                val hairColor = when (i) {
                    0 -> Color(0xFF3E2723)
                    1 -> Color(0xFFFFB300)
                    else -> Color(0xFF212121)
                }
                d.drawArc(hairColor, 180f, 180f, true, Offset(dx - 22f, dy - 100f), Size(44f, 30f))

                // Hairline shadow
                d.drawRoundRect(Color(0xFF0F172A).copy(alpha = 0.28f), Offset(dx - 15f, dy - 84f), Size(30f, 8f), CornerRadius(4f, 4f))

                // Headphones for the center dancer
                if (i == 1) {
                    // The band arcs over the head, and the ear cups sit at the head centre height
                    // of dy - 78.
                    d.drawArc(
                        Color(0xFF38BDF8), 180f, 180f, false, Offset(dx - 24f, dy - 104f), Size(48f, 44f),
                        style = Stroke(width = 6f, cap = StrokeCap.Round)
                    )
                    d.drawCircle(Color(0xFF38BDF8), 8f, Offset(dx - 24f, dy - 78f))
                    d.drawCircle(Color(0xFF38BDF8), 8f, Offset(dx + 24f, dy - 78f))
                } else {
                    // Prop held up in the right hand
                    d.drawRoundRect(Color(0xFFFFEA00), Offset(rArmEndX - 10f, rArmEndY - 24f), Size(20f, 28f), CornerRadius(6f, 6f))
                }

                // Floating sparkles around dancer
                repeat(2) { s ->
                    val sy = dy - 30f - ((progress * 180f + s * 45f + i * 30f) % 90f)
                    // The sparkle rises through 90 px above dy - 30 and restarts. It makes two
                    // cycles as progress runs 0..1.
                    val sx = dx + if (s == 0) -48f else 48f
                    d.drawCircle(Color(0xFFFFEA00).copy(alpha = 0.8f * pulse), 5f, Offset(sx, sy))
                }
            }
            // Cinematic HUD corners
            val c = 24f; val b = 28f
            // The HUD brackets sit 24 px inside the stage edge, with 28 px arms.
            val l = sX + c; val r = sX + aw - c; val t = sY + c; val bo = sY + ah - c
            val fr = Color.White.copy(alpha = 0.75f)
            d.drawLine(fr, Offset(l, t), Offset(l + b, t), strokeWidth = 4f)
            d.drawLine(fr, Offset(l, t), Offset(l, t + b), strokeWidth = 4f)
            d.drawLine(fr, Offset(r - b, t), Offset(r, t), strokeWidth = 4f)
            d.drawLine(fr, Offset(r, t), Offset(r, t + b), strokeWidth = 4f)
            d.drawLine(fr, Offset(l, bo - b), Offset(l, bo), strokeWidth = 4f)
            d.drawLine(fr, Offset(l, bo), Offset(l + b, bo), strokeWidth = 4f)
            d.drawLine(fr, Offset(r - b, bo), Offset(r, bo), strokeWidth = 4f)
            d.drawLine(fr, Offset(r, bo - b), Offset(r, bo), strokeWidth = 4f)
            // LIVE badge
            d.drawRoundRect(Color(0xFF0F172A).copy(alpha = 0.8f), Offset(l + 14f, t + 10f), Size(54f, 22f), CornerRadius(11f, 11f))
            d.drawCircle(Color(0xFFEF4444).copy(alpha = pulse), 6f, Offset(l + 28f, t + 21f))
            d.drawRoundRect(Color.White.copy(alpha = 0.85f), Offset(l + 40f, t + 17f), Size(18f, 8f), CornerRadius(2f, 2f))
            // Animated level meter bars
            repeat(5) { i ->
                val bh = (absSin(PI.toFloat() * progress * 24f + i) * 14f + 6f)
                // The bars share the bottom edge t + 30 and grow upward. The last two are yellow.
                d.drawRoundRect(
                    if (i >= 3) Color(0xFFFFEA00) else Color(0xFF3FB950),
                    Offset(r - 56f + i * 8f, t + 30f - bh),
                    Size(5f, bh),
                    CornerRadius(2f, 2f)
                )
            }
        }
        })
    }
}
