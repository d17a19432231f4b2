/*
 * Shows a schedule of games in tabs, with dialogs drawn over it. ScheduleScreen collects the view
 * model's UI state and splits its games into today, upcoming and completed lists. It passes the
 * list for the chosen tab, along with shared state holders, to ScheduleTopBar and
 * ScheduleScreenContent. A non-null previewGame opens a pre-game setup dialog, and a true
 * showCalendarSyncDialog opens a calendar sync sheet. Both holders are remembered here and handed
 * to the children or dialog callbacks that change them.
 */
package com.dordetor.ui.cloud

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel as composeViewModel
import com.dordetor.LocalAppContainer
import com.dordetor.data.remote.GameSnapshotDto
import com.dordetor.data.remote.isFutureGame
import com.dordetor.data.remote.isTodayGame
import com.dordetor.ui.rec.CalendarSyncQuickSheetDialog
import com.dordetor.ui.setup.PreGameSetupSheetDialog

/**
 * The default viewModel builds its factory from five LocalAppContainer members, and callers may
 * pass their own ScheduleViewModel instead.
 */
@Composable
fun ScheduleScreen(
    onBack: () -> Unit,
    onScore: (String) -> Unit,
    onCheckIn: (String) -> Unit,
    onOpenGenerator: () -> Unit = {},
    onOpenLeague: () -> Unit = {},
    viewModel: ScheduleViewModel = composeViewModel(
        factory = ScheduleViewModel.factory(
            LocalAppContainer.current.cloudApi,
            LocalAppContainer.current.settings,
            LocalAppContainer.current.teams,
            LocalAppContainer.current.games,
            LocalAppContainer.current.cloud,
        ),
    ),
) {
    // The State holder itself is kept so that the children it is passed to read its current value,
    // while uiState is the delegated value used in this function.
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val selectedTab = remember { mutableIntStateOf(0) }
    val previewGame = remember { mutableStateOf<GameSnapshotDto?>(null) }

    // Dismissing sets previewGame back to null, so the dialog leaves on the next recomposition.
    if (previewGame.value != null) {
        val game = previewGame.value!!
        val isFuture = isFutureGame(game.scheduledStartUtc, game.status)
        val isToday = isTodayGame(game.scheduledStartUtc, game.status)
        // The role string checks isAdmin before canScore, so an admin who can also score is shown
        // as admin. isTodayGame is true only when the game is today and the user canScore.
        PreGameSetupSheetDialog(
            gameId = game.id,
            awayName = game.awayName,
            homeName = game.homeName,
            scheduledTime = formatScheduledDate(game.scheduledStartUtc),
            rinkName = game.rink ?: "Centennial Arena — Rink 1",
            onStartScoring = { gameId -> scheduleScoreAction(scope, previewGame, viewModel, game, onScore, gameId) },
            isFutureGame = isFuture,
            isTodayGame = isToday && uiState.canScore,
            userRole = if (uiState.isAdmin) "League Ops / Admin" else if (uiState.canScore) "Scorekeeper" else "Spectator",
            onOpenFullLeagueHub = onOpenLeague,
            onDismiss = { previewGame.value = null },
        )
    }

    val showCalendarSyncDialog = remember { mutableStateOf(false) }
    val syncedCalendarEvents = LocalAppContainer.current.lockerRoomDuties.calendarEvents
        .collectAsStateWithLifecycle()

    if (showCalendarSyncDialog.value) {
        // Only the first team is used, and an empty team list falls back to a fixed id and name.
        val activeTeam = uiState.teams.firstOrNull()
        CalendarSyncQuickSheetDialog(
            teamId = activeTeam?.id ?: "t_wolves",
            teamName = activeTeam?.name ?: "Ice Wolves",
            baseUrl = uiState.baseUrl,
            calendarEvents = syncedCalendarEvents.value,
            onDismiss = { showCalendarSyncDialog.value = false },
        )
    }

    // Keyed on uiState.games, so each list is refiltered only when the games list changes. Today
    // means not future and not FINAL, CANCELLED, POSTPONED or FORFEIT.
    val todayGames = remember(uiState.games) {
        uiState.games.filter { !isFutureGame(it.scheduledStartUtc, it.status) && it.status != "FINAL" && it.status != "CANCELLED" && it.status != "POSTPONED" && it.status != "FORFEIT" }
    }
    val upcomingGames = remember(uiState.games) {
        uiState.games.filter { isFutureGame(it.scheduledStartUtc, it.status) }
    }
    // Completed holds exactly those four closed statuses.
    val completedGames = remember(uiState.games) {
        uiState.games.filter { it.status == "FINAL" || it.status == "CANCELLED" || it.status == "POSTPONED" || it.status == "FORFEIT" }
    }

    // Tabs 0 to 2 pick the matching list, and any other index shows every game unfiltered.
    val displayGames = when (selectedTab.intValue) {
        0    -> todayGames
        1    -> upcomingGames
        2    -> completedGames
        else -> uiState.games
    }

    // The top bar receives all three lists and selectedTab, while the content receives only
    // displayGames for the current tab.
    Scaffold(
        topBar = {
            ScheduleTopBar(
                onBack,
                uiStateHolder,
                context,
                onOpenGenerator,
                showCalendarSyncDialog,
                selectedTab,
                todayGames,
                upcomingGames,
                completedGames,
            )
        },
    ) { padding ->
        ScheduleScreenContent(
            uiState = uiStateHolder,
            viewModel = viewModel,
            displayGames = displayGames,
            scope = scope,
            onScore = onScore,
            onCheckIn = onCheckIn,
            selectedTab = selectedTab,
            previewGame = previewGame,
            padding,
        )
    }
}
