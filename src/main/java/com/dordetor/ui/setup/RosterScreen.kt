/*
 * Edits one team's roster through a RosterViewModel scoped to that team id, with the add form, the
 * player list and the import tools all bound to its state flow. Text for bulk paste, CSV and spare
 * id, plus the player being edited, stay in local Compose state and reach the view model only when
 * a button is pressed. Bulk text is parsed on the screen with RosterImportParser, while CSV text
 * goes to the view model raw. A privacy-consent dialog is driven by state flags, and an edit
 * dialog appears while a player is selected.
 */
package com.dordetor.ui.setup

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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.domain.engine.RosterImportParser
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position

/**
 * One team's roster: add, edit and delete players, bulk paste, CSV import, HCR registry sync and
 * spares (affiliates).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RosterScreen(teamId: String, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // The key scopes the view model to this team; without it, the same ViewModelStoreOwner would
    // return the first team's instance for any later team.
    val vm: RosterViewModel = viewModel(
        key = "roster_$teamId",
        factory = RosterViewModel.factory(teamId, container.teams, container.cloudApi, container.settings, container.cloud, container.dispatchers),
    )
    val state by vm.uiState.collectAsStateWithLifecycle()
    // A non-null player opens the edit dialog at the bottom; null closes it.
    var editing by remember { mutableStateOf<Player?>(null) }
    var bulkText by remember { mutableStateOf("") }
    var csvText by remember { mutableStateOf("") }
    var spareId by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.team?.name ?: "Roster") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            state.status?.let { Text(it, modifier = Modifier.testTag("rosterStatus"), color = MaterialTheme.colorScheme.primary) }

            Text("Add player", style = MaterialTheme.typography.titleMedium)
            // The field turns red, with the message under it, whenever the view model reports a
            // duplicate-number error.
            OutlinedTextField(
                state.number, vm::onNumber, Modifier.fillMaxWidth().testTag("playerNumber"),
                label = { Text("Number") },
                isError = state.duplicateNumberError != null,
                supportingText = state.duplicateNumberError?.let { { Text(it) } },
            )
            OutlinedTextField(state.name, vm::onName, Modifier.fillMaxWidth().testTag("playerName"), label = { Text("Name") })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Position.entries.forEach { p ->
                    FilterChip(selected = state.position == p, onClick = { vm.onPosition(p) }, label = { Text(p.name) })
                }
            }
            OutlinedTextField(state.phone, vm::onPhone, Modifier.fillMaxWidth(), label = { Text("Phone") })
            OutlinedTextField(state.email, vm::onEmail, Modifier.fillMaxWidth(), label = { Text("Email") })
            Button(onClick = vm::addPlayer) { Text("Add Player") }
            // The consent entry point shows only until consent has been given.
            if (!state.privacyConsentGiven) {
                TextButton(onClick = vm::onOpenPrivacyConsent) { Text("Contact-details consent…") }
            }

            HorizontalDivider()
            state.players.forEach { player ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("#${player.number} ${player.name} (${player.position.name})", Modifier.weight(1f))
                        // Tags use the jersey number, so two players sharing a number share tags.
                        TextButton(onClick = { editing = player }, modifier = Modifier.testTag("edit_${player.number}")) { Text("Edit") }
                        TextButton(onClick = { vm.deletePlayer(player.id) }, modifier = Modifier.testTag("delete_${player.number}")) { Text("Delete") }
                    }
                }
            }

            HorizontalDivider()
            Text("Bulk paste (one player a line: #, name, position, email, phone)", style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(bulkText, { bulkText = it }, Modifier.fillMaxWidth().testTag("bulkText"), minLines = 3)
            // Lines are parsed here and the result is handed to bulkAddPlayers, and the field is
            // cleared whether or not any line parsed.
            Button(onClick = {
                vm.bulkAddPlayers(RosterImportParser.parseBulkText(bulkText))
                bulkText = ""
            }) { Text("Add Pasted Players") }

            Text("Roster CSV", style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(csvText, { csvText = it }, Modifier.fillMaxWidth().testTag("csvText"), minLines = 3)
            // The raw CSV goes to the view model, and the field is not cleared afterwards.
            Button(onClick = { vm.importRosterCsv(csvText) }) { Text("Import CSV") }

            OutlinedButton(onClick = vm::syncHcrRoster) { Text("Sync HCR Roster") }

            HorizontalDivider()
            Text("Spares / affiliates", style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(spareId, { spareId = it }, Modifier.fillMaxWidth().testTag("spareId"), label = { Text("Spare player id") })
            // The id is trimmed before sending, and the button needs a non-blank id.
            Button(onClick = { vm.addSpare(spareId.trim()) }, enabled = spareId.isNotBlank()) { Text("Add Spare") }
            // Each affiliate shows the id of its own team in brackets.
            state.affiliates.forEach { a -> Text("#${a.number} ${a.name} (${a.teamId})") }
        }
    }

    // Accept and Not now both go to the view model, which owns the dialog flag.
    if (state.showPrivacyConsentDialog) {
        AlertDialog(
            onDismissRequest = vm::onDismissPrivacyConsent,
            title = { Text("Share contact details?") },
            text = { Text("Player phone numbers and emails are shared with the team staff.") },
            confirmButton = { TextButton(onClick = vm::onAcceptPrivacyConsent) { Text("Accept") } },
            dismissButton = { TextButton(onClick = vm::onDismissPrivacyConsent) { Text("Not now") } },
        )
    }

    editing?.let { player ->
        var name by remember(player.id) { mutableStateOf(player.name) }
        var number by remember(player.id) { mutableStateOf(player.number.toString()) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("Edit player", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // Only digits and at most three of them, so numbers stay within 0–999.
                    OutlinedTextField(number, { number = it.filter(Char::isDigit).take(3) }, Modifier.testTag("editNumber"), label = { Text("Number") })
                    OutlinedTextField(name, { name = it }, Modifier.testTag("editName"), label = { Text("Name") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.editPlayer(player.copy(name = name.trim(), number = number.toIntOrNull() ?: player.number))
                    editing = null
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text("Cancel", color = Color.Gray) } },
        )
    }
}
