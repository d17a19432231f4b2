/*
 * Lets an assignor manage the fee scale, game crews, the official registry and payroll through a
 * RefereeAssignorRepository passed in directly. The repository's feeScale, officials and
 * assignments StateFlows drive the screen, and payroll is recomputed from officials and
 * assignments. Crew slot clicks either update the repository at once (accept, paid, auto-fill) or
 * set a (game, slot index) pair that opens the assign or decline dialog. The dialogs call the
 * repository and clear the pair to close. Rate, matchup, name and role drafts live only in this
 * composable.
 */
package com.dordetor.ui.league

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.dordetor.data.local.RefereeAssignorRepository
import com.dordetor.domain.model.AssignmentResponseStatus
import com.dordetor.domain.model.GameOfficialAssignment
import com.dordetor.domain.model.OfficialPayrollCalculator
import com.dordetor.domain.model.OfficialRole

/**
 * Referee assignor: fee scale, game crews (assign, accept, decline, auto-fill, paid), the official
 * registry with availability, and the payroll per official.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefereeAssignorScreen(onBack: () -> Unit, refereeAssignor: RefereeAssignorRepository) {
    // collectAsState() with no initial value works only on a StateFlow, so each value starts from
    // the flow's current value. This collection is not lifecycle-aware.
    val feeScale by refereeAssignor.feeScale.collectAsState()
    val officials by refereeAssignor.officials.collectAsState()
    val assignments by refereeAssignor.assignments.collectAsState()
    // Payroll is recomputed only when officials or assignments change by equality; the fee scale
    // is not an input to calculateSummaries here.
    val payroll = remember(officials, assignments) { OfficialPayrollCalculator.calculateSummaries(officials, assignments) }

    // Holds the game as it was when the slot was clicked, together with the slot index; a non-null
    // value shows the assign dialog.
    var assignTarget by remember { mutableStateOf<Pair<GameOfficialAssignment, Int>?>(null) }
    // Works the same way for the decline dialog; setting it back to null closes that dialog.
    var declineTarget by remember { mutableStateOf<Pair<GameOfficialAssignment, Int>?>(null) }
    // The rate drafts reset to the stored rates whenever feeScale changes; a stored 45.0 starts as
    // the text "45.0".
    var refRate by remember(feeScale) { mutableStateOf(feeScale.refereeRateUsd.toString()) }
    var lineRate by remember(feeScale) { mutableStateOf(feeScale.linesmanRateUsd.toString()) }
    var tkRate by remember(feeScale) { mutableStateOf(feeScale.timekeeperRateUsd.toString()) }
    var matchup by remember { mutableStateOf("") }
    var officialName by remember { mutableStateOf("") }
    // The role chosen for a new official persists after Add Official; only the name draft is
    // cleared.
    var officialRole by remember { mutableStateOf(OfficialRole.REFEREE) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Referee Assignor") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Fee scale", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(refRate, { refRate = it }, Modifier.weight(1f), label = { Text("Referee") })
                OutlinedTextField(lineRate, { lineRate = it }, Modifier.weight(1f), label = { Text("Linesman") })
                OutlinedTextField(tkRate, { tkRate = it }, Modifier.weight(1f), label = { Text("Timekeeper") })
            }
            // Each field that does not parse as a Double keeps its current rate, so "abc" leaves
            // the rate unchanged and "50" becomes 50.0. All three rates are sent in one update.
            Button(onClick = {
                refereeAssignor.updateFeeScale(
                    refRate.toDoubleOrNull() ?: feeScale.refereeRateUsd,
                    lineRate.toDoubleOrNull() ?: feeScale.linesmanRateUsd,
                    tkRate.toDoubleOrNull() ?: feeScale.timekeeperRateUsd,
                )
            }) { Text("Update Rates") }

            Text("Games", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(matchup, { matchup = it }, Modifier.weight(1f), label = { Text("Matchup") })
                // The matchup is passed with three empty strings and is not checked for blank
                // here; the draft is cleared after the call.
                TextButton(onClick = { refereeAssignor.addGameAssignment(matchup, "", "", ""); matchup = "" }) { Text("Add Game") }
            }
            assignments.forEach { game ->
                Card(Modifier.fillMaxWidth()) {
                    // Auto-fill and the paid toggle go straight to the repository, and accepting a
                    // slot updates it at once with ACCEPTED. Assigning and declining only open a
                    // dialog for that game and slot.
                    AssignorGameCardContent(
                        game = game,
                        onAutoFillCrew = refereeAssignor::autoFillOpenOrDeclinedSlots,
                        onToggleSlotPaid = refereeAssignor::toggleSlotPayoutStatus,
                        onOpenAssignSlot = { g, i -> assignTarget = g to i },
                        onAcceptSlot = { g, i -> refereeAssignor.updateSlotResponse(g.id, i, AssignmentResponseStatus.ACCEPTED) },
                        onOpenDeclineSlot = { g, i -> declineTarget = g to i },
                    )
                }
            }

            Text("Officials", style = MaterialTheme.typography.titleMedium)
            officials.forEach { official ->
                Card(Modifier.fillMaxWidth()) {
                    // The card's default rate is the fee-scale rate for the official's primary
                    // role, so it follows rate updates.
                    OfficialCardContent(
                        official = official,
                        defaultRate = feeScale.rateFor(official.primaryRole),
                        onUpdateAvailability = refereeAssignor::updateOfficialAvailability,
                    )
                }
            }
            OutlinedTextField(officialName, { officialName = it }, Modifier.fillMaxWidth(), label = { Text("New official name") })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // There is one chip per OfficialRole entry, labelled with its shortCode, and only
                // the chip equal to officialRole is selected.
                OfficialRole.entries.forEach { r -> FilterChip(officialRole == r, { officialRole = r }, { Text(r.shortCode) }) }
                // The name is passed with two empty strings and the selected role; it is not
                // checked for blank, and the name draft is cleared afterwards.
                TextButton(onClick = { refereeAssignor.addOfficial(officialName, "", "", officialRole); officialName = "" }) { Text("Add Official") }
            }

            Text("Payroll", style = MaterialTheme.typography.titleMedium)
            // There is one card per payroll summary; marking an official paid goes to the
            // repository, and the payroll is recomputed when the new assignments arrive.
            payroll.forEach { summary ->
                OfficialsPayrollCard(summary = summary, onMarkOfficialPaid = refereeAssignor::markOfficialAllPaid)
            }
        }
    }

    // The dialog stays open while assignTarget is set; its title reads the slot label from the
    // game as it was captured at click time.
    assignTarget?.let { (game, slotIndex) ->
        AlertDialog(
            onDismissRequest = { assignTarget = null },
            title = { Text("Assign ${game.crewSlots[slotIndex].slotLabel}") },
            text = {
                Column {
                    // Every official is listed whatever their availability, with that availability
                    // shown in the label. Choosing one assigns them to the slot and closes the
                    // dialog.
                    officials.forEach { official ->
                        TextButton(onClick = {
                            refereeAssignor.assignOfficialToSlot(game.id, slotIndex, official)
                            assignTarget = null
                        }) { Text("${official.name} · ${official.primaryRole.shortCode} · ${official.availability.label}") }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { assignTarget = null }) { Text("Cancel") } },
        )
    }

    declineTarget?.let { (game, slotIndex) ->
        var reason by remember(game.id, slotIndex) { mutableStateOf("") }
        // Confirming sends DECLINED with the reason as typed, even when it is empty, and then
        // closes the dialog.
        AlertDialog(
            onDismissRequest = { declineTarget = null },
            title = { Text("Decline ${game.crewSlots[slotIndex].slotLabel}") },
            text = { OutlinedTextField(reason, { reason = it }, Modifier.testTag("declineReason"), label = { Text("Reason") }) },
            confirmButton = {
                TextButton(onClick = {
                    refereeAssignor.updateSlotResponse(game.id, slotIndex, AssignmentResponseStatus.DECLINED, reason)
                    declineTarget = null
                }) { Text("Confirm Decline") }
            },
            dismissButton = { TextButton(onClick = { declineTarget = null }) { Text("Cancel") } },
        )
    }
}
