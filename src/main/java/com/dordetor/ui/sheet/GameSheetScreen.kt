/*
 * Shows one game's scoresheet and turns the user's edits into view-model calls. GameSheetScreen
 * collects the view model's SheetUiState and builds the PDF, email and push actions.
 * GameSheetContent adds a top bar and passes everything to GameSheetPaddedContent, which waits
 * until sheet, game and state are all loaded. It then keeps the screen-local state (paper mode,
 * the role being signed, the player whose profile is open) and draws the dialogs that depend on
 * it. GameSheetBoxContent picks either the editable section list or the paper form. Every section
 * reads the same locked flag, which is true for a FINAL game, and turns its editing off when it is
 * set. Signatures are drawn in FullScreenSignatureDialog and saved as encoded point strings.
 */
package com.dordetor.ui.sheet

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dordetor.domain.engine.PlayerLine
import com.dordetor.domain.engine.StatsProjector
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.LocalAppContainer
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.GoalieLine
import com.dordetor.domain.engine.PeriodRow
import com.dordetor.domain.engine.ScoreSheet
import com.dordetor.domain.engine.TeamBox
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.IncidentReport
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.ScoringMode
import com.dordetor.domain.model.SignatureRole
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.model.ThreeStarsOfTheGame
import com.dordetor.ui.layout.screenArrangement
import com.dordetor.ui.player.PlayerProfileDialog

/**
 * Entry composable for the scoresheet. The default view model is built by a factory that gets the
 * game id plus the container's games, cloud and clock coordinator. viewModel() returns the
 * instance already held by the current ViewModelStoreOwner, so the factory only matters the first
 * time. Field edits are passed on as method references to the view model. Export, email and push
 * are built here as remembered lambdas because they need a Context or a coroutine scope.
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
    // With the default minimum state STARTED, collection pauses while the lifecycle is below
    // STARTED, so the sheet stops updating in the background and catches up when the screen
    // returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on uiState, so a new lambda is made every time the state changes. A click therefore
    // exports the snapshot that is on screen at that moment, not the one from the first
    // composition.
    val onExportPdf = remember(uiState, context) {
        {
            // exportPdf returns without doing anything while game, state or sheet is still null.
            exportPdf(context, uiState)
        }
    }

    val cloudApi = LocalAppContainer.current.cloudApi

    val coroutineScope = rememberCoroutineScope()
    // This lambda does not depend on uiState, so it is only rebuilt when the scope, API, id or
    // context changes. The scope comes from rememberCoroutineScope and is cancelled when
    // GameSheetScreen leaves the composition.
    val onEmailScoresheet = remember(coroutineScope, cloudApi, gameId, context) {
        {
            emailScoresheet(coroutineScope, cloudApi, gameId, context)
        }
    }

    val cloudSync = LocalAppContainer.current.cloud
    // Unlike the email action, this one also lists uiState as a key, so the state it passes to
    // pushHcrGame is always the current one.
    val onPushHcrGame = remember(coroutineScope, cloudSync, gameId, cloudApi, context, uiState) {
        {
            pushHcrGame(coroutineScope, cloudSync, gameId, cloudApi, context, uiState)
        }
    }

    // Both nullable actions (email and push) are given here. Their top-bar buttons therefore
    // appear as soon as a sheet is loaded.
    GameSheetContent(
        uiState = uiState,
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
        onFinalize = viewModel::finalizeGame,
        onReopen = viewModel::reopen,
        onEmailScoresheet = onEmailScoresheet,
        onPushHcrGame = onPushHcrGame
    )
}

/**
 * Adds the top app bar around the sheet body and passes the full callback set on unchanged.
 * onEmailScoresheet and onPushHcrGame default to null, and a null one hides its button.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    onAddIncidentReport: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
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
    // The padding the Scaffold hands to its content is passed on to GameSheetPaddedContent so the body is
    // not drawn under the top bar.
    androidx.compose.material3.Scaffold(
        topBar = {
            androidx.compose.material3.TopAppBar(
                title = { Text("Game Scoresheet", style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    androidx.compose.material3.IconButton(onClick = onBack) {
                        // The description is read by screen readers because the arrow icon has no
                        // visible text.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (uiState.sheet != null) {
                        // Given first, so the push action comes before PDF and Email in the bar.
                        if (onPushHcrGame != null) {
                            TextButton(onClick = onPushHcrGame) {
                                Text("🏒+ Push HCR Game", color = MaterialTheme.colorScheme.primary)
                            }
                        }
                        // PDF export is always offered once there is a sheet, unlike Email and
                        // Push, which also depend on a non-null callback.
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
        GameSheetPaddedContent(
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
            padding = padding
        )
    }
}

/**
 * Turns the three nullable parts of uiState into a loaded screen, or shows a placeholder. It holds
 * the screen-local UI state and draws the dialogs at this level, so they sit above both the list
 * and the paper layout.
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
    onSaveThreeStars: (ThreeStarsOfTheGame) -> Unit,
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
    onAddIncidentReport: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
    padding: PaddingValues,
) {
    val sheet = uiState.sheet
    val game = uiState.game
    val state = uiState.state
    // All three must be present. Sheet alone is not enough because full, locked and the rosters
    // come from game and state.
    if (sheet == null || game == null || state == null) {
        Text(
            "Loading…",
            modifier = Modifier
                .padding(padding)
                .padding(16.dp),
        )
        // The return comes before the remember calls below, so that screen state is only created
        // once loading is complete. If any part becomes null again, it is dropped and starts
        // fresh.
        return
    }
    // Any scoring mode other than FULL gives basic stats, which hides the SOG, +/- and faceoff
    // columns and the goalie table in the list view.
    val full = game.rules.scoringMode == ScoringMode.FULL
    // Only FINAL locks the sheet. A LIVE or IN_REVIEW game stays editable. Every editor and button
    // below checks this flag.
    val locked = state.status == GameStatus.FINAL
    // These three holders are passed down as MutableState, so deep children can open the paper
    // view, the signature dialog or a profile just by writing a value.
    val paperScoresheetMode = remember { mutableStateOf(false) }
    val paperSignRole = remember { mutableStateOf<SignatureRole?>(null) }
    val selectedProfilePlayer = remember { mutableStateOf<Player?>(null) }

    // While a player is stored here the profile dialog is shown. Dismissing it writes null, which
    // removes the dialog on the next recomposition.
    selectedProfilePlayer.value?.let { prof ->
        // A player not on the home roster is shown with the away team's details.
        val isHome = game.homeRoster.any { it.id == prof.id }
        val teamLabel = if (isHome) game.home else game.away
        // With no season history loaded, the profile still shows the current game, paired with its
        // live state.
        val games = uiState.seasonGames.ifEmpty { listOf(game to state) }
        PlayerProfileDialog(
            player = prof,
            teamName = teamLabel.name,
            primaryColorHex = teamLabel.primaryColorHex,
            games = games,
            onDismiss = { selectedProfilePlayer.value = null },
        )
    }
    // A non-null role, set from the paper form, opens the full-screen pad for that role.
    paperSignRole.value?.let { role ->
        val (label, currentName, onSaveSign) = when (role) {
            SignatureRole.REFEREE -> Triple("Referee", uiState.refereeSign, onSignReferee)
            SignatureRole.HOME -> Triple("Home Coach", uiState.homeSign, onSignHome)
            SignatureRole.AWAY -> Triple("Visiting Coach", uiState.awaySign, onSignAway)
        }
        // If no name has been typed, the role label is used. For example, an empty refereeSign
        // shows "Referee".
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

    // BoxWithConstraints gives GameSheetBoxContent the maxWidth and maxHeight it uses to pick the
    // landscape or portrait arrangement.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        GameSheetBoxContent(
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

/**
 * Lays out the mode chips and the selected body. It is an extension on BoxWithConstraintsScope so
 * it can read maxWidth and maxHeight directly.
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
    onSaveThreeStars: (ThreeStarsOfTheGame) -> Unit,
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
    onSignHome: (String) -> Unit,
    onAwaySign: (String) -> Unit,
    onSignAway: (String) -> Unit,
    onRefereeSign: (String) -> Unit,
    onSignReferee: (String) -> Unit,
    onAddIncidentReport: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
    paperScoresheetMode: MutableState<Boolean>,
    paperSignRole: MutableState<SignatureRole?>,
    selectedProfilePlayer: MutableState<Player?>,
) {
    // When isLandscape is true, the staff editor uses two columns and both team tables go in one
    // row. When it is false, everything stacks.
    val scoreLayout = screenArrangement(maxWidth, maxHeight).isLandscape
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // The two chips share the row equally (weight 1 each) and always show opposite selections,
        // because each click sets the single paperScoresheetMode flag.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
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
        // The paper form is a plain scrolling Column, not a lazy list, so the whole form is
        // composed at once.
        if (paperScoresheetMode.value) {
            Column(
                modifier =
                    Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState()),
            ) {
                // The paper form cannot edit fields. It can only ask for a signature, and that
                // request is dropped here when the game is FINAL.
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
            // The 12 dp spacing applies between the sections emitted by gameSheetLazyContent.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                gameSheetLazyContent(
                    landscape = scoreLayout,
                    sheet = sheet,
                    game = game,
                    state = state,
                    full = full,
                    ui = uiState,
                    onEndGame = onEndGame,
                    onFinalize = onFinalize,
                    locked = locked,
                    onReopen = onReopen,
                    onSetRosterLocked = onSetRosterLocked,
                    onSaveThreeStars = onSaveThreeStars,
                    onAutoSelectThreeStars = onAutoSelectThreeStars,
                    onFanThreeStars = onCastFanStarVote,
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
                    selectedPlayer = selectedProfilePlayer,
                )
            }
        }
    }
}

/**
 * Adds the editable sheet's sections as keyed LazyColumn items. This is not a composable itself;
 * each item lambda is composed when the list shows it. The order is header, periods, three stars,
 * officials, staff, team tables, optional shootout, notes, signatures and incidents. The team
 * tables become one combined item in landscape and two separate items in portrait.
 */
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
    onSaveThreeStars: (ThreeStarsOfTheGame) -> Unit,
    onAutoSelectThreeStars: () -> Unit,
    onFanThreeStars: (String) -> Unit,
    selectedPlayer: MutableState<Player?>,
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
    onAddIncidentReport: (Int, Long, TeamSide, String?, String, String, String) -> Unit
) {
        // The score comes from the computed sheet, not from the live game state. The heading
        // semantics let screen readers jump to it.
        item(key = "header") {
            Text(
                "${game.home.name} ${sheet.homeScore}  –  ${sheet.awayScore} ${game.away.name}",
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.semantics { heading() }
            )
            // Example: "Status: LIVE • P2 • Full stats • Roster: Open". The period text is
            // whatever state.periodLabel holds.
            Text(
                "Status: ${state.status.name}  •  ${state.periodLabel}  •  ${if (full) "Full stats" else "Basic stats"}  •  Roster: ${if (state.rosterLocked) "Locked" else "Open"}",
            )
            // The error line only appears while ui.error is non-null.
            ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Which buttons appear depends on the status. A LIVE game shows End game plus the
            // roster toggle, IN_REVIEW shows Finalize plus the toggle, and FINAL shows only
            // Reopen.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 8.dp)
            ) {
                if (state.status == GameStatus.LIVE) {
                    OutlinedButton(onClick = onEndGame) { endGameLabel() }
                }
                if (state.status == GameStatus.IN_REVIEW) {
                    Button(onClick = onFinalize) { finalizeLabel() }
                }
                if (locked) {
                    OutlinedButton(onClick = onReopen) { reopenLabel() }
                }
                if (!locked) {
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

        // Three-star picking is its own item with its own remembered picks, so scrolling it out of
        // view and back can reset an unsaved selection.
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

        // The officials fields are bound to the uiState strings. Saving is a separate explicit
        // call.
        item(key = "officials") {
            SectionTitle("Game officials")
            OfficialsEditor(
                uiState = ui,
                locked = locked,
                onReferee = onReferee,
                onLinesman1 = onLinesman1,
                onLinesman2 = onLinesman2,
                onScorekeeper = onScorekeeper,
                onSave = onSaveOfficials
            )
        }

        // The staff editor gets landscape so it can place the home and away groups side by side.
        item(key = "staff") {
            SectionTitle("Team staff")
            StaffEditor(
                game = game,
                uiState = ui,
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

        // Landscape uses one "teams" item with both tables in a row. Portrait uses two items, so
        // each table scrolls on its own.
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

        // The shootout item only exists when at least one attempt is recorded. There is no empty
        // placeholder.
        if (sheet.shootout.isNotEmpty()) {
            item(key = "shootout") {
                SectionTitle("Shootout")
                // Attempts are numbered from 1 in list order. Example: a second attempt by an away
                // shooter who missed reads "2. <away abbreviation> Miss".
                sheet.shootout.forEachIndexed { i, pick ->
                    val side = if (pick.team == TeamSide.HOME) game.home else game.away
                    Text("${i + 1}. ${side.abbreviation} ${if (pick.scored) "Goal" else "Miss"}")
                }
            }
        }

        item(key = "notes") {
            SectionTitle("Game notes")
            // Each keystroke goes through onNotes, and the shown value comes back from ui.notes.
            // The button below calls onSaveNotes separately. Both are disabled once the game is
            // FINAL.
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

        // Signature names come from the editable ui fields. Whether a role is already signed comes
        // from sheet.signatures.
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

        // Incidents are read from the game state, not from the computed sheet.
        item(key = "incidents") {
            gameSheetIncidents(state, game, locked, onAddIncidentReport)
        }
}

/**
 * Marks the title as a heading in semantics, so accessibility services can move between sections
 * by heading.
 */
@androidx.compose.runtime.Composable
private fun SectionTitle(text: String) {
    androidx.compose.material3.Text(
        text = text,
        modifier = Modifier
            .padding(top = 8.dp)
            .semantics { heading() },
        style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
    )
}

/**
 * Shows one row per period with home and away goals and shots on goal.
 */
@androidx.compose.runtime.Composable
private fun PeriodTable(periods: List<PeriodRow>) {
    // Keep columns adjacent and allow horizontal scrolling instead of reflowing.
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.horizontalScroll(androidx.compose.foundation.rememberScrollState()),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header and every data row use the same minimum width and the same weights (1, 0.6,
        // 0.6, 0.7, 0.7), so each label sits over its column.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .widthIn(min = 480.dp)
                .fillMaxWidth(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            androidx.compose.material3.Text(
                "Period",
                modifier = Modifier.weight(1f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "H G",
                modifier = Modifier.weight(0.6f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "A G",
                modifier = Modifier.weight(0.6f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "H SOG",
                modifier = Modifier.weight(0.7f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
            androidx.compose.material3.Text(
                "A SOG",
                modifier = Modifier.weight(0.7f),
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
        }
        // Rows follow the order of the periods list. An empty list shows the header only.
        periods.forEach { row ->
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .widthIn(min = 480.dp)
                    .fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                androidx.compose.material3.Text(row.label, modifier = Modifier.weight(1f))
                androidx.compose.material3.Text(
                    row.homeGoals.toString(),
                    modifier = Modifier.weight(0.6f),
                )
                androidx.compose.material3.Text(
                    row.awayGoals.toString(),
                    modifier = Modifier.weight(0.6f),
                )
                androidx.compose.material3.Text(
                    row.homeSog.toString(),
                    modifier = Modifier.weight(0.7f),
                )
                androidx.compose.material3.Text(
                    row.awaySog.toString(),
                    modifier = Modifier.weight(0.7f),
                )
            }
        }
    }
}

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
    // All four fields and the save button turn off together when locked. Each value is read back
    // from uiState, so typing only shows once the view model has updated it.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(value = uiState.referee, onValueChange = onReferee, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Referee") }, singleLine = true)
        OutlinedTextField(value = uiState.linesman1, onValueChange = onLinesman1, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Linesman 1") }, singleLine = true)
        OutlinedTextField(value = uiState.linesman2, onValueChange = onLinesman2, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Linesman 2") }, singleLine = true)
        OutlinedTextField(value = uiState.scorekeeper, onValueChange = onScorekeeper, modifier = Modifier.fillMaxWidth(), enabled = !locked, label = { Text("Scorekeeper") }, singleLine = true)
        OutlinedButton(onClick = onSave, enabled = !locked) { Text("Save officials") }
    }
}

/**
 * Edits the three staff names for each team. Each team's rows are built once as a composable
 * lambda, so the same rows can go in two side-by-side columns or one stacked column.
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
    // Row labels take the home and away team names from the game.
    val home: @Composable () -> Unit = {
        val homeName = game.home.name
        StaffRow("$homeName Coach", uiState.homeCoach, locked, onHomeCoach)
        StaffRow("$homeName Assistent", uiState.homeAssistant, locked, onHomeAssistant)
        StaffRow("$homeName Trainer", uiState.homeTrainer, locked, onHomeTrainer)
    }
    // Built in the same way as the home lambda, so both columns have the same row order: coach,
    // assistant, trainer.
    val away: @Composable () -> Unit = {
        val awayName = game.away.name
        StaffRow("$awayName Coach", uiState.awayCoach, locked, onAwayCoach)
        StaffRow("$awayName Assistent", uiState.awayAssistant, locked, onAwayAssistant)
        StaffRow("$awayName Trainer", uiState.awayTrainer, locked, onAwayTrainer)
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // In landscape the two groups get equal weight, and each column is half of the row minus
        // the 16 dp gap.
        if (landscape) {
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

        // One button saves both teams' staff. It is disabled when locked, as the fields are.
        OutlinedButton(
            onClick = onSave,
            enabled = !locked,
        ) { Text("Spielerstab speichern") }
    }
}

// Team sheet block: a titled column with the team's totals, a column header, one row per
// skater and, for a full sheet, the goalies.
@Composable
private fun TeamSheetBlock(
    title: String,
    box: TeamBox,
    full: Boolean,
    onSelectPlayer: ((Player) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Totals come from TeamBox, while the per-player rows come from box.lines.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.semantics { heading() })
        // The if-expression is appended to the base text. With full off the line ends after PIM.
        // With full on it reads, for example, "G 3  A 5  PIM 4  SOG 30  FO 22".
        Text(
            "G ${box.goals}  A ${box.assists}  PIM ${box.pim}" +
                if (full) "  SOG ${box.shotsOnGoal}  FO ${box.faceoffWins}" else "",
            style = MaterialTheme.typography.titleMedium
        )
        HorizontalDivider()
        SheetHeader(full)
        for (line in box.lines) {
            // The select callback becomes a no-argument click for this player. With no callback,
            // as on the paper form, rows are not clickable and the names are not shown in the
            // primary colour.
            SheetRow(line, full, onSelectPlayer?.let { cb -> { cb(line.player) } })
        }
        // Goalies are listed only for full sheets that have at least one goalie line. Basic sheets
        // never show the goalie table.
        if (full && box.goalies.isNotEmpty()) {
            Text("Goalies", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
            GoalieHeader()
            for (goalie in box.goalies) {
                GoalieRow(goalie, onSelectPlayer?.let { cb -> { cb(goalie.player) } })
            }
        }
    }
}

// Draws a labelled text field with a button that opens a full-screen signature dialog.
@Composable
private fun SignatureRow(
    label: String,
    value: String,
    onValue: (String) -> Unit,
    onSign: (String) -> Unit,
    locked: Boolean,
    signed: Boolean
) {
    // Each row has its own dialog flag, so the three signature rows open their pads independently.
    var showDrawDialog by remember { mutableStateOf(false) }

    // Map this row's label to its signature role.
    val role = when (label.lowercase()) {
        "away"    -> SignatureRole.AWAY
        "home"    -> SignatureRole.HOME
        "referee" -> SignatureRole.REFEREE
        else      -> null
    }

    // The title includes the typed name, for example "Sign — Home (Jane)". The role comes from the
    // label mapping above; a label outside the three mapped names gives a null role, and the pad
    // then shows no role suffix.
    if (showDrawDialog) {
        FullScreenSignatureDialog(
            "Sign — $label ($value)",
            role,
            value,
            { pathData ->
                showDrawDialog = false
                // The dialog is closed before the strokes are passed on, so it disappears even if
                // onSign triggers further state changes.
                onSign(pathData)
            },
            { showDrawDialog = false }
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // This field edits the typed name only. The drawn signature is sent separately through
        // onSign.
        OutlinedTextField(
            value = value,
            onValueChange = onValue,
            label = { Text(label) },
            enabled = !locked,
            singleLine = true,
            modifier = Modifier.weight(1f)
        )
        // The button needs an unlocked sheet and a non-blank name. Once signed it stays enabled
        // but shows "Signed ✓", and a click does nothing, because of the !signed check.
        OutlinedButton(
            onClick = { if (!signed && value.isNotBlank()) showDrawDialog = true },
            enabled = !locked && value.isNotBlank()
        ) {
            Text(if (signed) "Signed ✓" else "Sign with pen ✍")
        }
    }
}

/**
 * Lists the game's incident reports as cards and, while the game is not FINAL, offers a dialog to
 * file a new one. A confirmed report is sent through onAddIncident with its seven values in the
 * dialog's order.
 */
@Composable
private fun IncidentReportsSection(
    reports: List<IncidentReport>,
    game: Game,
    locked: Boolean,
    onAddIncident: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
) {
    var showAddDialog by remember { mutableStateOf(false) }
    // The dialog closes itself only through dismissal. After a confirm, this wrapper closes it
    // once the report has been passed on.
    if (showAddDialog) {
        IncidentReportDialog(
            game = game,
            onDismiss = { showAddDialog = false },
            onConfirm = { period, clockMs, teamSide, playerId, ruleViolated, details, signature ->
                onAddIncident(period, clockMs, teamSide, playerId, ruleViolated, details, signature)
                showAddDialog = false
            }
        )
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // With no reports, a fixed message is shown instead of cards. The add button is still
        // offered if the game is not locked.
        if (reports.isEmpty()) {
            Text("No official disciplinary or incident reports filed for this game.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else {
            // Incidents are numbered from 1 in list order, not by period or clock.
            for ((index, report) in reports.withIndex()) {
                Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.2f))) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        val team = if (report.team == TeamSide.HOME) game.home else game.away
                        // The player is looked up in the roster of the side named on the report. A
                        // null playerId, or an id missing from that roster, shows "Team / Bench".
                        val roster = if (report.team == TeamSide.HOME) game.homeRoster else game.awayRoster
                        val player = roster.find { it.id == report.playerId }
                        val playerDesc = if (player != null) "#${player.number} ${player.name}" else "Team / Bench"

                        Text("Incident #${index + 1}: ${report.ruleViolated}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
                        // The stored clock value is shown through formatClock. The dialog builds
                        // it from the MM:SS field, so the report keeps the time as entered.
                        Text("Period ${report.period} @ ${formatClock(report.clockRemainingMs)} • Team: ${team.name} • Player: $playerDesc")
                        Text("Details: ${report.details}", style = MaterialTheme.typography.bodyMedium)
                        Text("Ref signature: ${report.refereeSignature}", style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        // Filing a new report is hidden once the game is FINAL. Existing reports stay visible.
        if (!locked) {
            OutlinedButton(onClick = { showAddDialog = true }, modifier = Modifier.padding(top = 4.dp)) {
                Text("Log incident or fouls report")
            }
        }
    }
}

/**
 * Draws the home team's name over coach, assistant and trainer fields bound to uiState. All three
 * are disabled when locked.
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
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(game.home.name, style = MaterialTheme.typography.titleMedium)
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
 * The away counterpart of the home fields: the team name over the three away staff fields, with
 * the same lock rule.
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

/** Goalie table header. Columns are aligned with [GoalieRow]. */
@Composable
private fun GoalieHeader() {
    // The weights add up to 4.85: 1.6 for the name, 0.4 each for SA, SV, GA and PIM, and 0.55 each
    // for SV%, GAA and TOI.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("Goalie", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1.6f))
        Text("SA", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
        Text("SV", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
        Text("GA", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
        Text("SV%", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.55f))
        Text("GAA", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.55f))
        Text("TOI", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.55f))
        Text("PIM", style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(0.4f))
    }
}

/**
 * Full goalie stat row. When [onClick] is supplied the row becomes clickable
 * and the name cell is drawn in the primary colour. The layout matches
 * [GoalieHeader] exactly so columns stay aligned.
 */
@Composable
private fun GoalieRow(line: GoalieLine, onClick: (() -> Unit)? = null) {
    // A null save percentage shows "—". Otherwise it has three decimals, for example 0.91666 shows
    // as "0.917".
    val sp = line.savePct
    val svStr = sp?.let { String.format("%.3f", it) } ?: "—"
    // GAA always has two decimals, for example 2.5 shows as "2.50". String.format uses the
    // device's default locale, so the decimal separator can be a comma.
    val gaaStr = String.format("%.2f", line.gaa)

    // The clickable modifier comes before the padding, so the 2 dp vertical padding is part of the
    // touch area.
    val rowModifier = Modifier
        .fillMaxWidth()
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(vertical = 2.dp)

    Row(rowModifier, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(
            "#${line.player.number} ${line.player.name}",
            modifier = Modifier.weight(1.6f),
            color = if (onClick != null) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurface
        )
        Text(line.shotsAgainst.toString(), modifier = Modifier.weight(0.4f))
        Text(line.saves.toString(), modifier = Modifier.weight(0.4f))
        Text(line.goalsAgainst.toString(), modifier = Modifier.weight(0.4f))
        Text(svStr, modifier = Modifier.weight(0.55f))
        Text(gaaStr, modifier = Modifier.weight(0.55f))
        // Time on ice is stored in milliseconds and formatted with the same formatClock used for
        // incident times.
        Text(formatClock(line.toiMs), modifier = Modifier.weight(0.55f))
        Text(line.pim.toString(), modifier = Modifier.weight(0.4f))
    }
}

/**
 * Collects one incident report in local state and sends it through onConfirm as period, clock in
 * ms, team, optional player id, rule, details and referee signature. Text is trimmed, the period
 * defaults to 1 and the clock defaults to 0 when the input cannot be parsed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun IncidentReportDialog(
    game: Game,
    onDismiss: () -> Unit,
    onConfirm: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
) {
    // The fields start at period "1" and clock "00:00", so confirming without touching them
    // records period 1 at 0 ms.
    var periodStr by remember { mutableStateOf("1") }
    var clockStr by remember { mutableStateOf("00:00") } // formato MM:SS
    var selectedTeam by remember { mutableStateOf(TeamSide.HOME) }
    var selectedPlayerId by remember { mutableStateOf<String?>(null) }
    var ruleViolated by remember { mutableStateOf("") }
    var details by remember { mutableStateOf("") }
    var refSignature by remember { mutableStateOf("") }

    // This is recalculated on every recomposition, so changing the team radio at once swaps the
    // player buttons to that team's roster.
    val teamPlayers = if (selectedTeam == TeamSide.HOME) game.homeRoster else game.awayRoster

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Reporte de incidencia / Penal") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Periodo y Minuto
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                    OutlinedTextField(
                        value = periodStr, onValueChange = { periodStr = it },
                        label = { Text("Periodo") },
                        modifier = Modifier.weight(1f),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = clockStr, onValueChange = { clockStr = it },
                        label = { Text("Tiempo (MM:SS)") },
                        modifier = Modifier.weight(1f),
                        singleLine = true
                    )
                }

                // Selector de equipo
                Column {
                    Text("Equipo infractor:", style = MaterialTheme.typography.labelMedium)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Changing team also clears the player, because the selected id belongs to
                        // the other roster. The same reset is on the team name's click target.
                        RadioButton(selected = selectedTeam == TeamSide.HOME, onClick = { selectedTeam = TeamSide.HOME; selectedPlayerId = null })
                        // A blank team name falls back to a fixed label, so the option always has
                        // text to tap.
                        Text(game.home.name.ifBlank { "Local" }, modifier = Modifier.clickable { selectedTeam = TeamSide.HOME; selectedPlayerId = null })
                        Spacer(Modifier.width(16.dp))
                        RadioButton(selected = selectedTeam == TeamSide.AWAY, onClick = { selectedTeam = TeamSide.AWAY; selectedPlayerId = null })
                        Text(game.away.name.ifBlank { "Visita" }, modifier = Modifier.clickable { selectedTeam = TeamSide.AWAY; selectedPlayerId = null })
                    }
                }

                // Selector de jugador (FlowRow de botones seleccionables)
                Column {
                    Text("Jugador (Opcional si es a técnico):", style = MaterialTheme.typography.labelMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // This button stands for no player (a null id), which is the initial
                        // choice. It is drawn as selected whenever no player is picked.
                        OutlinedButton(
                            onClick = { selectedPlayerId = null },
                            colors = ButtonDefaults.outlinedButtonColors(if (selectedPlayerId == null) MaterialTheme.colorScheme.primaryContainer else Color.Black)
                        ) {
                            Text("Técnico/Equipo", color = if (selectedPlayerId == null) Color.White else MaterialTheme.colorScheme.primary)
                        }
                        // The player buttons show numbers only. Selection is by player id, so two
                        // players with the same number are still told apart.
                        teamPlayers.forEach { p ->
                            val isSelected = selectedPlayerId == p.id
                            OutlinedButton(
                                onClick = { selectedPlayerId = p.id },
                                colors = ButtonDefaults.outlinedButtonColors(if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Black)
                            ) {
                                Text("#${p.number}", color = if (isSelected) Color.White else MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                }

                // Regla Violada
                OutlinedTextField(
                    value = ruleViolated, onValueChange = { ruleViolated = it },
                    label = { Text("Regla / Código de Incidencia ej: CHALECO") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // Detalle / descripción
                OutlinedTextField(
                    value = details, onValueChange = { details = it },
                    label = { Text("Descripción detallada (mínimo 20 letras)") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    isError = details.isNotBlank() && details.length < 20
                )

                // Firma árbitro
                OutlinedTextField(
                    value = refSignature, onValueChange = { refSignature = it },
                    label = { Text("Firma Árbitro Principal (Requerido)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val p = periodStr.toIntOrNull() ?: 1
                    val clockParts = clockStr.split(":")
                    val clockMs = if (clockParts.size == 2) {
                        (clockParts[0].toLongOrNull() ?: 0L) * 60000L + (clockParts[1].toLongOrNull() ?: 0L) * 1000L
                    } else 0L

                    onConfirm(p, clockMs, selectedTeam, selectedPlayerId, ruleViolated.trim(), details.trim(), refSignature.trim())
                },
                enabled = ruleViolated.isNotBlank() && details.isNotBlank() && refSignature.isNotBlank()
            ) {
                // The confirm handler above only needs rule, details and signature to be
                // non-blank; the 20-character check only marks the field as an error. The clock is
                // read as MM:SS, so "12:30" gives 12·60000 + 30·1000 = 750000 ms. Text without
                // exactly one colon gives 0, and a part that is not a number counts as 0, so
                // "5:xx" gives 300000.
                Text("Guardar sanción")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}

/**
 * Header for the skater table. The three full-stats columns are added only when full is true, so
 * header and rows must use the same flag.
 */
@Composable
private fun SheetHeader(full: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The name column has weight 1.6, against 0.35 to 0.55 for the stat columns, so names get
        // the most width.
        Text("Player (tap for profile)", Modifier.weight(1.6f), style = MaterialTheme.typography.labelLarge)
        Text("G", Modifier.weight(0.35f), style = MaterialTheme.typography.labelLarge)
        Text("A", Modifier.weight(0.35f), style = MaterialTheme.typography.labelLarge)
        Text("P", Modifier.weight(0.35f), style = MaterialTheme.typography.labelLarge)
        Text("PIM", Modifier.weight(0.45f), style = MaterialTheme.typography.labelLarge)
        if (full) {
            Text("+/-", Modifier.weight(0.45f), style = MaterialTheme.typography.labelLarge)
            Text("SOG", Modifier.weight(0.45f), style = MaterialTheme.typography.labelLarge)
            Text("FO", Modifier.weight(0.55f), style = MaterialTheme.typography.labelLarge)
        }
    }
}

// Column weights mirror SheetHeader so values line up under their labels.
@Composable
private fun SheetRow(line: PlayerLine, full: Boolean, onClick: (() -> Unit)? = null) {
    // Rows are clickable only when a callback is given, and the player name is then shown in the
    // primary colour as a hint.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            "#${line.player.number} ${line.player.name}",
            Modifier.weight(1.6f),
            color = if (onClick != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
        )
        Text(line.goals.toString(), Modifier.weight(0.35f))
        Text(line.assists.toString(), Modifier.weight(0.35f))
        Text(line.points.toString(), Modifier.weight(0.35f))
        Text(line.pim.toString(), Modifier.weight(0.45f))
        if (full) {
            Text(line.plusMinus.toString(), Modifier.weight(0.45f))
            Text(line.sog.toString(), Modifier.weight(0.45f))
            // Faceoffs show as wins over attempts, for example "7/12", in one column.
            Text("${line.faceoffWins}/${line.faceoffsTaken}", Modifier.weight(0.55f))
        }
    }
}

/** Writes the scoresheet PDF to cache/scoresheets and opens the share sheet for it. */
internal fun exportPdf(context: Context, uiState: SheetUiState) {
    // Does nothing until game, state and sheet are all loaded.
    val game = uiState.game ?: return
    val state = uiState.state ?: return
    val sheet = uiState.sheet ?: return
    val file = ScoresheetPdfExporter.exportToCache(context, game, state, sheet)
    val share = ScoresheetPdfExporter.createShareIntent(context, file)
    // The chooser is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when the Context
    // is not an Activity.
    context.startActivity(
        Intent.createChooser(share, "Share scoresheet").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/**
 * These small label composables keep the button texts in one place so the list content can call
 * them by name.
 */
@Composable
private fun endGameLabel() = Text("End game")

@Composable
private fun finalizeLabel() = Text("Finalize")

@Composable
private fun reopenLabel() = Text("Reopen")

@Composable
private fun notesFieldLabel() = Text("Notes")

@Composable
private fun saveNotesLabel() = Text("Save notes")

/**
 * One staff name field. It is disabled when locked, and the label already includes the team name.
 */
@Composable
private fun StaffRow(label: String, value: String, locked: Boolean, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        enabled = !locked,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Shows the chosen stars; up to three picked players are saved in pick order. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun gameSheetThreeStars(
    game: Game,
    state: GameState,
    sheet: ScoreSheet,
    locked: Boolean,
    onSave: (ThreeStarsOfTheGame) -> Unit,
    onAuto: () -> Unit,
    onFanVote: (String) -> Unit,
    selectedPlayer: MutableState<Player?>,
) {
    // Home players come first, then away, in roster order, both in the chip list and in the lookup
    // used when a star is tapped.
    val players = game.homeRoster + game.awayRoster
    // Holds the ids of the picked players. A player's position in the list plus one is its star
    // rank.
    val picks = remember { mutableStateListOf<String>() }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle("Three stars")
        val stars = state.threeStars.list()
        if (stars.isEmpty()) Text("No stars selected")
        // The rank becomes that many stars, so rank 2 shows "★★". A tap opens the profile; if the
        // id is on neither roster, the value is set to null and no profile opens.
        stars.forEach { star ->
            Text(
                "${"★".repeat(star.rank)} #${star.playerNumber} ${star.playerName} (${star.teamName}) ${star.statLineSummary} • ${star.fanVotes} fan votes",
                modifier = Modifier.clickable { selectedPlayer.value = players.find { it.id == star.playerId } },
            )
        }
        if (stars.isNotEmpty()) Text("Selected by: ${state.threeStars.selectedBy}", style = MaterialTheme.typography.labelSmall)
        if (!locked) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                players.forEach { p ->
                    val rank = picks.indexOf(p.id) + 1
                    FilterChip(
                        selected = rank > 0,
                        onClick = { if (rank > 0) picks.remove(p.id) else if (picks.size < 3) picks.add(p.id) },
                        label = { Text("#${p.number} ${p.name}" + if (rank > 0) " ★$rank" else "") },
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Builds each star through StatsProjector with its rank, the game, the sheet and
                // that player's current fan-vote tally (0 if none). With fewer than three picks
                // the remaining star slots are null. The existing tallies are kept, and the picks
                // are cleared after saving.
                Button(
                    onClick = {
                        val tallies = state.threeStars.fanVoteTallies
                        val sel = picks.mapIndexed { i, id -> StatsProjector.buildStarSelection(i + 1, id, game, sheet, tallies[id] ?: 0) }
                        onSave(
                            ThreeStarsOfTheGame(
                                firstStar = sel.getOrNull(0),
                                secondStar = sel.getOrNull(1),
                                thirdStar = sel.getOrNull(2),
                                fanVoteTallies = tallies,
                            )
                        )
                        picks.clear()
                    },
                    enabled = picks.isNotEmpty(),
                ) { Text("Save stars") }
                // Auto-select does not depend on the local picks and stays enabled even when none
                // are made.
                OutlinedButton(onClick = onAuto) { Text("Auto-select") }
                OutlinedButton(
                    onClick = { picks.forEach(onFanVote); picks.clear() },
                    enabled = picks.isNotEmpty(),
                ) { Text("Fan vote") }
            }
        }
    }
}

/**
 * Both team tables share one row with equal weight and always use the full-or-basic flag, with
 * clickable rows that open the profile.
 */
@Composable
private fun gameSheetTeams(game: Game, sheet: ScoreSheet, full: Boolean, selectedPlayer: MutableState<Player?>) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        TeamSheetBlock(game.home.name, sheet.box.home, full, { selectedPlayer.value = it }, Modifier.weight(1f))
        TeamSheetBlock(game.away.name, sheet.box.away, full, { selectedPlayer.value = it }, Modifier.weight(1f))
    }
}

@Composable
private fun gameSheetHomeSkaters(game: Game, sheet: ScoreSheet, full: Boolean, selectedPlayer: MutableState<Player?>) {
    // The portrait layout uses the same table as landscape, but each team is its own list item at
    // full width.
    TeamSheetBlock(game.home.name, sheet.box.home, full, { selectedPlayer.value = it })
}

@Composable
private fun gameSheetAwaySkaters(game: Game, sheet: ScoreSheet, full: Boolean, selectedPlayer: MutableState<Player?>) {
    TeamSheetBlock(game.away.name, sheet.box.away, full, { selectedPlayer.value = it })
}

/**
 * Shows the three signature rows in a fixed order: home, away, referee. Each row's signed state is
 * true if any signature in the sheet has that role.
 */
@Composable
private fun gameSheetSign(
    ui: SheetUiState,
    onHomeSign: (String) -> Unit,
    onSignHome: (String) -> Unit,
    locked: Boolean,
    sheet: ScoreSheet,
    onAwaySign: (String) -> Unit,
    onSignAway: (String) -> Unit,
    onRefereeSign: (String) -> Unit,
    onSignReferee: (String) -> Unit,
) {
    SectionTitle("Signatures")
    SignatureRow("Home", ui.homeSign, onHomeSign, onSignHome, locked, sheet.signatures.any { it.role == SignatureRole.HOME })
    SignatureRow("Away", ui.awaySign, onAwaySign, onSignAway, locked, sheet.signatures.any { it.role == SignatureRole.AWAY })
    SignatureRow("Referee", ui.refereeSign, onRefereeSign, onSignReferee, locked, sheet.signatures.any { it.role == SignatureRole.REFEREE })
}

@Composable
private fun gameSheetIncidents(
    state: GameState,
    game: Game,
    locked: Boolean,
    onAdd: (Int, Long, TeamSide, String?, String, String, String) -> Unit,
) {
    SectionTitle("Incident reports")
    // Passes the state's incident list and the add callback straight through, under a section
    // heading.
    IncidentReportsSection(state.incidentReports, game, locked, onAdd)
}

/** Full-screen pad; strokes are saved as "x:y,x:y;x:y..." (the form ScoresheetPdfExporter draws). */
@Composable
private fun FullScreenSignatureDialog(
    title: String,
    role: SignatureRole?,
    name: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // strokes holds the finished strokes and currentPoints holds the stroke being drawn. Colour
    // and width start as black and 4 and are only changed by the drag handler that shares these
    // holders.
    val strokes = remember { mutableStateListOf<StyledStroke>() }
    val currentPoints = remember { mutableStateOf<List<Offset>>(emptyList()) }
    val strokeColor = remember { mutableStateOf(Color.Black) }
    val strokeWidth = remember { mutableFloatStateOf(4f) }
    // usePlatformDefaultWidth = false removes the platform's dialog width limit, so the surface
    // can fill the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, style = MaterialTheme.typography.titleLarge)
                Text(name + (role?.let { " • ${it.name}" } ?: ""))
                // The pad takes all the height left after the title and buttons (weight 1). The
                // test tag lets UI tests find it.
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(Color.White)
                        .testTag("signaturePad")
                        .pointerInput(Unit, SignatureDragHandler(currentPoints, strokes, strokeColor, strokeWidth)),
                ) {
                    (strokes + StyledStroke(currentPoints.value, strokeColor.value, strokeWidth.floatValue)).forEach { s ->
                        s.points.zipWithNext { a, b -> drawLine(s.color, a, b, s.width, StrokeCap.Round) }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    // Clear empties the finished strokes only. The save button is then disabled
                    // until a new stroke is finished.
                    OutlinedButton(onClick = { strokes.clear() }) { Text("Clear") }
                    Button(
                        onClick = { onSave(strokes.joinToString(";") { s -> s.points.joinToString(",") { "${it.x}:${it.y}" } }) },
                        enabled = strokes.isNotEmpty(),
                    ) { Text("Save signature") }
                }
            }
        }
    }
}

/** Paper-form sheet; a tap on a signature box asks for that role's signature. */
@Composable
private fun OfficialPaperScoresheet(
    game: Game,
    state: GameState,
    sheet: ScoreSheet,
    onSignRole: (SignatureRole) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The border is drawn before the padding, so the frame goes round the whole form and the
    // content sits 12 dp inside it.
    Column(
        modifier = modifier.fillMaxWidth().border(1.dp, Color.Black).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("OFFICIAL GAME SCORESHEET", style = MaterialTheme.typography.titleLarge)
        Text("${game.home.name} ${sheet.homeScore} – ${sheet.awayScore} ${game.away.name}  •  ${state.status.name}")
        PeriodTable(sheet.periods)
        // Officials are taken from the sheet, not from the editable fields, so this line only
        // changes once the officials are saved.
        Text("Referee: ${sheet.officials.referee}  Linesmen: ${sheet.officials.linesman1}, ${sheet.officials.linesman2}  Scorekeeper: ${sheet.officials.scorekeeper}")
        HorizontalDivider()
        // The paper form always shows the full stats columns, whatever the scoring mode, and
        // passes no select callback, so its rows cannot be tapped.
        TeamSheetBlock(game.home.name, sheet.box.home, true)
        HorizontalDivider()
        TeamSheetBlock(game.away.name, sheet.box.away, true)
        HorizontalDivider()
        // The notes line is left out when the saved notes are blank.
        if (sheet.notes.isNotBlank()) Text("Notes: ${sheet.notes}")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The three boxes always appear in this order with equal width. Each box is tappable
            // as a whole; the caller decides whether a locked sheet ignores the tap.
            listOf(SignatureRole.HOME to "Home Coach", SignatureRole.AWAY to "Visiting Coach", SignatureRole.REFEREE to "Referee").forEach { (role, label) ->
                val sig = sheet.signatures.find { it.role == role }
                Column(
                    Modifier.weight(1f).border(1.dp, Color.Gray).clickable { onSignRole(role) }.padding(8.dp),
                ) {
                    Text(label, style = MaterialTheme.typography.labelLarge)
                    // "Signed:" appears only when a signature exists with a non-blank name. A
                    // missing signature, or one with a blank name, shows "Tap to sign".
                    Text(sig?.name?.ifBlank { null }?.let { "Signed: $it" } ?: "Tap to sign")
                }
            }
        }
    }
}
