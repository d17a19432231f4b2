/*
 * Drives a four-step league setup wizard from a single view model state, picking the step body
 * from state.currentStep and sharing one Previous/Next/Complete row under it. Every field reads
 * from LeagueSetupWizardUiState and writes back through a view model setter, so the state flow is
 * the single source of truth and the screen only renders it. The two fee fields keep a local text
 * buffer that is synced both ways with the numeric state. A LaunchedEffect watches isComplete and
 * hands control back through onFinished.
 */
package com.dordetor.ui.setup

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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.domain.model.LeagueSetupMode

/**
 * Four steps: 0 league and template, 1 divisions, 2 teams and players, 3 compliance and kitty
 * rules. Completing saves everything and calls onFinished once the view model reports it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeagueSetupWizardScreen(onBack: () -> Unit, onFinished: () -> Unit) {
    val container = LocalAppContainer.current
    // No key is passed, so there is one wizard view model per ViewModelStoreOwner and its progress
    // survives recomposition and configuration changes.
    val vm: LeagueSetupWizardViewModel = viewModel(
        factory = LeagueSetupWizardViewModel.factory(container.teams, container.settings, container.cloudApi, container.cloud),
    )
    val state by vm.uiState.collectAsStateWithLifecycle()

    // Keyed on the flag itself, the effect reruns only when isComplete changes, so onFinished
    // fires once per switch to true rather than on every recomposition.
    LaunchedEffect(state.isComplete) {
        if (state.isComplete) onFinished()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("League Setup · Step ${state.currentStep + 1} of 4") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            state.statusMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            // Any step value other than 0, 1 or 2, including values above 3, renders the rules
            // step.
            when (state.currentStep) {
                0 -> LeagueStep(state, vm)
                1 -> DivisionStep(state, vm)
                2 -> TeamStep(state, vm)
                else -> RulesStep(state, vm)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Previous is hidden on the first step; Next shows for steps 0 to 2, and Complete
                // Setup replaces it on step 3, disabled while isSubmitting is true.
                if (state.currentStep > 0) OutlinedButton(onClick = vm::prevStep) { Text("Previous") }
                if (state.currentStep < 3) {
                    Button(onClick = vm::nextStep) { Text("Next") }
                } else {
                    Button(onClick = vm::completeSetup, enabled = !state.isSubmitting) { Text("Complete Setup") }
                }
            }
        }
    }
}

@Composable
private fun LeagueStep(state: LeagueSetupWizardUiState, vm: LeagueSetupWizardViewModel) {
    Text("Templates", style = MaterialTheme.typography.titleMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // One button per LeagueTemplatePreset, in declaration order; tapping it hands the preset
        // to applyLeagueTemplate.
        LeagueTemplatePreset.entries.forEach { p ->
            OutlinedButton(onClick = { vm.applyLeagueTemplate(p) }) { Text("${p.title} · ${p.badge}") }
        }
    }
    OutlinedTextField(state.leagueName, vm::setLeagueName, Modifier.fillMaxWidth().testTag("leagueName"), label = { Text("League name") })
    OutlinedTextField(state.season, vm::setSeason, Modifier.fillMaxWidth(), label = { Text("Season") })
    OutlinedTextField(state.rink, vm::setRink, Modifier.fillMaxWidth(), label = { Text("Rink") })
    // A null image shows as an empty field, and blank input is sent as null, so clearing the field
    // (or typing only spaces) clears the image.
    OutlinedTextField(state.leagueImageUri ?: "", { vm.setLeagueImage(it.ifBlank { null }) }, Modifier.fillMaxWidth(), label = { Text("League image URL") })
    // Each chip is selected when it matches state.setupMode; tapping it sets that mode.
    LeagueSetupMode.entries.forEach { m ->
        FilterChip(state.setupMode == m, { vm.setSetupMode(m) }, { Text(m.label) })
    }
    // The text is buffered locally so partial input such as "12." or an empty field can be shown
    // while typing, since only text that parses as a Double reaches the view model.
    var feeText by remember { mutableStateOf(state.registrationFeeUsd.toString()) }
    LaunchedEffect(state.registrationFeeUsd) {
        if (feeText.toDoubleOrNull() != state.registrationFeeUsd) feeText = state.registrationFeeUsd.toString()
    }
    OutlinedTextField(
        feeText,
        { v -> feeText = v; v.toDoubleOrNull()?.let(vm::setRegistrationFee) },
        Modifier.fillMaxWidth(),
        label = { Text("Registration fee (USD)") },
    )
}

@Composable
private fun DivisionStep(state: LeagueSetupWizardUiState, vm: LeagueSetupWizardViewModel) {
    Text("Divisions", style = MaterialTheme.typography.titleMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each preset pairs the key sent to applyDivisionPreset with the label shown on its
        // button.
        listOf("standard" to "Standard", "tiered" to "Tiered", "rec_comp" to "Rec / Comp", "masters" to "Masters").forEach { (key, label) ->
            OutlinedButton(onClick = { vm.applyDivisionPreset(key) }) { Text(label) }
        }
    }
    // Divisions are plain strings, and removal passes the name itself.
    state.divisions.forEach { d ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(d, Modifier.weight(1f))
            TextButton(onClick = { vm.removeDivision(d) }) { Text("Remove") }
        }
    }
    OutlinedTextField(state.customDivisionText, vm::setCustomDivisionText, Modifier.fillMaxWidth(), label = { Text("New division") })
    // The current custom text is sent as is; trimming, blank checks and clearing the field are
    // left to addDivision.
    Button(onClick = { vm.addDivision(state.customDivisionText) }) { Text("Add Division") }
}

@Composable
private fun TeamStep(state: LeagueSetupWizardUiState, vm: LeagueSetupWizardViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Teams: ${state.teamCount}", style = MaterialTheme.typography.titleMedium)
        // The screen sends teamCount ± 1 without clamping; any lower or upper limit is
        // setTeamCount's concern.
        OutlinedButton(onClick = { vm.setTeamCount(state.teamCount - 1) }) { Text("−") }
        OutlinedButton(onClick = { vm.setTeamCount(state.teamCount + 1) }) { Text("+") }
        TextButton(onClick = { vm.addTeam() }) { Text("Add Team") }
    }
    // The index is used only to build test tags, while every edit addresses the team by its id.
    state.teams.forEachIndexed { i, team ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(team.name, { vm.updateTeamName(team.id, it) }, Modifier.weight(1f).testTag("wizardTeam_$i"), label = { Text("Team name") })
                    TextButton(onClick = { vm.removeTeam(team.id) }) { Text("Remove") }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A chip is selected when team.division equals that division, so a team whose
                    // division is not in the list shows no chip selected.
                    state.divisions.forEach { d ->
                        FilterChip(team.division == d, { vm.updateTeamDivision(team.id, d) }, { Text(d) })
                    }
                }
                // Blank logo input is sent as null, the same as the league image field.
                OutlinedTextField(team.logoUri ?: "", { vm.setTeamLogo(team.id, it.ifBlank { null }) }, Modifier.fillMaxWidth(), label = { Text("Logo URL") })
                team.players.forEach { p ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("#${p.number} ${p.name} (${p.position})", Modifier.weight(1f))
                        TextButton(onClick = { vm.removePlayerFromTeam(team.id, p.id) }) { Text("Remove") }
                    }
                }
                // The draft fields are remembered per position in the list and keyed by team.id,
                // so when a removal shifts a different team into this card, its draft starts
                // empty.
                var playerName by remember(team.id) { mutableStateOf("") }
                var playerNumber by remember(team.id) { mutableStateOf("") }
                var playerPos by remember(team.id) { mutableStateOf("F") }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Only digits are kept and at most two of them, so "1a23" becomes "12" and
                    // numbers stay within 0–99.
                    OutlinedTextField(playerNumber, { playerNumber = it.filter(Char::isDigit).take(2) }, Modifier.weight(1f).testTag("wizardPlayerNumber_$i"), label = { Text("#") })
                    OutlinedTextField(playerName, { playerName = it }, Modifier.weight(3f).testTag("wizardPlayerName_$i"), label = { Text("Player") })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    listOf("F", "D", "G").forEach { pos -> FilterChip(playerPos == pos, { playerPos = pos }, { Text(pos) }) }
                    TextButton(
                        onClick = {
                            vm.addPlayerToTeam(team.id, WizardPlayerDraft(name = playerName.trim(), number = playerNumber.toIntOrNull() ?: 0, position = playerPos))
                            playerName = ""
                            playerNumber = ""
                        },
                        enabled = playerName.isNotBlank(),
                        modifier = Modifier.testTag("wizardAddPlayer_$i"),
                    ) { Text("Add Player") }
                }
            }
        }
    }
}

@Composable
private fun RulesStep(state: LeagueSetupWizardUiState, vm: LeagueSetupWizardViewModel) {
    Text("Compliance & kitty rules", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Enforce affiliate call-up limit", Modifier.weight(1f))
        // The enforcement switch and the max-games counter are independent, so the count can be
        // changed while enforcement is off.
        Switch(state.enforceAffiliateCallUpLimit, vm::setEnforceAffiliateCallUpLimit)
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Max call-up games: ${state.maxAffiliateCallUpGames}", Modifier.weight(1f))
        // As with team count, ±1 is sent unclamped and bounds are left to the setter.
        OutlinedButton(onClick = { vm.setMaxAffiliateCallUpGames(state.maxAffiliateCallUpGames - 1) }) { Text("−") }
        OutlinedButton(onClick = { vm.setMaxAffiliateCallUpGames(state.maxAffiliateCallUpGames + 1) }) { Text("+") }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Require digital waivers & medical", Modifier.weight(1f))
        Switch(state.requireDigitalWaiversAndMedical, vm::setRequireDigitalWaiversAndMedical, Modifier.testTag("requireWaivers"))
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Spare fee & kitty ledger", Modifier.weight(1f))
        Switch(state.enableSpareFeeAndKittyLedger, vm::setEnableSpareFeeAndKittyLedger)
    }
    // Same buffered-text pattern as the registration fee: local text for typing, pushed only when
    // it parses, and resynced when state.defaultSpareFeeUsd changes to a value the text does not
    // already parse to.
    var spareText by remember { mutableStateOf(state.defaultSpareFeeUsd.toString()) }
    LaunchedEffect(state.defaultSpareFeeUsd) {
        if (spareText.toDoubleOrNull() != state.defaultSpareFeeUsd) spareText = state.defaultSpareFeeUsd.toString()
    }
    OutlinedTextField(
        spareText,
        { v -> spareText = v; v.toDoubleOrNull()?.let(vm::setDefaultSpareFeeUsd) },
        Modifier.fillMaxWidth().testTag("spareFee"),
        label = { Text("Default spare fee (USD)") },
    )
}
