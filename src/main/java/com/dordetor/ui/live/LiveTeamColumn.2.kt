package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.Team
import com.dordetor.domain.model.TeamSide
import com.dordetor.ui.theme.contrastTextColor
import com.dordetor.ui.theme.parseHexColor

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
    val haptic = LocalHapticFeedback.current
    val isHome = side == TeamSide.HOME
    // The default handed to parseHexColor depends on the side (blue for home, red for away), so
    // the two panels still differ in colour whenever that default is used.
    val primary = team.primaryColorHex.parseHexColor(Color(if (isHome) 0xFF1E88E5 else 0xFFD32F2F))
    val secondary = team.secondaryColorHex.parseHexColor(Color(if (isHome) 0xFF90CAF9 else 0xFFFFCDD2))
    // The badge text and the "+ SHOT" label both sit on a primary-coloured fill, so they share
    // this one contrast colour.
    val badgeTextColor = contrastTextColor(primary)

    val actionH = 60.dp
    val secondaryH = 44.dp

    // Every plain button below calls this before its callback. It reads hapticEnabled from the
    // panel's parameters, so turning haptics off silences all of them at once.
    fun triggerHaptic(haptic: HapticFeedback) {
        if (hapticEnabled) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // The panel scrolls itself only when nestedScroll is set. Otherwise the caller must give it
    // room or scroll it.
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
            Surface(
                shape = CircleShape,
                color = primary,
                border = BorderStroke(2.dp, secondary),
                modifier = Modifier.size(if (compact) 28.dp else 34.dp),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The badge shows at most two characters, so "KIN" becomes "KI". A blank
                    // abbreviation leaves the circle empty.
                    Text(
                        team.abbreviation.take(2).uppercase(),
                        color = badgeTextColor,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // weight(1f, fill = false) lets a long name shrink and ellipsize beside the badge
            // without stretching a short one. A blank name falls back to "Home" or "Away" by side.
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
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Equal weights split the row in half between the two shootout actions.
                Box(Modifier.weight(1f)) {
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
                Box(Modifier.weight(1f)) {
                    // The miss button triggers haptics here because it is a plain OutlinedButton.
                    // The BigAction next to it receives hapticEnabled instead.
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
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Goal and penalty also take equal halves of the row. Only the goal action gets
                // the team colour.
                Box(Modifier.weight(1f)) {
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
                Box(Modifier.weight(1f)) {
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
            Box(
                Modifier.fillMaxWidth().padding(vertical = if (compact) 8.dp else 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Monospace digits keep the score's width steady as the value changes, for example
                // from 1 to 4.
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
            // This strip sits above the basic-view check, so it stays visible in basic view
            // whenever fullStats and showShotsTracking are both on.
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
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = if (compact) 6.dp else 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The button is enabled at any shotsCount, including zero. Whatever limit
                    // applies is left to onDecrementShot.
                    OutlinedButton(
                        onClick = { triggerHaptic(haptic); onDecrementShot() },
                        enabled = enabled,
                    ) {
                        Text("-1")
                    }
                    Text(
                        "SHOTS $shotsCount",
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // This calls onQuickShot, while the "SHOT" button further down calls onShot.
                    // The two are separate entry points.
                    Surface(
                        onClick = { triggerHaptic(haptic); onQuickShot() },
                        enabled = enabled,
                        shape = RoundedCornerShape(10.dp),
                        color = primary,
                    ) {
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
                        // The handler checks enabled a second time, on top of the Surface's own
                        // enabled flag, so a disabled panel never toggles the goalie.
                        triggerHaptic(haptic)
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
                        Brush.verticalGradient(listOf(Color(0xFFFF8A80), Color(0xFFFF5252)))
                    } else {
                        Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.25f), primary.copy(alpha = 0.4f)))
                    },
                ),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The siren appears only while the goalie is pulled, alongside the red
                        // colouring.
                        if (isGoaliePulled) {
                            Text("🚨", fontSize = 14.sp)
                        }
                        Text(
                            if (isGoaliePulled) "Pulled Goalie" else "Pull Goalie",
                            color = if (isGoaliePulled) Color(0xFFFF5252) else Color(0xFFE2E8F0),
                            fontWeight = FontWeight.Black,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // The pill repeats the current state in capitals, red when pulled and in the
                    // team colour otherwise.
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = if (isGoaliePulled) Color(0xFFFF5252).copy(alpha = 0.2f) else primary.copy(alpha = 0.2f),
                        border = BorderStroke(
                            1.dp,
                            if (isGoaliePulled) Color(0xFFFF5252).copy(alpha = 0.5f) else primary.copy(alpha = 0.4f),
                        ),
                    ) {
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
                // The row is left out entirely when both flags are off, so no empty row adds
                // spacing. When only one button shows, its weight makes it full width.
                if (showShotsTracking || showFaceoffs) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        if (showShotsTracking) {
                            OutlinedButton(
                                onClick = { triggerHaptic(haptic); onShot() },
                                modifier = Modifier.weight(1f).height(secondaryH),
                                enabled = enabled,
                            ) {
                                Text("SHOT")
                            }
                        }
                        if (showFaceoffs) {
                            OutlinedButton(
                                onClick = { triggerHaptic(haptic); onFaceoff() },
                                modifier = Modifier.weight(1f).height(secondaryH),
                                enabled = enabled,
                            ) {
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
                // The button stays enabled at zero timeouts. The label switches to "TO: 0
                // (Restore)" and the same onTimeout callback fires, so the caller decides what a
                // tap means at zero.
                Surface(
                    onClick = { triggerHaptic(haptic); onTimeout() },
                    modifier = Modifier.weight(1f).height(secondaryH),
                    enabled = enabled,
                    shape = RoundedCornerShape(12.dp),
                    color = if (timeoutsLeft > 0) Color(0xFF064E3B).copy(alpha = 0.6f) else Color(0xFF1E293B),
                    border = BorderStroke(
                        1.dp,
                        if (timeoutsLeft > 0) {
                            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.4f), Color(0xFF10B981).copy(alpha = 0.5f)))
                        } else {
                            Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.15f), Color(0xFF334155)))
                        },
                    ),
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            if (timeoutsLeft > 0) "TO: $timeoutsLeft" else "TO: 0 (Restore)",
                            color = Color(if (timeoutsLeft > 0) 0xFF6EE7B7 else 0xFF94A3B8),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                    }
                }
                // In compact mode this button is 38.dp tall while the timeout button beside it
                // keeps secondaryH (44.dp), so the two heights differ.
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
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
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
                Text("PENALTY SHOT")
            }

            // Last three goals and penalties of this side that are not undone, newest first
            val recentEvents = remember(state.events) {
                // The result is cached on state.events and rebuilt only when that list changes.
                // Undone events and anything other than this side's goals and penalties are
                // dropped. takeLast then reversed gives newest first, provided the list is in time
                // order. For example, this side's G1, P1, G2, G3 keeps P1, G2, G3 and shows G3,
                // G2, P1.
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

            // The header and list appear only when at least one matching event exists, so a new
            // game shows nothing here.
            if (recentEvents.isNotEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The header uses the full abbreviation as stored, not the two-letter
                    // uppercase form shown in the badge.
                    Text(
                        "${team.abbreviation} RECENT EVENTS",
                        color = primary,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                    )
                    // Each row gets the panel's enabled flag and the edit and delete callbacks, so
                    // the row's actions follow the same enabled state as the buttons above.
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
