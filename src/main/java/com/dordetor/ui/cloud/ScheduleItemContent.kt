/*
 * Builds the add-game-slot form inside a lazy list item, drawing every value from the
 * ScheduleUiState snapshot and sending every edit to ScheduleViewModel. The composable keeps no
 * state of its own. Reading uiState.value during composition makes the form recompose whenever
 * that state changes.
 */
package com.dordetor.ui.cloud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Schedule item content: the game-slot heading, the home and away team chips
// (first six teams each), the rink field and the submit button.
@Composable
internal fun LazyItemScope.scheduleItemContent(
    viewModel: ScheduleViewModel,
    uiState: State<ScheduleUiState>,
) {
    Text("Add Game Slot", style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Only teams at indexes 0 to 5 get a chip, so a seventh team cannot be picked here. A chip
        // shows as selected when its id equals homeId.
        uiState.value.teams.take(6).forEach { team ->
            FilterChip(
                selected = uiState.value.homeId == team.id,
                onClick = { viewModel.onHome(team.id) },
                label = { Text("H ${team.name}") },
            )
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Uses the same six teams as the home row, and nothing here stops the same team being
        // picked for both sides.
        uiState.value.teams.take(6).forEach { team ->
            FilterChip(
                selected = uiState.value.awayId == team.id,
                onClick = { viewModel.onAway(team.id) },
                label = { Text("A ${team.name}") },
            )
        }
    }
    // The field is controlled, so typed text shows only after onRink feeds it back into
    // uiState.rink.
    OutlinedTextField(
        value = uiState.value.rink,
        onValueChange = viewModel::onRink,
        label = { Text("Rink") },
        modifier = Modifier.fillMaxWidth(),
    )
    // createSlot gets no arguments, so the slot is built from whatever the view model holds.
    Button(onClick = viewModel::createSlot) { Text("Add") }
}
