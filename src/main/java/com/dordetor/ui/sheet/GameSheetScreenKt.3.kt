package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.Game

/**
 * Shows the home team's staff inputs. StaffEditorAwayFields mirrors it field for field, so a
 * change to one should be made to the other.
 */
@Composable
private fun StaffEditorHomeFields(
    game: Game,
    uiState: SheetUiState,
    locked: Boolean,
    onHomeCoach: (String) -> Unit,
    onHomeAssistant: (String) -> Unit,
    onHomeTrainer: (String) -> Unit,
) {
    // Locked disables all three fields together, so no edits reach the callbacks.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The team name is the only thing that tells the two columns apart, since the field labels
        // are identical.
        Text(game.home.name, style = MaterialTheme.typography.titleMedium)
        // The fields are controlled: each shows only what uiState holds, so typing shows nothing
        // unless the callback writes the new text back into uiState.
        OutlinedTextField(
            value = uiState.homeCoach,
            onValueChange = onHomeCoach,
            label = { Text("Coach") },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = uiState.homeAssistant,
            onValueChange = onHomeAssistant,
            label = { Text("Assistant") },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = uiState.homeTrainer,
            onValueChange = onHomeTrainer,
            label = { Text("Trainer") },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Away counterpart of StaffEditorHomeFields, reading the away state and callbacks.
 */
@Composable
private fun StaffEditorAwayFields(
    game: Game,
    uiState: SheetUiState,
    locked: Boolean,
    onAwayCoach: (String) -> Unit,
    onAwayAssistant: (String) -> Unit,
    onAwayTrainer: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(game.away.name, style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = uiState.awayCoach,
            onValueChange = onAwayCoach,
            label = { Text("Coach") },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = uiState.awayAssistant,
            onValueChange = onAwayAssistant,
            label = { Text("Assistant") },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = uiState.awayTrainer,
            onValueChange = onAwayTrainer,
            label = { Text("Trainer") },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
