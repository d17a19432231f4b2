package com.dordetor.ui.tv

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
    val awayColor = parseHexColor(game?.away?.primaryColorHex, Color(0xFF58A6FF))
    val homeColor = parseHexColor(game?.home?.primaryColorHex, Color(0xFFFF5252))
    // Green means the clock is running and amber means it is stopped.
    val clockColor = if (clockRunning) Color(0xFF3FB950) else Color(0xFFD29922)
    // The clock prefers the live board snapshot, then the game state, and finally a full 20-minute
    // period of 1,200,000 ms, so the banner always has a time to format.
    val clockRemaining = board?.clockRemainingMs ?: state?.clockRemainingMs ?: 20 * 60_000L
    // Scores prefer the board snapshot over the state's display scores and show 0 when neither
    // exists.
    val homeScore = board?.homeScore ?: state?.displayHomeScore ?: 0
    val awayScore = board?.awayScore ?: state?.displayAwayScore ?: 0

    // Any side other than HOME is treated as away, both for the team and in the colour and roster
    // picks below.
    val penaltyTeam = if (penaltyPayload.team == TeamSide.HOME) game?.home else game?.away
    // Without a loaded team, the enum constant name is shown instead.
    val penaltyTeamName = penaltyTeam?.name ?: penaltyPayload.team.name
    val penaltyTeamColor = if (penaltyPayload.team == TeamSide.HOME) homeColor else awayColor
    // The opponent colour is always the other side's colour, so the victim in a scene never shares
    // the offender's colour.
    val opponentTeamColor = if (penaltyPayload.team == TeamSide.HOME) awayColor else homeColor
    val roster = if (penaltyPayload.team == TeamSide.HOME) game?.homeRoster else game?.awayRoster
    // This is null when the roster is missing, the playerId is null, or no entry matches. If ids
    // repeat, the first match wins.
    val player = roster?.find { it.id == penaltyPayload.playerId }
    val animType = resolvePenaltyAnimationType(penaltyPayload.infraction, fallbackVariant)

    // The jersey label tries three sources in order: the roster entry's number, then the last two
    // characters of a non-blank playerId (for example "p-17" becomes "#17", and a one-character id
    // is shown whole), then the animation type's default number. The blank check guarantees the
    // `!!` only runs on a non-null id.
    val jerseyNumberText = if (player != null) {
        "#${player.number}"
    } else if (penaltyPayload.playerId?.isNotBlank() == true) {
        "#${penaltyPayload.playerId!!.takeLast(2)}"
    } else {
        "#${animType.defaultJerseyNumber}"
    }
    // The fallback is not uppercased, so it keeps the team name's own casing.
    val playerNameText = player?.name?.uppercase() ?: "$penaltyTeamName SKATER"
    val pimMins = pimMinutes(penaltyPayload.kind, penaltyPayload.customMinutes)
    // A blank infraction falls back to the type's default name, while the animation type above is
    // still resolved from the raw value.
    val infractionName = penaltyPayload.infraction?.takeIf { it.isNotBlank() } ?: animType.defaultInfractionName
    val callLabel = infractionName.uppercase()

    // Animation loop
    val infiniteTransition = rememberInfiniteTransition(label = "penaltyAnimLoop")
    // The progress runs linearly from 0 to 1 every 1650 ms and then jumps back to 0 (Restart), so
    // scene styles should treat 1 → 0 as a loop seam.
    val animProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1650, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "penaltyProgress"
    )
    // The strobe swings between 0.25 and 1 and back, so one full pulse takes 440 ms and the border
    // and text never go fully transparent. The same value also drives the jersey-number scale.
    val strobeAlpha by infiniteTransition.animateFloat(
        initialValue = 0.25f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(220, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "penaltyStrobe"
    )

    if (showNumberFlash) {
        // The scale follows the strobe: it reaches 0.955 at the lowest alpha (0.92 + 0.25 × 0.14)
        // and 1.06 at full alpha, so the number pulses around its natural size.
        val numberScale = 0.92f + (strobeAlpha * 0.14f)
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color(0xFF030508))
                .clickable(onClick = onDismiss)
                .padding(28.dp),
            contentAlignment = Alignment.Center
        ) {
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
                    Text(
                        text = "F O R   $penaltyTeamName",
                        color = penaltyTeamColor,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.2.sp
                    )
                    Text(
                        text = playerNameText,
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Black
                    )
                    // "ON ICE" pulses in step with the strobe, alongside the card border.
                    Text(
                        text = "ON  ICE",
                        color = Color(0xFFFFCA28).copy(alpha = strobeAlpha),
                        fontSize = 54.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.1.sp
                    )
                    Text(
                        text = jerseyNumberText,
                        color = Color(0xFFFFE082),
                        fontSize = 210.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.graphicsLayer {
                            // Scaling in graphicsLayer does not change the measured size of the
                            // 210 sp text, so the pulse never moves the surrounding column's
                            // layout.
                            scaleX = numberScale
                            scaleY = numberScale
                        }
                    )
                    // Penalty minutes come before the uppercased call name.
                    Text(
                        text = "${pimMins}  ${callLabel}",
                        color = Color(0xFFFFECB3),
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Black
                    )
                }

                // Card content is a column scope, so this hint is placed below the main column and
                // centred horizontally.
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
                // The order is away score, clock, home score. The clock gets a weight of 1.2 so it
                // is slightly wider than each score card.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Card(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF0D1117)
                        ),
                        border = BorderStroke(2.5.dp, awayColor.copy(alpha = 0.75f))
                    ) {
                        // Monospace digits keep the score width steady as values change.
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
                    Surface(
                        modifier = Modifier.weight(1.2f),
                        shape = RoundedCornerShape(16.dp),
                        color = Color.Black,
                        border = BorderStroke(3.dp, clockColor)
                    ) {
                        // Monospace plus wide letter spacing keeps the clock from jittering as
                        // digits tick.
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), contentAlignment = Alignment.Center) {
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

                // Under SpaceBetween, weight(1f) gives the scene card all the height left below
                // the banner.
                Card(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(vertical = 16.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF080D16)
                    ),
                    border = BorderStroke(3.dp, Color(0xFFF59E0B).copy(alpha = strobeAlpha))
                ) {
                    // Every branch passes the same arguments, and the attacker colour always
                    // equals the penalised team's colour.
                    when (animType) {
                        PenaltyAnimationType.HOOK -> {
                            HookPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        PenaltyAnimationType.HOLD -> {
                            HoldPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        PenaltyAnimationType.SLASH -> {
                            SlashPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        PenaltyAnimationType.TRIP -> {
                            TripPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        PenaltyAnimationType.HIGH_STICK -> {
                            HighStickPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        PenaltyAnimationType.ELBOWING -> {
                            ElbowingPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        PenaltyAnimationType.CROSS_CHECK -> {
                            CrossCheckPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                        else -> {
                            // Any other animation type reuses the hook scene, so adding a new type
                            // without a branch still renders something.
                            HookPenaltyAnimationStyle(
                                teamColor = penaltyTeamColor,
                                attackerTeamColor = penaltyTeamColor,
                                victimTeamColor = opponentTeamColor,
                                infraction = callLabel,
                                pimMinutes = pimMins,
                                playerNumber = jerseyNumberText,
                                animProgress = animProgress,
                                strobeAlpha = strobeAlpha
                            )
                        }
                    }
                }
            }
        }
    }
}
