/*
 * Lays out the club page as one scrolling column fed by two view models. ClubViewModel's state
 * arrives as a State from the caller, while a LiveBoardViewModel is obtained here from the app
 * container and collected separately for the live board card. Sections follow in a fixed order,
 * most with a heading and an empty-state text, and the announcement and chat inputs write back
 * through ClubViewModel handlers. Those inputs appear only when canPostAnnouncement is true or a
 * team id is present.
 */
package com.dordetor.ui.cloud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer

/**
 * Body of ClubScreen: the live board, news, announcements, team chat, cloud standings and
 * leaderboards (the body of ClubScreens.7's ClubScreen, on ClubViewModel's names).
 */
@Composable
internal fun ClubScreenContent(viewModel: ClubViewModel, state: State<ClubUiState>, padding: PaddingValues) {
    // Delegating to the passed State makes each read here tracked, so the column recomposes when
    // ClubViewModel's state changes.
    val uiState by state
    // The live board model is scoped to the current ViewModelStoreOwner, so it is built once and
    // kept across recompositions.
    val liveBoard: LiveBoardViewModel = viewModel(
        factory = LiveBoardViewModel.factory(LocalAppContainer.current.cloud, LocalAppContainer.current.settings),
    )
    // Lifecycle-aware collection stops delivering board updates while the screen is below STARTED.
    val board by liveBoard.uiState.collectAsStateWithLifecycle()
    Column(
        Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LiveBoardCard(board.games)
        Text("News", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
        if (uiState.feed.isEmpty()) {
            Text("No news yet. Finals and automatic sits show up here.")
        } else {
            // Each news row joins kind, author and body; for example kind FINAL, author Scorer and
            // body 3-2 give "FINAL · Scorer: 3-2".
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
            // Announcement rows leave out the kind and show only author and body under the title.
            uiState.announcements.forEach { item ->
                ListItem(
                    headlineContent = { Text(item.title) },
                    supportingContent = { Text("${item.createdByName}: ${item.body}") },
                )
            }
        }
        // The posting form appears only when posting is allowed. isAdmin only changes the
        // button label between league and team.
        if (uiState.canPostAnnouncement) {
            OutlinedTextField(
                value = uiState.title,
                onValueChange = viewModel::onTitle,
                label = { Text("Title") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.body,
                onValueChange = viewModel::onBody,
                label = { Text("Announcement") },
                modifier = Modifier.fillMaxWidth(),
            )
            Button(onClick = viewModel::postAnnouncement, modifier = Modifier.fillMaxWidth()) {
                Text(if (uiState.isAdmin) "Post league announcement" else "Post team announcement")
            }
        }
        Text("Team chat", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
        // Chat needs a non-blank team id. Whitespace-only ids get the hint too.
        if (uiState.teamId.isBlank()) {
            Text("Your account needs a team (admin assigns it) to chat.")
        } else {
            // Shows at most the first 30 messages, in whatever order the list holds them.
            uiState.chat.take(30).forEach { m -> Text("${m.userName}: ${m.body}") }
            // The draft lives in uiState.draft and is updated on every keystroke through onDraft.
            OutlinedTextField(
                value = uiState.draft,
                onValueChange = viewModel::onDraft,
                label = { Text("Message") },
                modifier = Modifier.fillMaxWidth(),
            )
            Button(onClick = viewModel::sendChat, modifier = Modifier.fillMaxWidth()) { Text("Send") }
        }
        Text("Cloud standings", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
        // Standings have no empty-state text and print the record as wins, OT wins, ties, OT
        // losses, losses; for example 5, 1, 0, 2 and 3 read "5-1-0-2-3".
        uiState.standings.forEach { s ->
            Text("${s.teamName}  ${s.points} pts  ${s.wins}-${s.otWins}-${s.ties}-${s.otLosses}-${s.losses}")
        }
        Text("Leaderboards", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
        Text("Skaters", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
        // Each skater row shows faceoffs as wins over taken, so 12 wins in 20 draws read
        // "FO12/20".
        if (uiState.leaderboards.isEmpty()) {
            Text("No finalized skater stats yet.")
        } else {
            // Caps the list at 25 rows, taken from the front of the list.
            uiState.leaderboards.take(25).forEach { row ->
                Text("${row.playerName}  ${row.points} pts  G${row.goals} A${row.assists} PIM${row.pim} SOG${row.sog} FO${row.faceoffWins}/${row.faceoffsTaken}")
            }
        }
        Text("Goalies", Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
        if (uiState.goalieLeaderboards.isEmpty()) {
            Text("No finalized goalie stats yet.")
        } else {
            // A null savePct prints an em dash; otherwise it has three decimals, so 0.9184 shows
            // "0.918". Both formats use the default locale, which may print a comma as the decimal
            // separator.
            uiState.goalieLeaderboards.take(25).forEach { row ->
                val sv = row.savePct?.let { "%.3f".format(it) } ?: "—"
                // GAA always has two decimals, for example 2.5 shows as "2.50".
                Text("${row.playerName}  SV% $sv  GAA ${"%.2f".format(row.gaa)}  SA${row.shotsAgainst} SV${row.saves} GA${row.goalsAgainst} PIM${row.pim}")
            }
        }
        // The status message is drawn last and only when it is non-null.
        uiState.status?.let { Text(it) }
    }
}
