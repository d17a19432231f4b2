package com.dordetor.ui.sheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer

/**
 * viewModel() reuses an existing instance for the same owner, so this factory, and the gameId
 * passed to it, apply only when that instance is first created.
 */
@Composable
fun GameSheetScreen(
    gameId: String,
    onBack: () -> Unit,
    viewModel: GameSheetViewModel = viewModel(
        factory = GameSheetViewModel.factory(
            gameId,
            LocalAppContainer.current.games,
            LocalAppContainer.current.cloud,
            LocalAppContainer.current.clockCoordinator
        )
    )
) {
    // Collection pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on uiState so the lambda exports the current sheet; without that key it would keep the
    // state from its first composition.
    val onExportPdf = remember(uiState, context) {
        {
            exportPdf(context, uiState)
        }
    }

    val cloudApi = LocalAppContainer.current.cloudApi

    // Work launched from this scope is cancelled once the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val onEmailScoresheet = remember(coroutineScope, cloudApi, gameId, context) {
        {
            emailScoresheet(coroutineScope, cloudApi, gameId, context)
        }
    }

    val cloudSync = LocalAppContainer.current.cloud
    // uiState is a key for the same reason as the export lambda, so the push always sends the
    // latest sheet.
    val onPushHcrGame = remember(coroutineScope, cloudSync, gameId, cloudApi, context, uiState) {
        {
            pushHcrGame(coroutineScope, cloudSync, gameId, cloudApi, context, uiState)
        }
    }

    GameSheetContent(
        state = uiState,
        onBack = onBack,
        onExportPdf = onExportPdf,
        onReferee = viewModel::onReferee, onLinesman1 = viewModel::onLinesman1, onLinesman2 = viewModel::onLinesman2,
        onScorekeeper = viewModel::onScorekeeper,
        onHomeCoach = viewModel::onHomeCoach, onHomeAssistant = viewModel::onHomeAssistant, onHomeTrainer = viewModel::onHomeTrainer,
        onAwayCoach = viewModel::onAwayCoach, onAwayAssistant = viewModel::onAwayAssistant, onAwayTrainer = viewModel::onAwayTrainer,
        onNotes = viewModel::onNotes,
        onHomeSign = viewModel::onHomeSign, onAwaySign = viewModel::onAwaySign,
        onRefereeSign = viewModel::onRefereeSign,
        onSaveOfficials = viewModel::saveOfficials,
        onSaveStaff = viewModel::saveStaff,
        onSaveNotes = viewModel::saveNotes,
        onSignHome = viewModel::signHome,
        onSignAway = viewModel::signAway,
        onSignReferee = viewModel::signReferee,
        onAddIncidentReport = viewModel::addIncidentReport,
        onSetRosterLocked = viewModel::setRosterLocked,
        onSaveThreeStars = viewModel::saveThreeStars,
        onAutoSelectThreeStars = viewModel::autoSelectThreeStars,
        onCastFanStarVote = viewModel::castFanStarVote,
        onEndGame = viewModel::endGame,
        onFinalizeGame = viewModel::finalizeGame,
        onReopen = viewModel::reopen,
        onEmailScoresheet = onEmailScoresheet,
        onPushHcrGame = onPushHcrGame
    )
}
