/*
 * Collects an incident report in a scrollable column: a team choice, an optional player from the
 * roster, period, clock, rule, description and signature. Each field keeps its own remembered
 * state. Switching team clears the player selection, so a player from the other roster never stays
 * chosen. The player chips are rebuilt on every recomposition from the roster, filtered by the
 * chosen team's id.
 */
package com.dordetor.ui.sheet

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.TeamSide

// Content of the incident report dialog: team chips, player chips, period and clock fields
// and the free-text fields.
@Composable
private fun IncidentReportDialog(
    game: Game,
    roster: List<Player>,
) {
    // All seven state holders are remembered in this composition. Their values survive
    // recomposition but start over when the dialog leaves and re-enters composition: HOME, no
    // player, and empty text fields.
    val selectedTeam = remember { mutableStateOf(TeamSide.HOME) }
    // Null stands for the "Other / Bench / Unknown" chip, so it is a real choice rather than a
    // missing one.
    val selectedPlayerId = remember { mutableStateOf<String?>(null) }
    val periodStr = remember { mutableStateOf("") }
    val clockStr = remember { mutableStateOf("") }
    val ruleStr = remember { mutableStateOf("") }
    val detailsStr = remember { mutableStateOf("") }
    val refSigStr = remember { mutableStateOf("") }

    // Vertical scrolling keeps the lower fields reachable when the multi-line description grows
    // taller than the screen.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "USA Hockey / Hockey Canada Official Report",
            style = MaterialTheme.typography.labelMedium,
        )
                    Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both team chips reset the player to null, so selectedPlayerId holds either null or
            // an id from the team currently shown.
            FilterChip(
                selected = selectedTeam.value == TeamSide.HOME,
                onClick = {
                    selectedTeam.value = TeamSide.HOME
                    selectedPlayerId.value = null
                },
                label = { Text(game.home.name) },
            )
            FilterChip(
                selected = selectedTeam.value == TeamSide.AWAY,
                onClick = {
                    selectedTeam.value = TeamSide.AWAY
                    selectedPlayerId.value = null
                },
                label = { Text(game.away.name) },
            )
        }
        Text(
            text = "Select Player / Personnel (optional):",
            style = MaterialTheme.typography.labelSmall,
        )
        // Horizontal scrolling lets a long roster run past the screen width in a single row
        // instead of wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This chip is selected whenever selectedPlayerId is null, which includes the first
            // display and the moment right after a team switch.
            FilterChip(
                selected = selectedPlayerId.value == null,
                onClick = { selectedPlayerId.value = null },
                label = { Text("Other / Bench / Unknown") },
            )
            // Chips match on player.id. Players with the same id would light together. Only
            // players of the chosen team are offered.
            val teamId = if (selectedTeam.value == TeamSide.HOME) game.home.id else game.away.id
            roster.filter { it.teamId == teamId }.forEach { player ->
                FilterChip(
                    selected = selectedPlayerId.value == player.id,
                    onClick = { selectedPlayerId.value = player.id },
                    label = { Text("#${player.number} ${player.name}") },
                )
            }
        }
                    Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Non-digits are dropped first and then only the first digit is kept. For example,
            // typing "2a3" filters to "23" and stores "2". The field may also be left empty.
            OutlinedTextField(
                value = periodStr.value,
                onValueChange = { periodStr.value = it.filter { it.isDigit() }.take(1) },
                modifier = Modifier.weight(1f),
                label = { Text("Period\n(e.g., 1)") },
                singleLine = true,
            )
            // Only the length is capped, at five characters, which fits "mm:ss". The format itself
            // is not checked, so "ab:cd" is accepted as typed.
            OutlinedTextField(
                value = clockStr.value,
                onValueChange = { clockStr.value = it.take(5) },
                modifier = Modifier.weight(1f),
                label = { Text("Clock Time\n(e.g., 00:00)") },
                singleLine = true,
            )
        }
        // The rule field and the signature field keep any text exactly as typed, with no length
        // cap or filtering.
        OutlinedTextField(
            value = ruleStr.value,
            onValueChange = { ruleStr.value = it},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Rule Violated\n(e.g., Interference, Tripping)") },
            singleLine = true,
        )
        // With minLines = 3 the box stays at least three lines tall even while empty. It grows as
        // more text is entered.
        OutlinedTextField(
            value = detailsStr.value,
            onValueChange = { detailsStr.value = it},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Event Description / Witness Notes") },
            singleLine = false,
            minLines = 3,
        )
        OutlinedTextField(
            value = refSigStr.value,
            onValueChange = { refSigStr.value = it},
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Referee Signature / Manual Approval") },
            singleLine = true,
        )
    }
}
