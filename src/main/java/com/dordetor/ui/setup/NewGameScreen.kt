/*
 * Builds a new game either from two picked teams or from one of today's scheduled games. All form
 * values come from NewGameViewModel's state flow, and every input calls back into the view model.
 * Navigation is effect-driven: a LaunchedEffect collects the view model's effects, and OpenLive or
 * OpenSheet become onGameStarted or onOpenSheetShell with the game id. The screen itself never
 * decides whether a game may start; it only shows canStart and statusMessage from state.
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
import androidx.compose.material3.Checkbox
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.domain.model.ScoringMode

/**
 * Game setup: home and away teams, period length, scoring mode and an optional imported final
 * score; or one of today's scheduled games. The view model's effects open the live screen or the
 * sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewGameScreen(
    onBack: () -> Unit,
    onGameStarted: (String) -> Unit,
    onOpenSheetShell: (String) -> Unit,
) {
    val container = LocalAppContainer.current
    // No key is passed, so one NewGameViewModel is shared per ViewModelStoreOwner.
    val vm: NewGameViewModel = viewModel(
        factory = NewGameViewModel.factory(container.teams, container.games, container.cloud, container.settings, container.cloudApi),
    )
    val state by vm.uiState.collectAsStateWithLifecycle()

    // Keyed on the view model, so collection starts once and runs for as long as this screen stays
    // composed with the same instance; recompositions do not restart it.
    LaunchedEffect(vm) {
        vm.effects.collect { effect ->
            when (effect) {
                is SetupEffect.OpenLive -> onGameStarted(effect.gameId)
                is SetupEffect.OpenSheet -> onOpenSheetShell(effect.gameId)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New Game") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The status message is shown in the error color, unlike the other setup screens,
            // which use primary.
            state.statusMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            Text("Home", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Chips are tagged by team name, so two teams with the same name would share a
                // test tag.
                state.teams.forEach { t ->
                    FilterChip(state.homeId == t.id, { vm.onHome(t.id) }, { Text(t.name) }, Modifier.testTag("home_${t.name}"))
                }
            }
            Text("Away", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                state.teams.forEach { t ->
                    FilterChip(state.awayId == t.id, { vm.onAway(t.id) }, { Text(t.name) }, Modifier.testTag("away_${t.name}"))
                }
            }
            // The warning needs a chosen home team; with neither team picked, both ids are null
            // and no warning shows.
            if (state.homeId != null && state.homeId == state.awayId) {
                Text("Home and away must be different teams.", color = MaterialTheme.colorScheme.error)
            }
            // Period minutes stay raw text here; parsing and validation happen in the view model
            // and show up through canStart.
            OutlinedTextField(state.periodMinutes, vm::onPeriodMinutes, Modifier.testTag("periodMinutes"), label = { Text("Period minutes") })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips show the enum constant names of ScoringMode as labels.
                ScoringMode.entries.forEach { m ->
                    FilterChip(state.scoringMode == m, { vm.onScoringMode(m) }, { Text(m.name) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(state.importResult, vm::onImportResult, Modifier.testTag("importResult"))
                Text("Import a final score")
            }
            // The score fields appear only while importResult is true; their text stays in state
            // when hidden.
            if (state.importResult) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(state.importHome, vm::onImportHome, Modifier.weight(1f).testTag("importHome"), label = { Text("Home score") })
                    OutlinedTextField(state.importAway, vm::onImportAway, Modifier.weight(1f).testTag("importAway"), label = { Text("Away score") })
                }
            }
            // Enabled only when the view model's canStart allows it.
            Button(onClick = vm::startGame, enabled = state.canStart) { Text("Start Game") }

            Text("Today's scheduled games", style = MaterialTheme.typography.titleMedium)
            if (state.todayScheduledGames.isEmpty()) Text("None", style = MaterialTheme.typography.bodySmall)
            state.todayScheduledGames.forEach { g ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${g.awayName} @ ${g.homeName}", Modifier.weight(1f))
                        // Picking a scheduled game goes through the view model, which reports the
                        // outcome through the effects collected above.
                        TextButton(onClick = { vm.selectScheduledGame(g) }) { Text("Score") }
                    }
                }
            }
        }
    }
}
