/*
 * Chooses a penalty animation type from the infraction text and draws a full-screen penalty
 * overlay for the TV display. PenaltyCelebrationOverlay takes the optional game, state and board,
 * works out the team colors, score, clock and player text, and then shows either a pulsing
 * jersey-number card or a score banner above HockeyPenaltyAnimationCanvas. The overlay owns one
 * infinite transition that drives two floats: a progress value that runs from 0 to 1 and restarts
 * every 1650 ms, and a strobe alpha that swings between 0.25 and 1. The canvas keeps no state of
 * its own. It rebuilds its scene on every frame from the progress and strobe values passed in, and
 * passes progress on to drawRealisticSkater as poseProgress.
 */
package com.dordetor.ui.tv

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.board.formatLiveClock
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.pimMinutes
import com.dordetor.ui.theme.parseHexColor
import kotlin.math.cos

// Maps a penalty description to the penalty animation type that should play for it.
fun resolvePenaltyAnimationType(infraction: String?, fallbackVariant: Int): PenaltyAnimationType {
    // A null infraction becomes an empty string. Lowercasing and trimming make each match below a
    // case-insensitive substring test, so "  Cross-Checking " is matched as "cross-checking".
    val normalized = infraction?.lowercase()?.trim().orEmpty()
    // Branches are tested in order and the first match wins, so keyword overlaps are settled by
    // position. "Head-butting" contains both "head" and "butt" and resolves to ROUGHING_FIGHTING,
    // not SLASHING. "Holding the stick" resolves to HOLDING, not HIGH_STICKING. Empty or unmatched
    // text reaches the else branch, where Kotlin's mod always gives an index from 0 to
    // entries.size - 1, even for a negative fallbackVariant: -1 selects the last entry.
    return when {
        normalized.contains("hook") -> PenaltyAnimationType.HOOKING
        // "Slew-footing" and "Kneeing" are grouped with tripping. "clip" also catches "Clipping".
        normalized.contains("trip") || normalized.contains("clip") || normalized.contains("knee") || normalized.contains("slew") -> PenaltyAnimationType.TRIPPING
        normalized.contains("rough") || normalized.contains("fight") || normalized.contains("head") || normalized.contains("elbow") || normalized.contains("punch") -> PenaltyAnimationType.ROUGHING_FIGHTING
        // "charg" matches both "Charging" and "charge". Any infraction containing "check", such as
        // "Cross-checking", lands here unless an earlier branch matched first.
        normalized.contains("board") || normalized.contains("check") || normalized.contains("charg") -> PenaltyAnimationType.BOARDING_CHECKING
        normalized.contains("slash") || normalized.contains("spear") || normalized.contains("butt") -> PenaltyAnimationType.SLASHING
        normalized.contains("hold") || normalized.contains("grab") -> PenaltyAnimationType.HOLDING
        // "stick" is only tested after the hooking, slashing and holding keywords, so this branch
        // catches "High-sticking" and any leftover stick infraction that no earlier keyword took.
        normalized.contains("high") || normalized.contains("stick") -> PenaltyAnimationType.HIGH_STICKING
        // The last keyword group collects delay, abuse, misconduct and sportsmanship calls. "Game
        // misconduct" lands here because none of the earlier keywords appear in it.
        normalized.contains("interfer") || normalized.contains("misconduct") || normalized.contains("unsportsman") || normalized.contains("delay") || normalized.contains("abuse") -> PenaltyAnimationType.INTERFERENCE_MISCONDUCT
        // Unrecognized infractions pick a type from the fallback variant, wrapped into range.
        else -> PenaltyAnimationType.entries[fallbackVariant.mod(PenaltyAnimationType.entries.size)]
    }
}

// Full-screen penalty overlay: either a flashing jersey-number card or a
// scoreboard banner above an animated penalty scene. Tapping anywhere dismisses it.
@Composable
fun PenaltyCelebrationOverlay(
    game: Game?,
    state: GameState?,
    board: ScoreboardSnapshot?,
    clockRunning: Boolean,
    penaltyPayload: EventPayload.Penalty,
    fallbackVariant: Int = 0,
    showNumberFlash: Boolean = false,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The second argument to parseHexColor is the default color for this side. When game or its
    // team is null, the hex passed in is null.
    val awayColor = parseHexColor(game?.away?.primaryColorHex, Color(0xFF58A6FF))
    val homeColor = parseHexColor(game?.home?.primaryColorHex, Color(0xFFFF5252))
    // The clock border and digits use one color while the clock is running and another while it is
    // stopped.
    val clockColor = if (clockRunning) Color(0xFF3FB950) else Color(0xFFD29922)
    // Prefers the live board, then the game state, then a full 20-minute period: 20 * 60_000 =
    // 1,200,000 ms.
    val clockRemaining = board?.clockRemainingMs ?: state?.clockRemainingMs ?: 20 * 60_000L
    // Scores use the same order of preference. If both board and state are null, the banner shows
    // 0 for each side.
    val homeScore = board?.homeScore ?: state?.displayHomeScore ?: 0
    val awayScore = board?.awayScore ?: state?.displayAwayScore ?: 0

    // Only TeamSide.HOME selects the home team. Every other side value selects the away team.
    val penaltyTeam = if (penaltyPayload.team == TeamSide.HOME) game?.home else game?.away
    // Without a game, the name falls back to the enum constant's name, such as "HOME".
    val penaltyTeamName = penaltyTeam?.name ?: penaltyPayload.team.name
    // The offender color and the opponent color are always the two team colors swapped, so the
    // canvas can color the offender and the victim differently.
    val penaltyTeamColor = if (penaltyPayload.team == TeamSide.HOME) homeColor else awayColor
    val opponentTeamColor = if (penaltyPayload.team == TeamSide.HOME) awayColor else homeColor
    // The roster comes from the penalized side, so the player lookup below only searches that
    // team.
    val roster = if (penaltyPayload.team == TeamSide.HOME) game?.homeRoster else game?.awayRoster
    val player = roster?.find { it.id == penaltyPayload.playerId }
    // The animation type is worked out once per composition and used by both overlay branches.
    val animType = resolvePenaltyAnimationType(penaltyPayload.infraction, fallbackVariant)

    // The jersey text has three sources. A matched roster player gives "#" plus their number.
    // Otherwise a non-blank playerId gives its last two characters, so "p1047" becomes "#47", and
    // a one-character id stays as it is. Otherwise the type's defaultJerseyNumber is used.
    val jerseyNumberText = if (player != null) {
        "#${player.number}"
    } else if (penaltyPayload.playerId?.isNotBlank() == true) {
        "#${penaltyPayload.playerId!!.takeLast(2)}"
    } else {
        "#${animType.defaultJerseyNumber}"
    }
    // An unknown player is shown as the team name followed by "SKATER", for example "HOME SKATER"
    // when no game is loaded.
    val playerNameText = player?.name?.uppercase() ?: "$penaltyTeamName SKATER"
    // The penalty minutes come from the payload's kind, with customMinutes passed along for kinds
    // that take a custom length.
    val pimMins = penaltyPayload.kind.pimMinutes(penaltyPayload.customMinutes)
    // A blank or whitespace-only infraction counts as missing, so the type's default name is shown
    // rather than an empty label.
    val infractionName = penaltyPayload.infraction?.takeIf { it.isNotBlank() } ?: animType.defaultInfractionName
    val callLabel = infractionName.uppercase()

    // Animation loop
    val infiniteTransition = rememberInfiniteTransition(label = "penaltyAnimLoop")
    // Linear 0→1 over 1650 ms, then restarts. Each scene turns progress into phase timings, so
    // progress 0.55 falls about 907 ms into a loop.
    val animProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1650, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "penaltyProgress"
    )
    // Reverses between 0.25 and 1 every 220 ms, so one full bright-dim-bright strobe cycle takes
    // 440 ms. This value drives border alpha, text alpha and the number's scale.
    val strobeAlpha by infiniteTransition.animateFloat(
        initialValue = 0.25f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(220, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "penaltyStrobe"
    )

    // The number-flash layout replaces the canvas entirely. The animation progress is still
    // computed here but is not read in this branch.
    if (showNumberFlash) {
        // The scale follows the strobe. At alpha 0.25 it is 0.92 + 0.035 = 0.955, and at alpha 1
        // it is 0.92 + 0.14 = 1.06.
        val numberScale = 0.92f + (strobeAlpha * 0.14f)
        // clickable comes before padding, so the 28 dp padding ring also reacts to taps and any
        // tap on the overlay calls onDismiss.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color(0xFF030508))
                .clickable(onClick = onDismiss)
                .padding(28.dp),
            contentAlignment = Alignment.Center
        ) {
            // The card border alpha follows the strobe, so the frame flashes at the strobe rate.
            Card(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(32.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color(0xFF0B111E)
                ),
                border = BorderStroke(6.dp, Color(0xFFFFEA00).copy(alpha = strobeAlpha))
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Two small round dots: one in a fixed accent color and one in the penalized
                    // team's color.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .background(Color(0xFFFFD54F), RoundedCornerShape(99.dp))
                        )
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .background(penaltyTeamColor, RoundedCornerShape(99.dp))
                        )
                    }
                    // Spaces are placed between the letters of "FOR" to spread the word out.
                    Text(
                        text = "F O R   $penaltyTeamName",
                        color = penaltyTeamColor,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.2.sp
                    )
                    // Shows the uppercased player name, or the team-based fallback worked out
                    // above.
                    Text(
                        text = playerNameText,
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Black
                    )
                    // The alpha of this label pulses with the strobe, dimming to a quarter of full
                    // alpha at its low point.
                    Text(
                        text = "ON  ICE",
                        color = Color(0xFFFFCA28).copy(alpha = strobeAlpha),
                        fontSize = 54.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.1.sp
                    )
                    // graphicsLayer scaling only changes how the text is drawn, not its measured
                    // size, so the pulsing number never pushes the texts above or below it.
                    Text(
                        text = jerseyNumberText,
                        color = Color(0xFFFFE082),
                        fontSize = 210.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.graphicsLayer {
                            scaleX = numberScale
                            scaleY = numberScale
                        }
                    )
                    // Minutes and the uppercased call name separated by two spaces, for example "2
                    // TRIPPING".
                    Text(
                        text = "${pimMins}  ${callLabel}",
                        color = Color(0xFFFFECB3),
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Black
                    )
                }

                // Card content is a ColumnScope, so align here centers the hint horizontally under
                // the main column.
                Text(
                    text = "Tap anywhere to close",
                    color = Color(0xFFB9C8FF),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 18.dp)
                )
            }
        }
    } else {
        // The banner layout: a score and clock row on top, and the animated scene in a card
        // filling the rest of the height.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color(0xFF030508))
                .clickable(onClick = onDismiss)
                .padding(24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Scoreboard banner shared by all animation styles
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Away score, clock and home score share the width in weights 1 : 1.2 : 1, so the
                // clock gets 1.2 / 3.2 = 37.5% of the width left after the two 20 dp gaps.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The away score card's border is the away color at 75% alpha.
                    Card(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF0D1117)
                        ),
                        border = BorderStroke(2.5.dp, awayColor.copy(alpha = 0.75f))
                    ) {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                            Text(
                                text = awayScore.toString(),
                                color = awayColor,
                                fontSize = 48.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                    // The clock is a Surface, not a Card, and its border color shows at a glance
                    // whether the clock is running.
                    Surface(
                        modifier = Modifier.weight(1.2f),
                        shape = RoundedCornerShape(16.dp),
                        color = Color.Black,
                        border = BorderStroke(3.dp, clockColor)
                    ) {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                            // formatLiveClock receives the remaining milliseconds chosen above,
                            // including the 1,200,000 ms fallback.
                            Text(
                                text = formatLiveClock(clockRemaining),
                                color = clockColor,
                                fontSize = 44.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace,
                                letterSpacing = 4.sp
                            )
                        }
                    }
                    // The home card mirrors the away card, with the home color and home score.
                    Card(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF0D1117)
                        ),
                        border = BorderStroke(2.5.dp, homeColor.copy(alpha = 0.75f))
                    ) {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
                            Text(
                                text = homeScore.toString(),
                                color = homeColor,
                                fontSize = 48.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }

                // weight(1f) lets this card take all the height left under the score row inside
                // the SpaceBetween column. Its border flashes with the strobe.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(vertical = 16.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF080D16)
                    ),
                    border = BorderStroke(3.dp, Color(0xFFF59E0B).copy(alpha = strobeAlpha))
                ) {
                    // The canvas receives plain floats read in this composable, so it redraws
                    // whenever either animated value changes.
                    HockeyPenaltyAnimationCanvas(
                        animType = animType,
                        progress = animProgress,
                        strobeAlpha = strobeAlpha,
                        penaltyTeamColor = penaltyTeamColor,
                        opponentTeamColor = opponentTeamColor,
                        callLabel = callLabel,
                        pimMins = pimMins,
                        jerseyNumberText = jerseyNumberText,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}

/** Reads the current value of the animation progress state. */
private fun animProgressValue(animProgress: State<Float>): Float = animProgress.value

/** Reads the current value of the strobe alpha state. */
private fun strobeAlphaValue(strobeAlpha: State<Float>): Float = strobeAlpha.value

/** Card content of the penalty celebration overlay: team penalty label, jersey number and player name. */
@Composable
@Suppress("LongParameterList")
private fun ColumnScope.penaltyCelebrationOverlayCard(
    penaltyTeamColor: Color,
    numberScale: Float,
    playerNameText: String,
    penaltyTeamName: String,
    callLabel: String,
    pimMins: Int,
    strobeAlpha: State<Float>,
    jerseyNumberText: String,
) {
    // SpaceBetween pins the team label to the top, the number to the middle and the player line to
    // the bottom of the padded card.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Team label up top.
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = penaltyTeamColor.copy(alpha = 0.22f),
            border = BorderStroke(2.5.dp, penaltyTeamColor),
        ) {
            // pimMins is followed by a literal ":00", so 2 minutes reads "(2:00)" and 10 minutes
            // reads "(10:00)".
            Text(
                "⚠️ ${penaltyTeamName.uppercase()} PENALTY • $callLabel (${pimMins}:00)",
                modifier = Modifier.padding(horizontal = 28.dp, vertical = 10.dp),
                color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )
        }

        // ── HUGE JERSEY NUMBER (CENTER) ───────────────────────────────────
        Surface(
            modifier = Modifier.scale(numberScale),
            shape = RoundedCornerShape(36.dp),
            color = penaltyTeamColor.copy(alpha = 0.18f + strobeAlphaValue(strobeAlpha) * 0.22f),
            border = BorderStroke(5.dp, penaltyTeamColor),
        ) {
            // The Surface around this text is scaled with Modifier.scale, which changes drawing
            // only, so the pulse does not move the label or the player line.
            Text(
                jerseyNumberText,
                modifier = Modifier.padding(horizontal = 64.dp, vertical = 12.dp),
                color = Color(0xFFFFEA00), fontSize = 210.sp, fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace, letterSpacing = 6.sp,
            )
        }

        // Player name at the bottom, pulsing with the strobe.
        Text(
            "$playerNameText — TO THE PENALTY BOX",
            color = Color(0xFFE3B341).copy(alpha = 0.6f + strobeAlphaValue(strobeAlpha) * 0.4f),
            fontSize = 26.sp, fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace, letterSpacing = 3.sp,
        )
    }
}

/** Card content that fills the card with the procedural penalty animation canvas. */
@Composable
@Suppress("LongParameterList")
private fun ColumnScope.penaltyCelebrationOverlayBox(
    animType: PenaltyAnimationType,
    penaltyTeamColor: Color,
    opponentTeamColor: Color,
    callLabel: String,
    pimMins: Int,
    jerseyNumberText: String,
    animProgress: State<Float>,
    strobeAlpha: State<Float>,
) {
    // Reading the two State values here subscribes this composable to them, so it recomposes on
    // every animation frame and passes fresh floats to the canvas.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        HockeyPenaltyAnimationCanvas(
            animType = animType,
            progress = animProgressValue(animProgress),
            strobeAlpha = strobeAlphaValue(strobeAlpha),
            penaltyTeamColor = penaltyTeamColor,
            opponentTeamColor = opponentTeamColor,
            callLabel = callLabel,
            pimMins = pimMins,
            jerseyNumberText = jerseyNumberText,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/**
 * Draws one looping penalty scene: a lit rink background, a sketch chosen by animType, a headline
 * block at the top left and a badge at the top right. It turns the 0–1 progress into phase timings
 * with sines and clamped ramps, so each scene repeats without any stored state. The caller must
 * keep progress in 0..1 and advance it every frame to get motion. Fixed offsets are in canvas
 * pixels while cx and cy scale with the canvas, so the figures keep their pixel size and stay
 * grouped around the center.
 */
@Composable
fun HockeyPenaltyAnimationCanvas(
    animType: PenaltyAnimationType,
    progress: Float,
    strobeAlpha: Float,
    penaltyTeamColor: Color,
    opponentTeamColor: Color,
    callLabel: String,
    pimMins: Int,
    jerseyNumberText: String,
    modifier: Modifier = Modifier
) {
    // The Canvas is drawn first and the text banners after it, so the banners always sit on top of
    // the scene.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            val cx = w * 0.5f
            // The scene center sits at 56% of the height, below the middle, to leave room for the
            // headline. On a 1000 px tall canvas, cy is 560.
            val cy = h * 0.56f

            // Draw beautiful rink lighting (radial spotlight)
            val spotlight = Brush.radialGradient(
                colors = listOf(Color(0xFF1E293B).copy(alpha = 0.85f), Color(0xFF080D16)),
                center = Offset(cx, cy),
                radius = w * 0.55f
            )
            // The spotlight rectangle is inset 20 px on every side, so it is 40 px smaller than
            // the canvas in each dimension.
            drawRoundRect(
                brush = spotlight,
                topLeft = Offset(20f, 20f),
                size = Size(w - 40f, h - 40f),
                cornerRadius = CornerRadius(24f)
            )

            // One glow color is shared by the center-ice oval, the ring and the dot.
            val iceGlow = Color(0xFF38BDF8)
            // Center ice rink ellipses
            drawOval(
                brush = Brush.radialGradient(
                    colors = listOf(iceGlow.copy(alpha = 0.16f), Color(0xFF1E293B).copy(alpha = 0.08f), Color.Transparent),
                    center = Offset(cx, cy + 30f),
                    radius = w * 0.42f
                ),
                topLeft = Offset(cx - w * 0.45f, cy - 80f),
                size = Size(w * 0.9f, 260f)
            )
            
            // Red center line
            drawLine(
                color = Color(0xFFEF4444).copy(alpha = 0.28f),
                start = Offset(cx, h * 0.20f),
                end = Offset(cx, h * 0.90f),
                strokeWidth = 7f
            )
            // Circular center markers
            drawOval(
                color = iceGlow.copy(alpha = 0.25f),
                topLeft = Offset(cx - 260f, cy + 18f),
                size = Size(520f, 96f),
                style = Stroke(width = 5f)
            )
            // A small filled dot 40 × 12 px, centered on cx inside the ring drawn just above.
            drawOval(
                color = iceGlow.copy(alpha = 0.40f),
                topLeft = Offset(cx - 20f, cy + 62f),
                size = Size(40f, 12f)
            )

            // Render specific actions based on Penalty Type
            when (animType) {
                // tugCycle = sin(progress·4π) completes two periods per loop. Clamping it at zero
                // below keeps only the positive halves, so there are two tugs per loop with a rest
                // between them. At progress 0.125 the sine is 1 and tugRange is 48 px.
                PenaltyAnimationType.HOOKING -> {
                    // Offender hooks the opponent with the stick and tugs them back
                    val tugCycle = kotlin.math.sin(progress * kotlin.math.PI.toFloat() * 4f)
                    // tugRange runs from 0 to 48 px and is the shared horizontal pull for both
                    // skaters.
                    val tugRange = 48f * tugCycle.coerceAtLeast(0f)

                    // Both skaters move left by the same tugRange, so the gap between hooker and
                    // victim stays at 365 px and they slide together.
                    val victimX = cx + 115f - tugRange
                    val victimY = cy + 24f

                    // The hooker sits 16 px higher than the victim and is drawn at a smaller
                    // scale.
                    val hookerX = cx - 250f - tugRange
                    val hookerY = cy + 8f

                    // Draw player shadows on ice
                    drawOval(
                        brush = Brush.radialGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.62f), Color.Black.copy(alpha = 0.20f), Color.Transparent),
                            center = Offset(hookerX + 5f, hookerY + 52f),
                            radius = 70f
                        ),
                        topLeft = Offset(hookerX - 65f, hookerY + 42f),
                        size = Size(140f, 22f)
                    )
                    // The victim's shadow is wider and darker than the hooker's, matching its 1.28
                    // scale against 1.12.
                    drawOval(
                        brush = Brush.radialGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.70f), Color.Black.copy(alpha = 0.25f), Color.Transparent),
                            center = Offset(victimX + 10f, victimY + 54f),
                            radius = 80f
                        ),
                        topLeft = Offset(victimX - 70f, victimY + 43f),
                        size = Size(160f, 24f)
                    )

                    // Stick shadow on the ice
                    drawLine(
                        color = Color.Black.copy(alpha = 0.32f),
                        start = Offset(hookerX - 10f, hookerY + 50f),
                        end = Offset(victimX + 12f, victimY + 53f),
                        strokeWidth = 5.5f,
                        cap = StrokeCap.Round
                    )

                    // Draw hooker (offender)
                    drawRealisticSkater(
                        center = Offset(hookerX, hookerY),
                        scale = 1.12f,
                        pose = SkaterPose.HOOKING_TUG,
                        jerseyColor = penaltyTeamColor,
                        trimColor = Color.White,
                        facingDirection = 1f,
                        helmetColor = penaltyTeamColor,
                        jerseyNumber = jerseyNumberText,
                        poseProgress = progress,
                        hasStick = true
                    )

                    // Draw opponent victim (dragged back)
                    drawRealisticSkater(
                        center = Offset(victimX, victimY),
                        scale = 1.28f,
                        pose = SkaterPose.HOOKED_DRAG,
                        jerseyColor = opponentTeamColor,
                        trimColor = Color.White,
                        facingDirection = 1f,
                        helmetColor = opponentTeamColor,
                        jerseyNumber = "",
                        poseProgress = progress,
                        hasStick = true
                    )

                    // Stick endpoints: stick shaft from waist of hooker to shaft of victim
                    val stickStart = Offset(hookerX - 22f, hookerY - 19f)
                    // The stick runs from the hooker's hands to the victim's waist. Both ends are
                    // taken from the moved positions, so the stick follows the tug.
                    val stickEnd = Offset(victimX - 16f, victimY - 16f)

                    // Draw springing, stretched wood stick
                    drawRealisticHookingStick(
                        origin = stickEnd,
                        handle = stickStart,
                        shaftColor = Color(0xFFF59E0B),
                        bladeColor = Color(0xFFF8FAFC),
                        flexTension = tugCycle.coerceAtLeast(0f)
                    )

                    // Draw violent ice spray coming from skates when tugging
                    val sprayAmount = (tugRange / 48f).coerceIn(0f, 1f)
                    // Spray shows only when tugRange is above 4.8 px (0.1 × 48), so it disappears
                    // while the sine is negative or near zero.
                    if (sprayAmount > 0.1f) {
                        // Fifteen particles form five rows of three. The row is s / 3 (integer
                        // division) and the column is s % 3.
                        for (s in 0 until 15) {
                            // 43.17 rad per index gives each particle its own phase, so the
                            // sideways jitter differs between particles.
                            val spray = (s * 43.17f)
                            val sx = kotlin.math.sin(spray + progress * 24f) * 26f
                            // For s = 7 the row is 2 and the column is 1, so sy = 14 + 5 = 19 px
                            // above the skate line.
                            val sy = (s / 3) * 7f + (s % 3) * 5f
                            // The x spread cycles through four 10 px steps with s % 4, then the
                            // sine jitter of up to ±26 px is added.
                            val pX = victimX + 26f + (s % 4) * 10f + sx
                            val pY = victimY + 50f - sy
                            // Radii cycle through 2.2, 3.8 and 5.4 px. The halo drawn next is 1.5
                            // times larger.
                            val pRadius = (s % 3) * 1.6f + 2.2f
                            // Particle alpha scales with sprayAmount, so the spray fades in and
                            // out with the tug.
                            drawCircle(Color.White.copy(alpha = sprayAmount * 0.85f), pRadius, Offset(pX, pY))
                            drawCircle(Color(0xFF7DD3FC).copy(alpha = sprayAmount * 0.45f), pRadius * 1.5f, Offset(pX, pY))
                        }
                    }
                }

                // trueProgress is 0 until progress reaches 0.25, then rises linearly to 1 at the
                // end of the loop. Progress 0.625 gives (0.375 / 0.75) = 0.5.
                PenaltyAnimationType.TRIPPING -> {
                    // The tripped player slips on a banana peel
                    val trueProgress = ((progress - 0.25f) / 0.75f).coerceIn(0f, 1f)
                    
                    // The slip starts after the first quarter of the animation
                    val slipX = cx - 20f - 180f * trueProgress
                    // The peel sits 75 px below cy. Its x slides left by 180 px over the slip
                    // phase.
                    val slipY = cy + 75f
                    // The banana colors are kept in named values because three paths and a circle
                    // share them.
                    val bananaColor = Color(0xFFFACC15)
                    // Used for the stem circle drawn at the top of the peel.
                    val bananaShadow = Color(0xFFA16207)

                    // Draw a big squished yellow banana slip on the ice
                    val bananaPath = Path().apply {
                        // The left flap: from the top point, a quadratic curve out to 70 px left
                        // and 26 px down, then a curve back to just below the top point.
                        moveTo(slipX, slipY - 28f)
                        quadraticTo(slipX - 55f, slipY - 5f, slipX - 70f, slipY + 26f)
                        quadraticTo(slipX - 30f, slipY + 18f, slipX, slipY - 6f)
                        close()
                    }
                    // The right flap mirrors the left one with every x offset negated.
                    val bananaPath2 = Path().apply {
                        moveTo(slipX, slipY - 28f)
                        quadraticTo(slipX + 55f, slipY - 5f, slipX + 70f, slipY + 26f)
                        quadraticTo(slipX + 30f, slipY + 18f, slipX, slipY - 6f)
                        close()
                    }
                    // A lens-shaped center piece 68 px tall, drawn after both flaps so it sits on
                    // top of them.
                    val bananaPath3 = Path().apply {
                        moveTo(slipX, slipY - 34f)
                        quadraticTo(slipX - 18f, slipY + 15f, slipX, slipY + 34f)
                        quadraticTo(slipX + 18f, slipY + 15f, slipX, slipY - 34f)
                        close()
                    }
                    // Drawing order is left flap, right flap, center, then stem.
                    drawPath(bananaPath, bananaColor)
                    drawPath(bananaPath2, bananaColor)
                    drawPath(bananaPath3, Color(0xFFFEF08A))
                    // The stem sits 32 px above slipY, near the top point shared by the paths.
                    drawCircle(bananaShadow, 9f, Offset(slipX, slipY - 32f))

                    // Skater flies up as slips and rotates down onto the ice
                    val skaterX = cx - 160f + 240f * progress
                    // The hop follows sin(trueProgress·π). It is 0 before the slip, peaks 115 px
                    // above cy at trueProgress 0.5, and lands back at cy when the loop ends.
                    val skaterY = cy - kotlin.math.sin(trueProgress * kotlin.math.PI.toFloat()) * 115f
                    // The body tips up to 105° by the end of the loop. skaterX uses raw progress,
                    // so the skater is already gliding right during the first quarter, before the
                    // slip.
                    val rotateDeg = 105f * trueProgress

                    // The angle is negated, and Compose rotates clockwise for positive degrees, so
                    // the fall tips counter-clockwise around the skater's center.
                    rotate(degrees = -rotateDeg, pivot = Offset(skaterX, skaterY)) {
                        drawRealisticSkater(
                            center = Offset(skaterX, skaterY),
                            scale = 1.20f,
                            pose = SkaterPose.FALLING_SLIP,
                            jerseyColor = opponentTeamColor,
                            trimColor = Color.White,
                            facingDirection = 1f,
                            helmetColor = opponentTeamColor,
                            jerseyNumber = "",
                            poseProgress = trueProgress,
                            hasStick = true
                        )
                    }

                    // Draw circling stars while in the air
                    if (trueProgress > 0.1f) {
                        // Yellow arc behind the fall
                        drawArc(
                            color = Color(0xFFFFEA00).copy(alpha = 0.8f),
                            startAngle = 10f,
                            sweepAngle = 150f,
                            useCenter = false,
                            topLeft = Offset(cx - 120f, cy - 40f),
                            size = Size(240f, 140f),
                            style = Stroke(width = 8f, cap = StrokeCap.Round)
                        )
                        // Five stars 72° apart make one full turn per loop. They trace an ellipse
                        // 95 px wide and 45 px tall centered 70 px above the skater, and only
                        // appear once trueProgress passes 0.1.
                        for (st in 0 until 5) {
                            val starAng = Math.toRadians((st * 72f + 360f * progress).toDouble())
                            drawCircle(
                                Color(0xFFFACC15),
                                11f,
                                Offset(
                                    skaterX + cos(starAng).toFloat() * 95f,
                                    skaterY - 70f + kotlin.math.sin(starAng).toFloat() * 45f
                                )
                            )
                        }
                    }
                }

                // shakeCycle = sin(progress·6π), clamped at zero, gives three lunges per loop,
                // each followed by a pause.
                PenaltyAnimationType.ROUGHING_FIGHTING -> {
                    // Gloves dropped + charging players grappling and throwing wild shots/punches!
                    val shakeCycle = kotlin.math.sin(progress * kotlin.math.PI.toFloat() * 6f).coerceAtLeast(0f)
                    // The half-distance between fighters shrinks from 140 px at rest to 140·(1 −
                    // 0.75) = 35 px at a peak.
                    val collideDist = 140f * (1f - 0.75f * shakeCycle)

                    val teamLeftX = cx - collideDist
                    val teamRightX = cx + collideDist
                    // Both fighters share one y, so they meet head-on along a horizontal line.
                    val fightY = cy + 30f

                    // Draw both fighting players facing each other
                    drawRealisticSkater(Offset(teamLeftX, fightY), 1.15f, SkaterPose.SLAPSHOT_WINDUP, penaltyTeamColor, Color.White, 1f, penaltyTeamColor, jerseyNumberText, progress, true)
                    // facingDirection −1 mirrors the right fighter so the two face each other.
                    // Both draw in the same wind-up pose.
                    drawRealisticSkater(Offset(teamRightX, fightY), 1.15f, SkaterPose.SLAPSHOT_WINDUP, opponentTeamColor, Color.White, -1f, opponentTeamColor, jerseyNumberText, progress, true)

                    // Draw crackling energy clash impact burst
                    if (shakeCycle > 0.25f) {
                        // The burst is drawn only while shakeCycle is above 0.25, near each lunge.
                        // Its outer radius grows from 60 px up to 190 px at the peak.
                        val burstSize = 60f + 130f * shakeCycle
                        val energyBurst = Path()
                        val spikes = 12
                        // 24 vertices alternate between the outer radius and 48% of it, spaced 15°
                        // apart, giving a 12-pointed star. The progress term turns the star 90°
                        // per loop.
                        for (i in 0 until spikes * 2) {
                            val rVal = if (i % 2 == 0) burstSize else burstSize * 0.48f
                            val angle = Math.toRadians(i * (180.0 / spikes) + progress * 90.0)
                            val px = cx + cos(angle).toFloat() * rVal
                            val py = cy - 20f + kotlin.math.sin(angle).toFloat() * rVal
                            // The first vertex starts the path and the rest connect to it. close()
                            // then joins the last point back to the first.
                            if (i == 0) energyBurst.moveTo(px, py) else energyBurst.lineTo(px, py)
                        }
                        energyBurst.close()
                        drawPath(energyBurst, Color(0xFFFFEA00).copy(alpha = 0.90f))
                        // A filled circle at 35% of the burst radius covers the star's center.
                        drawCircle(Color(0xFFEF4444), burstSize * 0.35f, Offset(cx, cy - 20f))
                    }
                }

                // runProgress reaches 1 at progress 0.55, which is the moment of contact.
                // hitProgress then runs from 0 to 1 over the remaining 0.45 of the loop.
                PenaltyAnimationType.BOARDING_CHECKING -> {
                    // Two cars drive at each other and crash head-on in the middle
                    val runProgress = (progress / 0.55f).coerceIn(0f, 1f)
                    // hitProgress stays 0 until impact, so every after-effect below starts from
                    // its initial size.
                    val hitProgress = ((progress - 0.55f) / 0.45f).coerceIn(0f, 1f)
                    // This flag switches on the shake, the tilt and the crash effects for the rest
                    // of the loop.
                    val impactFlag = progress >= 0.55f

                    // After impact both cars recoil by up to ±18 px, with two sine periods across
                    // the post-crash phase.
                    val windUpOffset = if (impactFlag) kotlin.math.sin(hitProgress * kotlin.math.PI.toFloat() * 4f) * 18f else 0f
                    // The left car starts at cx − 420 and stops at cx − 145. Its body is 220 px
                    // wide, so at contact its front is at cx − 35 and the right car's front is at
                    // cx + 35.
                    val runnerX = cx - 420f + 275f * runProgress - windUpOffset
                    // The right car mirrors the left one: it starts at cx + 420 and ends at cx +
                    // 145, with the recoil sign reversed.
                    val vicX = cx + 420f - 275f * runProgress + windUpOffset

                    // One baseline is shared by the road lines, both car bodies and the crash
                    // center.
                    val boardsY = cy + 55f

                    // Draw road lines
                    drawLine(
                        color = Color(0xFF0F172A).copy(alpha = 0.7f),
                        start = Offset(cx - 450f, boardsY + 26f),
                        end = Offset(runnerX + 80f, boardsY + 26f),
                        strokeWidth = 10f
                    )
                    // Each road line runs from the screen edge to 80 px past its car's center, so
                    // the lines grow shorter as the cars close in.
                    drawLine(
                        color = Color(0xFF0F172A).copy(alpha = 0.7f),
                        start = Offset(cx + 450f, boardsY + 26f),
                        end = Offset(vicX - 80f, boardsY + 26f),
                        strokeWidth = 10f
                    )

                    // Draw left car, tilting after the crash
                    val runnerRotate = if (impactFlag) 1f - 0.5f * hitProgress else 0f
                    // At impact the tilt jumps to the full 14° and then eases back to 7° as
                    // hitProgress reaches 1. It pivots on the car's center point.
                    rotate(degrees = -14f * runnerRotate, pivot = Offset(runnerX, boardsY)) {
                        // Body, cabin and window are drawn in that order so each layer covers the
                        // one before it.
                        drawRoundRect(penaltyTeamColor, Offset(runnerX - 110f, boardsY - 34f), Size(220f, 54f), CornerRadius(18f))
                        drawRoundRect(penaltyTeamColor.copy(alpha = 0.85f), Offset(runnerX - 65f, boardsY - 72f), Size(115f, 44f), CornerRadius(16f))
                        drawRoundRect(Color(0xFFBAE6FD), Offset(runnerX - 10f, boardsY - 66f), Size(52f, 30f), CornerRadius(8f))
                        // Driver looking forward
                        drawRealisticHumanFace(center = Offset(runnerX + 15f, boardsY - 50f), radius = 12f, facingDirection = 1f)
                        // The headlight sits at the car's front edge, 104 px right of center,
                        // since this car faces right.
                        drawCircle(Color(0xFFFEF08A), 12f, Offset(runnerX + 104f, boardsY - 12f)) // Headlight
                        // Each wheel is a dark 26 px circle with a 12 px hub drawn over it.
                        drawCircle(Color(0xFF0F172A), 26f, Offset(runnerX - 62f, boardsY + 22f))
                        drawCircle(Color(0xFF94A3B8), 12f, Offset(runnerX - 62f, boardsY + 22f))
                        drawCircle(Color(0xFF0F172A), 26f, Offset(runnerX + 62f, boardsY + 22f))
                        drawCircle(Color(0xFF94A3B8), 12f, Offset(runnerX + 62f, boardsY + 22f))
                    }

                    // Draw right car, tilting the other way after the crash
                    val vicRotate = if (impactFlag) 1f - 0.5f * hitProgress else 0f
                    // The positive angle tilts this car the opposite way from the left car.
                    rotate(degrees = 14f * vicRotate, pivot = Offset(vicX, boardsY)) {
                        drawRoundRect(opponentTeamColor, Offset(vicX - 110f, boardsY - 34f), Size(220f, 54f), CornerRadius(18f))
                        drawRoundRect(opponentTeamColor.copy(alpha = 0.85f), Offset(vicX - 50f, boardsY - 72f), Size(115f, 44f), CornerRadius(16f))
                        drawRoundRect(Color(0xFFBAE6FD), Offset(vicX - 42f, boardsY - 66f), Size(52f, 30f), CornerRadius(8f))
                        // The window and face are shifted left and the face is mirrored, since
                        // this car faces left.
                        drawRealisticHumanFace(center = Offset(vicX - 15f, boardsY - 50f), radius = 12f, facingDirection = -1f)
                        // The headlight is at the left end of the body.
                        drawCircle(Color(0xFFFEF08A), 12f, Offset(vicX - 104f, boardsY - 12f))
                        drawCircle(Color(0xFF0F172A), 26f, Offset(vicX - 62f, boardsY + 22f))
                        drawCircle(Color(0xFF94A3B8), 12f, Offset(vicX - 62f, boardsY + 22f))
                        drawCircle(Color(0xFF0F172A), 26f, Offset(vicX + 62f, boardsY + 22f))
                        drawCircle(Color(0xFF94A3B8), 12f, Offset(vicX + 62f, boardsY + 22f))
                    }

                    // Crash flash
                    if (impactFlag) {
                        // The flash is centered between the two bumpers, 25 px above the baseline.
                        val impactCenter = Offset(cx, boardsY - 25f)
                        // The outer flash grows from 45 px to 140 px and fades to half alpha. The
                        // inner one grows from 25 to 85 px and fades to 60% alpha.
                        val burstRadius = 45f + hitProgress * 95f
                        drawCircle(Color(0xFFFFEA00).copy(alpha = 1f - 0.5f * hitProgress), burstRadius, impactCenter)
                        drawCircle(Color(0xFFEF4444).copy(alpha = 1f - 0.4f * hitProgress), 25f + hitProgress * 60f, impactCenter)

                        // Rising smoke puffs
                        for (chunk in 0 until 4) {
                            // Four puffs sit at cx − 67.5, −22.5, +22.5 and +67.5 px.
                            val okX = cx + (chunk - 1.5f) * 45f
                            // Each puff rises further the higher its index, from 90 px for the
                            // first to 165 px for the last at the end of the loop, and grows and
                            // fades as it goes.
                            val okY = boardsY - 75f - ((chunk * 25f) + 90f) * hitProgress
                            drawCircle(Color(0xFF94A3B8).copy(alpha = (1f - hitProgress) * 0.65f), 28f + chunk * 10f + hitProgress * 30f, Offset(okX, okY))
                        }
                        
                        // A tire flies off in an arc
                        val puckSpiralX = cx + hitProgress * 140f
                        // The tire flies 140 px right and follows a sine arc that peaks 140 px
                        // above its start at hitProgress 0.5.
                        val puckSpiralY = boardsY - 80f - kotlin.math.sin(hitProgress * kotlin.math.PI.toFloat()) * 140f
                        drawCircle(Color(0xFF0F172A), 24f, Offset(puckSpiralX, puckSpiralY))
                        drawCircle(Color(0xFFE2E8F0), 11f, Offset(puckSpiralX, puckSpiralY))
                    }
                }

                // Two chops per loop, and the tree falls during the last 32% of the loop.
                PenaltyAnimationType.SLASHING -> {
                    // A lumberjack chops down a tree with an axe
                    val chopCount = 2f
                    // Each chop gets its own 0–1 phase. Progress 0.7 gives (1.4 % 1) = 0.4, which
                    // is inside the second swing.
                    val chopPhase = (chopCount * progress) % 1.0f
                    val swingPosition = chopPhase
                    
                    // The tree falls over near the end of the animation
                    val woodDamage = ((progress - 0.68f) / 0.32f).coerceIn(0f, 1f)
                    // The tree stands to the right of center, and its base is 105 px below cy.
                    val tX = cx + 85f
                    val tY = cy + 105f
                    // The tilt stays at 0 until progress 0.68 and then reaches 78° at the end of
                    // the loop, rotating clockwise around the top of the stump.
                    val treeTilt = 78f * woodDamage

                    // Draw tree stump where it sits on the ice
                    drawRoundRect(
                        color = Color(0xFF78350F),
                        topLeft = Offset(tX - 28f, tY - 38f),
                        size = Size(56f, 42f),
                        cornerRadius = CornerRadius(6f)
                    )

                    // Rotate the tree trunk as it falls
                    rotate(treeTilt, pivot = Offset(tX, tY - 36f)) {
                        // The trunk runs from 190 px above tY down to the stump top. Everything
                        // inside this block turns with the trunk.
                        drawRoundRect(
                            color = Color(0xFF92400E),
                            topLeft = Offset(tX - 24f, tY - 190f),
                            size = Size(48f, 156f),
                            cornerRadius = CornerRadius(6f)
                        )
                        // Chop notch in the trunk
                        val bark = Path().apply {
                            // A light triangle cut 29 px into the left side of the trunk, where
                            // the axe lands.
                            moveTo(tX - 25f, tY - 75f)
                            lineTo(tX + 4f, tY - 60f)
                            lineTo(tX - 25f, tY - 45f)
                            close()
                        }
                        drawPath(bark, Color(0xFFFDE68A))
                        // Draw pine tree branches
                        for (b in 0 until 3) {
                            // Tiers start 340, 285 and 230 px above tY, with half-widths 75, 95
                            // and 115 px, so lower tiers are wider. Each tier is 95 px tall and
                            // overlaps the next one.
                            val bY = tY - 340f + b * 55f
                            val bW = 115f - (2 - b) * 20f
                            val branch = Path().apply {
                                moveTo(tX, bY)
                                lineTo(tX - bW, bY + 95f)
                                lineTo(tX + bW, bY + 95f)
                                close()
                            }
                            // Even and odd tiers alternate between two shades of the fill.
                            drawPath(branch, if (b % 2 == 0) Color(0xFF16A34A) else Color(0xFF15803D))
                        }
                    }

                    // Draw the lumberjack
                    val slasherX = cx - 125f
                    // The lumberjack's body is laid out from this point, left of the tree.
                    val slasherY = cy + 25f
                    
                    // Pants
                    drawLine(Color(0xFF1E3A8A), Offset(slasherX - 16f, slasherY + 20f), Offset(slasherX - 24f, slasherY + 85f), 18f, StrokeCap.Round)
                    // The two legs are 18 px round-capped strokes that splay outward toward the
                    // boots.
                    drawLine(Color(0xFF1E3A8A), Offset(slasherX + 16f, slasherY + 20f), Offset(slasherX + 24f, slasherY + 85f), 18f, StrokeCap.Round)
                    // Boots
                    drawRoundRect(Color(0xFF78350F), Offset(slasherX - 36f, slasherY + 80f), Size(26f, 14f), CornerRadius(4f))
                    // The boots are placed at the bottom ends of the legs.
                    drawRoundRect(Color(0xFF78350F), Offset(slasherX + 12f, slasherY + 80f), Size(26f, 14f), CornerRadius(4f))
                    
                    // Plaid shirt
                    drawRoundRect(Color(0xFFDC2626), Offset(slasherX - 34f, slasherY - 60f), Size(68f, 85f), CornerRadius(16f))
                    // Three horizontal and three vertical lines, offset −1, 0 and +1 steps, form
                    // the plaid on the shirt rectangle.
                    for (stripe in -1 until 2) {
                        drawLine(Color(0xFF1E293B), Offset(slasherX - 32f, slasherY - 30f + stripe * 24f), Offset(slasherX + 32f, slasherY - 30f + stripe * 24f), 5f)
                        drawLine(Color(0xFF1E293B), Offset(slasherX + stripe * 18f, slasherY - 60f), Offset(slasherX + stripe * 18f, slasherY + 25f), 5f)
                    }
                    // Face projecting intense aggression heavily
                    drawRealisticHumanFace(center = Offset(slasherX, slasherY - 95f), radius = 24f, facingDirection = 0.8f)
                    // The helmet is drawn after the face, at the same center and radius, so it
                    // covers the face where they overlap. The toque below is drawn over both.
                    drawRealisticHockeyHelmet(center = Offset(slasherX, slasherY - 95f), radius = 24f, shellColor = Color(0xFF451A03), facingDirection = 0.8f)
                    
                    // Toque
                    val toque = Path().apply {
                        // The toque is a cubic dome 40 px tall on top of the head, closed along
                        // its base.
                        moveTo(slasherX - 25f, slasherY - 95f)
                        cubicTo(slasherX - 28f, slasherY - 135f, slasherX + 28f, slasherY - 135f, slasherX + 25f, slasherY - 95f)
                        close()
                    }
                    drawPath(toque, Color(0xFFDC2626))
                    // A band along the bottom of the toque.
                    drawRoundRect(Color(0xFFB91C1C), Offset(slasherX - 26f, slasherY - 100f), Size(52f, 10f), CornerRadius(3f))

                    // Axe chopping motion
                    val chopAngle = -65f + kotlin.math.sin(swingPosition * kotlin.math.PI.toFloat()) * 95f
                    // The handle pivot is on the right shoulder. The arm, shaft and blade are
                    // drawn pointing right from it and then rotated.
                    val handlePos = Offset(slasherX + 22f, slasherY - 38f)
                    
                    // chopAngle is −65° at the start and end of each swing and reaches +30° at
                    // mid-swing, so the axe rises and falls twice per loop.
                    rotate(degrees = chopAngle, pivot = handlePos) {
                        // Arm
                        drawLine(Color(0xFFFFDBAC), handlePos, Offset(handlePos.x + 55f, handlePos.y), strokeWidth = 16f, cap = StrokeCap.Round)
                        // Axe handle
                        drawLine(Color(0xFFD97706), handlePos, Offset(handlePos.x + 155f, handlePos.y), strokeWidth = 14f, cap = StrokeCap.Round)
                        // Blade
                        val blade = Path().apply {
                            // The blade spans from 135 to about 190 px along the shaft and reaches
                            // 42 px above and below it.
                            moveTo(handlePos.x + 135f, handlePos.y - 10f)
                            lineTo(handlePos.x + 175f, handlePos.y - 42f)
                            quadraticTo(handlePos.x + 190f, handlePos.y, handlePos.x + 175f, handlePos.y + 42f)
                            lineTo(handlePos.x + 135f, handlePos.y + 10f)
                            close()
                        }
                        drawPath(blade, Color(0xFFE2E8F0))
                    }

                    // Chips hit wood when swing is low
                    if (swingPosition in 0.35f..0.85f) {
                        // Chips show while the swing phase is in 0.35..0.85, and chipSlice maps
                        // that window to 0..1. A phase of 0.6 gives 0.5, a radius of 25 + 55 = 80
                        // px.
                        val chipSlice = (swingPosition - 0.35f) / 0.50f
                        for (c in 0 until 5) {
                            // Five chip angles from −150° to −38° in 28° steps. Negative sines
                            // point up on screen, so the chips fan up and out of the notch.
                            val cAng = Math.toRadians(-150.0 + c * 28.0)
                            val radDist = 25f + chipSlice * 110f
                            val wcX = tX - 20f + cos(cAng).toFloat() * radDist
                            val wcY = tY - 60f + kotlin.math.sin(cAng).toFloat() * radDist
                            drawCircle(Color(0xFFFDE047), 9f, Offset(wcX, wcY))
                        }
                    }
                }

                // flexCycle goes between −14 and +14 px, with two periods per loop, and sets how
                // tight the squeeze looks.
                PenaltyAnimationType.HOLDING -> {
                    // Offender grabs the opponent from behind and squeezes them tight
                    val flexCycle = kotlin.math.sin(progress * kotlin.math.PI.toFloat() * 4f) * 14f
                    
                    // The held player is at center and the offender is 35 px behind and 5 px
                    // higher, so the two figures overlap.
                    val defenderX = cx
                    val defenderY = cy + 15f
                    val playerX = cx - 35f
                    // The offender is drawn second, so they appear on top of the held player.
                    val playerY = cy + 10f

                    // Held opponent
                    drawRealisticSkater(Offset(defenderX, defenderY), 1.25f, SkaterPose.SKATING_STRIDE, opponentTeamColor, Color.White, 0.2f, opponentTeamColor, "", progress, true)
                    // Offender holding on from behind
                    drawRealisticSkater(Offset(playerX, playerY), 1.25f, SkaterPose.SKATING_STRIDE, penaltyTeamColor, Color.White, 1f, penaltyTeamColor, jerseyNumberText, progress, true)

                    // Draw a tight wrestling hold marking box squeeze action
                    for (coil in 0 until 4) {
                        // Four bands 28 px apart. Each band's left edge moves by half of flexCycle
                        // while its width shrinks by all of it, so every band stays centered on
                        // defenderX and only its width pulses.
                        val olY = cy - 42f + coil * 28f
                        drawRoundRect(
                            color = Color(0xFFFACC15).copy(alpha = 0.85f),
                            topLeft = Offset(defenderX - 68f + 0.5f * flexCycle, olY),
                            size = Size(136f - flexCycle, 18f),
                            cornerRadius = CornerRadius(10f)
                        )
                    }
                    
                    // Drag arm tugging shoulder
                    drawLine(Color(0xFFFACC15), Offset(defenderX - 340f, cy - 20f), Offset(defenderX - 60f, cy - 14f), 14f, StrokeCap.Round)
                }

                // speedCycle goes between −18 and +18 px, with three periods per loop, and makes
                // the raised stick tips swing.
                PenaltyAnimationType.HIGH_STICKING -> {
                    // Side-by-side high stick clash action with sticks raised above the heads
                    val speedCycle = kotlin.math.sin(progress * kotlin.math.PI.toFloat() * 6f) * 18f
                    // The clash point is 60 px above cy, above the skaters' heads.
                    val clashY = cy - 60f

                    // The skaters stand 160 px either side of center. The left one wears the
                    // offender's color and the right one the opponent's color.
                    val blueX = cx - 160f
                    val redX = cx + 160f
                    val bodyY = cy + 40f

                    drawRealisticSkater(Offset(blueX, bodyY), 1.15f, SkaterPose.SKATING_STRIDE, penaltyTeamColor, Color.White, 1f, penaltyTeamColor, jerseyNumberText, progress, true)
                    // facingDirection −1 mirrors the right skater toward the left one.
                    drawRealisticSkater(Offset(redX, bodyY), 1.15f, SkaterPose.SKATING_STRIDE, opponentTeamColor, Color.White, -1f, opponentTeamColor, jerseyNumberText, progress, true)

                    // Sticks pulled high violently backward overhead!
                    val bladePos1 = Offset(cx + 55f - speedCycle, clashY - 75f)
                    // The two tips cross: the left player's tip ends right of center and the right
                    // player's tip ends left of it, and speedCycle moves them in opposite
                    // directions.
                    val bladePos2 = Offset(cx - 55f + speedCycle, clashY - 75f)
                    // Each stick runs from below its skater's body up to its crossed tip.
                    drawLine(penaltyTeamColor, Offset(blueX - 20f, bodyY + 80f), bladePos1, 20f, StrokeCap.Round)
                    drawLine(opponentTeamColor, Offset(redX + 20f, bodyY + 80f), bladePos2, 20f, StrokeCap.Round)

                    // Spinning spark burst where the sticks clash
                    for (pk in 0 until 6) {
                        // Six spokes 60° apart make one full turn per loop around a point 40 px
                        // above the clash line.
                        val pkAngle = Math.toRadians(pk * 60.0 + progress * 360.0)
                        val puckX = cx + cos(pkAngle).toFloat() * 55f
                        val puckY = clashY - 40f + kotlin.math.sin(pkAngle).toFloat() * 55f
                        
                        // Outer spark trail
                        val tailAngle = pkAngle + 0.25f
                        // Each trail starts at its spoke's tip and leads the spoke by 0.25 rad,
                        // about 14°, out to a radius of 125 px.
                        val tailX = cx + cos(tailAngle).toFloat() * 125f
                        val tailY = clashY - 40f + kotlin.math.sin(tailAngle).toFloat() * 125f
                        drawLine(Color(0xFFFFEA00), Offset(cx, clashY - 40f), Offset(puckX, puckY), 9f, StrokeCap.Round)
                        drawLine(Color(0xFF38BDF8), Offset(puckX, puckY), Offset(tailX, tailY), 7f, StrokeCap.Round)
                    }
                }

                // borderSlide reaches 1 at progress 0.4, so the barrier drops into place in the
                // first 40% of the loop and then stays still.
                PenaltyAnimationType.INTERFERENCE_MISCONDUCT -> {
                    // A striped barrier drops in with a flashing siren while the referee points to the box
                    val borderSlide = (progress * 2.5f).coerceIn(0f, 1f)
                    // The barrier starts 40 px above cy and comes to rest at cy.
                    val targetY = cy - (1f - borderSlide) * 40f

                    // Barrier posts
                    val dividerX = cx - 170f
                    // The posts lean outward from the bar's ends, 30 px across over their 135 px
                    // height.
                    drawLine(Color(0xFF94A3B8), Offset(dividerX, targetY - 40f), Offset(dividerX - 30f, targetY + 95f), 16f, StrokeCap.Round)
                    // The second post is placed 240 px right of the first, mirroring it.
                    drawLine(Color(0xFF94A3B8), Offset(dividerX + 240f, targetY - 40f), Offset(dividerX + 210f, targetY + 95f), 16f, StrokeCap.Round)

                    // Barrier bar with white stripes
                    drawRoundRect(Color(0xFFF97316), Offset(dividerX - 60f, targetY - 45f), Size(360f, 76f), CornerRadius(14f))
                    // Four white stripes at offsets −2 to 1 give left edges at cx − 210, −125, −40
                    // and +45 px on the 360 px bar.
                    for (st in -2 until 2) {
                        drawRoundRect(Color.White, Offset(cx + st * 85f - 40f, targetY - 45f), Size(44f, 76f), CornerRadius(6f))
                    }

                    // Strobe/Siren light indicating invalid penalty committed!
                    val flashCol = if (((progress * 8f).toInt() % 2) == 0) Color(0xFFEF4444) else Color(0xFF3B82F6)
                    // The siren color before this line flips each time progress·8 crosses a whole
                    // number, which is 8 flips per loop or about every 206 ms. The halo is drawn
                    // before the bulb.
                    drawCircle(flashCol.copy(alpha = 0.45f), 65f, Offset(cx - 50f, targetY - 82f))
                    drawCircle(flashCol, 28f, Offset(cx - 50f, targetY - 82f))

                    // Draw a referee next to the barrier signalling the call
                    drawRealisticReferee(Offset(cx + 210f, cy + 25f), 1.20f, RefereePose.POINTING_BOX, facingDirection = -1f)
                }
            }
        }

        // Banners: Headline Labels and key roster card
        val bannerTop = 24.dp

        // The headline block sits in the top-left corner of the card, 24 dp in from both edges,
        // and is drawn over the scene.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(bannerTop),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each animation type provides its own headline and subtitle strings.
            Text(
                text = animType.headline,
                color = Color(0xFFFFCC00),
                fontSize = 42.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.sp
            )
            // The subtitle is smaller and muted so the headline stands out.
            Text(
                text = animType.subtitle,
                color = Color(0xFF94A3B8),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp
            )
        }

        // Corner stamps with Jersey # and PIM length indicator
        Surface(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(bannerTop),
            shape = RoundedCornerShape(10.dp),
            color = penaltyTeamColor.copy(alpha = 0.25f),
            border = BorderStroke(2.dp, penaltyTeamColor)
        ) {
            // Jersey, call and minutes in one badge, for example "#47 • TRIPPING (2:00)". It uses
            // the same ":00" suffix as the overlay card.
            Text(
                text = "$jerseyNumberText • $callLabel ($pimMins:00)",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.5.sp
            )
        }
    }
}
