package com.dordetor.ui.sheet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.ThreeStarsOfTheGame

/**
 * Stateless layout: every edit, signature and lifecycle action (end, finalize, reopen) is passed
 * back through a callback, and this function never changes uiState itself.
 */
@Composable
private fun GameSheetContent(
    uiState: SheetUiState,
    onBack: () -> Unit,
    onExportPdf: () -> Unit,
    onReferee: (String) -> Unit,
    onLinesman1: (String) -> Unit,
    onLinesman2: (String) -> Unit,
    onScorekeeper: (String) -> Unit,
    onHomeCoach: (String) -> Unit,
    onHomeAssistant: (String) -> Unit,
    onHomeTrainer: (String) -> Unit,
    onAwayCoach: (String) -> Unit,
    onAwayAssistant: (String) -> Unit,
    onAwayTrainer: (String) -> Unit,
    onNotes: (String) -> Unit,
    onHomeSign: (String) -> Unit,
    onAwaySign: (String) -> Unit,
    onRefereeSign: (String) -> Unit,
    onSaveOfficials: () -> Unit,
    onSaveStaff: () -> Unit,
    onSaveNotes: () -> Unit,
    onSignHome: (String) -> Unit,
    onSignAway: (String) -> Unit,
    onSignReferee: (String) -> Unit,
    onAddIncidentReport: (Int, Long, TeamSide, String, String, String, String, String) -> Unit,
    onSetRosterLocked: (Boolean) -> Unit,
    onSaveThreeStars: (ThreeStarsOfTheGame) -> Unit,
    onAutoSelectThreeStars: () -> Unit,
    onCastFanStarVote: (String) -> Unit,
    onEndGame: () -> Unit,
    onFinalize: () -> Unit,
    onReopen: () -> Unit,
    onEmailScoresheet: (() -> Unit)? = null,
    onPushHcrGame: (() -> Unit)? = null
) {
    // The padding the Scaffold hands to its content is passed on to GameSheetBody so the body is
    // not drawn under the top bar.
    androidx.compose.material3.Scaffold(
        topBar = {
            androidx.compose.material3.TopAppBar(
                title = { Text("Game Scoresheet", style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    androidx.compose.material3.IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips in right-to-left layouts, so Back still
                        // points toward the leading edge.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (uiState.sheet != null) {
                        // The top bar actions appear only once a sheet is loaded. A null
                        // onPushHcrGame or onEmailScoresheet hides that button, so callers without
                        // those features can leave them at their null defaults.
                        if (onPushHcrGame != null) {
                            TextButton(onClick = onPushHcrGame) {
                                Text("🏒+ Push HCR Game", color = MaterialTheme.colorScheme.primary)
                            }
                        }
                        // Unlike the push and email actions, PDF export takes no optional
                        // callback, so it is always offered once a sheet exists.
                        TextButton(onClick = onExportPdf) {
                            Text("📄 PDF")
                        }
                        if (onEmailScoresheet != null) {
                            TextButton(onClick = onEmailScoresheet) {
                                Text("📧 Email")
                            }
                        }
                    }
                }
            )
        }
    ) { padding ->
        GameSheetBody(
            uiState = uiState,
            onSignHome = onSignHome,
            onSignAway = onSignAway,
            onSignReferee = onSignReferee,
            onEndGame = onEndGame,
            onFinalize = onFinalize,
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
            onAwaySign = onAwaySign,
            onRefereeSign = onRefereeSign,
            onAddIncidentReport = onAddIncidentReport,
            paddingValues = padding
        )
    }
}
