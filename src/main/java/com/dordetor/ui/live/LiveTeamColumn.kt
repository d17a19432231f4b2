package com.dordetor.ui.live

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide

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
    val isHome = side == TeamSide.HOME
    // Any side other than HOME takes the away team and away values.
    val team = if (isHome) game.home else game.away
    // On-goal shots of this side recorded in the event stream; undone events are skipped.
    val onGoalEvents = state.events.count {
        // The safe cast yields null for non-shot payloads, and the comparison with true turns that
        // null into false, so those events are not counted.
        !it.undone && (it.payload as? EventPayload.Shot)?.let { s ->
            s.team == side && s.outcome == ShotOutcome.ON_GOAL
        } == true
    }
    // This reads the side's score rather than a separate shot counter, so every goal adds one to
    // the shots tile. For example, 12 on-goal shot events and 3 goals show 15.
    val trackedShots = if (isHome) state.homeScore else state.awayScore
    // The shots tile counts the on-goal shots plus the side's goals.
    val shotsCount = onGoalEvents + trackedShots
    // Edit and delete callbacks are passed through unbound because they already carry the event.
    // Input is enabled only while the screen is unlocked and scoring is allowed.
    TeamPanel(
        team = team,
        side = side,
        game = game,
        state = state,
        displayScore = if (isHome) state.displayHomeScore else state.displayAwayScore,
        shotsCount = shotsCount,
        timeoutsLeft = if (isHome) state.homeTimeoutsLeft else state.awayTimeoutsLeft,
        shootout = uiState.shootout,
        fullStats = uiState.fullStats,
        showShotsTracking = uiState.layout.showShotsTracking,
        showFaceoffs = uiState.layout.showFaceoffs,
        goaliePulled = state.isGoaliePulled(side),
        interactive = !uiState.locked && uiState.canScore,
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
        onShootoutHit = { onShootout(side, true) },
        onShootoutMiss = { onShootout(side, false) },
        onOpenEditGoal = onOpenEditGoal,
        onOpenEditPenalty = onOpenEditPenalty,
        onDeleteEvent = onDeleteEvent,
        hapticFeedbackEnabled = uiState.layout.hapticFeedbackEnabled,
        modifier = modifier,
    )
}
