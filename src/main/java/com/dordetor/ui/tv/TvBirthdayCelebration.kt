/*
 * Draws a fullscreen TV overlay that shows a scoreboard strip above a looping birthday "goal"
 * animation with a banner carrying the wish. BirthdayWishCelebrationOverlay works out the scores
 * and clock, starts the birthday song once and releases the player when the overlay leaves
 * composition. It also runs a frame loop that publishes a 4.8-second looping progress value and a
 * sine-driven strobe alpha. Both values feed BirthdayWishAnimationCanvas, which splits progress at
 * 0.44 into an approach phase and a scoring phase and paints the rink scene back to front. The
 * canvas then lays the text banner over the scene, and draw3DBirthdayCake and Vec3 serve only that
 * canvas.
 */
package com.dordetor.ui.tv

import android.os.SystemClock
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.board.formatLiveClock
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.ui.live.ArenaSoundEffects
import com.dordetor.ui.theme.parseHexColor
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Fullscreen TV celebration overlay for a birthday wish; tapping anywhere dismisses it. */
@Composable
fun BirthdayWishCelebrationOverlay(
    game: Game?,
    state: GameState?,
    board: ScoreboardSnapshot?,
    clockRunning: Boolean,
    birthdayWish: BirthdayWishConfig,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Team primary colors come from the game's hex strings, and game may be null, so the safe-call
    // chain can hand parseHexColor a null string; the Color constant is the default argument
    // passed with it.
    val homeColor = parseHexColor(game?.home?.primaryColorHex, Color(0xFFFF5252))
    val awayColor = parseHexColor(game?.away?.primaryColorHex, Color(0xFF58A6FF))
    // The clock turns green while it runs and yellow when it is stopped.
    val clockColor = if (clockRunning) Color(0xFF3FB950) else Color(0xFFFFEA00)

    // The board snapshot wins, then the state's display score, then 0; for example, with board
    // null and displayHomeScore 3 the card shows 3.
    val homeScore = board?.homeScore ?: state?.displayHomeScore ?: 0
    val awayScore = board?.awayScore ?: state?.displayAwayScore ?: 0
    // The same precedence applies to the clock, whose last fallback of 1,200,000 ms is twenty
    // minutes, before formatLiveClock renders it.
    val clockMs = board?.clockRemainingMs ?: state?.clockRemainingMs ?: 1_200_000L

    // remember keeps one sound player across recompositions; without it every frame of the strobe
    // loop would build a new player.
    val birthdayAudio = remember { ArenaSoundEffects() }
    // Keyed on Unit, the effect starts the song once when the overlay enters composition, and
    // onDispose releases the player when it leaves, for example after the caller reacts to
    // onDismiss.
    DisposableEffect(Unit) {
        birthdayAudio.playHappyBirthdaySong(true)
        onDispose { birthdayAudio.release() }
    }

    // Both values are Compose state, so each write in the frame loop recomposes whatever reads
    // them: the score strip border, the middle card border and the canvas.
    var playProgress by remember { mutableStateOf(0f) }
    var strobeAlpha by remember { mutableStateOf(1f) }

    // The coroutine loops until the overlay leaves composition; cancellation then ends it at the
    // delay call.
    LaunchedEffect(Unit) {
        // uptimeMillis is monotonic, so wall-clock changes cannot make elapsed jump or go
        // negative.
        val start = SystemClock.uptimeMillis()
        while (true) {
            val elapsed = SystemClock.uptimeMillis() - start
            // Progress wraps every 4,800 ms; for example, elapsed 7,200 gives 2,400 / 4,800 = 0.5,
            // the middle of the second loop.
            playProgress = ((elapsed % 4_800L) / 4_800f).coerceIn(0f, 1f)
            // Dividing by 110 makes one full sine cycle take about 2π × 110 ≈ 691 ms.
            val strobePhase = elapsed / 110.0
            val wave = sin(strobePhase).toFloat()
            // The wave's range of -1 to 1 maps onto an alpha of 0.32 to 1.0; a wave of 0 gives
            // 0.32 + 0.34 = 0.66.
            strobeAlpha = (0.32f + 0.68f * ((wave + 1f) * 0.5f)).coerceIn(0.30f, 1f)
            // A 16 ms pause gives roughly sixty updates per second; progress is recomputed from
            // the clock each time, so slow frames do not stretch the animation.
            delay(16L)
        }
    }

    // clickable comes before padding in the chain, so taps on the 24 dp margin also dismiss the
    // overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF030508))
            .clickable(onClick = onDismiss)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween pins the score strip to the top, and the weighted middle card fills the
        // remaining height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 1. Top Zone (Scoreboard Broadcast Overlay)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The away score sits on the left and the home score on the right, with borders in
                // the team colors at 75% opacity.
                Card(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF0D1117)),
                    border = BorderStroke(2.5.dp, awayColor.copy(alpha = 0.75f)),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = awayScore.toString(),
                            color = awayColor,
                            fontSize = 48.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }

                // The centre panel takes weight 1.4 of 3.4, about 41% of the row after spacing,
                // and its border alpha follows the strobe every frame.
                Surface(
                    modifier = Modifier.weight(1.4f),
                    shape = RoundedCornerShape(16.dp),
                    color = Color.Black,
                    border = BorderStroke(3.dp, Color(0xFFFFEA00).copy(alpha = strobeAlpha)),
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            text = "🎂 ARENA BIRTHDAY CELEBRATION",
                            color = Color(0xFFFF4081),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 1.8.sp,
                        )
                        // The clock text switches between green and yellow through clockColor.
                        Text(
                            text = formatLiveClock(clockMs),
                            color = clockColor,
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 4.sp,
                        )
                    }
                }

                // The home score card mirrors the away card on the right side of the row.
                Card(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF0D1117)),
                    border = BorderStroke(2.5.dp, homeColor.copy(alpha = 0.75f)),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = homeScore.toString(),
                            color = homeColor,
                            fontSize = 48.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }
            }

            // 2. Middle Zone (goal cutscene canvas)
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(vertical = 16.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF080A18)),
                border = BorderStroke(3.5.dp, if (strobeAlpha > 0.65f) Color(0xFFFFEA00) else Color(0xFFFF4081)),
            ) {
                // The card wrapping the canvas flips its border between yellow and pink each time
                // strobeAlpha crosses 0.65, so it blinks in step with the strobe.
                BirthdayWishAnimationCanvas(
                    birthdayWish = birthdayWish,
                    progress = playProgress,
                    strobeAlpha = strobeAlpha,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Animated birthday goal cutscene on a rink, topped by a jumbotron-style banner with the wish.
 */
@Composable
fun BirthdayWishAnimationCanvas(
    birthdayWish: BirthdayWishConfig,
    progress: Float,
    strobeAlpha: Float,
    modifier: Modifier = Modifier,
) {
    // Blank or whitespace-only fields fall back to fixed captions after trimming; for example "
    // ava " becomes "AVA" and "   " becomes "HOCKEY ALL-STAR".
    val recipient = birthdayWish.recipientName.trim().ifBlank { "HOCKEY ALL-STAR" }.uppercase()
    val customMessageText = birthdayWish.customMessage.trim().ifBlank { "HAPPY BIRTHDAY!" }.uppercase()
    // The jersey keeps its case and defaults to "99" when blank.
    val jersey = birthdayWish.jerseyNumber.trim().ifBlank { "99" }
    val senderRole = birthdayWish.selectedByRole.trim().ifBlank { "Scorekeeper" }.uppercase()
    // goalT marks the goal moment; in a 4.8-second loop it falls at about 2.11 s.
    val goalT = 0.44f
    val isScoringPhase = progress >= goalT
    // dollyProgress stretches progress 0 to 0.44 onto 0 to 1 and holds 1 afterwards, so progress
    // 0.22 gives 0.5. celebrationProgress below maps 0.44 to 1 onto 0 to 1, so progress 0.72 gives
    // 0.28 / 0.56 = 0.5.
    val dollyProgress = (progress / goalT).coerceIn(0f, 1f)
    val celebrationProgress =
        if (isScoringPhase) ((progress - goalT) / (1f - goalT)).coerceIn(0f, 1f) else 0f
    // sirenFlash steps 0, 1, 2 eighteen times per loop, about every 267 ms, and drives the banner
    // colors.
    val sirenFlash = ((progress * 18f).toInt() % 3)

    Box(modifier = modifier) {
        // Canvas calls paint in order, with later shapes covering earlier ones. The sequence runs
        // backdrop, boards, ice, spotlights, lines, fireworks, streamers, confetti, net, hat,
        // cake, goalie, skater, puck and goal lamp, and reordering them changes what hides what.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // All rink geometry is measured from these two bands: the ice runs from 44% to 98% of
            // the canvas height.
            val iceTop = h * 0.44f
            val iceBottom = h * 0.98f

            // 1. Epic Stadium Backdrop
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF070B19), Color(0xFF0D1836), Color(0xFF1E1B4B)),
                    startY = 0f,
                    endY = iceTop,
                ),
            )
            // Boards (Spectator rail facing the camera)
            val boardsH = 45f
            // The boards band is a fixed 45 canvas pixels tall just above iceTop, so it does not
            // grow with the canvas height.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF38BDF8).copy(alpha = 0.12f), Color(0xFF38BDF8).copy(alpha = 0.28f)),
                    startY = iceTop - boardsH,
                    endY = iceTop,
                ),
                topLeft = Offset(0f, iceTop - boardsH),
                size = Size(w, boardsH),
            )
            // White glass barrier divider
            drawLine(
                Color.White.copy(alpha = 0.45f),
                Offset(0f, iceTop - boardsH + 3f),
                Offset(w, iceTop - boardsH + 3f),
                strokeWidth = 2f,
            )
            // Vertical stanchions in the glass
            val stanchions = 14
            // The inclusive range draws 15 posts, with the first at x = 0 and the last at x = w.
            for (k in 0..stanchions) {
                val sx = k * (w / stanchions)
                drawLine(
                    Color(0xFF64748B).copy(alpha = 0.6f),
                    Offset(sx, iceTop - boardsH),
                    Offset(sx, iceTop),
                    strokeWidth = 3f,
                )
            }
            // Kick plate line & trim
            drawLine(Color(0xFFFFEA00).copy(alpha = 0.9f), Offset(0f, iceTop), Offset(w, iceTop), strokeWidth = 6f)
            // The 8-pixel trim starts 1 pixel below iceTop, which is why the ice begins at iceTop
            // + 9.
            drawRect(Color(0xFFEAB308).copy(alpha = 0.85f), topLeft = Offset(0f, iceTop + 1f), size = Size(w, 8f))

            // 2. Beautiful Ice Surface
            val iceGradient = Brush.verticalGradient(
                colors = listOf(Color(0xFFE0F2FE).copy(alpha = 0.85f), Color(0xFFBAE6FD).copy(alpha = 0.92f), Color(0xFFF0F9FF)),
                startY = iceTop + 9f,
                endY = iceBottom,
            )
            // The height subtracts the 9-pixel offset so the ice ends exactly at iceBottom.
            drawRect(iceGradient, topLeft = Offset(0f, iceTop + 9f), size = Size(w, iceBottom - iceTop - 9f))

            // Ice Rink Markings (Perspective single point horizontal lines)
            for (lineIdx in 1..4) {
                // Four lines sit at 1/5 to 4/5 of the ice depth and grow bolder toward the viewer;
                // lineIdx 4 gives progLine 0.8, alpha 0.18 and width 3.1.
                val progLine = lineIdx / 5f
                val ry = iceTop + (iceBottom - iceTop) * progLine
                val brightAlpha = 0.1f + progLine * 0.1f
                drawLine(
                    color = Color(0xFF0284C7).copy(alpha = brightAlpha),
                    start = Offset(w * 0.04f, ry),
                    end = Offset(w * 0.96f, ry),
                    strokeWidth = 1.5f + progLine * 2f,
                )
            }

            // 3. Under-lighting Spotlights & Broadcast Rays
            val sweepAngle = sin(progress * PI.toFloat() * 2f) * 0.35f
            // Sine and cosine of the same phase keep the two beams a quarter cycle apart, each
            // swinging ±0.35 rad once per loop.
            val backAngle = cos(progress * PI.toFloat() * 2f) * 0.35f
            val spotlights = listOf(
                Triple(w * 0.25f, Color(0xFFFF4081).copy(alpha = 0.15f), sweepAngle),
                Triple(w * 0.75f, Color(0xFFFFEA00).copy(alpha = 0.15f), backAngle),
            )
            // Each beam is a triangle hanging from (cx, 0) with a half-width of 0.22 rad around
            // angleRad. At angleRad 0 its bottom corners land at about cx ± 0.218 h.
            for ((cx, sColor, angleRad) in spotlights) {
                val path = Path().apply {
                    moveTo(cx, 0f)
                    lineTo(sin(angleRad - 0.22f) * h + cx, h)
                    lineTo(sin(angleRad + 0.22f) * h + cx, h)
                    close()
                }
                // copy(alpha) replaces the 0.15 alpha given in the list, so the beam actually
                // fades from 0.28 at the top to 0.04 at the bottom.
                drawPath(
                    path = path,
                    brush = Brush.verticalGradient(
                        colors = listOf(sColor.copy(alpha = 0.28f), sColor.copy(alpha = 0.04f)),
                        startY = 0f,
                        endY = h,
                    ),
                )
            }

            // 4. Center Ice Markings
            // Blue line
            val blueLineX = w * 0.30f
            // The blue line leans 4% of the width left toward the bottom, and the red goal line
            // below leans 2% right, giving a slight perspective.
            drawLine(
                Color(0xFF2563EB).copy(alpha = 0.65f),
                Offset(blueLineX, iceTop + 9f),
                Offset(blueLineX - w * 0.04f, iceBottom),
                strokeWidth = 14f,
            )
            // Goal line (Red)
            val goalLineX = w * 0.80f
            drawLine(
                Color(0xFFEF4444).copy(alpha = 0.85f),
                Offset(goalLineX, iceTop + 9f),
                Offset(goalLineX + w * 0.02f, iceBottom),
                strokeWidth = 8f,
            )

            // 5. Fireworks and Celebration Confetti
            val fireworkColors = listOf(
                Color(0xFFFFEA00),
                Color(0xFFFF4081),
                Color(0xFF00E5FF),
                Color(0xFF76FF03),
                Color(0xFFFF9100),
                Color(0xFFE040FB),
            )
            // Eight launch points share six colors by index modulo 6, so indices 6 and 7 reuse the
            // first two colors.
            val launchOrigins = listOf(
                Offset(w * 0.10f, h * 0.18f),
                Offset(w * 0.22f, h * 0.30f),
                Offset(w * 0.34f, h * 0.14f),
                Offset(w * 0.50f, h * 0.12f),
                Offset(w * 0.66f, h * 0.15f),
                Offset(w * 0.78f, h * 0.28f),
                Offset(w * 0.90f, h * 0.18f),
                Offset(w * 0.58f, h * 0.32f),
            )

            for (idx in launchOrigins.indices) {
                val origin = launchOrigins[idx]
                // Each firework cycles 2.2 times per loop, offset by 0.13 per index; at progress
                // 0.5, index 3 gives (1.1 + 0.39) % 1 = 0.49.
                val burstCycle = (progress * 2.2f + idx * 0.13f) % 1f
                val fwColor = fireworkColors[idx % fireworkColors.size]

                // The first 16% of each cycle is the rising rocket, and the remaining 84% is the
                // burst.
                if (burstCycle < 0.16f) {
                    // Rising rocket trail
                    val riseT = (burstCycle / 0.16f)
                    // With riseT 0 the rocket head sits at iceTop, and with riseT 1 it reaches the
                    // launch point's y.
                    val trailY = iceTop - (iceTop - origin.y) * riseT
                    val tailBrush = Brush.verticalGradient(
                        colors = listOf(fwColor, Color.Transparent),
                        startY = trailY,
                        endY = trailY + 60f,
                    )
                    // minOf stops the 60-pixel tail from reaching below the top of the ice while
                    // the rocket is still low.
                    drawLine(
                        tailBrush,
                        Offset(origin.x, trailY),
                        Offset(origin.x, minOf(trailY + 60f, iceTop)),
                        strokeWidth = 5.5f,
                        cap = StrokeCap.Round,
                    )
                    drawCircle(Color.White, 6.5f, Offset(origin.x, trailY))
                } else {
                    // Explosion spark 3D Burst!
                    val burstT = ((burstCycle - 0.16f) / 0.84f).coerceIn(0f, 1f)
                    // The radius grows linearly with burstT; idx % 3 adds 0, 2 or 4% of the width,
                    // so index 5 ends at 0.13 w.
                    val sphereRadius = (w * 0.09f + idx % 3 * w * 0.02f) * burstT
                    val sparkMoveFrac = 0.75f * burstT
                    // Spark opacity falls from 1 at the start of the burst to 0.25 at its end.
                    val sparkAlpha = (1f - sparkMoveFrac).coerceIn(0.15f, 1f)
                    // Coronal base burst
                    drawCircle(
                        color = Color.White.copy(alpha = 0.9f * (1f - burstT * 2f).coerceAtLeast(0f)),
                        radius = 26f * (1f - burstT),
                        center = origin,
                    )
                    // The white core drawn just before shrinks from radius 26 and is fully
                    // transparent by burstT 0.5. This tinted disc instead grows to three quarters
                    // of the burst radius.
                    drawCircle(
                        color = fwColor.copy(alpha = sparkAlpha * 0.4f),
                        radius = sphereRadius * 0.75f,
                        center = origin,
                    )
                    val sparkCount = 24
                    // The 24 sparks follow a spiral over a sphere: each step turns 137.5° around
                    // the axis while the axial coordinate rises evenly.
                    for (s in 0 until sparkCount) {
                        val theta = s * 137.5f * (PI.toFloat() / 180f)
                        val phiStep = s.toFloat() / sparkCount
                        // phi runs from -1 at s = 0 up to about 0.917 at s = 23, and never reaches
                        // +1.
                        val phi = phiStep * 2f - 1f
                        // sPhi is the ring radius at height phi, which keeps (soX, soY, soZ) at
                        // unit length.
                        val sPhi = sqrt(1f - phi * phi)
                        // 3D burst vector
                        val soX = cos(theta) * sPhi
                        val soY = sin(theta) * sPhi
                        val soZ = phi
                        // Gravity dip pulls the sparks down as the burst ages
                        val rotVec = Vec3(soX * sphereRadius, soY * sphereRadius + burstT * burstT * 35f, soZ * sphereRadius)
                        // Perspective scale from the spark depth
                        val depthScale = 700f / (rotVec.z + 700f + 120f)
                        val sx = origin.x + rotVec.x * depthScale
                        val sy = origin.y + rotVec.y * depthScale
                        // Dot size falls with depth and age, down to 60% at burstT 1, and the draw
                        // call keeps a radius of at least 1.5.
                        val sSize = 5.5f * depthScale * (1f - burstT * 0.4f)
                        val sAlpha = ((0.6f + depthScale * 0.4f) * sparkAlpha).coerceIn(0f, 1f)
                        // Even-numbered sparks take the firework color and odd ones are white.
                        val sparkColor = if (s % 2 == 0) fwColor.copy(alpha = sAlpha) else Color.White.copy(alpha = sAlpha)
                        drawCircle(sparkColor, radius = sSize.coerceAtLeast(1.5f), center = Offset(sx, sy))
                        // Trails
                        val trailEX = origin.x + rotVec.x * 0.85f * depthScale
                        val trailEY = origin.y + (rotVec.y - 6f) * 0.85f * depthScale
                        drawLine(
                            fwColor.copy(alpha = sAlpha * 0.65f),
                            Offset(trailEX, trailEY),
                            Offset(sx, sy),
                            strokeWidth = sSize * 0.65f,
                            cap = StrokeCap.Round,
                        )
                    }
                }
            }

            // Falling wavy streamers
            val streamerCount = 18
            for (strIdx in 0 until streamerCount) {
                // Eighteen streamers are spaced evenly from 4% of the width (index 0) to 96%
                // (index 17).
                val baseX = w * (strIdx.toFloat() / (streamerCount - 1) * 0.92f + 0.04f)
                // Streamers fall 1.35 times per loop, each starting 0.13 of a cycle behind the
                // previous one.
                val fallProgress = (progress * 1.35f + strIdx * 0.13f) % 1f
                // Head y runs from -0.1 h to 1.05 h, so each streamer enters above the top edge
                // and leaves below the bottom.
                val headY = -h * 0.1f + 1.15f * h * fallProgress
                val streamerLen = h * 0.22f
                val sColor = fireworkColors[strIdx % fireworkColors.size]
                val segments = 10
                val streamerPath = Path().apply {
                    for (seg in 0..segments) {
                        val t = seg.toFloat() / segments
                        val segY = headY - t * streamerLen
                        // Each point sways ±18 pixels; mixing fall phase, position along the
                        // streamer and index keeps neighbouring streamers out of step, while segY
                        // climbs upward from the head.
                        val segX = sin(10f * fallProgress + t * 6f + strIdx) * 18f + baseX
                        if (seg == 0) moveTo(segX, segY) else lineTo(segX, segY)
                    }
                }
                drawPath(
                    streamerPath,
                    sColor.copy(alpha = 0.85f),
                    style = Stroke(width = 6f, cap = StrokeCap.Round),
                )
            }

            // Confetti Rain
            val confCount = 48
            for (cIdx in 0 until confCount) {
                // 3D Rotation of confetti
                val seed = cIdx * 17.3f
                // The seed spreads the spin phases so the 48 pieces do not tumble in unison; the
                // angles are in radians.
                val rotSpeedX = progress * 14f + seed
                val rotSpeedY = 18f * progress + 1.3f * seed
                // Quick trig for the tumble
                val cosX = cos(rotSpeedX)
                val sinY = sin(rotSpeedY)
                
                // Wrap around vertically
                val fallBase = (progress * 1.25f + cIdx * 0.045f) % 1f
                // y runs from -20 to h + 20, so each piece wraps while it is off-screen.
                val cy = -20f + fallBase * (h + 40f)
                // Even pieces drift right and odd pieces left by up to 18% of the width per loop.
                // The +1 keeps the operand of Kotlin's % positive, so x stays between 0 and w.
                val cx = ((cIdx * 0.063f + progress * 0.18f * (if (cIdx % 2 == 0) 1f else -1f)) + 1f) % 1f * w
                
                // The width follows |sin| and the height follows |cos|, both with a 0.2 floor, so
                // a piece never shrinks below 2.8 × 1.8.
                val sWidth = 14f * abs(sinY).coerceAtLeast(0.2f)
                val sHeight = 9f * abs(cosX).coerceAtLeast(0.2f)
                val paperC = fireworkColors[cIdx % fireworkColors.size]
                val paperAlpha = if (cosX >= 0f) 0.95f else 0.85f
                // When cosX is negative the back side shows, darkened to 60% and drawn at 0.85
                // alpha.
                val colorOffset = if (cosX >= 0f) paperC else paperC.copy(red = paperC.red * 0.6f, green = paperC.green * 0.6f, blue = paperC.blue * 0.6f)
                
                drawRoundRect(
                    color = colorOffset.copy(alpha = paperAlpha),
                    topLeft = Offset(cx - sWidth * 0.5f, cy - sHeight * 0.5f),
                    size = Size(sWidth, sHeight),
                    cornerRadius = CornerRadius(2f, 2f),
                )
                // Highlight glint on the confetti at a sharp angle
                val pA = abs(cosX)
                // The glint appears only while |cosX| lies between 0.7 and 0.9.
                if (pA >= 0.7f && pA <= 0.9f) {
                    drawCircle(Color.White.copy(0.8f), 2f, Offset(cx, cy))
                }
            }

            // 6. Net Goal - Premium Integrated Spatial Net!
            val netCenterY = h * 0.72f
            // The net is centred at 72% of the height and is 34% tall and 8.8% of the width deep;
            // netTop also places the hat, the puck target and the goal lamp.
            val netHeight = h * 0.34f
            val netDepth = w * 0.088f
            val netTop = netCenterY - netHeight * 0.5f
            drawProGoalNet(goalLineX, netCenterY, netDepth, netHeight)

            // Party hat popping off the net after the goal
            val hatPopT = if (isScoringPhase) ((progress - goalT) / (1f - goalT)).coerceIn(0f, 1f) else 0f
            // At hatPopT 0.5 the hat has moved 27.5 pixels right, risen the full 80 pixels through
            // sin(π/2) and turned 270° of its 540° total.
            val hatX = 55f * hatPopT + (0.45f * netDepth + goalLineX)
            val hatY = netTop - 14f - sin(hatPopT * PI.toFloat()) * 80f
            val hatRot = hatPopT * 540f
            // Rotating about the hat's own point spins it in place while it travels, instead of
            // swinging it around the canvas origin.
            withTransform({ rotate(hatRot, Offset(hatX, hatY)) }) {
                val hatPath = Path().apply {
                    moveTo(hatX, hatY - 26f)
                    lineTo(hatX + 16f, hatY + 6f)
                    lineTo(hatX - 16f, hatY + 6f)
                    close()
                }
                drawPath(
                    path = hatPath,
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color(0xFFFF4081), Color(0xFFFFEA00), Color(0xFF00E5FF)),
                        startX = hatX - 16f,
                        endX = hatX + 16f,
                    ),
                )
                // Pom-pom and polka dots
                drawCircle(Color.White, 6f, Offset(hatX, hatY - 26f))
                for (dot in -1..1) {
                    drawCircle(Color.White, 2.5f, Offset(dot * 6f + hatX, hatY - 6f))
                }
            }
            // Sparkle trail behind the flying hat
            if (hatPopT > 0.05f) {
                // Five dots trail 10 to 42 pixels to the left, alternating 0 and 14 pixels lower,
                // and fade to nothing as hatPopT reaches 1.
                for (dr in 0 until 5) {
                    val dx = hatX - 10f - dr * 8f
                    val dy = hatY + dr % 2 * 14f
                    drawCircle(Color(0xFFFFEA00).copy(alpha = (1f - hatPopT) * 0.85f), 4f, Offset(dx, dy))
                }
            }

            // Birthday cake at center ice
            draw3DBirthdayCake(w * 0.46f, h * 0.7f, 1.15f, progress)

            // 7. Goalie
            val goalieX = w * 0.80f - w * 0.038f
            val goalieY = h * 0.72f + (if (isScoringPhase) h * 0.06f else dollyProgress * h * 0.04f)
            // The pose thresholds are 0.35 and 0.44, and the second matches goalT.
            val goaliePose = 
                when {
                    progress < 0.35f -> GoaliePose.READY_CROUCH
                    progress < 0.44f -> GoaliePose.BUTTERFLY_SLIDE
                    else -> GoaliePose.DESPERATION_STACK
                }

            // Goalie snow spray from the slide
            if (progress >= 0.36f) {
                // The spray runs from progress 0.36 to 0.76: the particles drift left and down,
                // and their alpha reaches 0 when sn hits 1.
                val sn = ((progress - 0.36f) / 0.4f).coerceIn(0f, 1f)
                for (i in 0 until 8) {
                    val cx = goalieX - 28f - (i * 7f + 32f) * sn
                    val cy = goalieY + 26f - i * 5f + 10f * sn
                    drawCircle(Color.White.copy(alpha = 0.68f * (1f - sn)), 6.5f - i * 0.5f, Offset(cx, cy))
                }
            }

            // The last argument carries celebrationProgress after the goal and dollyProgress
            // before it, so it restarts from 0 at the goal.
            drawRealisticGoalie(
                Offset(goalieX, goalieY),
                1.15f,
                goaliePose,
                Color(0xFF1E3A8A),
                Color(0xFFE2E8F0),
                -1f,
                if (isScoringPhase) celebrationProgress else dollyProgress,
            )

            // 7.1 Skater Presence
            val skaterBaseX = w * 0.13f + w * 0.40f * dollyProgress
            // The skater rises in an arc peaking at 0.04 h halfway through the approach.
            val skaterBaseY = h * 0.74f - sin(dollyProgress * PI.toFloat()) * h * 0.04f
            
            // Deke bob while stickhandling toward the net
            val dekeOffset = if (progress in 0.20f..0.38f) {
                val dekeP = (progress - 0.20f) / 0.18f
                sin(dekeP * PI.toFloat() * 4f) * 14f
            } else 0f
            
            // Ice skating spray behind the skater
            for (sIdx in 0 until 5) {
                // Five spray dots trail 14 pixels apart and alternate 4 pixels up and down, with
                // alpha falling from 0.55 to 0.15.
                val emitLag = sIdx * 14f
                val splashX = skaterBaseX - 26f - emitLag
                val splashY = skaterBaseY + 36f + (sIdx % 2 * 8f - 4f) 
                val splashA = (0.55f - sIdx * 0.1f).coerceAtLeast(0.08f)
                drawCircle(Color.White.copy(alpha = splashA), 7.5f - sIdx * 1.1f, Offset(splashX, splashY))
            }

            // The shadow ignores dekeOffset, so it stays on the ice while the body bobs.
            drawOval(Color.Black.copy(0.42f), Offset(skaterBaseX - 32f, skaterBaseY + 38f), Size(64f, 22f))
            
            // Skater pose follows the beats of the play
            val skaterPose = 
                when {
                    // Poses switch at 0.22, 0.38 and 0.44, so the victory pose begins together
                    // with the scoring phase.
                    progress < 0.22f -> SkaterPose.SKATING_STRIDE
                    progress < 0.38f -> SkaterPose.DEKE_CROUCH
                    progress < 0.44f -> SkaterPose.SLAPSHOT_RELEASE
                    else -> SkaterPose.VICTORY_CELLY
                }
            
            // The body gets the deke offset, and the jersey text and raw progress are passed
            // through.
            drawRealisticSkater(
                Offset(skaterBaseX, skaterBaseY + dekeOffset),
                1.3f,
                skaterPose,
                Color(0xFFFF2A85),
                Color(0xFFFFD700),
                1f,
                Color(0xFFFFD700),
                jersey,
                progress,
                true,
            )

            // 7.2 Puck flight with tracking trail
            val puckStartX = skaterBaseX + 56f
            val puckStartY = skaterBaseY + 28f + dekeOffset
            val puckEndX = goalLineX + netDepth * 0.65f
            val puckEndY = netTop + netHeight * 0.22f
            
            val pX: Float
            val pY: Float
            // Before the goal the puck is interpolated by dollyProgress between the skater and the
            // net point, reaching it exactly at goalT.
            if (!isScoringPhase) {
                val pP = dollyProgress
                pX = puckStartX + (puckEndX - puckStartX) * pP
                pY = puckStartY + (puckEndY - puckStartY) * pP
            } else {
                val cP = celebrationProgress.coerceIn(0f, 1f)
                pX = puckEndX + sin(PI.toFloat() * 4f * cP) * 6f
                pY = puckEndY + 16f * cP
            }

            // Puck trailing vector
            if (!isScoringPhase && progress >= 0.36f) {
                drawLine(
                    brush = Brush.linearGradient(
                        colors = listOf(Color.Transparent, Color(0xFFFF4081), Color(0xFFFFEA00)),
                        start = Offset(puckStartX, puckStartY),
                        end = Offset(pX, pY),
                    ),
                    start = Offset(puckStartX, puckStartY),
                    end = Offset(pX, pY),
                    strokeWidth = 16f,
                    cap = StrokeCap.Round,
                )
            }

            // Draw 3D Sleek Puck
            draw3DPuck(pX, pY, 16f, Color(0xFFFFEA00))

            // 8. Goal Horn Lights & Explosive Worlds Bursts
            if (isScoringPhase) {
                // Rotating goal lamp beams above the net
                val flashC = Offset(goalLineX + netDepth + 20f, netTop - 24f)
                // The lamp sits just behind and above the net; the rotor turns three full circles
                // per loop.
                val rotor = progress * 1080f
                for (rIdx in 0 until 4) {
                    // Four 80-pixel beams sit 90° apart, their alpha scaled by the strobe.
                    val ang = (rIdx * 90f + rotor) * (PI.toFloat() / 180f)
                    drawLine(
                        Color(0xFFFF1E1E).copy(alpha = 0.55f * strobeAlpha),
                        start = flashC,
                        end = Offset(flashC.x + cos(ang) * 80f, flashC.y + sin(ang) * 80f),
                        strokeWidth = 10f,
                        cap = StrokeCap.Round,
                    )
                }
                // The radial glow uses a 130-pixel radius and dims with the strobe.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(Color(0xFFFFEA00).copy(alpha = 0.95f * strobeAlpha), Color(0xFFFF1744).copy(alpha = 0.65f * strobeAlpha), Color.Transparent),
                        center = flashC,
                        radius = 130f,
                    ),
                    radius = 130f,
                    center = flashC,
                )
                drawCircle(Color(0xFFFF1744), 18f, flashC)

                // Expanding shockwave rings around the goal spot
                drawCircle(Color(0xFFFFEA00).copy(alpha = (1f - celebrationProgress).coerceIn(0f, 1f)), 24f + celebrationProgress * 140f, Offset(puckEndX, puckEndY), style = Stroke(width = 7f))
                // The rings grow from 24 to 164 and from 18 to 118 pixels while fading out by the
                // end of the loop.
                drawCircle(Color(0xFFFF4081).copy(alpha = (1f - celebrationProgress).coerceIn(0f, 1f)), 18f + celebrationProgress * 100f, Offset(puckEndX, puckEndY), style = Stroke(width = 4.5f))
            }
        }

        // 9. Dramatic Broadcast Overlay Text (Jumbotron Sign)
        // Shift text based on active beat
        val flashText = 
            when (sirenFlash) {
                // sirenFlash 0 gives yellow, 1 gives white and 2 gives pink.
                0 -> Color(0xFFFFEA00)
                1 -> Color.White
                else -> Color(0xFFFF80AB)
            }
        // The frame is yellow on steps 0 and 2 and pink on step 1, so yellow shows for two of
        // every three steps.
        val borderFrameC = if (sirenFlash % 2 == 0) Color(0xFFFFEA00) else Color(0xFFFF4081)
        // The banner scales between about 1.013 at the weakest strobe and 1.04 at the strongest.
        val neonPulse = 1f + 0.04f * strobeAlpha

        // Coming after the Canvas in the same Box, the banner is drawn on top of the scene,
        // centred at the top and 58% wide.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(start = 24.dp, end = 24.dp, top = 14.dp)
                .fillMaxWidth(0.58f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The scale modifier enlarges the drawing only; the measured layout size stays the
            // same, so neighbouring content does not shift.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .scale(neonPulse),
                shape = RoundedCornerShape(24.dp),
                color = Color(0xB80B0F1D),
                border = BorderStroke(4.dp, borderFrameC),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The Int overload of RoundedCornerShape is a percentage, so 50 yields a pill
                    // shape.
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = Color(0xFFFF4081).copy(alpha = 0.28f),
                        border = BorderStroke(1.5.dp, Color(0xFFFFEA00)),
                    ) {
                        Text(
                            text = "🎂 🎆 $customMessageText 🎆 🎂",
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                            color = Color(0xFFFFEA00),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 3.sp,
                        )
                    }
                    Text(
                        text = "✨ $recipient ✨",
                        color = flashText,
                        fontSize = 58.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 4.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 62.sp,
                    )
                    // The caption switches from the breakaway line to the goal line at goalT, with
                    // its color changing from blue to yellow.
                    Text(
                        text = if (isScoringPhase) {
                            "🚨 TOP-SHELF BIRTHDAY GOAL BY #$jersey $recipient! • COURTESY OF $senderRole"
                        } else {
                            "🏒 #$jersey $recipient ON THE BIRTHDAY BREAKAWAY! • COURTESY OF $senderRole"
                        },
                        color = if (isScoringPhase) Color(0xFFFFEA00) else Color(0xFF79C0FF),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.5.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** Three-tier cake with a drop shadow and flickering candle flames. */
private fun DrawScope.draw3DBirthdayCake(baseX: Float, baseY: Float, scale: Float, candleFlicker: Float) {
    // cakeMidLayerHeight sizes the bottom tier, cakeLowLayerHeight the middle tier and
    // cakeTopLayerHeight the top one. Each tier's top is found by subtracting the heights beneath
    // it from baseY.
    val cakeWidth = 80f * scale
    val cakeMidLayerHeight = 26f * scale
    val cakeLowLayerHeight = 22f * scale
    val cakeTopLayerHeight = 18f * scale

    // Shadow base
    drawOval(Color.Black.copy(alpha = 0.35f), topLeft = Offset(baseX - cakeWidth * 0.55f, baseY - scale * 6f), size = Size(cakeWidth * 1.1f, 20f * scale))

    // Layer 1 (Base - pink frosting)
    drawRoundRect(Color(0xFFF8BBD0), topLeft = Offset(baseX - cakeWidth * 0.5f, baseY - cakeMidLayerHeight), size = Size(cakeWidth, cakeMidLayerHeight), cornerRadius = CornerRadius(6f * scale, 6f * scale))
    // The frosting ellipse is shifted up by half its height so it is centred on the tier's top
    // edge; the other two tiers do the same.
    drawOval(Color(0xFFF48FB1), topLeft = Offset(baseX - cakeWidth * 0.5f, baseY - cakeMidLayerHeight - 6f * scale), size = Size(cakeWidth, 12f * scale))

    // Layer 2 (Middle - light blue frosting)
    val l2W = 54f * scale
    drawRoundRect(Color(0xFF81D4FA), topLeft = Offset(baseX - l2W * 0.5f, baseY - cakeMidLayerHeight - cakeLowLayerHeight), size = Size(l2W, cakeLowLayerHeight), cornerRadius = CornerRadius(5f * scale, 5f * scale))
    drawOval(Color(0xFF4FC3F7), topLeft = Offset(baseX - l2W * 0.5f, baseY - cakeMidLayerHeight - cakeLowLayerHeight - 5f * scale), size = Size(l2W, 10f * scale))

    // Layer 3 (Top - bright yellow)
    val l3W = 32f * scale
    // The top tier begins 66 × scale above baseY, 75.9 pixels at scale 1.15.
    val l3Y = baseY - cakeMidLayerHeight - cakeLowLayerHeight - cakeTopLayerHeight
    drawRoundRect(Color(0xFFFFF59D), topLeft = Offset(baseX - l3W * 0.5f, l3Y), size = Size(l3W, cakeTopLayerHeight), cornerRadius = CornerRadius(4f * scale, 4f * scale))
    drawOval(Color(0xFFFFEE58), topLeft = Offset(baseX - l3W * 0.5f, l3Y - 4f * scale), size = Size(l3W, 8f * scale))

    // Flaming animated candles 🕯️
    val candleCount = 3
    for (i in 0 until candleCount) {
        // The three candles sit at -10, 0 and +10 times the scale from the centre, ±11.5 pixels at
        // 1.15.
        val cx = baseX - 10f * scale + i * 10f * scale
        val cy = l3Y - 4f * scale
        drawLine(Color.White, start = Offset(cx, cy), end = Offset(cx, cy - 14f * scale), strokeWidth = 3f * scale, cap = StrokeCap.Round)
        // Fire flicker
        val flameRunning = sin(candleFlicker * 30f + i * 4f) * 1.5f * scale
        // The flame shifts sideways by half of flameRunning, at most 0.75 × scale. The phase
        // advances 30 rad per loop, about 4.8 swings, and each candle is offset by 4 rad.
        drawCircle(Brush.radialGradient(listOf(Color(0xFFFFEA00), Color(0xFFFF6D00), Color.Transparent), center = Offset(cx + flameRunning * 0.5f, cy - 18f * scale), radius = 8f * scale), radius = 8f * scale, center = Offset(cx + flameRunning * 0.5f, cy - 18f * scale))
    }
}

/**
 * The spark code fills x and y as screen offsets from the burst origin and uses z only for the
 * perspective factor.
 */
private data class Vec3(val x: Float, val y: Float, val z: Float)
