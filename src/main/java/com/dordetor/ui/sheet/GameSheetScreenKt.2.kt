package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.ScoreSheet
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.TeamSide

private fun LazyListScope.gameSheetLazyContent(
    landscape: Boolean,
    sheet: ScoreSheet,
    game: Game,
    state: GameState,
    full: Boolean,
    ui: SheetUiState,
    onEndGame: () -> Unit,
    onFinalize: () -> Unit,
    locked: Boolean,
    onReopen: () -> Unit,
    onSetRosterLocked: (Boolean) -> Unit,
    onSaveThreeStars: (List<String>) -> Unit,
    onAutoSelectThreeStars: () -> Unit,
    onFanThreeStars: (String) -> Unit,
    selectedPlayer: MutableState<String?>,
    onReferee: (String) -> Unit,
    onLinesman1: (String) -> Unit,
    onLinesman2: (String) -> Unit,
    onScorekeeper: (String) -> Unit,
    onSaveOfficials: () -> Unit,
    onHomeCoach: (String) -> Unit,
    onHomeAssistant: (String) -> Unit,
    onHomeTrainer: (String) -> Unit,
    onAwayCoach: (String) -> Unit,
    onAwayAssistant: (String) -> Unit,
    onAwayTrainer: (String) -> Unit,
    onSaveStaff: () -> Unit,
    onNotes: (String) -> Unit,
    onSaveNotes: () -> Unit,
    onHomeSign: (String) -> Unit,
    onSignHome: (String) -> Unit,
    onAwaySign: (String) -> Unit,
    onSignAway: (String) -> Unit,
    onRefereeSign: (String) -> Unit,
    onSignReferee: (String) -> Unit,
    onAddIncidentReport: (
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String
    ) -> Unit
) {
        // Every item has a fixed key, so Compose keeps each section's state when other sections
        // are added or removed.
        item(key = "header") {
            // Heading semantics let screen readers jump straight to the score line.
            Text(
                "${game.home.name} ${sheet.homeScore}  –  ${sheet.awayScore} ${game.away.name}",
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.semantics { heading() }
            )
            Text(
                "Status: ${state.status.name}  •  ${state.periodLabel}  •  ${if (full) "Full stats" else "Basic stats"}  •  Roster: ${if (state.rosterLocked) "Locked" else "Open"}",
            )
            // The error line is shown only while ui.error is non-null.
            ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 8.dp)
            ) {
                // End game and Finalize each depend on status alone, so at most one of them shows.
                // A status that is neither LIVE nor IN_REVIEW shows neither.
                if (state.status == GameStatus.LIVE) {
                    OutlinedButton(onClick = onEndGame) { endGameLabel() }
                }
                if (state.status == GameStatus.IN_REVIEW) {
                    Button(onClick = onFinalize) { finalizeLabel() }
                }
                if (locked) {
                    OutlinedButton(onClick = onReopen) { reopenLabel() }
                }
                // The roster toggle appears only while the sheet is not locked. A locked sheet
                // offers only Reopen, so roster state cannot change until the sheet is reopened.
                if (!locked) {
                    // Sends the opposite of the current value, so a locked roster calls
                    // onSetRosterLocked(false) and an open one calls onSetRosterLocked(true).
                    OutlinedButton(
                        onClick = { onSetRosterLocked(!state.rosterLocked) }
                    ) {
                        Text(if (state.rosterLocked) "Unlock roster" else "Lock roster")
                    }
                }
            }
        }

        item(key = "periods") {
            SectionTitle("Period by period")
            PeriodTable(sheet.periods)
        }

        item(key = "three-stars") {
            gameSheetThreeStars(
                game,
                state,
                sheet,
                locked,
                onSaveThreeStars,
                onAutoSelectThreeStars,
                onFanThreeStars,
                selectedPlayer
            )
        }

        item(key = "officials") {
            SectionTitle("Game officials")
            OfficialsEditor(
                ui = ui,
                locked = locked,
                onReferee = onReferee,
                onLinesman1 = onLinesman1,
                onLinesman2 = onLinesman2,
                onScorekeeper = onScorekeeper,
                onSave = onSaveOfficials
            )
        }

        item(key = "staff") {
            SectionTitle("Team staff")
            StaffEditor(
                game = game,
                ui = ui,
                locked = locked,
                landscape = landscape,
                onHomeCoach = onHomeCoach,
                onHomeAssistant = onHomeAssistant,
                onHomeTrainer = onHomeTrainer,
                onAwayCoach = onAwayCoach,
                onAwayAssistant = onAwayAssistant,
                onAwayTrainer = onAwayTrainer,
                onSave = onSaveStaff
            )
        }

        // Landscape puts both teams in one "teams" item while portrait uses two items. The keys
        // differ, so switching layout replaces these items instead of reusing them.
        if (landscape) {
            item(key = "teams") {
                gameSheetTeams(game, sheet, full, selectedPlayer)
            }
        } else {
            item(key = "home-skaters") {
                gameSheetHomeSkaters(game, sheet, full, selectedPlayer)
            }
            item(key = "away-skaters") {
                gameSheetAwaySkaters(game, sheet, full, selectedPlayer)
            }
        }

        // The shootout item is added only when there are picks, so a game without a shootout shows
        // no empty section.
        if (sheet.shootout.isNotEmpty()) {
            item(key = "shootout") {
                SectionTitle("Shootout")
                // i is zero-based, so the first pick prints as "1.". Any team value other than
                // HOME is listed under the away side.
                sheet.shootout.forEachIndexed { i, pick ->
                    val side = if (pick.team == TeamSide.HOME) game.home else game.away
                    Text("${i + 1}. ${side.abbreviation} ${if (pick.scored) "Goal" else "Miss"}")
                }
            }
        }

        item(key = "notes") {
            SectionTitle("Game notes")
            // Typing only calls onNotes. Nothing is kept until Save notes is pressed, and both
            // controls are disabled while locked.
            OutlinedTextField(
                value = ui.notes,
                onValueChange = onNotes,
                label = { notesFieldLabel() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !locked,
                minLines = 3
            )
            OutlinedButton(
                onClick = onSaveNotes,
                enabled = !locked,
                modifier = Modifier.padding(top = 8.dp)
            ) { saveNotesLabel() }
        }

        item(key = "sign") {
            gameSheetSign(
                ui,
                onHomeSign,
                onSignHome,
                locked,
                sheet,
                onAwaySign,
                onSignAway,
                onRefereeSign,
                onSignReferee
            )
        }

        item(key = "incidents") {
            gameSheetIncidents(state, game, locked, onAddIncidentReport)
        }
}
