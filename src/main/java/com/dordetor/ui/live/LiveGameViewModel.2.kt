package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordetor.data.local.DefaultDispatcherProvider
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.CloudSync
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.data.remote.LogUploader
import com.dordetor.data.remote.ScoreWebhookDispatcher
import com.dordetor.data.remote.SettingsStore
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.Position
import com.dordetor.domain.model.TeamSide
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LiveGameViewModel(
    private val gameId: String,
    repository: GameRepository,
    logUploader: LogUploader,
    private val cloud: CloudSync,
    private val settings: SettingsStore,
    webhookDispatcher: ScoreWebhookDispatcher? = null,
    lanSync: LanScoreboardSync? = null,
    enableLanSync: Boolean = false,
    dispatchers: DispatcherProvider = DefaultDispatcherProvider(),
    startBackgroundLoops: Boolean = true,
    clockCoordinator: LiveClockCoordinator? = null,
) : ViewModel() {

    private val arenaSounds: ArenaSoundEffects
    private var game: Game? = null
    internal val _uiState = MutableStateFlow(LiveUiState())
    val uiState: StateFlow<LiveUiState> = _uiState.asStateFlow()
    val clockTickState: StateFlow<ClockTickState>

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    var clockTickerJob: Job? = null
        private set
    var cloudSyncJob: Job? = null
        private set

    private var homePlayerIdByNumber: Map<Int, String> = emptyMap()
    private var awayPlayerIdByNumber: Map<Int, String> = emptyMap()
    private var playerById: Map<String, Player> = emptyMap()

    private var defaultHomeSkaterId: String? = null
    private var defaultAwaySkaterId: String? = null

    internal fun isShowcaseOrMock(): Boolean =
        gameId == "tv-live-showcase" || gameId.startsWith("demo-") || gameId.startsWith("mock-")

    /**
     * Rebuilds every lookup from the new game, so lookups never mix players from an older roster.
     */
    private fun setGameAndIndexRosters(newGame: Game) {
        game = newGame
        // With duplicate jersey numbers on one roster, the last player listed wins the number.
        homePlayerIdByNumber = newGame.homeRoster.associate { it.number to it.id }
        awayPlayerIdByNumber = newGame.awayRoster.associate { it.number to it.id }
        // With an id on both rosters, the away player wins because that roster comes second.
        playerById = (newGame.homeRoster + newGame.awayRoster).associateBy { it.id }
        // The first non-goalie on each roster is the default skater.
        defaultHomeSkaterId = newGame.homeRoster.firstOrNull { it.position != Position.G }?.id
        // Null when a roster is empty or holds only goalies.
        defaultAwaySkaterId = newGame.awayRoster.firstOrNull { it.position != Position.G }?.id
    }

    private fun defaultSkaterId(side: TeamSide): String? =
        if (side == TeamSide.HOME) defaultHomeSkaterId else defaultAwaySkaterId

    fun showToast(msg: String) {
        viewModelScope.launch {
            _toastMessage.value = msg
            delay(3000)
            // Clear only if no newer toast has replaced this one, so a later message keeps its own
            // 3000 ms.
            if (_toastMessage.value == msg) _toastMessage.value = null
        }
    }

    fun stopBackgroundLoops() {
        clockTickerJob?.cancel()
        cloudSyncJob?.cancel()
        // Nulled after cancelling so callers reading the job fields see no running loop.
        clockTickerJob = null
        cloudSyncJob = null
    }

    override fun onCleared() {
        super.onCleared()
        stopBackgroundLoops()
    }

    fun openAnalytics() {
        // Keeps the current dialog team so switching dialogs does not reset the selected side.
        updateDialog(_uiState, LiveDialog.Analytics, _uiState.value.dialogTeam)
    }

    fun openTutorials() {
        updateDialog(_uiState, LiveDialog.Tutorials, _uiState.value.dialogTeam)
    }

    fun toggleSoundEffects() {
        val current = _uiState.value.soundEffectsEnabled
        val next = !current
        _uiState.value = _uiState.value.copy(soundEffectsEnabled = next)
        // Turning sound off also stops anything already playing; turning it on starts nothing.
        if (!next) arenaSounds.stop()
    }

    fun playManualGoalHorn() {
        if (_uiState.value.soundEffectsEnabled) arenaSounds.playGoalHorn()
    }

    fun playManualPeriodBuzzer() {
        if (_uiState.value.soundEffectsEnabled) arenaSounds.playPeriodBuzzer()
    }

    fun setPeriodFilter(period: Int?) {
        _uiState.update { it.copy(historicalPeriodFilter = period) }
    }

    fun toggleHistoricalPeriods(show: Boolean) {
        _uiState.update { it.copy(showHistoricalPeriods = show) }
    }

    fun reload() {
        viewModelScope.launch { reloadLocked(force = false) }
    }

    fun takeLock() {
        viewModelScope.launch { takeLockIfNeeded() }
    }

    private suspend fun takeLockIfNeeded() {
        val session = settings.current()
        // Signed-out sessions edit locally without asking the cloud for a lock.
        if (!session.signedIn) {
            _uiState.value = _uiState.value.copy(
                lockUserName = null,
                hasLock = true,
                canTakeEdit = true,
                isLocked = false,
            )
            return
        }
        // Signed-in users without scoring rights get a read-only view: locked, no lock held, no
        // edit option.
        if (!session.canScore()) {
            _uiState.value = _uiState.value.copy(
                lockUserName = null,
                hasLock = false,
                canTakeEdit = false,
                isLocked = true,
            )
            return
        }
        val result = cloud.takeLock(gameId)
        if (result.isSuccess) {
            val lock = result.getOrThrow()
            // The lock counts as held when the server reports no holder or the holder is this
            // session's user.
            val held = lock.lockUserId == null || lock.lockUserId == session.userId
            _uiState.value = _uiState.value.copy(
                hasLock = held,
                isLocked = true,
                canTakeEdit = held,
                lockUserName = lock.lockUserName,
            )
        }
        // A failed lock request still leaves this device marked as holding the lock and able to
        // edit.
        if (result.isFailure) {
            _uiState.value = _uiState.value.copy(
                canTakeEdit = true,
                hasLock = true,
                isLocked = true,
            )
        }
    }

}
