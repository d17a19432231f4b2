package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.engine.ScoreSheet
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.SignatureRole
import com.dordetor.ui.layout.screenArrangement

/**
 * Lays out the game sheet inside a BoxWithConstraints, reading its maxWidth and maxHeight, and
 * switches between the live score list and the official paper sheet. Mode, signing role and
 * selected player are MutableState owned by the caller, so they outlive a switch between the two
 * views.
 */
@Composable
private fun BoxWithConstraintsScope.GameSheetBoxContent(
    game: Game,
    sheet: ScoreSheet,
    state: GameState,
    full: Boolean,
    uiState: SheetUiState,
    onEndGame: () -> Unit,
    onFinalize: () -> Unit,
    locked: Boolean,
    onReopen: () -> Unit,
    onSetRosterLocked: (Boolean) -> Unit,
    onSaveThreeStars: (ThreeStarsEntry) -> Unit,
    onAutoSelectThreeStars: () -> Unit,
    onCastFanStarVote: (Int) -> Unit,
    onReferee: (PlayerRef) -> Unit,
    onLinesman1: (PlayerRef) -> Unit,
    onLinesman2: (PlayerRef) -> Unit,
    onScorekeeper: (PlayerRef) -> Unit,
    onSaveOfficials: () -> Unit,
    onHomeCoach: (PlayerRef) -> Unit,
    onHomeAssistant: (PlayerRef) -> Unit,
    onHomeTrainer: (PlayerRef) -> Unit,
    onAwayCoach: (PlayerRef) -> Unit,
    onAwayAssistant: (PlayerRef) -> Unit,
    onAwayTrainer: (PlayerRef) -> Unit,
    onSaveStaff: () -> Unit,
    onNotes: (String) -> Unit,
    onSaveNotes: () -> Unit,
    onHomeSign: (String) -> Unit,
    onSignHome: () -> Unit,
    onAwaySign: (String) -> Unit,
    onSignAway: () -> Unit,
    onRefereeSign: (String) -> Unit,
    onSignReferee: () -> Unit,
    onAddIncidentReport: (String, String, String, String, String, String, String, String) -> Unit,
    paperScoresheetMode: MutableState<Boolean>,
    paperSignRole: MutableState<SignatureRole?>,
    selectedProfilePlayer: MutableState<PlayerRef?>,
) {
    // Recomputed from the box constraints on each composition, so rotating or resizing changes the
    // layout passed to the list without extra state.
    val scoreLayout = screenArrangement(maxWidth, maxHeight).isLandscape()
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip sets a fixed value instead of toggling, so tapping the already selected
            // chip leaves the mode unchanged. Equal weights split the row in half.
            FilterChip(
                selected = !paperScoresheetMode.value,
                onClick = { paperScoresheetMode.value = false },
                label = { Text("Marcador") },
                modifier = Modifier.weight(1f),
            )
            FilterChip(
                selected = paperScoresheetMode.value,
                onClick = { paperScoresheetMode.value = true },
                label = { Text("Hoja oficial") },
                modifier = Modifier.weight(1f),
            )
        }
        // The scroll state is remembered inside this branch, so leaving paper mode discards it and
        // coming back starts at the top.
        if (paperScoresheetMode.value) {
            Column(
                modifier =
                    Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState()),
            ) {
                // The whole sheet is composed at once in a plain scrolling Column rather than
                // lazily.
                OfficialPaperScoresheet(
                    game = game,
                    state = state,
                    sheet = sheet,
                    onSignRole = { role ->
                        // Signing roles can't be picked once the sheet is locked.
                        if (!locked) paperSignRole.value = role
                    },
                    modifier = Modifier.padding(bottom = 24.dp),
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Reading selectedProfilePlayer.value here makes this composable recompose when
                // the selection changes. Clicking a player writes the new selection straight back
                // to the caller's state.
                gameSheetListContent(
                    scoreLayout = scoreLayout,
                    sheet = sheet,
                    game = game,
                    state = state,
                    full = full,
                    uiState = uiState,
                    onEndGame = onEndGame,
                    onFinalize = onFinalize,
                    locked = locked,
                    onReopen = onReopen,
                    onSetRosterLocked = onSetRosterLocked,
                    onSaveThreeStars = onSaveThreeStars,
                    onAutoSelectThreeStars = onAutoSelectThreeStars,
                    onCastFanStarVote = onCastFanStarVote,
                    onReferee = onReferee,
                    onLinesman1 = onLinesman1,
                    onLinesman2 = onLinesman2,
                    onScorekeeper = onScorekeeper,
                    onSaveOfficials = onSaveOfficials,
                    onHomeCoach = onHomeCoach,
                    onHomeAssistant = onHomeAssistant,
                    onHomeTrainer = onHomeTrainer,
                    onAwayCoach = onAwayCoach,
                    onAwayAssistant = onAwayAssistant,
                    onAwayTrainer = onAwayTrainer,
                    onSaveStaff = onSaveStaff,
                    onNotes = onNotes,
                    onSaveNotes = onSaveNotes,
                    onHomeSign = onHomeSign,
                    onSignHome = onSignHome,
                    onAwaySign = onAwaySign,
                    onSignAway = onSignAway,
                    onRefereeSign = onRefereeSign,
                    onSignReferee = onSignReferee,
                    onAddIncidentReport = onAddIncidentReport,
                    selectedPlayer = selectedProfilePlayer.value,
                    onPlayerClick = { selectedProfilePlayer.value = it },
                )
            }
        }
    }
}
