/*
 * Small helpers and composables behind the schedule screen: readers and setters for its Compose
 * state, the top bar with counted tabs, the card for each game, the status chips and the click
 * handlers. The top bar and the game list share one `selectedTab` state, so a tap on a tab changes
 * which list ScheduleScreen passes down. Each row works out its live, future and closed flags from
 * the game's status and start time, then hands them to ScheduleCardContent. Both scoring handlers
 * launch on the caller's scope, ask the view model's scoreSlot for a local id, and act only when
 * that id is non-null.
 */
package com.dordetor.ui.cloud

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.isFutureGame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Helpers of ScheduleScreen, ScheduleScreenContent and
// ScheduleCardContent.

internal fun scheduleUiStateOf(uiState: State<ScheduleUiState>): ScheduleUiState = uiState.value

/**
 * Read both for the tab row's selected index and for each Tab's own selected check, so both always
 * agree.
 */
internal fun selectedTabOf(selectedTab: MutableIntState): Int = selectedTab.intValue

/**
 * topBarActions calls this with true to open the calendar sync dialog, and ScheduleScreen shows
 * that dialog for as long as the value stays true.
 */
internal fun setShowCalendarSyncDialog(show: MutableState<Boolean>, value: Boolean) {
    show.value = value
}

/** Title bar with back and the schedule actions, then the Today / Upcoming / Past / All tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScheduleTopBar(
    onBack: () -> Unit,
    uiState: State<ScheduleUiState>,
    context: Context,
    onOpenGenerator: () -> Unit,
    showCalendarSyncDialog: MutableState<Boolean>,
    selectedTab: MutableIntState,
    todayGames: List<GameSnapshotDto>,
    upcomingGames: List<GameSnapshotDto>,
    completedGames: List<GameSnapshotDto>,
) {
    Column {
        TopAppBar(
            title = { Text("Schedule") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = { topBarActions(uiState, context, onOpenGenerator, showCalendarSyncDialog) },
        )
        // The label order must match the index mapping in ScheduleScreen and scheduleItems: 0
        // today, 1 upcoming, 2 past, anything else all. The first three counts come from the lists
        // passed in, but "All" counts the state's games, so the counts agree only when those lists
        // were filtered from the same state.
        val tabs = listOf(
            "Today (${todayGames.size})",
            "Upcoming (${upcomingGames.size})",
            "Past (${completedGames.size})",
            "All (${scheduleUiStateOf(uiState).games.size})",
        )
        // A tap writes its index into selectedTab, and ScheduleScreen reads that state to pick
        // displayGames.
        PrimaryTabRow(selectedTabIndex = selectedTabOf(selectedTab)) {
            tabs.forEachIndexed { index, label ->
                Tab(selected = selectedTabOf(selectedTab) == index, onClick = { selectedTab.intValue = index }, text = { Text(label) })
            }
        }
    }
}

/** One schedule row: the card around ScheduleCardContent. */
@Composable
internal fun LazyItemScope.gameRow(
    game: GameSnapshotDto,
    previewGame: MutableState<GameSnapshotDto?>,
    scope: CoroutineScope,
    viewModel: ScheduleViewModel,
    onScore: (String) -> Unit,
    onCheckIn: (String) -> Unit,
    uiState: State<ScheduleUiState>,
) {
    // The live check ignores case, so "live" and "In_Progress" both count as live.
    val isLive = game.status.equals("LIVE", ignoreCase = true) || game.status.equals("IN_PROGRESS", ignoreCase = true)
    val isFuture = isFutureGame(game.scheduledStartUtc, game.status)
    // Unlike the live check, these comparisons are case-sensitive, so a lowercase "final" does not
    // make a game closed. They are the same four statuses that ScheduleScreen uses for its Past
    // tab.
    val closed = game.status == "FINAL" || game.status == "CANCELLED" || game.status == "POSTPONED" || game.status == "FORFEIT"
    Card(Modifier.fillMaxWidth()) {
        Column {
            ScheduleCardContent(
                game = game,
                isLive = isLive,
                isFuture = isFuture,
                dateLabel = formatScheduledDate(game.scheduledStartUtc),
                closed = closed,
                scope = scope,
                viewModel = viewModel,
                onScore = onScore,
                onCheckIn = onCheckIn,
                previewGame = previewGame,
                uiState = uiState,
            )
        }
    }
}

/** Status chips of a row: live or upcoming, and any status other than SCHEDULED. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScheduleStatusChips(isLive: Boolean, isFuture: Boolean, status: String) {
    // At most one of LIVE and Upcoming is shown, and LIVE wins when both flags are set.
    if (isLive) SuggestionChip(onClick = {}, label = { Text("LIVE") })
    else if (isFuture) SuggestionChip(onClick = {}, label = { Text("Upcoming") })
    // The raw status is added for any game that is not live, so a future POSTPONED game shows both
    // "Upcoming" and "POSTPONED". A past SCHEDULED game that is not live shows no chip at all.
    if (!isLive && status != "SCHEDULED") SuggestionChip(onClick = {}, label = { Text(status) })
}

internal fun schedulePreviewClick(game: GameSnapshotDto, previewGame: MutableState<GameSnapshotDto?>) {
    // A non-null value makes ScheduleScreen open the pre-game sheet for this game.
    previewGame.value = game
}

internal fun checkInClick(onCheckIn: (String) -> Unit, game: GameSnapshotDto) {
    // This passes the schedule game's own id, not a local id from scoreSlot.
    onCheckIn(game.id)
}

/** Resolves (or creates) the local game for the slot, then opens it for scoring. */
internal fun scheduleScoreClick(scope: CoroutineScope, viewModel: ScheduleViewModel, game: GameSnapshotDto, onScore: (String) -> Unit) {
    // If scoreSlot returns null, nothing opens.
    scope.launch { viewModel.scoreSlot(game)?.let(onScore) }
}

/** Start scoring from the pre-game sheet: closes the sheet once the local game exists. */
internal fun scheduleScoreAction(
    scope: CoroutineScope,
    previewGame: MutableState<GameSnapshotDto?>,
    viewModel: ScheduleViewModel,
    game: GameSnapshotDto,
    onScore: (String) -> Unit,
    gameId: String,
) {
    scope.launch {
        // On a null id the coroutine returns early, so the sheet stays open and nothing opens.
        val localId = viewModel.scoreSlot(game) ?: return@launch
        // The sheet is cleared before onScore runs, so it is already gone when the caller
        // navigates.
        previewGame.value = null
        onScore(localId)
    }
}
