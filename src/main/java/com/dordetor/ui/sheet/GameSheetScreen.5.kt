package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// The officials editor: a column of four outlined text fields for the referee, linesmen
// and scorekeeper followed by a save button.
@Composable
private fun OfficialsEditor(
    uiState: SheetUiState,
    locked: Boolean,
    onReferee: (String) -> Unit,
    onLinesman1: (String) -> Unit,
    onLinesman2: (String) -> Unit,
    onScorekeeper: (String) -> Unit,
    onSave: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each field is controlled: it shows the uiState value and only reports edits through its
        // callback, so typed text appears only once the caller writes it back into uiState.
        OutlinedTextField(value = uiState.referee, onValueChange = onReferee, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Referee") }, singleLine = true)
        OutlinedTextField(value = uiState.linesman1, onValueChange = onLinesman1, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Linesman 1") }, singleLine = true)
        OutlinedTextField(value = uiState.linesman2, onValueChange = onLinesman2, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Linesman 2") }, singleLine = true)
        OutlinedTextField(value = uiState.scorekeeper, onValueChange = onScorekeeper, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Scorekeeper") }, singleLine = true)
        // The same locked flag disables every field and the save button, so a locked sheet can
        // neither be edited nor saved here.
        OutlinedButton(onClick = onSave, enabled = !locked) { Text("Save officials") }
    }
}
