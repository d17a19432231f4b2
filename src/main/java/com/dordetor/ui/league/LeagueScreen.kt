/*
 * Shows league tables from the uiState of a LeagueViewModel built from the container's games and
 * teams repositories. Filter chips for the points system, the division and the RSVP game call view
 * model setters, which replace the state the tables are drawn from. Apart from sorting skaters by
 * points and filtering lockouts, the screen shows the state's lists and counts as given. Each
 * active roster player gets In and Out buttons that send an RSVP update through the view model.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.domain.engine.PointsSystem
import com.dordetor.domain.model.PlayerRsvpStatus

/**
 * League tables from the stored games: standings (points system, division filter), skater and
 * goalie season stats, lockouts, and RSVPs with the headcount of the selected game.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeagueScreen(onBack: () -> Unit, onOpenLeagueSetup: () -> Unit) {
    val container = LocalAppContainer.current
    // viewModel() keeps one instance per ViewModelStoreOwner, so the factory runs only on first
    // use.
    val vm: LeagueViewModel = viewModel(factory = LeagueViewModel.factory(container.games, container.teams))
    val state by vm.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("League") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = { TextButton(onClick = onOpenLeagueSetup) { Text("Setup") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Exactly one of these two chips shows as selected, because each compares the single
            // pointsSystem value in the state.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(state.pointsSystem == PointsSystem.TWO_POINT_STANDARD, { vm.setPointsSystem(PointsSystem.TWO_POINT_STANDARD) }, { Text("2-point") })
                FilterChip(state.pointsSystem == PointsSystem.THREE_POINT_REGULATION, { vm.setPointsSystem(PointsSystem.THREE_POINT_REGULATION) }, { Text("3-point") })
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Selecting "All divisions" passes null, which is also the value that marks this
                // chip as selected.
                FilterChip(state.selectedDivision == null, { vm.selectDivision(null) }, { Text("All divisions") })
                // There is one chip per division string in the state, selected when it equals
                // selectedDivision.
                state.divisions.forEach { d -> FilterChip(state.selectedDivision == d, { vm.selectDivision(d) }, { Text(d) }) }
            }

            Text("Standings", style = MaterialTheme.typography.titleMedium)
            // The header's column order must match the row format below: games played, wins, OT
            // wins, ties, OT losses, losses, then goals for and against, then points.
            Text("Team · GP W OTW T OTL L · GF GA · PTS", style = MaterialTheme.typography.labelSmall)
            // The rank is the list position plus one, so the order comes from the state as given.
            // A row reads like "1. Hawks · 10 6 1 1 1 1 · 30 20 · 15", followed by " (note)" only
            // when tieBreakerNote is set.
            state.standings.forEachIndexed { i, r ->
                Text(
                    "${i + 1}. ${r.teamName} · ${r.gamesPlayed} ${r.wins} ${r.otWins} ${r.ties} ${r.otLosses} ${r.losses} · ${r.goalsFor} ${r.goalsAgainst} · ${r.points}" +
                        (r.tieBreakerNote?.let { " ($it)" } ?: ""),
                    modifier = Modifier.testTag("standing_$i"),
                )
            }

            HorizontalDivider()
            Text("Skaters", style = MaterialTheme.typography.titleMedium)
            // Skaters are sorted here by points, highest first. The sort is stable, so players
            // with equal points keep their order from the state.
            state.skaters.sortedByDescending { it.points }.forEach { s ->
                Text("#${s.number} ${s.playerName} · GP ${s.gamesPlayed} · G ${s.goals} A ${s.assists} P ${s.points} · PIM ${s.pim}")
            }
            Text("Goalies", style = MaterialTheme.typography.titleMedium)
            // Goalies keep the state's order. Save percentage is left out when null; otherwise it
            // is formatted to three decimals in the default locale, so 0.9123 shows as "0.912".
            state.goalies.forEach { g ->
                Text("#${g.number} ${g.playerName} · GP ${g.gamesPlayed} · SA ${g.shotsAgainst} SV ${g.saves} GA ${g.goalsAgainst}" +
                    (g.savePct?.let { " · SV% ${"%.3f".format(it)}" } ?: ""))
            }

            HorizontalDivider()
            Text("Lockouts", style = MaterialTheme.typography.titleMedium)
            // Only map values flagged isLockedOut are listed, in the map's iteration order; the
            // map's keys are not used.
            val lockouts = state.activeLockouts.values.filter { it.isLockedOut }
            if (lockouts.isEmpty()) Text("No active lockouts", style = MaterialTheme.typography.bodySmall)
            // A null lockout reason shows as an empty segment between the separators.
            lockouts.forEach { l ->
                Text("LOCKED OUT: #${l.jerseyNumber} ${l.playerName} (${l.teamName}) · ${l.lockoutReason ?: ""} · ${l.gamesRemaining} game(s) left",
                    color = MaterialTheme.colorScheme.error)
            }

            HorizontalDivider()
            Text("RSVP", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // There is one chip per game, labelled with its matchup; selecting a chip passes
                // that gameId to the view model.
                state.games.forEach { g ->
                    FilterChip(state.selectedGameId == g.gameId, { vm.selectGame(g.gameId) }, { Text(g.matchup) })
                }
            }
            // The headcount figures are shown as the state provides them; this screen does not
            // count RSVPs itself.
            val hc = state.rsvpHeadcount
            Text(
                "Headcount: ${hc.totalIn} in (${hc.skatersIn} skaters, ${hc.goaliesIn} goalies) · ${hc.outCount} out · ${hc.injuredCount} injured · ${hc.suspendedCount} suspended",
                modifier = Modifier.testTag("headcount"),
                fontWeight = FontWeight.Bold,
            )
            // Each player's shown status is the first RSVP in the state with a matching playerId,
            // or none when that player has not answered.
            state.activeRoster.forEach { p ->
                val current = state.rsvps.firstOrNull { it.playerId == p.id }?.status
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The status label is appended only when an RSVP was found.
                    Text("#${p.number} ${p.name}${current?.let { " · ${it.label}" } ?: ""}", Modifier.weight(1f))
                    // Only IN and OUT can be set from these rows, even though the headcount also
                    // reports injured and suspended players.
                    OutlinedButton(onClick = { vm.updateRsvp(p.id, PlayerRsvpStatus.IN) }, modifier = Modifier.testTag("in_${p.id}")) { Text("In") }
                    OutlinedButton(onClick = { vm.updateRsvp(p.id, PlayerRsvpStatus.OUT) }, modifier = Modifier.testTag("out_${p.id}")) { Text("Out") }
                }
            }
        }
    }
}
