package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.Game

/**
 * Editor for both teams' coach, assistant and trainer; locked goes to every row and disables
 * saving.
 */
@Composable
private fun StaffEditor(
    game: Game,
    uiState: SheetUiState,
    locked: Boolean,
    landscape: Boolean,
    onHomeCoach: (String) -> Unit,
    onHomeAssistant: (String) -> Unit,
    onHomeTrainer: (String) -> Unit,
    onAwayCoach: (String) -> Unit,
    onAwayAssistant: (String) -> Unit,
    onAwayTrainer: (String) -> Unit,
    onSave: () -> Unit,
) {
    // Row labels take the team name from the order when one exists, otherwise from teamA; the away
    // block falls back to teamB the same way.
    val home: @Composable () -> Unit = {
        val homeName = uiState.order?.home?.name ?: game.teamA.name
        val h = uiState.staffHome
        StaffRow("$homeName Coach", h.coach, locked, onHomeCoach)
        StaffRow("$homeName Assistent", h.assistant, locked, onHomeAssistant)
        StaffRow("$homeName Trainer", h.trainer, locked, onHomeTrainer)
    }
    val away: @Composable () -> Unit = {
        val awayName = uiState.order?.away?.name ?: game.teamB.name
        val a = uiState.staffAway
        StaffRow("$awayName Coach", a.coach, locked, onAwayCoach)
        StaffRow("$awayName Assistent", a.assistant, locked, onAwayAssistant)
        StaffRow("$awayName Trainer", a.trainer, locked, onAwayTrainer)
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (landscape) {
            // Landscape shows home and away side by side in equal-width halves; portrait stacks
            // home above away.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(Modifier.weight(1f)) { home() }
                Column(Modifier.weight(1f)) { away() }
            }
        } else {
            home()
            away()
        }

        OutlinedButton(
            onClick = onSave,
            enabled = !locked,
        ) { Text("Spielerstab speichern") }
    }
}
