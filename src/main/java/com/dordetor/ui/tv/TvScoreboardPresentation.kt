/*
 * Draws the TV scoreboard and chooses what covers it. TvScoreboardContent drops undone events,
 * then shows one view in a fixed priority: a birthday wish, a test penalty, a test goal, a newly
 * recorded goal or penalty, a test intermission show, else TvBoard. Timed overlays end through
 * EndAfter or through GoalOverlay's own 5 s animation. Each end callback either updates remembered
 * state or tells the caller, which moves the view to the next branch. GoalOverlay feeds a linear
 * 0..1 progress and a pulse into HockeyGoalAnimationCanvas, which derives every pose and position
 * from that progress.
 */
package com.dordetor.ui.tv

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.ScoreboardSnapshot
import com.dordetor.domain.board.formatLiveClock
import com.dordetor.domain.model.BirthdayTriggerTiming
import com.dordetor.domain.model.BirthdayWishConfig
import com.dordetor.domain.model.Event
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.PenaltyKind
import com.dordetor.domain.model.ShotOutcome
import com.dordetor.domain.model.TeamSide
import com.dordetor.ui.theme.parseHexColor
import kotlinx.coroutines.delay

/** A sponsor shown in the scoreboard's rotating ad line. */
data class ScoreboardSponsor(val name: String)

val SCOREBOARD_SPONSORS = listOf(
    ScoreboardSponsor("Blue Line Sports Bar"),
    ScoreboardSponsor("Center Ice Pizza"),
    ScoreboardSponsor("Hat Trick Auto Care"),
    ScoreboardSponsor("Rink-Side Pro Shop"),
)

/** Shot target per goal variant, as a fraction of the net height from its centre (negative = high). */
private val GOAL_SHOT_TARGETS = listOf(-0.34f, 0.3f, 0.05f, -0.2f)

/**
 * Goal cut-scene: a skater strides in, winds up and rips the puck past the diving goalie, then the
 * goal light flashes and the skater celebrates. [variant] picks the shot's corner; [progress] runs
 * 0..1 over the 5 s scene and [pulse] drives the light.
 */
@Composable
fun HockeyGoalAnimationCanvas(
    variant: Int,
    progress: Float,
    pulse: Float,
    color: Color,
    modifier: Modifier = Modifier,
) {
    /**
     * The shot lands at 0.6, where shotT below reaches (0.6 − 0.45) / 0.15 = 1, so the light and
     * banner appear as the puck arrives.
     */
    val scored = progress >= 0.6f
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // The rink is inset 5% on each side; cy is its vertical middle, on which skater,
            // goalie and net line up.
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            val cy = rTop + rH * 0.5f
            drawRealIce(rLeft, rTop, rW, rH, color)

            // Later offsets for the goalie, puck target and glow are measured from netX and netH.
            val netX = rLeft + 0.82f * rW
            val netH = rH * 0.44f
            drawProGoalNet(netX, cy, rW * 0.088f, netH)

            // Skater strides in until 0.3, winds up to 0.45, shoots to 0.6, then celebrates.
            val skaterX = rLeft + rW * (0.12f + 0.3f * (progress / 0.3f).coerceIn(0f, 1f))
            // Branches are tested in ascending order, so each covers the span up to its threshold:
            // progress 0.5 fails 0.3 and 0.45 and passes 0.6, giving SLAPSHOT_RELEASE.
            val pose = when {
                progress < 0.3f -> SkaterPose.SKATING_STRIDE
                progress < 0.45f -> SkaterPose.SLAPSHOT_WINDUP
                progress < 0.6f -> SkaterPose.SLAPSHOT_RELEASE
                else -> SkaterPose.VICTORY_CELLY
            }
            // skaterX moves from 12% to 42% of the rink width by progress 0.3 and then holds; for
            // example 0.15 gives 0.12 + 0.3 × 0.5 = 0.27.
            drawRealisticSkater(Offset(skaterX, cy), 1.25f, pose, color, Color.White, 1f, color, "", progress, true)

            // Goalie motion uses the same 0.45–0.6 window as the shot, so both are halfway at
            // 0.525; the value is 0 before that window and 1 after it.
            val dropT = ((progress - 0.45f) / 0.15f).coerceIn(0f, 1f)
            drawProGoalie(netX - 36f, cy, Color(0xFF1E293B), dropT, 0f, 0.94f)

            // Puck: on the stick until the release, then a straight line into the chosen corner.
            val target = Offset(netX + 18f, cy + GOAL_SHOT_TARGETS[variant.mod(GOAL_SHOT_TARGETS.size)] * netH)
            // The target picks variant.mod(4), which stays in 0..3 even for negative variants: 5
            // gives 0.3 (below centre) and -1 gives -0.2 (above). skaterX is fixed after 0.3, so
            // this start point does not move during the shot.
            val start = Offset(skaterX + 56f, cy + 32f)
            val shotT = ((progress - 0.45f) / 0.15f).coerceIn(0f, 1f)
            // Because shotT is clamped, the puck sits on the stick before 0.45 and rests at the
            // target from 0.6 on.
            draw3DPuck(start.x + (target.x - start.x) * shotT, start.y + (target.y - start.y) * shotT, 15f)

            // With pulse between 0.45 and 1, the glow alpha swings between 0.315 and 0.7, centred
            // 0.6 net heights above the net.
            if (scored) {
                // Goal light glow over the net.
                drawCircle(
                    brush = Brush.radialGradient(
                        listOf(Color(0xFFFF1744).copy(alpha = 0.7f * pulse), Color.Transparent),
                        center = Offset(netX + 20f, cy - netH * 0.6f),
                        radius = rH * 0.45f,
                    ),
                    radius = rH * 0.45f,
                    center = Offset(netX + 20f, cy - netH * 0.6f),
                )
            }
        }
        // Drawn after the Canvas, so it sits on top of it; its alpha of 0.6 + 0.4 × pulse ranges
        // from 0.78 to 1.
        if (scored) {
            Text(
                "🚨 GOAL! 🚨",
                modifier = Modifier.padding(top = 24.dp),
                color = Color.White.copy(alpha = 0.6f + 0.4f * pulse),
                fontSize = 64.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

/** Shown on the TV until a game is known (from Room or from the scorer phone over the LAN). */
@Composable
fun TvWaitingScreen() {
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFF030508)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            CircularProgressIndicator(color = Color(0xFF58A6FF))
            Text("Waiting for game…", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Black)
            Text("Start a game on the scorer phone on this network", color = Color(0xFF8B949E), fontSize = 18.sp)
        }
    }
}

/** Length of the goal and penalty overlays (the archive's 5 s) and of one birthday play. */
private const val GOAL_OVERLAY_MS = 5_000
/**
 * Long, unlike the goal length: these go to delay through EndAfter, while the goal length goes to
 * tween, whose duration is an Int.
 */
private const val PENALTY_OVERLAY_MS = 5_000L
/**
 * A play that is not kept looping ends after this time; a looping test wish ends only through its
 * dismiss callback.
 */
private const val BIRTHDAY_PLAY_MS = 4_800L

/**
 * The TV board for one game with its overlays: the test overlays the TV remote or intent asks
 * for, and a goal or penalty recorded while the board is up. Each overlay calls its callback when
 * it ends (or is tapped). A looping birthday wish stays until it is dismissed.
 */
@Composable
fun TvScoreboardContent(
    game: Game?,
    state: GameState?,
    board: ScoreboardSnapshot?,
    birthdayWish: BirthdayWishConfig,
    showTestGoal: Boolean = false,
    testGoalTriggerCount: Int = 0,
    showTestPenalty: Boolean = false,
    testPenaltyTriggerCount: Int = 0,
    testPenaltyVariant: Int = -1,
    showTestIntermission: Boolean = false,
    testIntermissionTriggerCount: Int = 0,
    showTestBirthdayWish: Boolean = false,
    testBirthdayTriggerCount: Int = 0,
    keepBirthdayWishLooping: Boolean = false,
    onTestGoalComplete: () -> Unit = {},
    onTestPenaltyComplete: () -> Unit = {},
    onTestBirthdayWishComplete: () -> Unit = {},
) {
    val awayColor = parseHexColor(game?.away?.primaryColorHex, Color(0xFF58A6FF))
    val homeColor = parseHexColor(game?.home?.primaryColorHex, Color(0xFFFF5252))
    val clockRunning = state?.clockRunning == true
    // Undone events are dropped once here, so the new-event check, the shot counts and the board
    // never see them.
    val events = state?.events.orEmpty().filter { !it.undone }

    // The newest goal or penalty; the one there when the board opened is not replayed.
    val latest = events.lastOrNull { it.payload is EventPayload.Goal || it.payload is EventPayload.Penalty }
    // Both values are keyed on the game id and start at the latest event, so opening or switching
    // a game shows nothing until a newer event arrives.
    var shownEventId by remember(game?.id) { mutableStateOf(latest?.id) }
    var shownSequence by remember(game?.id) { mutableStateOf(latest?.sequence) }
    // The sequence check stops an older event from playing when it becomes the latest. If shown
    // sequence 12 is undone and sequence 10 is now last, 10 >= 12 fails. With no shown sequence,
    // Int.MIN_VALUE lets any event through.
    val newEvent: Event? = latest?.takeIf { it.id != shownEventId && it.sequence >= (shownSequence ?: Int.MIN_VALUE) }

    // A game-clock birthday wish plays once when its period and clock are reached.
    var birthdayPlayed by remember(birthdayWish) { mutableStateOf(false) }
    // The clock counts down, so a remaining time at or below the target means the moment is
    // reached or passed: a target of 300000 ms in period 2 is due at 299000 ms in period 2, not in
    // period 3. birthdayPlayed resets whenever birthdayWish changes.
    val birthdayDue = !birthdayPlayed && birthdayWish.isConfigured &&
        birthdayWish.timing == BirthdayTriggerTiming.GAME_CLOCK_TIME && state != null &&
        state.period == birthdayWish.targetPeriod && state.clockRemainingMs <= birthdayWish.targetClockRemainingMs

    // Keyed on the trigger count, so a new intermission trigger shows the show again after an
    // earlier one was dismissed.
    var intermissionDismissed by remember(testIntermissionTriggerCount) { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF030508))) {
        // Branch order is the priority. A due birthday wish hides a new goal; that goal's newEvent
        // stays non-null and plays once the wish ends.
        when {
            showTestBirthdayWish || birthdayDue -> {
                // A test play reports back to the caller; a game-clock play sets birthdayPlayed,
                // which turns birthdayDue false so this branch is left.
                val end = {
                    if (showTestBirthdayWish) {
                        onTestBirthdayWishComplete()
                    } else {
                        birthdayPlayed = true
                    }
                }
                BirthdayWishCelebrationOverlay(game, state, board, clockRunning, birthdayWish, onDismiss = end)
                // The timer is keyed on the birthday trigger count, so a new test trigger restarts
                // its 4.8 s.
                if (!(showTestBirthdayWish && keepBirthdayWishLooping)) {
                    EndAfter(BIRTHDAY_PLAY_MS, testBirthdayTriggerCount, end)
                }
            }
            showTestPenalty -> {
                // A fixed sample penalty: a two-minute home minor with causesPk set.
                val payload = EventPayload.Penalty(
                    team = TeamSide.HOME,
                    kind = PenaltyKind.MINOR,
                    durationMs = 120_000L,
                    causesPk = true,
                )
                // A non-negative explicit variant wins; otherwise the trigger count is used, so
                // repeated triggers step through the variants.
                val variant = if (testPenaltyVariant >= 0) testPenaltyVariant else testPenaltyTriggerCount
                PenaltyCelebrationOverlay(game, state, board, clockRunning, payload, variant, onDismiss = onTestPenaltyComplete)
                // Keyed on the trigger count, so each new trigger restarts the 5 s; onDismiss ends
                // it through the same callback.
                EndAfter(PENALTY_OVERLAY_MS, testPenaltyTriggerCount, onTestPenaltyComplete)
            }
            // No EndAfter is needed here: GoalOverlay ends itself when its animation finishes, and
            // a new trigger count restarts that animation as a new variant.
            showTestGoal -> GoalOverlay(
                teamName = game?.home?.name ?: "HOME",
                color = homeColor,
                variant = testGoalTriggerCount,
                onEnd = onTestGoalComplete,
            )
            newEvent != null -> {
                // Recording the id and sequence makes newEvent null on the next composition, so
                // the view falls through to the next branch.
                val end = {
                    shownEventId = newEvent.id
                    shownSequence = newEvent.sequence
                }
                // A goal names the scoring side's team, or that side's enum name when the game is
                // missing. The event sequence picks the shot corner and restarts the animation for
                // each new goal.
                when (val payload = newEvent.payload) {
                    is EventPayload.Goal -> GoalOverlay(
                        teamName = (if (payload.team == TeamSide.HOME) game?.home?.name else game?.away?.name) ?: payload.team.name,
                        color = if (payload.team == TeamSide.HOME) homeColor else awayColor,
                        variant = newEvent.sequence,
                        onEnd = end,
                    )
                    is EventPayload.Penalty -> {
                        PenaltyCelebrationOverlay(game, state, board, clockRunning, payload, newEvent.sequence, onDismiss = end)
                        EndAfter(PENALTY_OVERLAY_MS, newEvent.sequence, end)
                    }
                    else -> Unit
                }
            }
            showTestIntermission && !intermissionDismissed -> {
                // The show moves to the next slot every DEFAULT_INTERMISSION_SWITCH_MS.
                var rotation by remember(testIntermissionTriggerCount) { mutableIntStateOf(0) }
                // Bumps rotation until the branch leaves composition, which cancels the loop. A
                // new trigger count restarts the loop and, through the remember key, resets
                // rotation to zero.
                LaunchedEffect(testIntermissionTriggerCount) {
                    while (true) {
                        delay(DEFAULT_INTERMISSION_SWITCH_MS)
                        rotation++
                    }
                }
                // The slot is the trigger count plus the switches taken so far: trigger 2 after
                // three switches gives slot 5, shown as BREAK_ROTATION[5.mod(size)].
                val slot = testIntermissionTriggerCount + rotation
                BreakShowRotator(
                    show = BREAK_ROTATION[slot.mod(BREAK_ROTATION.size)],
                    awayName = game?.away?.name ?: "AWAY",
                    homeName = game?.home?.name ?: "HOME",
                    awayScore = board?.awayScore ?: state?.displayAwayScore ?: 0,
                    homeScore = board?.homeScore ?: state?.displayHomeScore ?: 0,
                    awaySog = shotsOnGoal(events, TeamSide.AWAY),
                    homeSog = shotsOnGoal(events, TeamSide.HOME),
                    awayColor = awayColor,
                    homeColor = homeColor,
                    timeLeftMs = board?.clockRemainingMs ?: state?.clockRemainingMs ?: 0L,
                    slotNum = slot,
                    onDismiss = { intermissionDismissed = true },
                )
            }
            else -> TvBoard(game, state, board, events, awayColor, homeColor, clockRunning)
        }
    }
}

/** Calls [onEnd] once [ms] after it enters composition (again when [key] changes). */
@Composable
private fun EndAfter(ms: Long, key: Any, onEnd: () -> Unit) {
    // Lets the latest lambda be called without restarting the delay. Callers pass a new end lambda
    // on each composition, so keying the effect on the lambda would reset the timer every time.
    val currentOnEnd by rememberUpdatedState(onEnd)
    // Only a change of key restarts the wait; leaving composition cancels it, so onEnd is then not
    // called.
    LaunchedEffect(key) {
        delay(ms)
        currentOnEnd()
    }
}

/** Shots on goal plus goals, as the board counts them. */
private fun shotsOnGoal(events: List<Event>, side: TeamSide): Int = events.count {
    // Goals count as shots on goal and other shot outcomes are skipped: three on-goal shots plus
    // one goal give a side 4.
    val p = it.payload
    (p is EventPayload.Shot && p.team == side && p.outcome == ShotOutcome.ON_GOAL) ||
        (p is EventPayload.Goal && p.team == side)
}

/**
 * Plays one goal scene for a variant and calls onEnd when its progress finishes or when the screen
 * is tapped.
 */
@Composable
private fun GoalOverlay(teamName: String, color: Color, variant: Int, onEnd: () -> Unit) {
    val currentOnEnd by rememberUpdatedState(onEnd)
    // Remembered per variant, so a new variant starts from 0 rather than from the finished value
    // of 1.
    val progress = remember(variant) { Animatable(0f) }
    // Runs the progress linearly to 1 over GOAL_OVERLAY_MS and then ends. A variant change cancels
    // this run before it reaches onEnd and starts it over.
    LaunchedEffect(variant) {
        progress.animateTo(1f, tween(GOAL_OVERLAY_MS, easing = LinearEasing))
        currentOnEnd()
    }
    // The pulse goes from 0.45 to 1 in 360 ms and back again, a 720 ms cycle that drives both the
    // net glow and the banner alpha.
    val pulse by rememberInfiniteTransition(label = "goalPulse").animateFloat(
        initialValue = 0.45f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(360, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulse",
    )
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFF030508)).clickable(onClick = onEnd),
        contentAlignment = Alignment.BottomCenter,
    ) {
        HockeyGoalAnimationCanvas(variant, progress.value, pulse, color)
        Text(
            "${teamName.uppercase()} GOAL",
            modifier = Modifier.padding(bottom = 32.dp),
            color = color,
            fontSize = 48.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

/** The live board: teams, scores, shots on goal, period, clock and the penalties being served. */
@Composable
private fun TvBoard(
    game: Game?,
    state: GameState?,
    board: ScoreboardSnapshot?,
    events: List<Event>,
    awayColor: Color,
    homeColor: Color,
    clockRunning: Boolean,
) {
    // Snapshot values win over game state; a value missing from both shows as 0 ms or as an empty
    // period label.
    val clockMs = board?.clockRemainingMs ?: state?.clockRemainingMs ?: 0L
    val period = board?.periodLabel ?: state?.periodLabel ?: ""
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Away is on the left and home on the right; each score falls back from the snapshot
            // to the state's display score, then to 0.
            TvTeamBlock(game?.away?.name ?: "AWAY", board?.awayScore ?: state?.displayAwayScore ?: 0, shotsOnGoal(events, TeamSide.AWAY), awayColor)
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(period, color = Color(0xFFE3B341), fontSize = 36.sp, fontWeight = FontWeight.Black)
                Text(
                    formatLiveClock(clockMs),
                    color = if (clockRunning) Color(0xFF3FB950) else Color(0xFFD29922),
                    fontSize = 96.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                )
            }
            TvTeamBlock(game?.home?.name ?: "HOME", board?.homeScore ?: state?.displayHomeScore ?: 0, shotsOnGoal(events, TeamSide.HOME), homeColor)
        }
        // Only the snapshot supplies penalties, with away penalties listed first; with no
        // snapshot, no penalties are shown.
        val penalties = board?.awayPenalties.orEmpty() + board?.homePenalties.orEmpty()
        penalties.forEach { p ->
            val team = if (p.team == TeamSide.HOME) game?.home?.name else game?.away?.name
            val roster = if (p.team == TeamSide.HOME) game?.homeRoster else game?.awayRoster
            // The number is found in the side's roster by player id; when the roster or the player
            // is missing, the " #n" part is left out.
            val number = roster?.find { it.id == p.playerId }?.number
            // For example, an away penalty by number 12 with no infraction text reads "⚠ Wolves
            // #12 MINOR" followed by the remaining time; a missing team name falls back to the
            // side's enum name.
            Text(
                "⚠ ${team ?: p.team.name}${number?.let { " #$it" } ?: ""} ${p.infraction ?: p.kind.name}  ${formatLiveClock(p.remainingMs, false)}",
                color = Color(0xFFFFCA28),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun TvTeamBlock(name: String, score: Int, sog: Int, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(name.uppercase(), color = color, fontSize = 36.sp, fontWeight = FontWeight.Black)
        Text(score.toString(), color = Color.White, fontSize = 120.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
        Text("SOG $sog", color = Color(0xFF8B949E), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}
