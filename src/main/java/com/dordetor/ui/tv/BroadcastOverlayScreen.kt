/*
 * Renders a broadcast-style scorebug from a live UI state and offers a full-screen dialog to
 * preview it against chroma-key backgrounds. BroadcastScorebugOverlay derives team colors,
 * shots-on-goal totals, and power-play and empty-net flags from the game and its state. It then
 * lays out the away block, a separator, the home block and a clock panel, with an alerts row below
 * them when needed. ScorebugTeamBlock draws one team's dot, labels, shot count and score purely
 * from its parameters. BroadcastOverlayPreviewModal keeps the chosen background mode in remembered
 * state and feeds it to the overlay, which recomposes whenever a chip is tapped.
 */
package com.dordetor.ui.tv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dordetor.domain.board.formatLiveClock
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import com.dordetor.ui.live.LiveUiState
import com.dordetor.ui.theme.contrastTextColor
import com.dordetor.ui.theme.parseHexColor

/**
 * The caller's modifier is extended before fillMaxSize, background and padding are added. Any size
 * or offset it carries therefore applies to the whole overlay, chroma fill included.
 */
@Composable
fun BroadcastScorebugOverlay(
    uiState: LiveUiState,
    bgMode: OverlayBackgroundMode = OverlayBackgroundMode.TRANSPARENT,
    modifier: Modifier = Modifier,
) {
    // If either game or state is missing, the function returns before emitting any layout, so the
    // overlay shows nothing rather than a partial bug.
    val game = uiState.game ?: return
    val state = uiState.state ?: return

    // This when has no else branch, so it must name every OverlayBackgroundMode entry. Adding an
    // entry to the enum stops this from compiling until a color is given for it.
    val backgroundColor = when (bgMode) {
        OverlayBackgroundMode.TRANSPARENT -> Color.Transparent
        OverlayBackgroundMode.CHROMA_GREEN -> Color(0xFF00FF00)
        OverlayBackgroundMode.CHROMA_BLUE -> Color(0xFF0000FF)
    }

    // Each team gets a fixed fallback color as the second argument: blue for home and red for
    // away.
    val homeColor = parseHexColor(game.home.primaryColorHex, Color(0xFF1E88E5))
    val awayColor = parseHexColor(game.away.primaryColorHex, Color(0xFFD32F2F))

    // The count covers events that are not undone, are Shot payloads, belong to HOME and have
    // outcome ON_GOAL, and then adds homeScore. For example, 5 such events with one undone and a
    // score of 2 give 4 + 2 = 6. The smart cast inside the lambda depends on payload being a
    // stable property.
    val homeShots = state.events.count {
        !it.undone && it.payload is EventPayload.Shot && it.payload.team == TeamSide.HOME && it.payload.outcome == ShotOutcome.ON_GOAL
    } + state.homeScore

    // Same rule for the away side, adding awayScore. This raw score differs from displayAwayScore,
    // which the block shows as the score.
    val awayShots = state.events.count {
        !it.undone && it.payload is EventPayload.Shot && it.payload.team == TeamSide.AWAY && it.payload.outcome == ShotOutcome.ON_GOAL
    } + state.awayScore

    val homePulled = state.isGoaliePulled(TeamSide.HOME)
    val awayPulled = state.isGoaliePulled(TeamSide.AWAY)
    // Home is checked first, so if both power-play flags are true only the home label appears. The
    // pair carries the label and the team color, which later serves as the chip background and the
    // input for text contrast.
    val activePP = when {
        state.homeOnPowerPlay -> "PP ${game.home.abbreviation}" to homeColor
        state.awayOnPowerPlay -> "PP ${game.away.abbreviation}" to awayColor
        else -> null
    }
    // When both goalies are pulled, a single combined label is shown instead of two separate ones.
    val emptyNetwork = when {
        homePulled && awayPulled -> "EMPTY NET (BOTH)"
        homePulled -> "EMPTY NET (${game.home.abbreviation})"
        awayPulled -> "EMPTY NET (${game.away.abbreviation})"
        else -> null
    }

    // The background is applied before the padding, so the chroma or transparent fill also covers
    // the 16 dp margin around the card.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The semi-transparent dark card is pinned top-start, so the chroma fill shows on every
        // other side of it.
        Surface(
            modifier = Modifier.align(Alignment.TopStart),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xEE111827),
            shadowElevation = 8.dp,
            border = BorderStroke(1.5.dp, Color(0xFF374151)),
        ) {
            Column {
                // Children are placed left to right in call order: away, separator, home, then the
                // clock panel.
                Row(
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // AWAY TEAM CARD (LEFT)
                    ScorebugTeamBlock(
                        sideLabel = "AWAY",
                        abbreviation = game.away.abbreviation,
                        score = state.displayAwayScore,
                        shots = awayShots,
                        color = awayColor,
                        isGoaliePulled = awayPulled,
                    )

                    // SEPARATOR BORDER
                    Box(
                        modifier = Modifier
                            .height(44.dp)
                            .width(1.dp)
                            .background(Color(0xFF374151))
                    )

                    // HOME TEAM CARD (RIGHT)
                    ScorebugTeamBlock(
                        sideLabel = "HOME",
                        abbreviation = game.home.abbreviation,
                        score = state.displayHomeScore,
                        shots = homeShots,
                        color = homeColor,
                        isGoaliePulled = homePulled,
                    )

                    // CLOCK & PERIOD PANEL
                    Surface(
                        modifier = Modifier.padding(4.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFF0F172A),
                        shadowElevation = 0.dp,
                    ) {
                        Column(
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = state.periodLabel.uppercase(),
                                color = Color(0xFF00E5FF),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Black,
                            )
                            // The clock is yellow when stopped with time left and green when
                            // running, whatever the remaining time. It turns red only when stopped
                            // at or below zero. For example, clockRunning false with 0 ms gives
                            // red, and clockRunning true with 0 ms still gives green.
                            Text(
                                text = formatLiveClock(state.clockRemainingMs),
                                color = when {
                                    !state.clockRunning && state.clockRemainingMs > 0 -> Color(0xFFFFD600)
                                    state.clockRunning -> Color(0xFF00E676)
                                    else -> Color(0xFFFF1744)
                                },
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = FontWeight.Black,
                                    fontFamily = FontFamily.Monospace,
                                ),
                            )
                        }
                    }
                }

                // ALERTS ROW FOR POWER PLAY / EMPTY NET
                if (activePP != null || emptyNetwork != null) {
                    // This row is composed only when at least one alert exists, so the card grows
                    // taller only while an alert is active.
                    Row(
                        modifier = Modifier
                            .background(Color(0xFF030712))
                            .padding(horizontal = 10.dp, vertical = 3.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // activePP is a local val, so the null check smart-casts it to the pair
                        // used inside.
                        if (activePP != null) {
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = activePP.second,
                            ) {
                                // contrastTextColor picks the text color from the team color, so
                                // the label stays readable on both light and dark team colors.
                                Text(
                                    text = "⚡ ${activePP.first}",
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                    color = contrastTextColor(activePP.second),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Black,
                                )
                            }
                        }
                        if (emptyNetwork != null) {
                            Text(
                                text = "🚨 $emptyNetwork",
                                color = Color(0xFFFF5252),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Black,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * ScorebugTeamBlock holds no state. Every value it shows comes from its caller, so the home and
 * away blocks differ only in the arguments passed.
 */
@Composable
private fun ScorebugTeamBlock(
    sideLabel: String,
    abbreviation: String,
    score: Int,
    shots: Int,
    color: Color,
    isGoaliePulled: Boolean,
) {
    Row(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Team color dot
        Surface(
            modifier = Modifier.size(14.dp),
            shape = CircleShape,
            color = color,
        ) {}

        Column {
            Text(
                text = sideLabel,
                color = color,
                fontSize = 9.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // take(3) cuts longer abbreviations, so "ABCD" shows as "ABC". Shorter ones are
                // shown whole, then uppercased.
                Text(
                    text = abbreviation.take(3).uppercase(),
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black,
                )
                // The per-team EN marker repeats the alerts-row empty-net notice right beside the
                // affected team.
                if (isGoaliePulled) {
                    Text(
                        text = "EN",
                        color = Color(0xFFFF5252),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
            // The shots figure already includes goals, because the caller adds the score to the
            // counted shot events.
            Text(
                text = "SOG $shots",
                color = Color(0xFF94A3B8),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // SCORE
        Text(
            text = score.toString(),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace,
            ),
        )
    }
}

/**
 * Shows the overlay inside a full-width dialog with controls for switching the background mode.
 * onDismiss is wired to both the dialog's dismiss request and the CLOSE button.
 */
@Composable
fun BroadcastOverlayPreviewModal(
    uiState: LiveUiState,
    onDismiss: () -> Unit,
) {
    // remember keeps the selected mode across recompositions of this modal. It resets to
    // TRANSPARENT whenever the modal leaves composition and is shown again.
    var bgMode by remember { mutableStateOf(OverlayBackgroundMode.TRANSPARENT) }

    // Turning off usePlatformDefaultWidth lets the dialog content span the full width, so the
    // overlay's fillMaxSize can cover the screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The overlay is emitted before the control bar, so the bar is drawn on top of it
            // within the same Box.
            BroadcastScorebugOverlay(uiState, bgMode, Modifier.fillMaxSize())

            // Controls Bottom
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xDD000000),
                border = BorderStroke(1.dp, Color(0xFF374151)),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "OBS MODE:",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // One chip is created per enum entry, in declaration order. Tapping a chip
                    // assigns bgMode, which recomposes the overlay above with the new background.
                    OverlayBackgroundMode.entries.forEach { mode ->
                        FilterChip(
                            selected = bgMode == mode,
                            onClick = { bgMode = mode },
                            label = { Text(mode.displayName, fontSize = 11.sp) },
                        )
                    }
                    TextButton(onClick = onDismiss) {
                        Text("CLOSE", fontWeight = FontWeight.Black)
                    }
                }
            }
        }
    }
}
