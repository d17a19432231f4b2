/*
 * Renders one team's half of the live scoring screen. LiveTeamColumn picks this side's team,
 * score, timeouts and shot total out of the game and state objects, reads the display flags from
 * the UI state, and binds every side-taking callback to its own side before calling TeamPanel.
 * TeamPanel stacks the badge, the main actions, the score, the shot tile, the pulled-goalie
 * toggle, the secondary buttons and a list of the side's last three goals and penalties, each
 * drawn by TeamEventRow. One enabled flag gates every button in the panel, and the buttons above
 * the event list pulse haptics, when allowed, before calling their callback.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import com.dordetor.ui.theme.contrastTextColor
import com.dordetor.ui.theme.parseHexColor

// Builds the values for one team's column from the game state and UI state, then passes them
// with the event callbacks bound to this side to TeamPanel.
@Composable
fun LiveTeamColumn(
    side: TeamSide,
    game: Game,
    state: GameState,
    uiState: LiveUiState,
    compact: Boolean,
    nestedScroll: Boolean,
    onGoal: (TeamSide) -> Unit,
    onPenalty: (TeamSide) -> Unit,
    onTimeout: (TeamSide) -> Unit,
    onGoalie: (TeamSide) -> Unit,
    onShot: (TeamSide) -> Unit,
    onQuickShot: (TeamSide) -> Unit = {},
    onDecrementShot: (TeamSide) -> Unit = {},
    onFaceoff: (TeamSide) -> Unit,
    onShootout: (TeamSide, hit: Boolean) -> Unit,
    onToggleGoaliePulled: (TeamSide) -> Unit = {},
    onPenaltyShot: (TeamSide) -> Unit = {},
    onOpenEditGoal: (Event, EventPayload.Goal) -> Unit = { _, _ -> },
    onOpenEditPenalty: (Event, EventPayload.Penalty) -> Unit = { _, _ -> },
    onDeleteEvent: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Every side-specific value below is chosen with this flag, so any side other than HOME is
    // treated as away.
    val isHome = side == TeamSide.HOME
    // The whole Team object is passed on for the name, abbreviation and color fields TeamPanel
    // reads.
    val team = if (isHome) game.home else game.away
    // On-goal shots of this side recorded in the event stream; undone events are skipped.
    val onGoalEvents = state.events.count {
        // Safe cast plus let yields null for non-shot payloads, and the "== true" comparison turns
        // that null into false, so goals, penalties and other events are never counted.
        !it.undone && (it.payload as? EventPayload.Shot)?.let { s ->
            s.team == side && s.outcome == ShotOutcome.ON_GOAL
        } == true
    }
    // Reads the plain homeScore/awayScore fields, while the score shown in the panel comes from
    // the display fields further down.
    val trackedShots = if (isHome) state.homeScore else state.awayScore
    // The shots tile counts the on-goal shots plus the side's goals.
    val shotsCount = onGoalEvents + trackedShots
    // Each side-taking callback is wrapped into a no-argument lambda that closes over side, so
    // TeamPanel never handles sides for its actions; onShootout is split into a goal lambda
    // passing true and a miss lambda passing false. The edit and delete callbacks are handed over
    // unchanged because they already receive the event or its id.
    TeamPanel(
        team = team,
        side = side,
        game = game,
        state = state,
        score = if (isHome) state.displayHomeScore else state.displayAwayScore,
        shotsCount = shotsCount,
        timeoutsLeft = if (isHome) state.homeTimeoutsLeft else state.awayTimeoutsLeft,
        shootout = uiState.shootout,
        fullStats = uiState.fullStats,
        showShotsTracking = uiState.layout.showShotsTracking,
        showFaceoffs = uiState.layout.showFaceoffs,
        isGoaliePulled = state.isGoaliePulled(side),
        enabled = !uiState.locked && uiState.canScore,
        compact = compact,
        nestedScroll = nestedScroll,
        basicViewMode = uiState.layout.basicViewMode,
        onGoal = { onGoal(side) },
        onPenalty = { onPenalty(side) },
        onTimeout = { onTimeout(side) },
        onGoalie = { onGoalie(side) },
        onToggleGoaliePulled = { onToggleGoaliePulled(side) },
        onPenaltyShot = { onPenaltyShot(side) },
        onShot = { onShot(side) },
        onQuickShot = { onQuickShot(side) },
        onDecrementShot = { onDecrementShot(side) },
        onFaceoff = { onFaceoff(side) },
        onShootoutGoal = { onShootout(side, true) },
        onShootoutMiss = { onShootout(side, false) },
        onOpenEditGoal = onOpenEditGoal,
        onOpenEditPenalty = onOpenEditPenalty,
        onDeleteEvent = onDeleteEvent,
        hapticEnabled = uiState.layout.hapticFeedbackEnabled,
        modifier = modifier,
    )
}

/**
 * One team's live panel: badge and name, goal/penalty (or shootout) actions, score,
 * shot tracking, pulled-goalie toggle, secondary actions and the team's recent events.
 */
@Composable
fun TeamPanel(
    team: Team,
    side: TeamSide,
    game: Game,
    state: GameState,
    score: Int,
    shotsCount: Int,
    timeoutsLeft: Int,
    shootout: Boolean,
    fullStats: Boolean,
    showShotsTracking: Boolean = true,
    showFaceoffs: Boolean = true,
    isGoaliePulled: Boolean = false,
    enabled: Boolean,
    compact: Boolean,
    nestedScroll: Boolean,
    basicViewMode: Boolean = false,
    onGoal: () -> Unit,
    onPenalty: () -> Unit,
    onTimeout: () -> Unit,
    onGoalie: () -> Unit,
    onToggleGoaliePulled: () -> Unit = {},
    onPenaltyShot: () -> Unit = {},
    onShot: () -> Unit,
    onQuickShot: () -> Unit = {},
    onDecrementShot: () -> Unit = {},
    onFaceoff: () -> Unit,
    onShootoutGoal: () -> Unit,
    onShootoutMiss: () -> Unit,
    onOpenEditGoal: (Event, EventPayload.Goal) -> Unit = { _, _ -> },
    onOpenEditPenalty: (Event, EventPayload.Penalty) -> Unit = { _, _ -> },
    onDeleteEvent: (String) -> Unit = {},
    hapticEnabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Read once here and handed to triggerHaptic in every button's click lambda; BigAction reads
    // the same composition local itself.
    val haptic = LocalHapticFeedback.current
    val isHome = side == TeamSide.HOME
    // parseHexColor takes the team's stored hex string and a side-dependent default color, so the
    // home and away columns get different defaults when the team has no usable primary color.
    val primary = parseHexColor(team.primaryColorHex, Color(if (isHome) 0xFF1E88E5 else 0xFFD32F2F))
    // Secondary color is used only for the ring around the badge.
    val secondary = parseHexColor(team.secondaryColorHex, Color(if (isHome) 0xFF90CAF9 else 0xFFFFCDD2))
    // Text color computed against the primary color; it is used wherever text sits on a
    // primary-colored fill, namely the badge initials and the "+ SHOT" chip.
    val badgeTextColor = contrastTextColor(primary)

    // Height shared by the main action buttons, both shootout and goal/penalty rows, so the two
    // layouts occupy the same space.
    val actionH = 60.dp
    // Height of the secondary row buttons; the goalie tile drops to 38dp in compact mode while the
    // timeout tile keeps this height.
    val secondaryH = 44.dp

    // Local helper capturing hapticEnabled; its parameter shadows the outer haptic value, and all
    // callers pass that same value.
    fun triggerHaptic(haptic: HapticFeedback) {
        if (hapticEnabled) {
            // LongPress is the feedback type used for every tap in this file, including inside
            // BigAction.
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // The caller's modifier comes first and the scroll modifier is appended, so the caller's size
    // constraints bound the scrolling area; when nestedScroll is false the column does not scroll
    // on its own and relies on its container.
    Column(
        modifier = modifier
            .then(if (nestedScroll) Modifier.verticalScroll(rememberScrollState()) else Modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 10.dp),
    ) {
        // Badge + team name
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Circular badge filled with the primary color and ringed with the secondary color; it
            // shrinks from 34dp to 28dp in compact mode.
            Surface(
                shape = CircleShape,
                color = primary,
                border = BorderStroke(2.dp, secondary),
                modifier = Modifier.size(if (compact) 28.dp else 34.dp),
            ) {
                // Box centers the initials inside the circle regardless of their width.
                Box(contentAlignment = Alignment.Center) {
                    // take(2) keeps at most two characters, so "tor" becomes "TO" and an empty
                    // abbreviation leaves the badge without text.
                    Text(
                        team.abbreviation.take(2).uppercase(),
                        color = badgeTextColor,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // A blank name falls back to "Home" or "Away"; weight with fill = false lets the name
            // shrink and ellipsize beside the badge without stretching when short, and the heading
            // semantics mark it for accessibility navigation.
            Text(
                team.name.ifBlank { if (isHome) "Home" else "Away" },
                modifier = Modifier.weight(1f, fill = false).semantics { heading() },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = (if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge).copy(fontWeight = FontWeight.Black),
            )
        }

        // Main actions: shootout goal/miss, or goal/penalty
        if (shootout) {
            // Shootout mode replaces the goal/penalty pair entirely; the two halves split the
            // width equally through weight(1f).
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The SO GOAL button is tinted with the team's primary color because isGoal is
                // left false.
                Box(Modifier.weight(1f)) {
                    // BigAction performs its own haptic pulse, so no triggerHaptic call is needed
                    // here.
                    BigAction(
                        "SO GOAL",
                        onShootoutGoal,
                        enabled,
                        actionH,
                        teamColor = primary,
                        hapticEnabled = hapticEnabled,
                        showPlusAbove = true,
                    )
                }
                // The miss button is a plain outlined button, so only the goal side gets the large
                // colored treatment.
                Box(Modifier.weight(1f)) {
                    // Haptic pulse happens before the callback, matching the order BigAction uses.
                    OutlinedButton(
                        onClick = { triggerHaptic(haptic); onShootoutMiss() },
                        modifier = Modifier.fillMaxWidth().height(actionH),
                        enabled = enabled,
                    ) {
                        Text("SO MISS")
                    }
                }
            }
        } else {
            // Regular play: goal on the left, penalty on the right, each half of the row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // isGoal = true forces the red goal gradient, so the team color passed alongside
                // it has no visible effect here.
                Box(Modifier.weight(1f)) {
                    // The label contains an emoji, which is one reason BigAction allows up to
                    // three lines of text.
                    BigAction(
                        "GOAL 🚨",
                        onGoal,
                        enabled,
                        actionH,
                        isGoal = true,
                        teamColor = primary,
                        hapticEnabled = hapticEnabled,
                        showPlusAbove = true,
                    )
                }
                // Penalty passes no teamColor and no isGoal, so it falls to BigAction's default
                // amber gradient.
                Box(Modifier.weight(1f)) {
                    // Shares actionH and showPlusAbove with the goal button so the pair stays
                    // visually aligned.
                    BigAction(
                        "PENALTY",
                        onPenalty,
                        enabled,
                        actionH,
                        hapticEnabled = hapticEnabled,
                        showPlusAbove = true,
                    )
                }
            }
        }

        // Score
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFF0A0F18),
            border = BorderStroke(2.dp, primary.copy(alpha = 0.7f)),
        ) {
            // Vertical padding shrinks from 12dp to 8dp in compact mode; the score text itself
            // also drops from displayLarge to displayMedium.
            Box(
                Modifier.fillMaxWidth().padding(vertical = if (compact) 8.dp else 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Monospace digits keep the width steady as the score changes, for example from 9
                // to 10.
                Text(
                    score.toString(),
                    color = primary,
                    textAlign = TextAlign.Center,
                    style = (if (compact) MaterialTheme.typography.displayMedium else MaterialTheme.typography.displayLarge).copy(
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 1.sp,
                    ),
                )
            }
        }

        // Shot tracking
        if (fullStats && showShotsTracking) {
            // Shown only when both fullStats and showShotsTracking are true; the SHOT button
            // further down is additionally hidden in basic view mode, while this tile is not.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFF0F172A).copy(alpha = 0.9f),
                shadowElevation = 3.dp,
                border = BorderStroke(
                    1.dp,
                    Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.22f), Color(0xFF334155))),
                ),
            ) {
                // SpaceBetween pins the decrement button left and the quick-shot chip right, with
                // the count centered between them.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = if (compact) 6.dp else 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The -1 button calls onDecrementShot; there is no lower bound here, so any
                    // floor at zero is left to the receiver.
                    OutlinedButton(
                        onClick = { triggerHaptic(haptic); onDecrementShot() },
                        enabled = enabled,
                    ) {
                        // The label is the literal decrement amount.
                        Text("-1")
                    }
                    // Displays the combined total computed by the caller, not just the count of
                    // shot events.
                    Text(
                        "SHOTS $shotsCount",
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Clickable Surface instead of a button so it can use the primary fill with
                    // badgeTextColor text; it calls onQuickShot, a separate callback from the SHOT
                    // button's onShot.
                    Surface(
                        onClick = { triggerHaptic(haptic); onQuickShot() },
                        enabled = enabled,
                        shape = RoundedCornerShape(10.dp),
                        color = primary,
                    ) {
                        // Same contrast color as the badge, chosen against the primary fill behind
                        // it.
                        Text(
                            "+ SHOT",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            color = badgeTextColor,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }
        }

        // Everything below is hidden in basic view mode
        if (!basicViewMode) {
            // Pulled goalie toggle
            Surface(
                onClick = {
                    if (enabled) {
                        // The enabled check around these calls repeats the Surface's own enabled
                        // parameter.
                        triggerHaptic(haptic)
                        // The panel only reports the tap; the new pulled state arrives back
                        // through isGoaliePulled on the next recomposition.
                        onToggleGoaliePulled()
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                color = Color(if (isGoaliePulled) 0xFF3E1F1F else 0xFF131D2E),
                shadowElevation = if (isGoaliePulled) 4.dp else 2.dp,
                border = BorderStroke(
                    1.5.dp,
                    if (isGoaliePulled) {
                        // Pulled state gets a warning-tinted gradient border and higher elevation,
                        // 4dp instead of 2dp.
                        Brush.verticalGradient(listOf(Color(0xFFFF8A80), Color(0xFFFF5252)))
                    } else {
                        // Unpulled border blends from faint white into the team's primary color.
                        Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.25f), primary.copy(alpha = 0.4f)))
                    },
                ),
            ) {
                // Label group on the left, status pill on the right.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Inner row keeps the optional siren emoji and the label together.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The siren emoji appears only while the goalie is pulled.
                        if (isGoaliePulled) {
                            // Fixed 14sp size independent of the theme typography.
                            Text("🚨", fontSize = 14.sp)
                        }
                        // The label switches between the action and the current state.
                        Text(
                            if (isGoaliePulled) "Pulled Goalie" else "Pull Goalie",
                            color = if (isGoaliePulled) Color(0xFFFF5252) else Color(0xFFE2E8F0),
                            fontWeight = FontWeight.Black,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // The pill repeats the state in capitals, tinted with warning colors when
                    // pulled and with the team color otherwise.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = if (isGoaliePulled) Color(0xFFFF5252).copy(alpha = 0.2f) else primary.copy(alpha = 0.2f),
                        border = BorderStroke(
                            1.dp,
                            if (isGoaliePulled) Color(0xFFFF5252).copy(alpha = 0.5f) else primary.copy(alpha = 0.4f),
                        ),
                    ) {
                        // Upper-case counterpart of the label on the left.
                        Text(
                            if (isGoaliePulled) "PULLED GOALIE" else "PULL GOALIE",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = if (isGoaliePulled) Color(0xFFFF5252) else primary,
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black),
                        )
                    }
                }
            }

            // Shot and faceoff buttons
            if (fullStats) {
                // The row is skipped entirely when both flags are off, so no empty 8dp-spaced row
                // is left behind.
                if (showShotsTracking || showFaceoffs) {
                    // When only one flag is on, its single button takes the full width through
                    // weight(1f).
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Plain shot button; it calls onShot, unlike the tile's quick-shot chip.
                        if (showShotsTracking) {
                            // Fixed secondaryH height, so it matches the faceoff button next to
                            // it.
                            OutlinedButton(
                                onClick = { triggerHaptic(haptic); onShot() },
                                modifier = Modifier.weight(1f).height(secondaryH),
                                enabled = enabled,
                            ) {
                                // Text only; outcome details, if any, are left to the onShot
                                // handler.
                                Text("SHOT")
                            }
                        }
                        // Controlled by showFaceoffs alone within the fullStats block.
                        if (showFaceoffs) {
                            // Shares row weight with the shot button when both are shown.
                            OutlinedButton(
                                onClick = { triggerHaptic(haptic); onFaceoff() },
                                modifier = Modifier.weight(1f).height(secondaryH),
                                enabled = enabled,
                            ) {
                                // Text only label.
                                Text("FACEOFF")
                            }
                        }
                    }
                }
            }

            // Timeout + goalie
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Remains clickable at zero timeouts because enabled does not look at
                // timeoutsLeft; the label then reads "TO: 0 (Restore)", so onTimeout handles both
                // using and restoring.
                Surface(
                    onClick = { triggerHaptic(haptic); onTimeout() },
                    modifier = Modifier.weight(1f).height(secondaryH),
                    enabled = enabled,
                    shape = RoundedCornerShape(12.dp),
                    color = if (timeoutsLeft > 0) Color(0xFF064E3B).copy(alpha = 0.6f) else Color(0xFF1E293B),
                    border = BorderStroke(
                        1.dp,
                        if (timeoutsLeft > 0) {
                            // Green-tinted border and fill while timeouts remain.
                            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.4f), Color(0xFF10B981).copy(alpha = 0.5f)))
                        } else {
                            // Neutral gray styling once timeoutsLeft is 0 or below.
                            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.15f), Color(0xFF334155)))
                        },
                    ),
                ) {
                    // fillMaxSize centers the label inside the fixed-height surface.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Any value above zero is shown as is, for example "TO: 1".
                        Text(
                            if (timeoutsLeft > 0) "TO: $timeoutsLeft" else "TO: 0 (Restore)",
                            color = Color(if (timeoutsLeft > 0) 0xFF6EE7B7 else 0xFF94A3B8),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                }
                // In compact mode this tile is 38dp tall while the timeout tile beside it stays at
                // secondaryH.
                Surface(
                    onClick = { triggerHaptic(haptic); onGoalie() },
                    modifier = Modifier.weight(1f).height(if (compact) 38.dp else secondaryH),
                    enabled = enabled,
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF1E293B),
                    border = BorderStroke(
                        1.dp,
                        Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.15f), Color(0xFF334155))),
                    ),
                ) {
                    // Same centering approach as the timeout tile.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Single-line label so the tile height never grows.
                        Text(
                            "GOALIE",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                }
            }

            // Penalty shot
            TextButton(
                onClick = { triggerHaptic(haptic); onPenaltyShot() },
                modifier = Modifier.fillMaxWidth().height(if (compact) 36.dp else 42.dp),
                enabled = enabled,
            ) {
                // Text button keeps this rarer action less prominent than the others.
                Text("PENALTY SHOT")
            }

            // Last three goals and penalties of this side that are not undone, newest first
            val recentEvents = remember(state.events) {
                // Only goals and penalties whose team matches this side and which are not undone
                // survive the filter; takeLast keeps the last three in list order and reversed
                // puts the last of them first. With four matching events A, B, C, D the list
                // becomes D, C, B. remember keys only on state.events, so the filter reruns when
                // that list changes.
                state.events
                    .filter { event ->
                        !event.undone && when (val payload = event.payload) {
                            is EventPayload.Goal -> payload.team == side
                            is EventPayload.Penalty -> payload.team == side
                            else -> false
                        }
                    }
                    .takeLast(3)
                    .reversed()
            }

            // The whole section, header included, is omitted when nothing matches.
            if (recentEvents.isNotEmpty()) {
                // Start alignment overrides the panel's centered layout for the list.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The header uses the raw abbreviation, not the two-letter upper-cased badge
                    // form.
                    Text(
                        "${team.abbreviation} RECENT EVENTS",
                        color = primary,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                    )
                    // enabled is passed as TeamEventRow's canScore, so edit and delete icons
                    // disappear whenever the panel is locked or scoring is off.
                    recentEvents.forEach { event ->
                        TeamEventRow(
                            event,
                            game,
                            enabled,
                            onOpenEditGoal,
                            onOpenEditPenalty,
                            onDeleteEvent,
                        )
                    }
                }
            }
        }
    }
}

/**
 * BigAction - slightly beefy "ear" button (approx 60dp)
 * @param enabled   Whether button responds to clicks
 * @param height    Button height (default 60dp)
 * @param isGoal    Use red goal gradient
 * @param teamColor Custom team color (overridden by isGoal)
 * @param showPlusAbove  When true, draw a "+" at top of button
 */
@Composable
fun BigAction(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    height: Dp = 60.dp,
    isGoal: Boolean = false,
    teamColor: Color? = null,
    hapticEnabled: Boolean = true,
    showPlusAbove: Boolean = false
) {
    // Read inside this composable so it works when called outside TeamPanel.
    val haptic = LocalHapticFeedback.current
    
    // One shape shared by the Surface, whose clipping keeps the gradient background inside the
    // rounded corners.
    val shape =RoundedCornerShape(16.dp)

    // Build gradient: goal forces red, team color is custom, otherwise amber
    val (backgroundBrush, specularBorderWhenEnabled) = when {
        // Checked first, so isGoal wins even when a teamColor is also supplied.
        isGoal -> {
            // Named once because it is reused in the border gradient below.
            val goalRed = Color(0xFFEF4444)
            // Top-to-bottom gradient between two reds.
            val brush = Brush.verticalGradient(
                colors = listOf(
                    goalRed,
                    Color(0xFFB91C1C)
                )
            )
            // The border fades from translucent white at the top into a faint goal red.
            val border = BorderStroke(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.55f),
                        goalRed.copy(alpha = 0.25f)
                    )
                )
            )
            // Pair destructured into the background brush and the enabled border.
            brush to border
        }
        // Only reached when isGoal is false.
        teamColor != null -> {
            // Both stops use the team color, at 95% and 75% alpha, so any color keeps a subtle
            // vertical fade.
            val brush = Brush.verticalGradient(
                colors = listOf(
                    teamColor.copy(alpha = 0.95f),
                    teamColor.copy(alpha = 0.75f)
                )
            )
            // Border mirrors the goal case but tinted with the team color.
            val border = BorderStroke(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.50f),
                        teamColor.copy(alpha = 0.25f)
                    )
                )
            )
            // Same pair shape as the other branches.
            brush to border
        }
        else -> {
            // Default when there is neither goal nor team color, which the penalty button uses.
            val brush = Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFF59E0B),   // amber-500
                    Color(0xFFB45309)   // amber-700
                )
            )
            // Amber-tinted counterpart of the borders above.
            val border = BorderStroke(
                width = 1.5.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.55f),
                        Color(0xFFF59E0B).copy(alpha = 0.25f)
                    )
                )
            )
            // Same pair shape as the other branches.
            brush to border
        }
    }

    // When disabled, use a neutral gray border
    val border = if (!enabled) BorderStroke(1.dp, Color(0xFF334155)) else specularBorderWhenEnabled
    // Flat when disabled; the background brush is unchanged, so the disabled look comes from the
    // border, the missing shadow and the gray text.
    val elevation = if (enabled) 6.dp else 0.dp

    // The pulse fires before onClick, and Surface ignores taps while enabled is false, so neither
    // runs then.
    Surface(
        onClick = {
            if (hapticEnabled) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onClick()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(height),
        enabled = enabled,
        shape = shape,
        shadowElevation = elevation,
        border = border
    ) {
        // Padding is applied after background, so the gradient fills the whole button and only the
        // content is inset.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = backgroundBrush)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // TopCenter alignment places the "+" above the centered label inside the same Box;
            // labels that wrap into several lines can reach up into it.
            if (showPlusAbove) {
                // Uses the same enabled/disabled colors as the label.
                Text(
                    text = "+",
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black
                    ),
                    color = if (enabled) Color(0xFFF8FAFC) else Color(0xFF94A3B8),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 2.dp)
                )
            }
            // Up to three lines so longer labels wrap instead of clipping.
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Black
                ),
                color = if (enabled) Color(0xFFF8FAFC) else Color(0xFF94A3B8),
                textAlign = TextAlign.Center,
                maxLines = 3
            )
        }
    }
}

/**
 * Content variant that swaps in a dark fixed gradient when disabled and stacks the "+" above the
 * label in a Column instead of overlaying it.
 */
@Composable
private fun BigActionContent(
    enabled: Boolean,
    backgroundBrush: Brush,
    showPlusAbove: Boolean,
    label: String
) {
    // The brush choice depends only on enabled; the caller's brush is dropped entirely when
    // disabled.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = if (enabled) {
                    // Enabled case keeps the caller's gradient.
                    backgroundBrush
                } else {
                    // Disabled case uses the fixed dark gradient.
                    Brush.verticalGradient(
                        colors = listOf(Color(0xFF1E293B), Color(0xFF0F172A))
                    )
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The plus sign is stacked in a Column rather than aligned to the top edge.
        if (showPlusAbove) {
            // Column centers the pair as a unit within the Box.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A tight 18sp line height keeps the plus close to the label below it.
                Text(
                    text = "+",
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    lineHeight = 18.sp,
                    style = MaterialTheme.typography.titleLarge
                )
                // Label in labelLarge with letter spacing.
                Text(
                    text = label,
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        } else {
            // Without the plus, the label moves up to titleLarge.
            Text(
                text = label,
                color = Color.White,
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
                style = MaterialTheme.typography.titleLarge
            )
        }
    }
}

/**
 * Builds a one-line summary of a goal or penalty from the event, looking up the player in the
 * roster of the payload's team, and shows edit/delete icons only when canScore is true.
 */
@Composable
private fun TeamEventRow(
    event: Event,
    game: Game,
    canScore: Boolean,
    onOpenEditGoal: (Event, EventPayload.Goal) -> Unit,
    onOpenEditPenalty: (Event, EventPayload.Penalty) -> Unit,
    onDeleteEvent: (String) -> Unit
) {
    // Captured once so the smart casts in the when branches and the icon buttons below apply to
    // the same value.
    val payload = event.payload
    // Clock text comes from the remaining milliseconds stored on the event.
    val clockFormatted = formatClock(event.clockRemainingMs)
    // Example: an event in period 2 gives "P2", shown before the clock.
    val periodLabel = "P${event.period}"

    // Each branch yields icon, headline and optional player line; only the fallback branch leaves
    // the player line null.
    val (emoji, callText, numText) = when (payload) {
        is EventPayload.Goal -> {
            // The roster follows the payload's team, not the panel's side, though the panel only
            // passes matching events.
            val roster = if (payload.team == TeamSide.HOME) game.homeRoster else game.awayRoster
            // A missing scorerId or an id absent from the roster both leave scorer null; find
            // returns the first match.
            val scorer = payload.scorerId?.let { id -> roster.find { it.id == id } }
            // May be null even with a scorer if the player has no number.
            val num = scorer?.number
            // Optional player name shown after the number.
            val nat = scorer?.name
            // Example: a goal whose strength is named EV gives "Goal (EV)".
            val call = "Goal (${payload.strength.name})"
            // "Unknown" is shown whenever no jersey number resolves: no scorerId, an id missing
            // from the roster, or a player without a number. trim() drops the trailing space when
            // the name is null, so "#12 " becomes "#12".
            val player = if (num != null) "#$num ${nat ?: ""}".trim() else "Unknown"
            // The siren emoji marks goal rows.
            Triple("🚨", call, player)
        }
        is EventPayload.Penalty -> {
            // Same roster selection as for goals.
            val roster = if (payload.team == TeamSide.HOME) game.homeRoster else game.awayRoster
            // Same lookup as the scorer, keyed by playerId.
            val offender = payload.playerId?.let { id -> roster.find { it.id == id } }
            // Null whenever no offender or no number resolves.
            val num = offender?.number
            // Optional offender name.
            val nat = offender?.name
            // Null or blank infraction text falls back to the penalty kind's name.
            val call = payload.infraction?.takeUnless { it.isNullOrBlank() } ?: payload.kind.name
            // Without a resolvable jersey number the penalty is shown as "Bench / Team".
            val player = if (num != null) "#$num ${nat ?: ""}".trim() else "Bench / Team"
            // Duration shown in minutes; an infraction "Tripping" with 120000 ms reads "Tripping
            // (2m)".
            Triple("⏱️", "$call (${payload.durationMs / 60_000}m)", player)
        }
        else -> Triple("📌", "Event", null)
    }

    // Uses theme colors, unlike the fixed colors in the panel above.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f))
    ) {
        // Emoji, details, time badge and optional icons in one row.
        Row(
            modifier = Modifier.padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Emoji from the when branch above.
            Text(
                text = emoji,
                style = MaterialTheme.typography.labelMedium
            )

            // Middle details column
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Headline truncates to one line with an ellipsis.
                Text(
                    text = callText,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Skipped only in the fallback case, where numText is null.
                if (numText != null) {
                    // One line with an ellipsis for long player names.
                    Text(
                        text = numText,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // Time badge
            Text(
                text = "$periodLabel $clockFormatted",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // canScore receives the panel's enabled flag, so these icons are hidden while locked
            // or while scoring is off.
            if (canScore) {
                // Edit icon first, then delete.
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Smart cast on the local payload gives the callback the typed Goal payload
                    // along with the event.
                    if (payload is EventPayload.Goal) {
                        // Small 20dp target holding a 14dp icon.
                        IconButton(
                            onClick = { onOpenEditGoal(event, payload) },
                            modifier = Modifier.size(20.dp)
                        ) {
                            // The content description gives the icon an accessible name.
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit Goal",
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    } else if (payload is EventPayload.Penalty) {
                        // Penalty counterpart of the goal edit button.
                        IconButton(
                            onClick = { onOpenEditPenalty(event, payload) },
                            modifier = Modifier.size(20.dp)
                        ) {
                            // Same icon, different content description.
                            Icon(
                                imageVector = Icons.Default.Edit,
                                contentDescription = "Edit Penalty",
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }
                    // Delete is offered for every row type, independent of the edit branches.
                    IconButton(
                        onClick = { onDeleteEvent(event.id) },
                        modifier = Modifier.size(20.dp)
                    ) {
                        // Error tint sets delete apart from edit.
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete Event",
                            tint = MaterialTheme.colorScheme.error,
                            modifier = Modifier.size(14.dp)
                        )
                    }
                }
            }
        }
    }
}

// Delete callback for a team event row: forwards the event's id.
private fun onDeleteClick(onDeleteEvent: (String) -> Unit, event: Event) {
                // Only the id is passed, the same value the row's delete icon sends.
                onDeleteEvent(event.id)
            }
