package com.dordetor.ui.tv

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

const val DEFAULT_INTERMISSION_SWITCH_MS = 15_000L

val BREAK_ROTATION = listOf(
    BreakShow.CHUCK_A_PUCK,
    BreakShow.ICE_CURLING,
    BreakShow.MASCOT_SCRIM,
    BreakShow.NOISE_METER,
    BreakShow.BLIMP_DROP,
    BreakShow.TSHIRT_BLAST,
    BreakShow.DANCE_CAM,
    BreakShow.STAT_SHOWDOWN,
    BreakShow.SLAPSHOT_RIPPER,
    BreakShow.SHOOTOUT_DUEL,
    BreakShow.PUCK_SHUFFLE,
    BreakShow.SNACK_RACE,
    BreakShow.ZAMBONI_DRAG,
    BreakShow.GLASS_SHATTER,
    BreakShow.PONG,
)

/** How many times each show (by ordinal) has been started so far. */
private val showTurns = IntArray(BreakShow.entries.size)

/** Full-screen break show card; tapping anywhere calls [onDismiss]. */
@Composable
fun BreakShowRotator(
    show: BreakShow,
    awayName: String,
    homeName: String,
    awayScore: Int,
    homeScore: Int,
    awaySog: Int,
    homeSog: Int,
    awayColor: Color,
    homeColor: Color,
    timeLeftMs: Long,
    slotNum: Int = 1,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Takes the next turn number for this show whenever the show or slot changes.
    val turnNum = remember(show, slotNum) {
        // showTurns is process-wide, so counts carry across every rotator instance and reset only
        // when the process restarts. The keyed remember means recomposition alone never bumps the
        // count. The first start of a show gets turn 0.
        val n = showTurns[show.ordinal]
        showTurns[show.ordinal]++
        n
    }

    val transition = rememberInfiniteTransition(label = "breakLoop")
    // One sweep from 0 to 1 takes 15 000 ms. This literal equals DEFAULT_INTERMISSION_SWITCH_MS
    // but is independent of it.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(15_000, easing = LinearEasing), RepeatMode.Restart),
        label = "progress",
    )
    // Pulse runs 0.45 to 1 and back in 360 ms each way, a 720 ms cycle. As the border alpha, it
    // never fades below 45 %.
    val pulse by transition.animateFloat(
        initialValue = 0.45f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(360, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulse",
    )

    // clickable sits before padding, so taps on the 24 dp margin also dismiss. background sits
    // before padding, so the color fills the full screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF030508))
            .clickable(onClick = onDismiss)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BreakTopScoreBar(
                awayScore,
                homeScore,
                awayColor,
                homeColor,
                timeLeftMs,
            )

            // weight(1f) gives the card all height left after the score bar.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(vertical = 16.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF080D16)),
                border = BorderStroke(
                    3.dp,
                    when (show) {
                        // progress × 6 splits the 15 s loop into six 2.5 s segments that alternate
                        // away and home. For example, progress 0.5 gives segment 3, which is home.
                        // A value of exactly 1.0 gives 6, which is away.
                        BreakShow.PONG -> if ((progress * 6).toInt() % 2 == 0) awayColor else homeColor
                        // Consecutive starts of the same show alternate sides: turn 0 gets the
                        // away color and turn 1 gets home.
                        BreakShow.SHOOTOUT_DUEL,
                        BreakShow.SLAPSHOT_RIPPER,
                        BreakShow.ZAMBONI_DRAG,
                        BreakShow.GLASS_SHATTER,
                        -> if (turnNum % 2 == 0) awayColor else homeColor
                        BreakShow.NOISE_METER,
                        BreakShow.TSHIRT_BLAST,
                        -> Color(0xFFFF5252)
                        BreakShow.CHUCK_A_PUCK,
                        BreakShow.PUCK_SHUFFLE,
                        BreakShow.SNACK_RACE,
                        BreakShow.BLIMP_DROP,
                        BreakShow.DANCE_CAM,
                        -> Color(0xFFF59E0B)
                        else -> Color(0xFF388BFD)
                    }.copy(alpha = pulse),
                ),
            ) {
                breakShowRotatorContent(
                    show,
                    awayName,
                    homeName,
                    awayScore,
                    homeScore,
                    awaySog,
                    homeSog,
                    awayColor,
                    homeColor,
                    turnNum,
                    progress,
                    pulse,
                )
            }
        }
    }
}
