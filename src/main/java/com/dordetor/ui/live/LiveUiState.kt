package com.dordetor.ui.live

import com.dordetor.data.remote.LiveLayoutPreferences
import com.dordetor.data.remote.ScoringRole
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.engine.BoxScore
import com.dordetor.domain.engine.CommentaryItem
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GamePhase
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.GameStatus
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ScoringMode
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.ShotZone
import com.dordetor.domain.model.Strength
import com.dordetor.domain.model.TeamSide

/** All state for the live game screen. */
data class LiveUiState(
    val loaded: Boolean = false,
    val game: Game? = null,
    val state: GameState? = null,
    val boxScore: BoxScore? = null,
    val board: ScoreboardSnapshot? = null,
    val commentary: List<CommentaryItem> = emptyList(),
    val audioCommentaryEnabled: Boolean = false,
    val soundEffectsEnabled: Boolean = true,
    val dialog: LiveDialog = LiveDialog.None,
    val dialogTeam: TeamSide = TeamSide.HOME,
    // Goal dialog draft
    val selectedScorerId: String? = null,
    val selectedAssistId: String? = null,
    val selectedSecondaryAssistId: String? = null,
    val selectedStrength: Strength = Strength.EVEN,
    val emptyNet: Boolean = false,
    // Penalty / shot dialog draft
    val selectedPlayerId: String? = null,
    val selectedLoserId: String? = null,
    val shotOutcome: ShotOutcome = ShotOutcome.ON_GOAL,
    val shotZone: ShotZone? = null,
    val homeOnIce: Set<String> = emptySet(),
    val awayOnIce: Set<String> = emptySet(),
    // Scoring lock and permissions
    val lockUserName: String? = null, // holder of the scoring lock
    val hasLock: Boolean = false,
    val canScore: Boolean = false, // true when this device may record plays
    val signedIn: Boolean = false,
    val scoringRole: ScoringRole = ScoringRole.SPECTATOR,
    val canOfficiate: Boolean = false,
    val canControlClock: Boolean = false,
    // Penalty dialog
    val penaltyKind: PenaltyKind = PenaltyKind.MINOR,
    val infraction: String = "",
    val delayed: Boolean = false,
    val customMinutes: String = "",
    // Edit dialog
    val editingEventId: String? = null,
    val editingPeriodNumber: Int = 1,
    // Voice
    val voiceListening: Boolean = false,
    val voiceContinuousMode: Boolean = true,
    val voiceAudioLevel: Float = 0f,
    val voiceHeard: String? = null,
    val voiceLastExecutedSummary: String? = null,
    val voiceActiveTeam: TeamSide = TeamSide.HOME,
    val error: String? = null,
    /** Queued event drafts for batch entry. */
    val batchDrafts: List<BatchEventDraft> = emptyList(),
    /** Visual layout preferences for the live screen. */
    val layout: LiveLayoutPreferences = LiveLayoutPreferences(),
    /** Filters the list of previous events to a specific period; null means no period filter. */
    val activePeriodFilter: Int? = null,
    /** If true, shows the historical period picker UI. */
    val showHistoricalPeriods: Boolean = false,
    val isSandboxActive: Boolean = false,
    val defaultBirthdayWish: BirthdayWishConfig =
        BirthdayWishConfig(),
    // Cached undo/redo availability; null falls back to scanning the event list
    val cachedCanUndo: Boolean? = null,
    val cachedCanRedo: Boolean? = null,
) {
    // Any mode other than BASIC counts as full stats, including a missing game or rules, since
    // null never equals BASIC.
    val fullStats: Boolean get() = game?.rules?.scoringMode != ScoringMode.BASIC
    // Only FINAL locks the screen. With no state loaded, it reports unlocked.
    val locked: Boolean get() = state?.status == GameStatus.FINAL
    // With no state loaded, this is false, so shootout-only controls stay hidden until state
    // arrives.
    val shootout: Boolean get() = state?.phase == GamePhase.SHOOTOUT

    // Use the cached flags when present, otherwise scan the events
    val canUndo: Boolean get() = cachedCanUndo ?: (state?.events?.any { !it.undone } ?: false)
    // A cached false still wins over the scan, because only null falls through. With no state
    // loaded, both undo and redo report false.
    val canRedo: Boolean get() = cachedCanRedo ?: (state?.events?.any { it.undone } ?: false)
    
    /** Game-scoped birthday wish when it has a recipient or is enabled, otherwise the global default. */
    val effectiveBirthdayWish: BirthdayWishConfig
        get() {
            // This is null when state is missing, which sends the lookup to the global default.
            val g = state?.birthdayWish
            // A game-scoped wish that is disabled and has a blank recipient falls back to the
            // default, so the game only takes over once it names someone or is switched on.
            return if (g != null && (g.recipientName.isNotBlank() || g.enabled)) g else defaultBirthdayWish
        }
}
