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
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.data.local.TeamRepository
import com.dordetor.data.remote.CloudApi
import com.dordetor.data.remote.SettingsStore

/**
 * Round-robin schedule generation on the server: division, rounds, ice slots and home/away
 * balance; lists the games the server returns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleGeneratorScreen(
    onBack: () -> Unit,
    teams: TeamRepository,
    cloudApi: CloudApi,
    settings: SettingsStore,
) {
    val vm: ScheduleGeneratorViewModel = viewModel { ScheduleGeneratorViewModel(teams, cloudApi, settings) }
    val state by vm.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Schedule Generator") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Division", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(state.selectedDivision == null, { vm.selectDivision(null) }, { Text("All teams") })
                state.divisions.forEach { d ->
                    FilterChip(state.selectedDivision == d, { vm.selectDivision(d) }, { Text(d) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Rounds: ${state.rounds}", Modifier.weight(1f))
                OutlinedButton(onClick = { vm.setRounds(state.rounds - 1) }) { Text("−") }
                OutlinedButton(onClick = { vm.setRounds(state.rounds + 1) }) { Text("+") }
            }
            OutlinedTextField(state.slotsCsv, vm::setSlotsCsv, Modifier.fillMaxWidth().testTag("slotsCsv"), label = { Text("Ice slots (date, time, rink)") }, minLines = 3)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Balance home / away", Modifier.weight(1f))
                Switch(state.balanceHomeAway, vm::setBalance)
            }
            Button(onClick = { vm.generateSchedule {} }, enabled = !state.isGenerating) { Text("Generate Schedule") }
            state.resultMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.generatedGames.forEach { g ->
                Text("${g.scheduledStartUtc ?: ""} · ${g.awayName} @ ${g.homeName}${g.rink?.let { " · $it" } ?: ""}")
            }
        }
    }
}
