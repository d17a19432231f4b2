/*
 * Compose screens for the league's cloud features: a schedule editor, a club hub, a check-in
 * notice and a live-score card. Each screen reads its view model's state and sends every user
 * action back as a view-model call, so edits show up only once that state changes. ScheduleScreen
 * reads `viewModel.state` directly and refreshes on entry, while ClubScreen collects a state flow
 * and refreshes only from its Refresh action. Both wrap their content in ScreenMenu, whose
 * trailing lambda gets the scaffold padding, and both use one scrolling Column. LiveBoardCard
 * takes the raw live-game list and does its own filtering, so callers need not pre-filter.
 */
package com.dordetor.ui.cloud

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.data.remote.LiveGameDto

/**
 * Lists every scheduled game as a card with controls for the live and attendance flags, the home
 * team and the start date. Each control calls `viewModel.updateGame`, so the displayed values
 * change only after the view model publishes new state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen(
    onBack: () -> Unit,
    onOpenCheckIn: (String) -> Unit,
    onOpenClub: (String) -> Unit,
    onOpenStandings: () -> Unit,
    onOpenLiveScore: () -> Unit,
    viewModel: ScheduleViewModel = viewModel(),
) {
    val state = viewModel.state
    // The `Unit` key makes this load run once when the screen enters composition, not on every
    // recomposition; later reloads come from the Refresh action.
    LaunchedEffect(Unit) { viewModel.refresh() }
    ScreenMenu(
        title = "Schedule",
        onBack = onBack,
        actionLabel = "Refresh",
        onAction = { viewModel.refresh() },
        menuItems = listOf(
            MenuAction("Live score management", onOpenLiveScore),
            MenuAction("Club, news, chat", { onOpenClub("") }),
            MenuAction("Team", { viewModel.openFavoriteTeamEditor() }),
            MenuAction("Games", {}),
            MenuAction("Standings", onOpenStandings),
            MenuAction("Check-in", {}),
        ),
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Any error is shown first, above the notice and the game list, and only while it is
            // non-null.
            if (state.error != null) Text(state.error!!, color = androidx.compose.material3.MaterialTheme.colorScheme.error)
            Text(
                "Live scores refresh in the background during games. Attendance auto wakes up when you enable it.",
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            )
            // The card receives every live game and picks the active ones itself.
            LiveBoardCard(state.liveGames)
            state.schedule.forEach { game -> key(game.id) {
                // Teams are matched by id against the loaded list; a game whose team id is not in
                // `state.teams` still renders, with "?" in that slot, e.g. "? vs Hawks" when only
                // the away team is known.
                val home = state.teams.find { it.id == game.homeTeamId }
                val away = state.teams.find { it.id == game.awayTeamId }
                val lbl = "${home?.name ?: "?"} vs ${away?.name ?: "?"}"
                // These remembered flags sit inside a key on the game id, so each card's dialog
                // state follows its game, not its position in the list.
                var localShowDatePicker by remember { mutableStateOf(false) }
                // The callback sends the picked value as the second argument of `updateGame` with
                // null as the third, then closes this card's dialog; the same state object feeds
                // the DatePicker below.
                val datePickerState = com.dordetor.ui.cloud.util.localizedDatePickerState(game.startsAt, viewModel.datePattern, game.id, state.dateSelectionTriggers) {
                    viewModel.updateGame(game, it, null)
                    localShowDatePicker = false
                }
                // Keyed per game like the date-picker flag, so opening the sheet on one card
                // leaves the others closed.
                var showHomeTeamDialog by remember { mutableStateOf(false) }
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(lbl)
                        Text(
                            formatLocal(game.startsAt, viewModel.datePattern),
                            color = androidx.compose.material3.MaterialTheme.colorScheme.tertiary,
                        )
                        // Only the exact string "SCHEDULED" hides the score line; any other
                        // status, including unknown ones, shows it with the current home-away
                        // score.
                        if (game.liveStatus != "SCHEDULED") Text("State: ${game.liveStatus} ${game.homeScore}-${game.awayScore}")
                        Text("Auto boxscore: ${game.liveAutoEnabled}")
                        Text("Auto attendance: ${game.attendanceAuto}")
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The live-flag buttons pass arguments by position, with null in the
                            // date slot and true or false as the third argument, whereas the
                            // attendance buttons below use the named `attendanceAuto` parameter.
                            androidx.compose.material3.Button(onClick = { viewModel.updateGame(game, null, true) }) { Text("Live +") }
                            androidx.compose.material3.Button(onClick = { viewModel.updateGame(game, null, false) }) { Text("Live \u2212") }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            androidx.compose.material3.Button(onClick = { viewModel.updateGame(game, attendanceAuto = true) }) { Text("Attend +") }
                            androidx.compose.material3.Button(onClick = { viewModel.updateGame(game, attendanceAuto = false) }) { Text("Attend \u2212") }
                        }
                        androidx.compose.material3.Button(
                            onClick = { showHomeTeamDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // If the home team id is missing from the loaded teams, the raw id is
                            // shown so the button is never blank.
                            val selectedName = (state.teams.firstOrNull { it.id == game.homeTeamId }?.name ?: game.homeTeamId)
                            Text("Home team: $selectedName (tap to change)")
                        }
                        if (showHomeTeamDialog) {
                            // Dismissing the sheet only closes it; a team change happens solely
                            // when a row is tapped.
                            androidx.compose.material3.ModalBottomSheet(onDismissRequest = { showHomeTeamDialog = false }) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .verticalScroll(rememberScrollState())
                                        .padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text("Select Home Team", style = androidx.compose.material3.MaterialTheme.typography.titleLarge)
                                    state.teams.forEach { t ->
                                        ListItem(
                                            headlineContent = { Text(t.name) },
                                            modifier = Modifier.fillMaxWidth().clickable {
                                                // The chosen team id goes in the fourth position,
                                                // with nulls for the date and live-flag slots, and
                                                // the sheet closes right after the call.
                                                viewModel.updateGame(game, null, null, t.id)
                                                showHomeTeamDialog = false
                                            },
                                        )
                                    }
                                }
                            }
                        }
                        androidx.compose.material3.Button(
                            onClick = { localShowDatePicker = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Change Date") }
                        // OK sends `selectedDateMillis` through the named `startsAt` parameter
                        // only when a date is selected; with nothing selected it just closes, and
                        // so does Cancel.
                        if (localShowDatePicker) {
                            androidx.compose.material3.DatePickerDialog(
                                onDismissRequest = { localShowDatePicker = false },
                                confirmButton = {
                                    androidx.compose.material3.TextButton(
                                        onClick = {
                                            val millis = datePickerState.selectedDateMillis
                                            if (millis != null) {
                                                viewModel.updateGame(game, startsAt = millis)
                                            }
                                            localShowDatePicker = false
                                        },
                                    ) { Text("OK") }
                                },
                                dismissButton = {
                                    androidx.compose.material3.TextButton(
                                        onClick = { localShowDatePicker = false },
                                    ) { Text("Cancel") }
                                },
                            ) {
                                androidx.compose.material3.DatePicker(state = datePickerState)
                            }
                        }
                        // Navigation passes only the game id; CheckInScreen loads its own data
                        // from it.
                        androidx.compose.material3.Button(
                            onClick = { onOpenCheckIn(game.id) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Open live check-in") }
                    }
                }
            } }
        }
    }
}

/**
 * Shows news, announcements, team chat, standings and leaderboards from one `ClubViewModel` state.
 * Collecting the flow with `collectAsState` recomposes the screen on each emission, and nothing
 * here loads data on entry.
 */
@Composable
fun ClubScreen(onBack: () -> Unit, viewModel: ClubViewModel = viewModel()) {
    val uiState by viewModel.state.collectAsState()
    ScreenMenu(
        title = "Club",
        onBack = onBack,
        actionLabel = "Refresh",
        onAction = { viewModel.refresh() },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Every section title is marked as a heading, so screen readers can jump between
            // sections.
            Text("News", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            // An empty feed shows a placeholder instead of an empty section; the announcements,
            // leaderboard and goalie sections below follow the same pattern.
            if (uiState.feed.isEmpty()) {
                Text("No news yet. Finals and automatic sits show up here.")
            } else {
                uiState.feed.forEach { item ->
                    ListItem(
                        headlineContent = { Text(item.title) },
                        supportingContent = { Text("${item.kind} · ${item.createdByName}: ${item.body}") },
                    )
                }
            }
            Text("Announcements", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            if (uiState.announcements.isEmpty()) {
                Text("No announcements yet.")
            } else {
                uiState.announcements.forEach { item ->
                    ListItem(
                        headlineContent = { Text(item.title) },
                        supportingContent = { Text("${item.createdByName}: ${item.body}") },
                    )
                }
            }
            // The fields are controlled: each keystroke goes to `titleChanged` or `bodyChanged`,
            // and the text comes back through `uiState`. Typing only works if the view model
            // stores the new values.
            if (uiState.canPostAnnouncement) {
                OutlinedTextField(
                    value = uiState.title,
                    onValueChange = viewModel::titleChanged,
                    label = { Text("Title") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = uiState.body,
                    onValueChange = viewModel::bodyChanged,
                    label = { Text("Announcement") },
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = viewModel::postAnnouncement, modifier = Modifier.fillMaxWidth()) {
                    // Only the label depends on `isAdmin`; the same `postAnnouncement` call
                    // handles both cases.
                    Text(if (uiState.isAdmin) "Post league announcement" else "Post team announcement")
                }
            }
            Text("Team chat", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            // A blank team id, empty or whitespace, hides both the message list and the composer.
            if (uiState.teamId.isBlank()) {
                Text("Your account needs a team (admin assigns it) to chat.")
            } else {
                // At most 30 messages render, taken from the front of the list in whatever order
                // the view model supplies.
                uiState.chat.take(30).forEach { m -> Text("${m.userName}: ${m.body}") }
                OutlinedTextField(
                    value = uiState.draft,
                    onValueChange = viewModel::draftChanged,
                    label = { Text("Message") },
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = viewModel::sendChat, modifier = Modifier.fillMaxWidth()) { Text("Send") }
            }
            Text("Cloud standings", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            // The record reads wins-otWins-ties-otLosses-losses, e.g. "Hawks  9 pts  4-0-1-0-2".
            uiState.standings.forEach { s ->
                Text("${s.teamName}  ${s.points} pts  ${s.wins}-${s.otWins}-${s.ties}-${s.otLosses}-${s.losses}")
            }
            Text("Leaderboards", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            Text("Skaters", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
            if (uiState.leaderboards.isEmpty()) {
                Text("No finalized skater stats yet.")
            } else {
                // Only the first 25 rows are shown, in the order given; FO shows faceoffs won over
                // faceoffs taken.
                uiState.leaderboards.take(25).forEach { row ->
                    Text("${row.playerName}  ${row.points} pts  G${row.goals} A${row.assists} PIM${row.pim} SOG${row.sog} FO${row.faceoffWins}/${row.faceoffsTaken}")
                }
            }
            Text("Goalies", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
            if (uiState.goalieLeaderboards.isEmpty()) {
                Text("No finalized goalie stats yet.")
            } else {
                uiState.goalieLeaderboards.take(25).forEach { row ->
                    val sv = row.savePct?.let { "%.3f".format(it) } ?: "—"
                    // GAA is always formatted to two decimals, e.g. 2.456 becomes "2.46"; unlike
                    // save percentage, it has no null case.
                    Text("${row.playerName}  SV% $sv  GAA ${"%.2f".format(row.gaa)}  SA${row.shotsAgainst} SV${row.saves} GA${row.goalsAgainst} PIM${row.pim}")
                }
            }
            // The status line sits at the bottom, below all sections, and is shown only when
            // present.
            uiState.status?.let { Text(it) }
        }
    }
}

/**
 * Keying the effect on `gameId` reloads data whenever a different game is opened. The body shows
 * no game data, only one of two fixed messages chosen by `isAdmin`.
 */
@Composable
fun CheckInScreen(gameId: String, onBack: () -> Unit, viewModel: CheckInViewModel = viewModel()) {
    LaunchedEffect(gameId) { viewModel.refresh(gameId) }
    Scaffold { padding ->
        Text(
            if (viewModel.isAdmin) "Observer mode — game not in your attendance filter." else "Game not in your attendance filter.",
            Modifier.padding(padding).padding(16.dp),
        )
    }
}

@Composable
fun LiveBoardCard(games: List<LiveGameDto>) {
    // Only the LIVE, INTERMISSION and EXPORTED statuses count as active; SCHEDULED and any other
    // value are left out.
    val active = games.filter { it.liveStatus == "LIVE" || it.liveStatus == "INTERMISSION" || it.liveStatus == "EXPORTED" }
    // The polite live region lets accessibility services announce score and clock changes without
    // interrupting current speech.
    Card(Modifier.semantics { liveRegion = LiveRegionMode.Polite }.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Live board", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
            // With no active game the card still renders, showing a hint instead of disappearing.
            if (active.isEmpty()) {
                Text("No live game. Staff can start one from Scorekeeper.")
            } else {
                active.forEach { g ->
                    Text("${g.liveStatus} clock ${g.clock ?: "—"}  score ${g.homeScore}-${g.awayScore}")
                }
            }
        }
    }
}
