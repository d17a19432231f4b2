/*
 * Runs an always-on, full-screen TV scoreboard for one game and draws test overlays on top of it:
 * goal, penalty, intermission and birthday wish. The overlay flags and trigger counters are
 * Compose states held in activity fields. Intent handlers, the back callback and the key handler
 * write them, and the composition built in onCreate reads them. The game id comes from the
 * "gameId" extra. Without it, a stored LIVE game or the seeded showcase game is used, then any
 * stored game, and LAN sync can switch it later. Once resolved, a LiveGameViewModel keyed by that
 * id feeds TvScoreboardScreen; until then a waiting screen shows.
 */
package com.dordetor.ui.tv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dordetor.DordeTorApp
import com.dordetor.data.local.DevScheduleSeeder
import com.dordetor.domain.model.BirthdayTriggerTiming
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.GameStatus
import com.dordetor.ui.live.LiveGameViewModel
import com.dordetor.ui.theme.DordeTorTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TvScoreboardActivity : ComponentActivity() {

    /** View model of the game currently shown; used by the intent and key handlers. */
    private var activeViewModel: LiveGameViewModel? = null

    /**
     * Each overlay has a flag for whether it shows and a counter that changes on every request.
     * The counter gives the screen a new value even when the flag was already true.
     */
    private val testGoalState = mutableStateOf(false)
    private val testGoalTriggerCountState = mutableStateOf(0)
    private val testPenaltyState = mutableStateOf(false)
    private val testPenaltyTriggerCountState = mutableStateOf(0)
    // Penalty variant requested via intent; -1 when none was given.
    private val testPenaltyVariantState = mutableStateOf(-1)
    private val testIntermissionState = mutableStateOf(false)
    /**
     * Doubles as the intermission slot. Intents can set it directly, and keys step it up or step
     * it down to no lower than 1. Its first value is 0, so the first plain increment gives 1.
     */
    private val testIntermissionTriggerCountState = mutableStateOf(0)
    private val testBirthdayWishState = mutableStateOf(false)
    private val testBirthdayTriggerCountState = mutableStateOf(0)
    /**
     * Cleared wherever the birthday overlay is dismissed, so looping never outlives the overlay it
     * was requested for.
     */
    private val keepBirthdayLoopingState = mutableStateOf(false)
    /**
     * Set only from birthday intent extras. Intermission and penalty intents reset it to null;
     * back and key dismissals leave it in place.
     */
    private val overrideBirthdayWishState = mutableStateOf<com.dordetor.domain.model.BirthdayWishConfig?>(null)

    /**
     * Acts only when "testBirthdayWish" is true or a "birthdayName" extra exists. A missing or
     * blank string falls back to its default, and "birthdayLoop" defaults to true. The config is
     * shown at once as an override, saved to settings and handed to the current view model.
     */
    private fun applyBirthdayIntentExtras(incoming: Intent) {
        val hasBirthdayExtras = incoming.getBooleanExtra("testBirthdayWish", false) ||
            incoming.hasExtra("birthdayName")
        if (!hasBirthdayExtras) return
        val name = incoming.getStringExtra("birthdayName")?.takeIf { it.isNotBlank() } ?: "Jordan"
        val jersey = incoming.getStringExtra("birthdayJersey")?.takeIf { it.isNotBlank() } ?: "99"
        val message = incoming.getStringExtra("birthdayMessage")?.takeIf { it.isNotBlank() } ?: "HAPPY BIRTHDAY!"
        val role = incoming.getStringExtra("birthdayRole")?.takeIf { it.isNotBlank() } ?: "Scorekeeper"
        val loop = incoming.getBooleanExtra("birthdayLoop", true)
        // Arguments are positional. The trigger timing is fixed to game clock time, the numeric
        // arguments pass through as written, and the last one stamps the current time in
        // milliseconds.
        val config = BirthdayWishConfig(
            true,
            name,
            message,
            jersey,
            BirthdayTriggerTiming.GAME_CLOCK_TIME,
            2,
            10,
            0,
            role,
            System.currentTimeMillis(),
        )
        overrideBirthdayWishState.value = config
        keepBirthdayLoopingState.value = loop
        // Clears the other overlay flags so only the birthday overlay shows. The counter bump
        // starts a new showing even if one was already up.
        testGoalState.value = false
        testPenaltyState.value = false
        testIntermissionState.value = false
        testBirthdayWishState.value = true
        testBirthdayTriggerCountState.value++
        val container = (application as DordeTorApp).container
        // The save runs off the main thread inside lifecycleScope; runCatching drops any failure,
        // so the overlay shows whether or not the save succeeds.
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching { container.settings.saveBirthdayWish(config) }
        }
        // During onCreate this runs before setContent has created a view model, so the call is
        // skipped and only the saved settings copy carries the config.
        activeViewModel?.saveBirthdayWish(config, false)
    }

    /**
     * Handles intents delivered to the running activity. Birthday extras take priority and end the
     * method. If both "testIntermission" and "testPenalty" are true, the penalty block runs second
     * and clears the intermission flag, so the penalty wins.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see these extras rather than the
        // launch ones.
        setIntent(intent)
        val birthdayExtras = intent.getBooleanExtra("testBirthdayWish", false) ||
            intent.hasExtra("birthdayName")
        if (birthdayExtras) {
            applyBirthdayIntentExtras(intent)
            return
        }
        if (intent.getBooleanExtra("testIntermission", false)) {
            testGoalState.value = false
            testPenaltyState.value = false
            testBirthdayWishState.value = false
            keepBirthdayLoopingState.value = false
            overrideBirthdayWishState.value = null
            testIntermissionState.value = true
            // "testIntermissionTriggerCount" is read first, then "breakShowSlot", then -1. For
            // example, breakShowSlot=4 alone sets the slot to 4. With neither extra, the counter
            // steps up by one.
            val slot = intent.getIntExtra("testIntermissionTriggerCount", intent.getIntExtra("breakShowSlot", -1))
            if (slot >= 0) {
                testIntermissionTriggerCountState.value = slot
            } else {
                testIntermissionTriggerCountState.value++
            }
        }
        if (intent.getBooleanExtra("testPenalty", false)) {
            testIntermissionState.value = false
            testGoalState.value = false
            testBirthdayWishState.value = false
            keepBirthdayLoopingState.value = false
            overrideBirthdayWishState.value = null
            testPenaltyState.value = true
            testPenaltyTriggerCountState.value++
            testPenaltyVariantState.value = intent.getIntExtra("testPenaltyVariant", -1)
        }
    }

    /**
     * The launch path sets flags without clearing the others, unlike onNewIntent. The birthday
     * handling runs last and clears goal, penalty and intermission when its extras are present.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val container = (application as DordeTorApp).container
        testIntermissionState.value = intent.getBooleanExtra("testIntermission", false)
        if (testIntermissionState.value) {
            val slot = intent.getIntExtra("testIntermissionTriggerCount", intent.getIntExtra("breakShowSlot", -1))
            if (slot >= 0) testIntermissionTriggerCountState.value = slot
            else testIntermissionTriggerCountState.value++
        }

        if (intent.getBooleanExtra("testPenalty", false)) {
            testPenaltyState.value = true
            testPenaltyTriggerCountState.value++
            testPenaltyVariantState.value = intent.getIntExtra("testPenaltyVariant", -1)
        }

        applyBirthdayIntentExtras(intent)

        // Back dismisses any showing overlay first and closes the activity only when none is up.
        // The override config and counters are left untouched.
        onBackPressedDispatcher.addCallback(this) {
            if (testGoalState.value || testPenaltyState.value || testIntermissionState.value ||
                testBirthdayWishState.value
            ) {
                testGoalState.value = false
                testPenaltyState.value = false
                testIntermissionState.value = false
                testBirthdayWishState.value = false
                keepBirthdayLoopingState.value = false
            } else {
                finish()
            }
        }

        setContent {
            DordeTorTheme(darkTheme = true) {
                val intentGameId = intent.getStringExtra("gameId")
                // remember keeps the resolved id across recompositions; the sync collector and the
                // fallback loader below may overwrite it.
                var resolvedGameId by remember { mutableStateOf(intentGameId) }

                // Runs once while this composition lives. It announces readiness, then collects
                // remote states indefinitely. Each state's teams, rosters and snapshot are
                // persisted off the main thread, with failures ignored. After that, the shown game
                // switches to the synced one and the current view model gets the state.
                LaunchedEffect(Unit) {
                    container.lanSync.announceTvReady()
                    container.lanSync.incomingStates.collect { (remoteGame, remoteState) ->
                        withContext(Dispatchers.IO) {
                            runCatching {
                                container.teams.upsert(remoteGame.home)
                                container.teams.upsert(remoteGame.away)
                                remoteGame.homeRoster.forEach { container.teams.savePlayer(it) }
                                remoteGame.awayRoster.forEach { container.teams.savePlayer(it) }
                                container.games.saveSnapshot(
                                    remoteGame.id,
                                    remoteGame.home.id,
                                    remoteGame.away.id,
                                    remoteState,
                                    true,
                                )
                            }
                        }
                        // Changing the id recomposes with a new view model key, so a remote game
                        // replaces whatever was shown.
                        if (resolvedGameId != remoteGame.id) resolvedGameId = remoteGame.id
                        activeViewModel?.applyRemoteSync(remoteGame, remoteState)
                    }
                }

                // The fallback search runs only when no "gameId" extra came with the launch
                // intent.
                if (intentGameId == null) {
                    LaunchedEffect(Unit) {
                        withContext(Dispatchers.IO) {
                            val games = container.games.loadAll()
                            // A stored game with LIVE status wins. Otherwise the seeder is asked
                            // for a showcase game, and if that yields nothing the first stored
                            // game is used.
                            val target = games.firstOrNull { it.state.status == GameStatus.LIVE }
                                ?: DevScheduleSeeder.ensureLiveShowcaseGame(
                                    container.teams,
                                    container.games,
                                    true,
                                )
                            // Assigns only if still null, so an id already set by an earlier sync
                            // message is kept.
                            resolvedGameId ?: run {
                                resolvedGameId = (target ?: games.firstOrNull())?.game?.id
                            }
                            // The roster pull runs after the id is chosen, and its failure is
                            // ignored.
                            runCatching { container.cloud.pullRoster() }
                        }
                    }
                }

                val gameId = resolvedGameId
                if (gameId != null) {
                    // Keying by gameId gives a distinct view model per game, so a switch from sync
                    // does not reuse the previous game's model.
                    val vm: LiveGameViewModel = viewModel(
                        key = gameId,
                        factory = LiveGameViewModel.factory(
                            gameId,
                            container.games,
                            container.logs,
                            container.cloud,
                            container.settings,
                            container.webhookDispatcher,
                            container.lanSync,
                            isTvReceiver = true,
                            clockCoordinator = container.clockCoordinator,
                        ),
                    )
                    // Refreshed on every composition of this branch so the key and sync handlers
                    // reach the model for the game on screen.
                    activeViewModel = vm
                    val uiState by vm.uiState.collectAsState()
                    // Reading each state's value here subscribes the composition, so writes from
                    // keys, intents or back recompose the screen. The completion callbacks clear
                    // flags but never counters. Intermission has no callback and stays until back
                    // or another overlay replaces it.
                    TvScoreboardScreen(
                        state = uiState,
                        showTestGoal = testGoalState.value,
                        testGoalTriggerCount = testGoalTriggerCountState.value,
                        showTestPenalty = testPenaltyState.value,
                        testPenaltyTriggerCount = testPenaltyTriggerCountState.value,
                        testPenaltyVariant = testPenaltyVariantState.value,
                        showTestIntermission = testIntermissionState.value,
                        testIntermissionTriggerCount = testIntermissionTriggerCountState.value,
                        showTestBirthdayWish = testBirthdayWishState.value,
                        testBirthdayTriggerCount = testBirthdayTriggerCountState.value,
                        keepBirthdayWishLooping = keepBirthdayLoopingState.value,
                        overrideBirthdayWishConfig = overrideBirthdayWishState.value,
                        onTestGoalComplete = { testGoalState.value = false },
                        onTestPenaltyComplete = { testPenaltyState.value = false },
                        onTestBirthdayWishComplete = {
                            testBirthdayWishState.value = false
                            keepBirthdayLoopingState.value = false
                        },
                    )
                } else {
                    // Shown while no game id has been resolved yet, whether from the intent,
                    // storage or sync.
                    TvWaitingScreen()
                }
            }
        }
    }

    /**
     * Up shows a goal and down shows an intermission. Left and right step the intermission slot
     * while it shows, and otherwise start a penalty. Menu toggles the birthday wish. Handled keys
     * return true; others go to the framework.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                testIntermissionState.value = false
                testPenaltyState.value = false
                testBirthdayWishState.value = false
                testGoalState.value = true
                testGoalTriggerCountState.value++
                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                testGoalState.value = false
                testPenaltyState.value = false
                testBirthdayWishState.value = false
                testIntermissionState.value = true
                testIntermissionTriggerCountState.value++
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // For example, slot 3 goes to 2 and slot 1 stays 1; the same clamp applies to the
                // media rewind keys.
                if (testIntermissionState.value) {
                    testIntermissionTriggerCountState.value =
                        maxOf(1, testIntermissionTriggerCountState.value - 1)
                } else {
                    testIntermissionState.value = false
                    testGoalState.value = false
                    testBirthdayWishState.value = false
                    testPenaltyState.value = true
                    testPenaltyTriggerCountState.value++
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (testIntermissionState.value) {
                    testIntermissionTriggerCountState.value++
                } else {
                    testIntermissionState.value = false
                    testGoalState.value = false
                    testBirthdayWishState.value = false
                    testPenaltyState.value = true
                    testPenaltyTriggerCountState.value++
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            -> {
                // Dismisses goal, penalty or birthday overlays first; the clock toggles only when
                // none of these shows, even if an intermission is on screen, and not again while
                // the key is held.
                if (testGoalState.value || testPenaltyState.value || testBirthdayWishState.value) {
                    testGoalState.value = false
                    testPenaltyState.value = false
                    testBirthdayWishState.value = false
                    keepBirthdayLoopingState.value = false
                } else if ((event?.repeatCount ?: 0) == 0) {
                    activeViewModel?.toggleClock()
                }
                return true
            }
            // These media keys are consumed only during an intermission. Otherwise the when ends
            // without returning and the key falls through to super.onKeyDown.
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD,
            -> {
                if (testIntermissionState.value) {
                    testIntermissionTriggerCountState.value =
                        maxOf(1, testIntermissionTriggerCountState.value - 1)
                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD,
            -> {
                if (testIntermissionState.value) {
                    testIntermissionTriggerCountState.value++
                    return true
                }
            }
            // The counter rises only when the overlay turns on. Any override config set earlier by
            // intent is reused rather than cleared.
            KeyEvent.KEYCODE_MENU -> {
                testIntermissionState.value = false
                testGoalState.value = false
                testPenaltyState.value = false
                testBirthdayWishState.value = !testBirthdayWishState.value
                if (testBirthdayWishState.value) testBirthdayTriggerCountState.value++
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
