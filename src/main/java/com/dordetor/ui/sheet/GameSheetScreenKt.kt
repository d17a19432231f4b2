package com.dordetor.ui.sheet

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.ScoringMode
import com.dordetor.domain.model.SignatureRole
import com.dordetor.ui.player.PlayerProfileDialog

/**
 * Unpacks the sheet, game and state, keeps the dialog state, and lays out the sheet inside the
 * scaffold padding.
 */
@Composable
internal fun GameSheetPaddedContent(
    uiState: SheetUiState,
    onSignHome: (String) -> Unit,
    onSignAway: (String) -> Unit,
    onSignReferee: (String) -> Unit,
    onEndGame: () -> Unit,
    onFinalize: () -> Unit,
    onReopen: () -> Unit,
    onSetRosterLocked: (Boolean) -> Unit,
    onSaveThreeStars: (String) -> Unit,
    onAutoSelectThreeStars: () -> Unit,
    onCastFanStarVote: (String) -> Unit,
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
    onAwaySign: (String) -> Unit,
    onRefereeSign: (String) -> Unit,
    onAddIncidentReport: (reportedBy: String, incidentType: String, period: Int, time: String, description: String, instantGoalEvent: ScoreEvent?, players: String, participants: String) -> Unit,
    padding: PaddingValues,
) {
    val sheet = uiState.sheet
    val game = uiState.game
    val state = uiState.state
    // Until sheet, game and state are all loaded only a placeholder is drawn, and none of the
    // dialog state below is created or used.
    if (sheet == null || game == null || state == null) {
        Text(
            "Loading…",
            modifier = Modifier
                .padding(padding)
                .padding(16.dp),
        )
        return
    }
    val full = game.rules.scoringMode == ScoringMode.FULL
    // Only a FINAL game counts as locked.
    val locked = state.status == GameStatus.FINAL
    // These three states are handed to gameSheetBoxContent. Setting paperSignRole or
    // selectedProfilePlayer there opens the matching dialog here, and clearing it closes the
    // dialog.
    val paperScoresheetMode = remember { mutableStateOf(false) }
    val paperSignRole = remember { mutableStateOf<SignatureRole?>(null) }
    val selectedProfilePlayer = remember { mutableStateOf<Player?>(null) }

    selectedProfilePlayer.value?.let { prof ->
        // A player not on the home roster is shown with the away team's details.
        val isHome = game.homeRoster.any { it.id == prof.id }
        val teamLabel = if (isHome) game.home else game.away
        // With no season games loaded, the profile shows just this game and its state.
        val games = uiState.seasonGames.ifEmpty { listOf(game to state) }
        PlayerProfileDialog(
            player = prof,
            teamName = teamLabel.name,
            primaryColorHex = teamLabel.primaryColorHex,
            games = games,
            onDismiss = { selectedProfilePlayer.value = null },
        )
    }
    // Only one signature dialog shows at a time. Saving passes the signature to the callback for
    // that role and then closes it; dismissing closes it without saving.
    paperSignRole.value?.let { role ->
        val (label, currentName, onSaveSign) = when (role) {
            SignatureRole.REFEREE -> Triple("Referee", uiState.refereeSign, onSignReferee)
            SignatureRole.HOME -> Triple("Home Coach", uiState.homeSign, onSignHome)
            SignatureRole.AWAY -> Triple("Visiting Coach", uiState.awaySign, onSignAway)
        }
        FullScreenSignatureDialog(
            title = "Official Certification — $label",
            role = role,
            name = currentName.ifBlank { label },
            onSave = { sig ->
                onSaveSign(sig)
                paperSignRole.value = null
            },
            onDismiss = { paperSignRole.value = null },
        )
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        gameSheetBoxContent(
            game = game,
            sheet = sheet,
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
            paperScoresheetMode = paperScoresheetMode,
            paperSignRole = paperSignRole,
            selectedProfilePlayer = selectedProfilePlayer,
        )
    }
}
