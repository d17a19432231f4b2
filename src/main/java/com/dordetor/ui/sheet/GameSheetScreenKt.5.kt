/*
 * Shows a dialog that gathers an incident report for one game and hands the values to a
 * caller-supplied callback. The two team buttons set selectedTeam, which picks the roster that
 * fills the player dropdown. The period, clock, rule, details and signature fields are all held as
 * raw strings. Only when Send is pressed are they converted: the period is parsed, the clock goes
 * through parseClockToMs and the player id is checked against the current roster. Send only calls
 * onConfirm and Cancel only calls onDismiss, so closing the dialog after a send is left to the
 * caller.
 */
package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.TeamSide

/**
 * Private dialog whose only output is the onConfirm call, with its seven arguments in a fixed
 * order; onDismiss is called from both the Cancel button and an outside dismiss request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun IncidentReportDialog(
    game: Game,
    onDismiss: () -> Unit,
    onConfirm: (periodNumber: Int, matchClockTimeMs: Long, team: TeamSide, playerId: String, ruleViolated: String, details: String, refSignature: String) -> Unit,
) {
    // Every field is remembered, so its value survives recomposition while the dialog stays shown
    // and starts from these defaults each time the dialog enters composition.
    var selectedTeam by remember { mutableStateOf(TeamSide.HOME) }
    var selectedPlayerId by remember { mutableStateOf<String?>(null) }
    var periodStr by remember { mutableStateOf("1") }
    var clockStr by remember { mutableStateOf("00:00") }
    var ruleViolated by remember { mutableStateOf("") }
    var details by remember { mutableStateOf("") }
    var refSignature by remember { mutableStateOf("") }

    // This is recomputed on every recomposition, so tapping a team button at once swaps the
    // dropdown contents and the roster used for the lookup on Send.
    val roster = if (selectedTeam == TeamSide.HOME) game.homeRoster else game.awayRoster

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val period = periodStr.toIntOrNull() ?: 1
                val clockMs = parseClockToMs(clockStr)
                onConfirm(
                    period,
                    clockMs,
                    selectedTeam,
                    roster.find { it.id == selectedPlayerId?.toString() }?.id ?: "",
                    ruleViolated,
                    details,
                    refSignature
                )
            }) {
                Text("Send")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = { Text("Incident Report") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Team selector
                Text("Team:")
                Row {
                    TextButton(onClick = { selectedTeam = TeamSide.HOME }) {
                        // The check mark is the only visual cue for which team is active.
                        Text("Home" + if (selectedTeam == TeamSide.HOME) " ✓" else "")
                    }
                    TextButton(onClick = { selectedTeam = TeamSide.AWAY }) {
                        Text("Away" + if (selectedTeam == TeamSide.AWAY) " ✓" else "")
                    }
                }

                // Player selector
                if (roster.isNotEmpty()) {
                    Text("Player:")
                    // Because this state sits inside the roster check, it is dropped when the
                    // roster is empty and starts closed again once the section reappears.
                    var expanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = expanded,
                        onExpandedChange = { expanded = it }
                    ) {
                        // Read-only field that shows the selected player's name, or the
                        // placeholder when no id matches this roster; it only opens the menu and
                        // ignores typing.
                        OutlinedTextField(
                            value = roster.find { it.id == selectedPlayerId?.toString() }
                                ?.name ?: "Select player",
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth()
                        )
                        ExposedDropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false }
                        ) {
                            // Picking an item stores only the player's id and closes the menu, and
                            // the name shown above is looked up again from that id.
                            roster.forEach { player ->
                                DropdownMenuItem(
                                    text = { Text(player.name) },
                                    onClick = {
                                        selectedPlayerId = player.id
                                        expanded = false
                                    }
                                )
                            }
                        }
                    }
                }

                // Period
                OutlinedTextField(
                    value = periodStr,
                    onValueChange = { periodStr = it },
                    label = { Text("Period (1-3)") },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )

                // Game clock
                OutlinedTextField(
                    value = clockStr,
                    onValueChange = { clockStr = it },
                    label = { Text("Game Clock (MM:SS)") },
                    modifier = Modifier.fillMaxWidth()
                )

                // Rule violated
                OutlinedTextField(
                    value = ruleViolated,
                    onValueChange = { ruleViolated = it },
                    label = { Text("Rule Violated") },
                    modifier = Modifier.fillMaxWidth()
                )

                // Details
                OutlinedTextField(
                    value = details,
                    onValueChange = { details = it },
                    label = { Text("Details") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2
                )

                // Ref signature
                OutlinedTextField(
                    value = refSignature,
                    onValueChange = { refSignature = it },
                    label = { Text("Referee Signature") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}

/**
 * Parse a "MM:SS" string into milliseconds.
 */
private fun parseClockToMs(clock: String): Long {
    // "12:34" splits into ["12", "34"], while "1:2:3" or "90" give a part count other than two.
    val parts = clock.split(":")
    // Any part count other than two gives 0 ms rather than an error.
    if (parts.size != 2) return 0L
    // A part that is not a number counts as 0, so "ab:30" gives 30000 ms, and a leading minus is
    // kept, so "-1:30" gives -30000 ms.
    val minutes = parts[0].toIntOrNull() ?: 0
    val seconds = parts[1].toIntOrNull() ?: 0
    // Worked case: "12:34" gives (12 * 60 + 34) * 1000 = 754000 ms; seconds above 59 are not
    // rejected, so "1:75" gives 135000 ms.
    return (minutes * 60 + seconds) * 1000L
}
