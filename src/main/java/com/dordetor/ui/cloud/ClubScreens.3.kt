/*
 * Shows a league's game schedule and lets the user enter scores and share the season calendar.
 * Games and synced calendar events come from the view model's flows. Games are split into Today,
 * Upcoming, Past and All lists by comparing date strings, and the chosen list is shown under a top
 * bar with tabs. Tapping a row stores that game in local state, which opens a score-entry dialog;
 * Save passes the parsed scores to `setScoreAndSync` in a coroutine. The sync button opens a
 * calendar dialog that opens the default calendar app or shares an ICS file, with a plain-text
 * share as the fallback.
 */
package com.dordetor.ui.cloud

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dordetor.data.remote.GameSnapshotDto
import java.time.LocalDate
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════════════════════════
// Schedule Screen
// ═══════════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleScreen(
    viewModel: ScheduleViewModel,
    onBack: () -> Unit,
    onOpenGenerator: () -> Unit = {},
    onScore: (GameSnapshotDto) -> Unit = {}
) {
    // Every emission of the view model's UI state recomposes the screen, and the tab lists below
    // are filtered again from the new `games`.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The `initial` value means the dialog and share paths see an empty event list until the flow
    // first emits.
    val syncedCalendarEvents by viewModel.syncedCalendarEvents.collectAsState(initial = emptyList())
    // Holds a tab index from 0 to 3 in the same order as the tabs below; the `when` in the content
    // treats any other value as All.
    var selectedTab by remember { mutableIntStateOf(0) }
    // While this is non-null the score dialog is shown for that game; dismiss, Cancel, Save and
    // opening the game log all set it back to null.
    var previewGame by remember { mutableStateOf<GameSnapshotDto?>(null) }
    val scope = rememberCoroutineScope()
    var showCalendarSyncDialog by remember { mutableStateOf(false) }

    // Filter games by tab
    val todayDate = remember { LocalDate.now().toString() }
    // `todayDate` is computed once and kept for as long as the composition lives. It is in
    // `LocalDate`'s ISO year-month-day form, so plain string `==` and `>` match calendar order
    // only while `gameDate` uses the same zero-padded form.
    val todayGames = uiState.games.filter { it.gameDate == todayDate }
    // A game counts as upcoming only if its date is strictly after today and its status is exactly
    // "scheduled", so a game played today never appears here.
    val upcomingGames = uiState.games.filter { it.gameDate > todayDate && it.status == "scheduled" }
    // Past is chosen by status alone, not by date. A completed game dated today therefore shows in
    // both the Today and Past tabs, and their counts overlap.
    val completedGames = uiState.games.filter { it.status == "completed" }

    // Builds the calendar share and starts it. It captures the current `context` and view model,
    // so it is redefined on each recomposition.
    fun shareCalendarSyncText(summary: String, shareTitle: String) {
        // `startActivity` gets whichever intent the `runCatching` block yields: the structured ICS
        // share, or the fallback chooser.
        context.startActivity(
            runCatching {
                // Any exception while building the content URI, the file name, the ICS text or the
                // share intent falls through to `getOrElse`.
                val calendarUri = ClubScheduleCalendarProvider.buildContentUri(context)
                // The file name lowercases the league name and turns each run of other characters
                // into one hyphen. For example, "Tuesday Night #2" becomes
                // "dordetor-tuesday-night-2-calendar.ics".
                shareStructuredText(
                    subject = "${viewModel.leagueName} season calendar",
                    summary = summary,
                    fileName = "dordetor-${viewModel.leagueName.lowercase().replace(Regex("[^a-z0-9]+"), "-")}-calendar.ics",
                    content = buildCalendarSyncIcs(viewModel.leagueName, syncedCalendarEvents),
                    title = shareTitle,
                    documentUri = calendarUri
                )
            }.getOrElse {
                // The fallback shares only the summary as plain text, with the same subject line
                // and no ICS file attached.
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "${viewModel.leagueName} season calendar")
                    putExtra(Intent.EXTRA_TEXT, summary)
                }.let { Intent.createChooser(it, shareTitle) }
            }
        )
    }

    // Each of the dialog's three callbacks clears this flag, so the dialog closes after any
    // choice.
    if (showCalendarSyncDialog) {
        CalendarSyncShareDialog(
            title = "Team calendar sync",
            supportingText = "Open the default calendar app with a season invite, or share an ICS file that other calendar apps can import.",
            booking = null,
            events = syncedCalendarEvents,
            onOpenCalendar = {
                openClubScheduleInDefaultCalendar(context, viewModel.leagueName, syncedCalendarEvents)
                showCalendarSyncDialog = false
            },
            onShareText = {
                shareCalendarSyncText(buildClubScheduleCalendarSummary(viewModel.leagueName, syncedCalendarEvents), "Share club schedule")
                showCalendarSyncDialog = false
            },
            onDismiss = { showCalendarSyncDialog = false }
        )
    }

    // Each text field starts from the game's stored score for that set. A null score becomes an
    // empty field, so the user sees blanks instead of "null".
    previewGame?.let { game ->
        // Inline score entry dialog
        var h1 by remember { mutableStateOf(game.homeScore1?.toString() ?: "") }
        var a1 by remember { mutableStateOf(game.awayScore1?.toString() ?: "") }
        var h2 by remember { mutableStateOf(game.homeScore2?.toString() ?: "") }
        var a2 by remember { mutableStateOf(game.awayScore2?.toString() ?: "") }
        var h3 by remember { mutableStateOf(game.homeScore3?.toString() ?: "") }
        var a3 by remember { mutableStateOf(game.awayScore3?.toString() ?: "") }
        // The forfeit checkboxes start from the game's stored forfeit flags and change only this
        // local state until Save.
        var hForfeit by remember { mutableStateOf(game.isHomeForfeit) }
        var aForfeit by remember { mutableStateOf(game.isAwayForfeit) }

        // Tapping outside the dialog or pressing Cancel discards every edit, because the local
        // state lives only inside this dialog branch.
        AlertDialog(
            onDismissRequest = { previewGame = null },
            title = { Text("Enter Score") },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(androidx.compose.foundation.rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Missing team names fall back to "Home" and "Away", the same labels the list
                    // rows use.
                    Text(
                        "${game.homeTeamName ?: "Home"} vs ${game.awayTeamName ?: "Away"}",
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium
                    )
                    // Opening the log closes the dialog first. `prepareGameLog` then runs to
                    // completion before `onScore` is called, so navigation waits for the
                    // preparation.
                    GameLogAccessCard(
                        gameForeignId = game.foreignId,
                        heading = "Team Game Log",
                        onOpen = {
                            previewGame = null
                            scope.launch {
                                viewModel.prepareGameLog(game)
                                onScore(game)
                            }
                        }
                    )

                    // A local composable that lays out one set as a fixed-width label followed by
                    // home and away fields, each 72 dp wide.
                    @Composable
                    fun ScoreRow(label: String, homeVal: String, awayVal: String, onHome: (String) -> Unit, onAway: (String) -> Unit) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(label, style = MaterialTheme.typography.labelMedium, modifier = Modifier.width(28.dp))
                            // `KeyboardType.Number` only asks for a numeric soft keyboard. The
                            // field still accepts any text, and Save parses it later.
                            OutlinedTextField(value = homeVal, onValueChange = onHome, modifier = Modifier.width(72.dp), textStyle = MaterialTheme.typography.bodySmall, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                            Text(" - ")
                            OutlinedTextField(value = awayVal, onValueChange = onAway, modifier = Modifier.width(72.dp), textStyle = MaterialTheme.typography.bodySmall, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                        }
                    }

                    // Each set row binds its own pair of state variables, so editing one set never
                    // touches another.
                    ScoreRow("I1:", h1, a1, { h1 = it }, { a1 = it })
                    ScoreRow("I2:", h2, a2, { h2 = it }, { a2 = it })
                    ScoreRow("I3:", h3, a3, { h3 = it }, { a3 = it })

                    HorizontalDivider()

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = hForfeit, onCheckedChange = { hForfeit = it })
                        Text("Home Forfeit", style = MaterialTheme.typography.bodySmall)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = aForfeit, onCheckedChange = { aForfeit = it })
                        Text("Away Forfeit", style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    previewGame = null
                    scope.launch {
                        // Each field goes through `toIntOrNull`, so "12" becomes 12 while "" or
                        // "1a" becomes null. The dialog closes before this call, so the UI does
                        // not wait for the save to finish.
                        viewModel.setScoreAndSync(
                            game = game,
                            homeScore1 = h1.toIntOrNull(),
                            awayScore1 = a1.toIntOrNull(),
                            homeScore2 = h2.toIntOrNull(),
                            awayScore2 = a2.toIntOrNull(),
                            homeScore3 = h3.toIntOrNull(),
                            awayScore3 = a3.toIntOrNull(),
                            homeForfeit = hForfeit,
                            awayForfeit = aForfeit
                        )
                    }
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { previewGame = null }) { Text("Cancel") }
            }
        )
    }

    // The top bar stacks the app bar above the tab row in one Column, so the tabs stay pinned
    // while the list scrolls.
    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { Text("Schedule") },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    },
                    actions = {
                        GameLogSyncButton(onClick = { showCalendarSyncDialog = true }).Content()
                        GameLogIconActionButton(
                            label = "Generate schedule",
                            onClick = onOpenGenerator,
                            icon = { GameLogIcon(GameLogGlyphs.Settings, Modifier.size(16.dp)) }
                        )
                        if (!uiState.canEdit) {
                            // This badge appears only when the UI state says the user cannot edit.
                            // Both of its detail texts are passed as given.
                            GameLogVerificationBadge(
                                text = "Read only",
                                verified = false,
                                modifier = Modifier.padding(end = 4.dp),
                                verifiedDetail = "This league is in the cloud and can be viewed, but you have Spectator-only access from a co-manager invite.",
                                unverifiedDetail = "No team gate is active. If you also have Tournament access in this league, ask the commissioner to re-issue the invite — the app needs to remember both roles on this device."
                            )
                        }
                    }
                )
                // The tab order here must match the indices 0 to 3 used by the `when` that picks
                // the list.
                PrimaryTabRow(selectedTabIndex = selectedTab) {
                    // Each tab label shows the size of its filtered list, recomputed on every
                    // recomposition.
                    Tab(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        text = { Text("Today (${todayGames.size})") }
                    )
                    Tab(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        text = { Text("Upcoming (${upcomingGames.size})") }
                    )
                    Tab(
                        selected = selectedTab == 2,
                        onClick = { selectedTab = 2 },
                        text = { Text("Past (${completedGames.size})") }
                    )
                    Tab(
                        selected = selectedTab == 3,
                        onClick = { selectedTab = 3 },
                        text = { Text("All (${uiState.games.size})") }
                    )
                }
            }
        }
    ) { padding ->
        val games = when (selectedTab) {
            // Maps the selected tab to one of the lists filtered above; any index outside 0 to 2
            // shows every game.
            0 -> todayGames
            1 -> upcomingGames
            2 -> completedGames
            else -> uiState.games
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows are keyed by position, since no key is given. Tapping a row stores that game in
            // `previewGame`, which opens the score dialog above on the next recomposition.
            items(games) { game ->
                ListItem(
                    headlineContent = { Text("${game.homeTeamName ?: "Home"} vs ${game.awayTeamName ?: "Away"}") },
                    supportingContent = { Text(game.gameDate) },
                    modifier = Modifier.clickable { previewGame = game }
                )
            }
        }
    }
}
