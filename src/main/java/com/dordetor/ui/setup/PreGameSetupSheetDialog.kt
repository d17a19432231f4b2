/*
 * Shows a dialog checklist for one scheduled game and lets the user start scoring it. The three
 * checks live in a PreGameSetup held in local Compose state, and the dialog shows its status and
 * completed count. Home and away confirmations also record userRole, while the officials check
 * records only the flag. Start Scoring depends only on the isTodayGame and isFutureGame flags, not
 * on how many checks are done.
 */
package com.dordetor.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.PreGameSetup

/**
 * Pre-game checklist for a scheduled game: home roster, officials and away roster, each confirmed
 * by the user's role. Scoring can start only for a game of today that is not in the future.
 */
@Composable
fun PreGameSetupSheetDialog(
    gameId: String,
    awayName: String,
    homeName: String,
    scheduledTime: String,
    rinkName: String,
    onStartScoring: (String) -> Unit,
    isFutureGame: Boolean,
    isTodayGame: Boolean,
    userRole: String,
    onOpenFullLeagueHub: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Seeded with the rink name as arena, and reset to a fresh, unchecked setup whenever gameId
    // changes; it lives only in composition.
    var setup by remember(gameId) { mutableStateOf(PreGameSetup(gameId = gameId, arenaName = rinkName)) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("$awayName @ $homeName") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("$scheduledTime · ${setup.arenaName}", style = MaterialTheme.typography.bodySmall)
                // The status name and the count out of 3 are derived by PreGameSetup from its
                // flags.
                Text("Setup: ${setup.status.name} (${setup.completedCount}/3)", modifier = Modifier.testTag("setupStatus"))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        setup.homeRosterConfirmed,
                        { c -> setup = setup.copy(homeRosterConfirmed = c, homeConfirmedBy = userRole.takeIf { c }, homeConfirmedRole = userRole.takeIf { c }) },
                        Modifier.testTag("checkHome"),
                    )
                    Text("$homeName roster confirmed")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Officials carry no confirmer fields, so only the flag changes.
                    Checkbox(setup.officialsAssigned, { c -> setup = setup.copy(officialsAssigned = c) }, Modifier.testTag("checkOfficials"))
                    Text("Officials & scorekeeper assigned")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        setup.awayRosterConfirmed,
                        { c -> setup = setup.copy(awayRosterConfirmed = c, awayConfirmedBy = userRole.takeIf { c }, awayConfirmedRole = userRole.takeIf { c }) },
                        Modifier.testTag("checkAway"),
                    )
                    Text("$awayName roster confirmed")
                }
                if (isFutureGame) Text("Future games cannot be scored yet.", color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onOpenFullLeagueHub) { Text("Open League Hub") }
            }
        },
        confirmButton = {
            Button(onClick = { onStartScoring(gameId) }, enabled = isTodayGame && !isFutureGame) { Text("Start Scoring") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}
