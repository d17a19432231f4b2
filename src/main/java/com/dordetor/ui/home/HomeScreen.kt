/*
 * Renders the home dashboard from the home view model's state as a single lazy list, with local
 * remembered flags for the tutorial dialog and the pre-game details. The details dialog opens from
 * either the incoming link request or the pre-game card's flag. Closing it clears that flag and
 * also reports the link request as consumed. Scoring from the dialog goes through the view model
 * when the game is found among the scheduled games, and otherwise opens the id directly. GameRow
 * decides for each live game whether a tap opens the live view or the scoresheet.
 */
package com.dordetor.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.GameDetailsLinkRequest
import com.dordetor.LocalAppContainer
import com.dordetor.data.remote.LiveGameDto
import com.dordetor.ui.onboarding.FeatureTutorialDialog
import kotlinx.coroutines.launch

/**
 * Home dashboard: start-game hero, shortcuts to every area, live and recent games, league news
 * and the one-hour pre-game card. A game-details link request is shown as a dialog over it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onOpenNewGame: () -> Unit,
    onOpenTeams: () -> Unit,
    onOpenLeague: () -> Unit,
    onOpenLeagueOps: () -> Unit,
    onOpenSchedule: () -> Unit,
    onOpenClub: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAuth: () -> Unit,
    onOpenLive: (String) -> Unit,
    onOpenSheet: (String) -> Unit,
    onOpenCheckIn: (String) -> Unit,
    onOpenLeagueSetup: () -> Unit,
    onOpenScheduleGenerator: () -> Unit,
    onOpenTournamentBracket: () -> Unit,
    onOpenSpareMarketplace: () -> Unit,
    onOpenLockerRoomDuty: () -> Unit,
    onOpenLeagueRegistration: () -> Unit,
    onOpenGamecast: (String) -> Unit,
    onOpenArcadeHub: () -> Unit,
    gameDetailsLinkRequest: GameDetailsLinkRequest?,
    onConsumedGameDetailsRequest: () -> Unit,
) {
    // LocalAppContainer must be provided above this screen, because the view model's dependencies
    // come from it.
    val c = LocalAppContainer.current
    // The factory is used only when no HomeViewModel exists yet for the current ViewModel store
    // owner; later recompositions get the existing instance back.
    val vm: HomeViewModel = viewModel(factory = HomeViewModelFactory(c.games, c.teams, c.cloud, c.settings, c.dispatchers))
    val state by vm.uiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    var showTutorials by remember { mutableStateOf(false) }
    var showPreGameDetails by remember { mutableStateOf(false) }

    // The dialog's dismiss sets the flag back to false, which removes the dialog on the next
    // recomposition.
    if (showTutorials) FeatureTutorialDialog(onDismiss = { showTutorials = false })

    val upcoming = state.upcomingOneHourGame
    // A link request names its own game; the pre-game card shows the upcoming slot.
    val detailsId = gameDetailsLinkRequest?.gameId ?: upcoming?.id.takeIf { showPreGameDetails }
    // A link request always takes priority, even while the pre-game flag is set. With no request,
    // the upcoming game's id is used only after its card button sets the flag. For example, with
    // no request, upcoming "g7" and the flag false, detailsId is null and no dialog is shown.
    if (detailsId != null) {
        // The id may be missing from scheduledGames, for example when a link names another game;
        // the dialog then relies on the request's own fields or on fixed fallbacks.
        val slot = state.scheduledGames.firstOrNull { it.id == detailsId }
        // close calls onConsumedGameDetailsRequest even when the dialog came from the pre-game
        // card, so the caller must accept that call when no request is pending.
        val close = { showPreGameDetails = false; onConsumedGameDetailsRequest() }
        // Every button and an outside dismissal call close first, so the dialog is already hidden
        // when any navigation happens. Score Game with a known slot opens the live view only if
        // scoreScheduledSlot returns an id; without a slot, it opens detailsId as it is.
        AlertDialog(
            onDismissRequest = close,
            title = { Text("Game Details") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each name is taken from the request first, then from the slot, then from the
                    // fixed word "Away" or "Home".
                    Text("${gameDetailsLinkRequest?.awayTeamName ?: slot?.awayName ?: "Away"} @ ${gameDetailsLinkRequest?.homeTeamName ?: slot?.homeName ?: "Home"}")
                    (gameDetailsLinkRequest?.scheduledStartUtc ?: slot?.scheduledStartUtc)?.let { Text("Start: $it") }
                    (gameDetailsLinkRequest?.rinkName ?: slot?.rink)?.let { Text("Rink: $it") }
                    // Division and role exist only on a link request, so they never appear for the
                    // pre-game card.
                    gameDetailsLinkRequest?.divisionName?.let { Text("Division: $it") }
                    gameDetailsLinkRequest?.role?.let { Text("Your role: $it") }
                    Text("Game id: $detailsId")
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    close()
                    if (slot != null) scope.launch { vm.scoreScheduledSlot(slot)?.let(onOpenLive) } else onOpenLive(detailsId)
                }) { Text("Score Game") }
            },
            dismissButton = {
                Row {
                    // Check-in always uses detailsId, whether or not a slot was found.
                    TextButton(onClick = { close(); onOpenCheckIn(detailsId) }) { Text("Check-In") }
                    TextButton(onClick = close) { Text("Close") }
                }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsHomeScreen.appTitle,
                actions = {
                    IconButton(onClick = { showTutorials = true }, content = ComposableSingletonsHomeScreen.helpIcon)
                    IconButton(onClick = { vm.refreshLiveGames() }, content = ComposableSingletonsHomeScreen.refreshIcon)
                    IconButton(onClick = onOpenSettings, content = ComposableSingletonsHomeScreen.settingsIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                    Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        ComposableSingletonsHomeScreen.consoleBadge()
                        ComposableSingletonsHomeScreen.playIcon()
                        Button(onClick = onOpenNewGame, content = ComposableSingletonsHomeScreen.startGameButtonContent)
                        // When signed in, the line shows the display name, or else the email, or
                        // else an empty string, followed by the roles value as it prints.
                        Text(if (state.signedIn) "${state.userDisplayName ?: state.userEmail ?: ""} ${state.userRoles}" else "Not signed in")
                        Text("${state.totalGamesPlayed} final games • ${state.teams.size} teams")
                    }
                }
            }
            item {
                // The list order is the on-screen order, and each label is paired with the
                // callback its button runs.
                val shortcuts = listOf(
                    "Teams" to onOpenTeams, "League" to onOpenLeague, "League Ops" to onOpenLeagueOps,
                    "Schedule" to onOpenSchedule, "Club" to onOpenClub, "Sign In" to onOpenAuth,
                    "League Setup" to onOpenLeagueSetup, "Schedule Generator" to onOpenScheduleGenerator,
                    "Bracket" to onOpenTournamentBracket, "Spares" to onOpenSpareMarketplace,
                    "Locker Room Duty" to onOpenLockerRoomDuty, "Registration" to onOpenLeagueRegistration,
                    "Animation Archive" to onOpenArcadeHub,
                )
                // FlowRow wraps the buttons onto new lines when they do not fit in one row.
                FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    shortcuts.forEach { (label, open) -> OutlinedButton(onClick = open) { Text(label) } }
                }
            }
            // The reminder card exists only while the state holds an upcoming game; its button
            // sets the flag that feeds detailsId above.
            if (upcoming != null) {
                item {
                    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            ComposableSingletonsHomeScreen.reminderBadge()
                            Text("${upcoming.awayName} @ ${upcoming.homeName}")
                            upcoming.rink?.let { Text(it) }
                            Button(onClick = { showPreGameDetails = true }, content = ComposableSingletonsHomeScreen.gameDetailsButtonContent)
                        }
                    }
                }
            }
            // The "live-" and "news-" prefixes keep a live game and a news item with the same id
            // from clashing as keys in this one LazyColumn. Ids must still be unique within each
            // list.
            items(state.liveGames, key = { "live-" + it.id }) { game ->
                GameRow(game, onOpenLive, onOpenSheet, onOpenGamecast)
            }
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The item scope is passed through because newsHeader takes it as an argument.
                    Column(Modifier.weight(1f)) { ComposableSingletonsHomeScreen.newsHeader(this@item) }
                    ComposableSingletonsHomeScreen.releaseFeedLink()
                }
            }
            items(state.newsFeed, key = { "news-" + it.id }) { item ->
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Text(item.title)
                    Text(item.body)
                }
            }
        }
    }
}

@Composable
private fun GameRow(
    game: LiveGameDto,
    onOpenLive: (String) -> Unit,
    onOpenSheet: (String) -> Unit,
    onOpenGamecast: (String) -> Unit,
) {
    // FINAL is matched without regard to case; every other status is treated as live.
    val final = game.status.equals("FINAL", ignoreCase = true)
    // A tap on the card opens the scoresheet for a final game and the live view for any other
    // game.
    Card(
        onClick = { if (final) onOpenSheet(game.id) else onOpenLive(game.id) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (final) ComposableSingletonsHomeScreen.finalTag() else ComposableSingletonsHomeScreen.liveTag()
            Column(Modifier.weight(1f)) {
                Text(game.matchup)
                // The away score comes first, then the home score, then the period after "P". For
                // example, 2, 3 and 1 show as "2 - 3  P1".
                Text("${game.awayScore} - ${game.homeScore}  P${game.period}")
            }
            // The gamecast and scoresheet icons are shown whatever the game's status is.
            IconButton(onClick = { onOpenGamecast(game.id) }, content = ComposableSingletonsHomeScreen.gamecastIcon)
            IconButton(onClick = { onOpenSheet(game.id) }, content = ComposableSingletonsHomeScreen.scoresheetIcon)
        }
    }
}
