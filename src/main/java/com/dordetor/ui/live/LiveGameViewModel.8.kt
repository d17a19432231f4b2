package com.dordetor.ui.live

import androidx.lifecycle.ViewModel
import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.data.local.DispatcherProvider
import com.dordetor.data.local.GameRepository
import com.dordetor.data.local.LiveClockCoordinator
import com.dordetor.data.remote.LanScoreboardSync
import com.dordetor.domain.board.FakeScoreboardDriver
import com.dordetor.domain.engine.ClockTicker
import com.dordetor.domain.engine.DefaultGameEngine
import com.dordetor.domain.engine.GameEngine
import com.dordetor.domain.engine.changeGoalie
import com.dordetor.domain.engine.faceoff
import com.dordetor.domain.engine.penalty
import com.dordetor.domain.engine.shot
import com.dordetor.domain.engine.stopClock
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.TeamSide
import com.dordetor.domain.voice.VoiceCommand
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class LiveGameViewModel(
    private val gameId: String,
    private val games: GameRepository,
    private val lanSync: LanScoreboardSync?,
    private val isTvReceiver: Boolean,
    private val dispatchers: DispatcherProvider,
    private val clockCoordinator: LiveClockCoordinator?,
) : ViewModel() {

    private var ticker: ClockTicker? = null
    private var engine: GameEngine? = null
    private var game: Game? = null
    private val mutex = Mutex()
    private val scoreboard = FakeScoreboardDriver()
    private var homePlayerIdByNumber: Map<Int, String> = emptyMap()
    private var awayPlayerIdByNumber: Map<Int, String> = emptyMap()
    private val _uiState = MutableStateFlow(LiveUiState())

    private fun applyVoiceCommand(
        eng: GameEngine,
        cmd: VoiceCommand,
        goalieId: String?,
    ): Result<*>? = when (cmd) {
        is VoiceCommand.Penalty ->
            if (_uiState.value.layout.autoPauseOnEvent) {
                // Stop the clock only when neither the game's rules nor the engine's rules use running time.
                val gameUsesRunningTime = game?.rules?.stopTime == false
                // A null game counts as stop-time here, so the clock may still stop before the
                // first load; a clock already stopped is left alone.
                if (!gameUsesRunningTime && eng.state().rules.stopTime && eng.state().clockRunning) {
                    eng.stopClock()
                }
                eng.penalty(
                    team = cmd.team,
                    kind = cmd.kind,
                    offenderPlayerId = playerId(cmd.team, cmd.playerNumber),
                    infractionName = cmd.infraction,
                    customMinutes = cmd.customMinutes,
                )
            } else {
                eng.penalty(
                    team = cmd.team,
                    kind = cmd.kind,
                    offenderPlayerId = playerId(cmd.team, cmd.playerNumber),
                    infractionName = cmd.infraction,
                    customMinutes = cmd.customMinutes,
                )
            }
        is VoiceCommand.Shot ->
            eng.shot(cmd.team, playerId(cmd.team, cmd.shooterNumber), cmd.outcome)
        is VoiceCommand.Faceoff ->
            eng.faceoff(
                cmd.team,
                playerId(cmd.team, cmd.winnerNumber),
                playerId(cmd.team.opponent, cmd.loserNumber),
            )
        is VoiceCommand.GoalieChange ->
            eng.changeGoalie(cmd.team, goalieId)
        else -> null
    }

    private fun playerId(side: TeamSide, number: Int?): String? {
        // An absent or unknown number gives a null player, and the event is still recorded without
        // one.
        if (number == null) return null
        val idx = if (side == TeamSide.HOME) homePlayerIdByNumber else awayPlayerIdByNumber
        return idx[number]
    }

    fun roster(side: TeamSide): List<Player> {
        // Empty until the first successful load.
        val g = game ?: return emptyList()
        return if (side == TeamSide.HOME) g.homeRoster else g.awayRoster
    }

    private suspend fun reloadLocked(force: Boolean) {
        mutex.withLock {
            // A plain reload is skipped while the clock runs, so stored state never replaces a
            // live engine mid-period; pass force to reload anyway.
            if (!force && engine?.state()?.clockRunning == true) return
            val persisted = withContext(dispatchers.io) {
                games.load(gameId)
                    ?: if (gameId == "tv-live-showcase") {
                        DevScheduleSeeder.ensureLiveShowcaseGame(games.teamRepository, games, repairExisting = true)
                    } else {
                        null
                    }
            } ?: return
            // Rosters are indexed before the engine is built so later voice commands can resolve
            // jersey numbers.
            setGameAndIndexRosters(persisted.game)
            val coordinator = clockCoordinator
            if (coordinator != null) {
                var stateForRestore = persisted.state
                // An existing session's engine is reused as-is; catch-up happens only when this
                // call creates the session.
                val e = coordinator.getSession(gameId) ?: run {
                    // Catch the running clock up with the wall time elapsed since the last sync.
                    val last = stateForRestore.clockLastSyncedEpochMs
                    if (stateForRestore.clockRunning && last != null) {
                        val now = System.currentTimeMillis()
                        val delta = now - last
                        // A zero or negative gap, such as after the wall clock moved back, leaves
                        // the stored clock untouched. Example: last synced 8,000 ms ago while
                        // running, so 8,000 ms is ticked off.
                        if (delta > 0L) {
                            // This engine is only used to compute the advanced state; the
                            // registered engine is built fresh from that result.
                            val e2 = DefaultGameEngine(
                                game = persisted.game,
                                initialState = stateForRestore,
                                scoreboard = scoreboard,
                            )
                            ClockTicker(e2).advance(delta)
                            stateForRestore = e2.state()
                        }
                    }
                    val newEngine = DefaultGameEngine(
                        game = persisted.game,
                        initialState = stateForRestore,
                        scoreboard = scoreboard,
                    )
                    coordinator.registerOrAttach(
                        gameId,
                        persisted.game,
                        newEngine,
                        scoreboard,
                    )
                }
                engine = e.engine
                ticker = e.ticker
            } else {
                engine = DefaultGameEngine(
                    game = persisted.game,
                    initialState = persisted.state,
                    scoreboard = scoreboard,
                )
                ticker = ClockTicker(engine!!)
            }
            publishLocked()
            // A TV receiver only listens, so it never rebroadcasts what it loaded.
            if (!isTvReceiver) {
                withContext(dispatchers.io) { lanSync?.broadcastGameState(persisted.game, persisted.state) }
            }
        }
    }

}
