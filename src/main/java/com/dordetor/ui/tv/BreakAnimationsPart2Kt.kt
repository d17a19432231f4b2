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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Blimp-drop break scene: a header, then a canvas with a crowd of fans, prize boxes
// dropping on parachutes and the blimp crossing the arena.
@Composable
fun BlimpDropCanvas(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    modifier: Modifier = Modifier,
) {
    // The subtitle flips to the caught text at progress 0.80. This does not depend on how many
    // boxes have `drop` at 1.
    val done = progress >= 0.80f
    val title = "🎈 ARENA PRIZE BLIMP!!!"
    val subtitle = if (done) "🎉 6 PRIZE BOXES CAUGHT!" else "🎁 PARACHUTE COUPON DROP!"
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BreakStageHeader(title, Color(0xFFF59E0B), subtitle, awayColor)

        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val skyLeft = w * 0.05f
            val skyTop = h * 0.05f
            val skyWidth = w * 0.9f
            val skyHeight = h * 0.9f
            val skyBottom = skyTop + skyHeight
            val centerX = skyLeft + skyWidth * 0.5f

            drawRoundRect(
                brush = Brush.verticalGradient(
                    listOf(Color(0xFF050B14), Color(0xFF0F1E36), Color(0xFF1A3254)),
                    startY = skyTop,
                    endY = skyBottom,
                ),
                topLeft = Offset(skyLeft, skyTop),
                size = Size(skyWidth, skyHeight),
                cornerRadius = CornerRadius(40f),
            )

            repeat(2) { side ->
                val startX = skyLeft + (if (side == 0) 0.22f else 0.78f) * skyWidth
                // Each beam swings by up to 0.22 of the sky width, two full cycles over progress 0
                // to 1. The two sides are 2 rad out of phase so they don't move in step.
                val sway = sin(PI.toFloat() * progress * 4.0f + side * 2f) * (0.22f * skyWidth)
                // Trapezoid from a 20 px base at the truss (skyTop+26) to a 190 px base near the
                // floor, centred on the swinging point.
                val ropePath = Path().apply {
                    moveTo(startX - 10f, skyTop + 26f)
                    lineTo(centerX + sway - 95f, skyBottom - 20f)
                    lineTo(centerX + sway + 95f, skyBottom - 20f)
                    lineTo(10f + startX, skyTop + 26f)
                    close()
                }
                drawPath(
                    path = ropePath,
                    brush = Brush.verticalGradient(
                        listOf((if (side == 0) awayColor else homeColor).copy(alpha = 0.22f), Color.Transparent),
                        startY = skyTop + 26f,
                        endY = skyBottom - 20f,
                    ),
                )
            }

            drawLine(
                color = Color(0xFF334155),
                start = Offset(skyLeft + 30f, skyTop + 26f),
                end = Offset(skyLeft + skyWidth - 30f, skyTop + 26f),
                strokeWidth = 6f,
            )
            repeat(14) { idx ->
                val x = skyLeft + 45f + idx * ((skyWidth - 90f) / 13f)
                drawLine(
                    color = Color(0xFF334155),
                    start = Offset(x, skyTop + 6f),
                    end = Offset(x + 24f, skyTop + 26f),
                    strokeWidth = 3f,
                )
            }
            // Hanger rods holding the sign panel.
            drawLine(color = Color(0xFF64748B), start = Offset(centerX - 34f, skyTop + 26f), end = Offset(centerX - 34f, skyTop + 44f), strokeWidth = 4f)
            drawLine(color = Color(0xFF64748B), start = Offset(centerX + 34f, skyTop + 26f), end = Offset(centerX + 34f, skyTop + 44f), strokeWidth = 4f)
            // Sign panel with a blue and an amber half.
            drawRoundRect(
                color = Color(0xFF0F172A),
                topLeft = Offset(centerX - 64f, skyTop + 42f),
                size = Size(128f, 44f),
                cornerRadius = CornerRadius(10f),
            )
            // The blue and amber halves are each 50 px wide, leaving a 12 px gap at the panel
            // centre.
            drawRoundRect(
                color = Color(0xFF38BDF8).copy(alpha = 0.55f),
                topLeft = Offset(centerX - 56f, skyTop + 48f),
                size = Size(50f, 32f),
                cornerRadius = CornerRadius(6f),
            )
            drawRoundRect(
                color = Color(0xFFF59E0B).copy(alpha = 0.55f),
                topLeft = Offset(centerX + 6f, skyTop + 48f),
                size = Size(50f, 32f),
                cornerRadius = CornerRadius(6f),
            )
            // The border uses the same rect and radius as the sky fill, so the stroke traces its
            // edge.
            drawRoundRect(
                color = Color(0xFFF59E0B).copy(alpha = 0.75f),
                topLeft = Offset(skyLeft, skyTop),
                size = Size(skyWidth, skyHeight),
                cornerRadius = CornerRadius(40f),
                style = Stroke(width = 6f),
            )

            repeat(18) { idx ->
                val x = skyLeft + (idx * 0.05f + 0.07f) * skyWidth
                // Each fan bobs ±6 px with a phase offset of idx so the crowd doesn't move in
                // unison.
                val y = skyBottom - 28f + sin((progress * PI.toFloat() * 16f) + idx) * 6f
                val teamColour = if (idx % 2 == 0) awayColor.copy(alpha = 0.75f) else homeColor.copy(alpha = 0.75f)
                val armWobble = sin(progress * PI.toFloat() * 20f + idx * 1.3f) * 10f
                // Skin tone varies per idx so the crowd doesn't look identical.
                val skinColor = when (idx % 3) {
                    0 -> Color(0xFFFCD34D)
                    1 -> Color(0xFFF5CB90)
                    else -> Color(0xFFE5B979)
                }
                // Arms (team-coloured sleeves).
                drawLine(teamColour, Offset(x - 12f, y - 3f), Offset(x - 18f, y - 14f + armWobble * 0.5f), strokeWidth = 7f, cap = StrokeCap.Round)
                drawLine(skinColor, Offset(x - 18f, y - 14f + armWobble * 0.5f), Offset(x - 24f, y - 28f + armWobble), strokeWidth = 5f, cap = StrokeCap.Round)
                drawLine(teamColour, Offset(x + 12f, y - 3f), Offset(x + 18f, y - 14f - armWobble * 0.5f), strokeWidth = 7f, cap = StrokeCap.Round)
                drawLine(skinColor, Offset(x + 18f, y - 14f - armWobble * 0.5f), Offset(x + 24f, y - 28f - armWobble), strokeWidth = 5f, cap = StrokeCap.Round)
                // Neck + jersey body.
                drawLine(skinColor, Offset(x, y - 14f), Offset(x, y - 5f), strokeWidth = 8f, cap = StrokeCap.Round)
                drawRoundRect(
                    color = teamColour,
                    topLeft = Offset(x - 16f, y - 6f),
                    size = Size(32f, 28f),
                    cornerRadius = CornerRadius(14f, 6f),
                )
                // Head.
                drawCircle(skinColor, radius = 13f, center = Offset(x, y - 20f))
                // Quick hair crescent on top of head.
                val hairColor = if (idx % 2 == 0) Color(0xFF3D2B1F) else Color(0xFF0F172A)
                // A 190° sweep from 175° covers the top half of the head plus 5° on each side.
                drawArc(
                    color = hairColor,
                    startAngle = 175f,
                    sweepAngle = 190f,
                    useCenter = false,
                    topLeft = Offset(x - 13.5f, y - 33.5f),
                    size = Size(27f, 24f),
                )
                // Face via the shared DrawScope helper.
                drawPlayerFace(x, y - 20f, 13f, 0f, false)
            }

            val dropperCount = 6
            // Box idx starts falling at progress 0.08 + 0.11 * idx (0.08, 0.19 … 0.63) and is not
            // drawn at all before then. Each fall spans 0.42 of progress, so box 0 lands at 0.50
            // and box 5 would need 1.05.
            repeat(dropperCount) { idx ->
                val start = idx * 0.11f + 0.08f
                if (progress >= start) {
                    // The fall fraction is clamped, so `drop` sits at exactly 1 once landed. That
                    // switches from canopy to glow and confetti and pins the box at `landingY`.
                    val drop = ((progress - start) / 0.42f).coerceIn(0f, 1f)
                    // Boxes are spread from 0.18 to 0.805 of the sky width (idx 0 to 5, step
                    // 0.125).
                    val dropX = skyLeft + (idx * 0.125f + 0.18f) * skyWidth
                    val releaseY = skyTop + 0.24f * skyHeight
                    val landingY = skyBottom - 64f
                    // Sideways swing of 28 px narrows to 14 px as the box lands. At drop 1 the
                    // phase is 3π + idx, so a landed box rests at -28 * 0.5 * sin(idx) from
                    // `dropX`, not on it.
                    val sway = sin(drop * PI * 3.0 + idx).toFloat() * 28f * (1f - drop * 0.5f)
                    val px = dropX + sway
                    val py = releaseY + (landingY - releaseY) * drop
                    val chuteColour = if (idx % 2 == 0) awayColor else homeColor
                    if (drop < 1f) {
                        // Shroud lines and parachute canopy.
                        repeat(5) { rope ->
                            if (rope != 2) {
                                drawLine(
                                    color = Color.White.copy(alpha = 0.78f),
                                    start = Offset(px + (rope - 2) * 16f, py - 44f),
                                    end = Offset(px + (rope - 2) * 4f, py - 16f),
                                    strokeWidth = 2f,
                                )
                            }
                        }
                        // Upper half of an 84x60 oval whose centre is 46 px above the box centre.
                        drawArc(
                            color = chuteColour,
                            startAngle = 180f,
                            sweepAngle = 180f,
                            useCenter = true,
                            topLeft = Offset(px - 42f, py - 76f),
                            size = Size(84f, 60f),
                        )
                        // Same oval as the canopy. The 240° to 300° wedge leaves a white centre
                        // panel.
                        drawArc(
                            color = Color.White.copy(alpha = 0.9f),
                            startAngle = 240f,
                            sweepAngle = 60f,
                            useCenter = true,
                            topLeft = Offset(px - 42f, py - 76f),
                            size = Size(84f, 60f),
                        )
                        // Stripe details on the canopy.
                        repeat(3) { stripe ->
                            drawArc(
                                color = Color.White.copy(alpha = 0.55f),
                                startAngle = 180f,
                                sweepAngle = 180f,
                                useCenter = false,
                                topLeft = Offset(px + (stripe - 1) * 26f - 13f, py - 50f),
                                size = Size(26f, 10f),
                                style = Stroke(width = 2f),
                            )
                        }
                    } else {
                        // Landed box glow.
                        drawCircle(
                            color = Color(0xFFFFEA00).copy(alpha = pulse * 0.8f),
                            radius = 38f,
                            center = Offset(px, py),
                            style = Stroke(width = 5f),
                        )
                        // Confetti shards bursting on landing.
                        repeat(4) { s ->
                            val angle = (s * 90f + 360f * progress) * (PI.toFloat() / 180f)
                            val cx = px + cos(angle) * 28f
                            val cy = py - 14f + sin(angle) * 18f
                            drawRoundRect(
                                color = Color(if (s % 2 == 0) 0xFFFFEA00 else 0xFF38BDF8),
                                topLeft = Offset(cx - 6f, cy - 3f),
                                size = Size(12f, 6f),
                                cornerRadius = CornerRadius(2f),
                            )
                        }
                    }
                    // Prize box under the parachute, tied with a red ribbon.
                    drawRoundRect(
                        color = Color(0xFFD97706),
                        topLeft = Offset(px - 18f, py - 14f),
                        size = Size(36f, 32f),
                        cornerRadius = CornerRadius(6f),
                    )
                    // The orange base is offset so 2 px show on each side and 4 px below the
                    // yellow lid.
                    drawRoundRect(
                        color = Color(0xFFFFEA00),
                        topLeft = Offset(px - 16f, py - 16f),
                        size = Size(32f, 30f),
                        cornerRadius = CornerRadius(6f),
                    )
                    // Vertical ribbon + horizontal ribbon + bow.
                    drawLine(color = Color(0xFFEF4444), start = Offset(px, py - 16f), end = Offset(px, py + 14f), strokeWidth = 6f)
                    drawLine(color = Color(0xFFEF4444), start = Offset(px - 16f, py - 1f), end = Offset(px + 16f, py - 1f), strokeWidth = 6f)
                    // Bow loops sit just above the lid top at py-16.
                    drawCircle(color = Color(0xFFEF4444), radius = 6f, center = Offset(px - 6f, py - 19f), style = Stroke(width = 3f))
                    drawCircle(color = Color(0xFFEF4444), radius = 6f, center = Offset(px + 6f, py - 19f), style = Stroke(width = 3f))
                }
            }

            // The blimp crosses from 0.14 to 0.86 of the sky width as progress goes from 0 to 1.
            // Its body spans about -142 to +130 px around `blimpX`, counting fins and spike.
            val blimpX = skyLeft + (0.72f * progress + 0.14f) * skyWidth
            // Vertical bob of ±12 px completes two full cycles over progress 0 to 1.
            val blimpY = skyTop + 0.21f * skyHeight + sin(progress * PI.toFloat() * 4f) * 12f

            // Spotlight cone hitting the ground.
            val towBeamBottom = skyBottom - 24f
            // The spotlight is drawn before the blimp parts so the envelope and gondola cover its
            // narrow top.
            val spotPath = Path().apply {
                moveTo(blimpX - 16f, blimpY + 40f)
                lineTo(blimpX - 115f, towBeamBottom)
                lineTo(125f + blimpX, towBeamBottom)
                lineTo(blimpX + 16f, blimpY + 40f)
                close()
            }
            drawPath(
                spotPath,
                brush = Brush.verticalGradient(
                    listOf(Color(0xFFFEF08A).copy(alpha = 0.36f), Color.Transparent),
                    startY = blimpY + 40f,
                    endY = towBeamBottom,
                ),
            )

            // Tail fins at the rear of the blimp.
            val finPath1 = Path().apply {
                moveTo(blimpX - 88f, blimpY - 12f)
                lineTo(blimpX - 142f, blimpY - 54f)
                lineTo(blimpX - 118f, blimpY - 8f)
                close()
            }
            drawPath(finPath1, homeColor)
            val finPath2 = Path().apply {
                moveTo(blimpX - 88f, blimpY + 12f)
                lineTo(blimpX - 142f, blimpY + 54f)
                lineTo(blimpX - 118f, blimpY + 8f)
                close()
            }
            // Fins are drawn before the envelope, whose left edge at -118 px hides the fin roots
            // that start at -88 px.
            drawPath(finPath2, homeColor)

            // Gondola with lit windows and a lens underneath.
            drawRoundRect(
                color = Color(0xFF334155),
                topLeft = Offset(blimpX - 44f, blimpY + 30f),
                size = Size(88f, 26f),
                cornerRadius = CornerRadius(10f),
            )
            repeat(4) { window ->
                drawRoundRect(
                    color = Color(0xFFFEF08A),
                    topLeft = Offset(blimpX - 30f + window * 16f, blimpY + 36f),
                    size = Size(11f, 10f),
                    cornerRadius = CornerRadius(3f),
                )
            }
            drawCircle(color = Color(0xFF0F172A), radius = 9f, center = Offset(blimpX + 36f, blimpY + 56f))
            drawCircle(color = Color(0xFF38BDF8), radius = 4f, center = Offset(blimpX + 39f, blimpY + 57f))

            // Propeller housing and spinning blade.
            drawRoundRect(
                color = Color(0xFF94A3B8),
                topLeft = Offset(blimpX - 56f, blimpY + 36f),
                size = Size(14f, 14f),
                cornerRadius = CornerRadius(5f),
            )
            // Blade half-length is scaled by 20 px and recomputed from progress, so the drawn
            // blade grows and shrinks as the animation runs.
            val propellerHalf = absSin(PI.toFloat() * progress * 48f) * 20f
            drawLine(
                color = Color(0xFFE2E8F0),
                start = Offset(blimpX - 58f, blimpY + 43f - propellerHalf),
                end = Offset(blimpX - 58f, blimpY + 43f + propellerHalf),
                strokeWidth = 5f,
                cap = StrokeCap.Round,
            )

            // Envelope with highlight and shadow arcs.
            drawRoundRect(
                brush = Brush.verticalGradient(
                    listOf(awayColor.copy(alpha = 0.95f), awayColor, Color(0xFF0F172A).copy(alpha = 0.65f)),
                    startY = blimpY - 44f,
                    endY = blimpY + 44f,
                ),
                topLeft = Offset(blimpX - 118f, blimpY - 44f),
                size = Size(236f, 88f),
                cornerRadius = CornerRadius(64f),
            )
            drawArc(
                color = Color.White.copy(alpha = 0.22f),
                startAngle = 190f,
                sweepAngle = 160f,
                useCenter = false,
                topLeft = Offset(blimpX - 106f, blimpY - 36f),
                size = Size(212f, 44f),
                style = Stroke(width = 2.5f),
            )
            drawArc(
                color = Color.Black.copy(alpha = 0.22f),
                startAngle = 10f,
                sweepAngle = 160f,
                useCenter = false,
                topLeft = Offset(blimpX - 106f, blimpY - 8f),
                size = Size(212f, 44f),
                style = Stroke(width = 2.5f),
            )
            drawRoundRect(
                color = Color.White.copy(alpha = 0.32f),
                topLeft = Offset(blimpX - 92f, blimpY - 36f),
                size = Size(184f, 20f),
                cornerRadius = CornerRadius(20f),
            )
            // Nose cap and mooring spike.
            drawArc(
                color = Color.White.copy(alpha = 0.88f),
                startAngle = -65f,
                sweepAngle = 130f,
                useCenter = true,
                topLeft = Offset(blimpX + 68f, blimpY - 38f),
                size = Size(50f, 76f),
            )
            drawLine(
                color = Color(0xFFCBD5E1),
                start = Offset(blimpX + 118f, blimpY),
                end = Offset(blimpX + 130f, blimpY),
                strokeWidth = 4f,
                cap = StrokeCap.Round,
            )
            // Blinking tip lights.
            drawCircle(color = Color(0xFFEF4444).copy(alpha = pulse), radius = 6f, center = Offset(blimpX - 140f, blimpY - 52f))
            drawCircle(color = Color(0xFF3FB950).copy(alpha = pulse), radius = 5f, center = Offset(blimpX + 130f, blimpY))

            // LED strip with running lights.
            drawRoundRect(
                color = Color(0xFF0F172A),
                topLeft = Offset(blimpX - 76f, blimpY - 16f),
                size = Size(152f, 32f),
                cornerRadius = CornerRadius(12f),
            )
            // The glowing outline fades with `pulse` on top of the dark strip.
            drawRoundRect(
                color = Color(0xFFFFEA00).copy(alpha = pulse * 0.9f),
                topLeft = Offset(blimpX - 76f, blimpY - 16f),
                size = Size(152f, 32f),
                cornerRadius = CornerRadius(12f),
                style = Stroke(width = 3f),
            )
            repeat(9) { idx ->
                val lx = blimpX - 60f + idx * 15f
                // Neighbouring lights alternate, and the whole pattern flips every 1/30 of
                // progress, giving a running effect.
                val lit = (progress * 30f).toInt().plus(idx) % 2 == 0
                drawCircle(
                    color = Color(if (lit) 0xFFFFEA00 else 0xFF38BDF8),
                    radius = 4.5f,
                    center = Offset(lx, blimpY),
                )
            }
        }
    }
}
