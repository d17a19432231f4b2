/*
 * Draws the full-screen intermission shows for a TV scoreboard with Jetpack Compose.
 * BreakShowRotator owns one infinite transition that gives a linear 15-second progress value from
 * 0 to 1 and a 360 ms reversing pulse from 0.45 to 1. It draws the score-and-clock bar, then a
 * card whose border colour depends on the show, and sends progress, pulse and a per-show turn
 * number through BreakShowStageContent to one show canvas. Each canvas treats progress as a
 * timeline with fixed phase thresholds and rebuilds every shape from those inputs on every frame,
 * so the only state kept between frames is the showTurns counter. Shared DrawScope helpers draw
 * the ice, pucks, goal net, goalie, masks and faces, and the turn number (received as slotNum)
 * picks the team or outcome, so repeat showings alternate.
 */
@file:JvmName("BreakAnimationsKt")
package com.dordetor.ui.tv

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.board.formatClock
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Fifteen seconds in milliseconds. The progress loop in BreakShowRotator is also 15 000 ms long,
 * but it uses its own literal there rather than this constant.
 */
const val DEFAULT_INTERMISSION_SWITCH_MS = 15_000L

/**
 * Order of the shows offered for rotation. BreakShowStageContent also handles NONE and
 * ICE_CLEANING, and neither of them is in this list.
 */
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
        // Reads the count before raising it, so the first showing of a show gets turn 0, the next
        // gets 1, and so on. The counter is process-wide and survives leaving composition. It is
        // raised again whenever remember recomputes, which happens when show or slotNum changes or
        // when the rotator enters composition again.
        val n = showTurns[show.ordinal]
        // Raising the count by ordinal means each show keeps its own count. A PONG showing does
        // not shift the parity that SHOOTOUT_DUEL uses to pick its team.
        showTurns[show.ordinal]++
        n
    }

    // Both animations hang off one transition, so they share a frame clock and start together when
    // the rotator first enters composition.
    val transition = rememberInfiniteTransition(label = "breakLoop")
    // Runs linearly from 0 to 1 over 15 000 ms. RepeatMode.Restart then jumps back to 0, so every
    // show replays its whole timeline each loop. Delegating with `by` reads the state in
    // composition, so the rotator recomposes on every frame.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(15_000, easing = LinearEasing), RepeatMode.Restart),
        label = "progress",
    )
    // Eases from 0.45 to 1 over 360 ms, then reverses, so one full throb takes 720 ms. Used as
    // alpha, it never fades a colour below 45 %.
    val pulse by transition.animateFloat(
        initialValue = 0.45f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(360, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulse",
    )

    // clickable comes before padding in the modifier chain, so taps in the 24 dp margin also reach
    // onDismiss. The background also covers the margin.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF030508))
            .clickable(onClick = onDismiss)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween with the weighted card leaves no free space. The score bar sits at the top
        // and the card takes everything below it.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the scores, colours and clock are passed. Team names and shots on goal go to
            // the card content instead.
            BreakTopScoreBar(
                awayScore,
                homeScore,
                awayColor,
                homeColor,
                timeLeftMs,
            )

            // weight(1f) is the Column scope modifier. The card fills the height the score bar
            // leaves, less 16 dp padding above and below.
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
                        // (progress * 6).toInt() steps through 0 to 5 over the 15-second loop, so
                        // the border swaps team colour every 2.5 s. For example, progress 0.5
                        // gives 3, which is odd, so the border shows the home colour.
                        BreakShow.PONG -> if ((progress * 6).toInt() % 2 == 0) awayColor else homeColor
                        // These four shows use turn parity: even turns take the away colour and
                        // odd turns the home colour. SHOOTOUT_DUEL and SLAPSHOT_RIPPER use the
                        // same parity to colour their shooter, so the border matches the team on
                        // stage.
                        BreakShow.SHOOTOUT_DUEL,
                        BreakShow.SLAPSHOT_RIPPER,
                        BreakShow.ZAMBONI_DRAG,
                        BreakShow.GLASS_SHATTER,
                        -> if (turnNum % 2 == 0) awayColor else homeColor
                        // Fixed red for the two crowd-energy shows. Like every branch, it is
                        // multiplied by the pulse alpha below.
                        BreakShow.NOISE_METER,
                        BreakShow.TSHIRT_BLAST,
                        -> Color(0xFFFF5252)
                        // Fixed amber for the prize and novelty shows. The else branch gives blue
                        // to every remaining show, including NONE and ICE_CLEANING.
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
                // The progress and pulse providers are plain lambdas that BreakShowRotatorCard
                // calls at once during its composition, so the values are read there and passed
                // down as floats.
                BreakShowRotatorCard(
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
                    { progress },
                    { pulse },
                )
            }
        }
    }
}

// Draws the break animation that matches the given show type.
@Composable
fun BreakShowStageContent(
    show: BreakShow,
    awayName: String,
    homeName: String,
    awayScore: Int,
    homeScore: Int,
    awaySog: Int,
    homeSog: Int,
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    turnNum: Int,
    modifier: Modifier = Modifier,
) {
    // NONE falls back to the Pong canvas, so an unset show still draws something. Every other case
    // maps one to one to a canvas.
    when (show) {
        BreakShow.PONG, BreakShow.NONE -> TeamPongCanvas(awayName, homeName, awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.SHOOTOUT_DUEL -> ShootoutCanvas(awayColor, homeColor, progress, pulse, turnNum, modifier)
        // The team colour follows turn parity, even for away and odd for home, the same rule the
        // card border uses for this show.
        BreakShow.SLAPSHOT_RIPPER -> HockeyGoalAnimationCanvas(0, progress, pulse, if (turnNum % 2 == 0) awayColor else homeColor, modifier)
        BreakShow.ZAMBONI_DRAG -> ZamDragCanvas(awayName, homeName, awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.GLASS_SHATTER -> HardShotCanvas(awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.NOISE_METER -> NoiseMeterCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.TSHIRT_BLAST -> TshirtCamCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.CHUCK_A_PUCK -> ChuckPuckCanvas(awayName, homeName, awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.PUCK_SHUFFLE -> PuckShuffleCanvas(awayColor, homeColor, progress, pulse, turnNum, modifier)
        BreakShow.SNACK_RACE -> SnackRaceCanvas(progress, pulse, turnNum, modifier)
        BreakShow.BLIMP_DROP -> BlimpDropCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.DANCE_CAM -> DanceCamCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.ICE_CLEANING -> IceCleanCanvas(progress, pulse, modifier)
        BreakShow.ICE_CURLING -> IceCurlingCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.MASCOT_SCRIM -> MascotScrimCanvas(awayColor, homeColor, progress, pulse, modifier)
        BreakShow.STAT_SHOWDOWN -> StatShowCanvas(awayName, homeName, awayScore, homeScore, awaySog, homeSog, awayColor, homeColor, progress, pulse, modifier)
    }
}

/**
 * Thin wrapper that calls both providers while composing and passes the plain floats on, with the
 * stage filling the whole card.
 */
@Composable
private fun BreakShowRotatorCard(
    show: BreakShow,
    awayName: String,
    homeName: String,
    awayScore: Int,
    homeScore: Int,
    awaySog: Int,
    homeSog: Int,
    awayColor: Color,
    homeColor: Color,
    turnNum: Int,
    progressProvider: () -> Float,
    pulseProvider: () -> Float,
) {
    BreakShowStageContent(
        show = show,
        awayName = awayName,
        homeName = homeName,
        awayScore = awayScore,
        homeScore = homeScore,
        awaySog = awaySog,
        homeSog = homeSog,
        awayColor = awayColor,
        homeColor = homeColor,
        progress = progressProvider(),
        pulse = pulseProvider(),
        turnNum = turnNum,
        modifier = Modifier.fillMaxSize(),
    )
}

/** Header showing both scores and the clock. */
@Composable
fun BreakTopScoreBar(
    awayScore: Int,
    homeScore: Int,
    awayColor: Color,
    homeColor: Color,
    timeLeftMs: Long,
) {
    // The three cells are weighted 1 : 1.2 : 1. Out of a total of 3.2, the clock gets 1.2 / 3.2 =
    // 37.5 % of the width left after the two 20 dp gaps, and each score gets 31.25 %.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The away score sits on the left and the home score on the right, each with a 75 % alpha
        // border in its team colour.
        Card(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF0D1117)),
            border = BorderStroke(2.5.dp, awayColor.copy(alpha = 0.75f)),
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = awayScore.toString(),
                    color = awayColor,
                    fontSize = 48.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        // Surface rather than Card gives the middle cell a plain black background with a fixed
        // blue border that does not depend on either team.
        Surface(
            modifier = Modifier.weight(1.2f),
            shape = RoundedCornerShape(16.dp),
            color = Color.Black,
            border = BorderStroke(3.dp, Color(0xFF388BFD)),
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The domain-layer formatClock turns the remaining milliseconds into the clock
                // text. Monospace and wide letter spacing keep the width steady as digits change.
                Text(
                    text = formatClock(timeLeftMs),
                    color = Color(0xFF79C0FF),
                    fontSize = 44.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 4.sp,
                )
            }
        }

        // Mirror of the away card with the home colours. The equal 1f weights keep both score
        // cells the same width.
        Card(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFF0D1117)),
            border = BorderStroke(2.5.dp, homeColor.copy(alpha = 0.75f)),
        ) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = homeScore.toString(),
                    color = homeColor,
                    fontSize = 48.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}

// Break stage header: a title row with an optional badge shown at its right end.
@Composable
fun BreakStageHeader(
    title: String,
    titleColor: Color,
    badgeText: String? = null,
    badgeColor: Color = Color(0xFFE3B341),
) {
    // SpaceBetween pins the title to the left edge and the badge, when present, to the right. With
    // no badge, the title stands alone on the left.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 28.dp, end = 28.dp, top = 14.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = titleColor, fontSize = 28.sp, fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace, letterSpacing = 2.5.sp)
        // A null, empty or whitespace-only badgeText hides the badge. The isNullOrBlank contract
        // smart-casts badgeText to a non-null String inside the block.
        if (!badgeText.isNullOrBlank()) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = badgeColor.copy(alpha = 0.20f),
                border = BorderStroke(1.5.dp, badgeColor),
            ) {
                Text(badgeText, modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                    color = badgeColor, fontSize = 15.sp, fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace, letterSpacing = 1.5.sp)
            }
        }
    }
}

// ── REAL ICE SURFACE ─────────────────────────────────────────────────────
fun DrawScope.drawRealIce(
    rLeft: Float, rTop: Float, rW: Float, rH: Float, accent: Color
) {
    // All sizes in this helper are DrawScope pixels, not dp. The 40 px corners and the 5 to 14 px
    // insets stay the same absolute size on every screen density.
    val rCR = 40f
    val rBottom = rTop + rH; val rRight = rLeft + rW

    // Base ice — dark blue vertical gradient
    drawRoundRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF0A1626),
                Color(0xFF162E4A),
                Color(0xFF1E3C5E),
                Color(0xFF0C1B2E),
            ),
            startY = rTop, endY = rBottom
        ),
        topLeft     = Offset(rLeft, rTop),
        size        = Size(rW, rH),
        cornerRadius = CornerRadius(rCR, rCR)
    )

    // Ice shimmer — soft radial white lights like under rink lights
    for (l in 0..2) {
        // Three lights sit at 22 %, 50 % and 78 % of the width (0.22 + l·0.28). The middle one is
        // placed higher, at 42 % rather than 52 % of the height, to break the row.
        val lx = rLeft + rW * (0.22f + l * 0.28f)
        val ly = rTop  + rH * (if (l == 1) 0.42f else 0.52f)
        // The gradient radius equals the circle radius, so the white fades to fully transparent
        // exactly at the circle edge and leaves no hard rim.
        drawCircle(
            Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.14f), Color.Transparent),
                center = Offset(lx, ly), radius = rH * 0.44f
            ),
            radius = rH * 0.44f, center = Offset(lx, ly)
        )
    }

    // Diagonal ice scratch marks (like real skating marks)
    for (s in 0..1) {
        // Two broad scratches sit at 28 % and 64 % of the width. Each runs from 60 px left of that
        // x at the top to 60 px right at the bottom, 38 px thick at 5 % alpha.
        val sx = rLeft + rW * (0.28f + s * 0.36f)
        drawLine(
            Color.White.copy(alpha = 0.05f),
            Offset(sx - 60f, rTop + 14f), Offset(sx + 60f, rBottom - 14f), 38f
        )
    }

    // Subtle bubbles / air pockets in ice
    for (b in 0..13) {
        // The fake scatter uses multiply-and-modulo. For b = 1, (1·67) % 100 = 67, giving x at 67
        // % of the usable width. For b = 2, 134 % 100 = 34. Because 67 and 43 share no factor with
        // 100, the 14 bubbles land at 14 distinct fractions on each axis, and the layout is the
        // same every frame.
        val bx3 = rLeft + 50f + (b * 67 % 100) / 100f * (rW - 140f)
        val by3 = rTop  + 30f + (b * 43 % 100) / 100f * (rH - 80f)
        // Each bubble is only a 65° stroke of a 54 × 22 ellipse. The start angle turns 25° per
        // bubble, so no two marks face the same way.
        drawArc(
            Color.White.copy(alpha = 0.10f),
            20f + b * 25f, 65f, false,
            Offset(bx3, by3), Size(54f, 22f),
            style = Stroke(2f, cap = StrokeCap.Round)
        )
    }

    // Thick ice border (frame feel — like skating under glass)
    drawRoundRect(
        Color(0xFFF8FAFC).copy(alpha = 0.25f),
        Offset(rLeft + 5f, rTop + 5f), Size(rW - 10f, rH - 10f),
        CornerRadius(rCR - 2f, rCR - 2f), style = Stroke(10f)
    )

    // Faceoff spots in ice (small colored marks inside border)
    for (sp in 0..4) {
        // Five marks start at 14 %, 30 %, 46 %, 62 % and 78 % of the width. Each spans 8 % of the
        // width, so the last one ends at 86 %.
        val spx = rLeft + rW * (0.14f + sp * 0.16f)
        // The colour cycles red, blue, accent by sp % 3, so marks 3 and 4 repeat red and blue and
        // only the middle mark takes the accent colour.
        val spColor = when (sp % 3) {
            0 -> Color(0xFFEF4444).copy(alpha = 0.38f)
            1 -> Color(0xFF38BDF8).copy(alpha = 0.38f)
            else -> accent.copy(alpha = 0.38f)
        }
        // The top and bottom marks sit 6 px inside the edges, under the borders drawn next, so
        // only part of each mark stays visible.
        drawLine(spColor, Offset(spx, rTop + 6f), Offset(spx + rW * 0.08f, rTop + 6f), 5f, StrokeCap.Round)
        drawLine(spColor, Offset(spx, rBottom - 6f), Offset(spx + rW * 0.08f, rBottom - 6f), 5f, StrokeCap.Round)
    }

    // Ice edge rim — bright gold border
    drawRoundRect(
        Color(0xFFFACC15).copy(alpha = 0.75f),
        Offset(rLeft + 3f, rTop + 3f), Size(rW - 6f, rH - 6f),
        CornerRadius(rCR - 1f, rCR - 1f), style = Stroke(4f)
    )
    // Inner accent border (team color glow)
    drawRoundRect(
        accent.copy(alpha = 0.88f),
        Offset(rLeft, rTop), Size(rW, rH),
        CornerRadius(rCR, rCR), style = Stroke(6f)
    )

    // Short tick marks along the top and bottom edges
    for (cm in 1..7) {
        // cm / 8 for cm = 1 to 7 splits the width into eighths. That gives seven evenly spaced
        // ticks, with none on the rounded corners.
        val cx4 = rLeft + cm / 8f * rW
        drawLine(
            Color(0xFF94A3B8).copy(alpha = 0.68f),
            Offset(cx4, rTop), Offset(cx4, rTop + 11f), 4.5f
        )
        // Each bottom tick mirrors its top tick: 11 px long, ending on the bottom edge.
        drawLine(
            Color(0xFF94A3B8).copy(alpha = 0.68f),
            Offset(cx4, rBottom - 11f), Offset(cx4, rBottom), 4.5f
        )
    }
}

/**
 * Layers are painted back to front: shadow, side wall, band lines, top plate, optional medallion
 * and rim highlight. Every offset is a multiple of rad, so the puck scales as one piece around
 * (px, py), which is roughly the centre of its top face.
 */
fun DrawScope.draw3DPuck(px: Float, py: Float, rad: Float, topCol: Color? = null) {
    // The shadow reaches from py − 0.18·rad down to py + 1.0·rad, past the bottom of the side
    // wall, so it shows as a ring of shade under the puck.
    val shadow = Color.Black.copy(alpha = 0.48f)
    // grounding shadow so it reads at 3D height
    drawOval(shadow, topLeft = Offset(px - rad * 1.08f, py - rad * 0.18f),
        size = Size(rad * 2.16f, rad * 1.18f))
    // cylinder side wall (foreshortened)
    drawOval(
        color = Color(0xFF020617),
        topLeft = Offset(px - rad, py - rad * 0.42f),
        size = Size(rad * 2f, rad * 1.24f),
    )
    // band segments around the side — gives the cylindrical look
    for (k in -2..2) {
        // Five vertical lines at offsets from −0.68·rad to +0.68·rad in steps of 0.34·rad. They
        // run from py + 0.15·rad to py + 0.65·rad, but the top plate drawn later covers them down
        // to about py + 0.42·rad, so only their lower part shows on the wall.
        val bx = px + k * (rad * 0.34f)
        drawLine(
            Color(0xFF334155), Offset(bx, py + rad * 0.15f), Offset(bx, py + rad * 0.65f), 1.5f
        )
    }
    // top plate (ellipse above the wall)
    drawOval(
        color = Color(0xFF1E293B),
        topLeft = Offset(px - rad, py - rad * 0.76f),
        size = Size(rad * 2f, rad * 1.18f),
    )
    // optional coloured medallion on the cap, with a small highlight
    if (topCol != null) {
        // The medallion is drawn only when topCol is given. Callers that pass no colour get a
        // plain dark puck.
        drawOval(
            color = topCol,
            topLeft = Offset(px - rad * 0.72f, py - rad * 0.56f),
            size = Size(rad * 1.44f, rad * 0.8f),
        )
        // A small white oval placed up and to the left of the cap centre acts as the gloss spot on
        // the medallion.
        drawOval(
            Color.White.copy(alpha = 0.75f),
            topLeft = Offset(px - rad * 0.28f, py - rad * 0.32f), size = Size(rad * 0.56f, rad * 0.32f))
    }
    // upper-left rim highlight for a dimensional edge
    drawArc(
        color = Color.White.copy(alpha = 0.72f), startAngle = 195f, sweepAngle = 85f, useCenter = false,
        topLeft = Offset(px - rad * 0.85f, py - rad * 0.68f), size = Size(rad * 1.7f, rad * 1.0f),
        style = Stroke(width = 2.2f, cap = StrokeCap.Round),
    )
}

/**
 * Goalie in front of the net, facing left: a ready crouch that drops into the butterfly once
 * dropT passes 0.5 (dropT also drives the slide), with the catching glove raised gloveUp px.
 */
fun DrawScope.drawProGoalie(x: Float, y: Float, color: Color, dropT: Float, gloveUp: Float, scale: Float) {
    // The pose switches at dropT 0.5. The full dropT is still passed to drawRealisticGoalie, so
    // the slide keeps moving inside either pose.
    val pose = if (dropT < 0.5f) GoaliePose.READY_CROUCH else GoaliePose.BUTTERFLY_SLIDE
    drawRealisticGoalie(Offset(x, y), scale, pose, color, Color.White, -1f, dropT)
    if (gloveUp > 0f) {
        // u is one body unit, scale × 20 px. With scale 0.94, u = 18.8, so the glove oval is about
        // 30 × 41 px, and gloveUp lifts its top straight up by that many pixels.
        val u = scale * 20f
        drawOval(color, topLeft = Offset(x + 1.4f * u, y - 1.9f * u - gloveUp), size = Size(1.6f * u, 2.2f * u))
    }
}

/**
 * Pro goal: rounded arm ring on the left, dark back panel with a hockey net
 * mesh, a small block and light inside, a light strip on the right wall and
 * a post/crossbar frame.
 */
fun DrawScope.drawProGoalNet(netX: Float, cy: Float, netW: Float, netH: Float) {
    // Nothing here scales with density. The net grows only through netW and netH, while stroke
    // widths and corner radii stay fixed in pixels.
    val red = Color(0xFFDC2626)
    val redHi = Color(0xFFFCA5A5)
    val netTop = cy - netH * 0.5f
    val netBot = cy + netH * 0.5f
    // r = 0.6·netH is half of the 1.2·netH box used for the crease arcs, so each arc is a circle
    // centred on (netX, cy).
    val r = netH * 0.6f

    // arm glow aura + enclosing ring (rounded crease top)
    drawArc(Color(0xFF0284C7).copy(alpha = 0.52f), 90f, 180f, true,
        topLeft = Offset(netX - r, cy - r), size = Size(netH * 1.2f, netH * 1.2f))
    // Arcs from 90° sweeping 180° cover the left half of a circle: clockwise from straight down,
    // through the left side, to straight up. The crease therefore bulges out in front of the net
    // mouth, and the cage itself extends to the right of netX.
    drawArc(Color(0xFFBAE6FD).copy(alpha = 0.32f), 90f, 180f, true,
        topLeft = Offset(netX - netH * 0.46f, cy - netH * 0.46f), size = Size(netH * 0.92f, netH * 0.92f))
    // The red outline uses the same box as the outer glow arc but with useCenter false, so it
    // strokes only the curved edge and not the two radii.
    drawArc(
        Color(0xFFEF4444).copy(alpha = 0.85f), 90f, 180f, false,
        topLeft = Offset(netX - r, cy - r), size = Size(netH * 1.2f, netH * 1.2f), style = Stroke(width = 4.5f),
    )
    // back panel
    drawRoundRect(
        color = Color(0xFF060C16).copy(alpha = 0.75f),
        topLeft = Offset(netX, netTop), size = Size(netW, netH),
        cornerRadius = CornerRadius(16f, 16f),
    )
    // hockey-net mesh: horizontal rungs + vertical bars
    val hRungs = 9
    // Running from 1 until 9 draws the 8 inner rungs. The top and bottom edges are left to the
    // frame, and the spacing is netH / 9.
    for (i in 1 until hRungs) {
        val ly = netTop + (netH / hRungs) * i
        drawLine(Color.White.copy(alpha = 0.30f), Offset(netX + 4f, ly), Offset(netX + netW - 6f, ly), strokeWidth = 1.8f)
    }
    val vBars = 6
    // Five interior bars split the depth into six equal columns. Each bar stops 4 px short of the
    // top and bottom frame.
    for (i in 1 until vBars) {
        val lx = netX + (netW / vBars.toFloat()) * i
        drawLine(Color.White.copy(alpha = 0.30f), Offset(lx, netTop + 4f), Offset(lx, netBot - 4f), strokeWidth = 1.8f)
    }
    // small block with a light inside the net
    drawRoundRect(
        Color(0xFF1E293B), topLeft = Offset(netX + netW * 0.35f, cy - 8f),
        size = Size(14f, 16f), cornerRadius = CornerRadius(4f, 4f),
    )
    // The light sits 4 px into the 14 px block and is vertically centred on cy, like the block
    // itself.
    drawCircle(
        color = Color(0xFF38BDF8), radius = 3f,
        center = Offset(netX + netW * 0.35f + 4f, cy),
    )
    // light strip along the right wall
    drawRoundRect(
        Color(0xFFF8FAFC),
        topLeft = Offset(netX + netW - 13f, netTop + 6f), size = Size(13f, netH - 12f),
        cornerRadius = CornerRadius(6f, 6f),
    )
    // post/crossbar frame around the whole cage
    drawRoundRect(
        color = red, topLeft = Offset(netX, netTop), size = Size(netW, netH),
        cornerRadius = CornerRadius(16f, 16f),
        style = Stroke(width = 9.5f),
    )
    // A pale red highlight runs down the left post only, inset 8 px at each end, to suggest light
    // on the front of the frame.
    drawLine(
        redHi.copy(alpha = 0.75f),
        Offset(netX, netTop + 8f), Offset(netX, netBot - 8f), strokeWidth = 3f, cap = StrokeCap.Round,
    )
}

/**
 * SHOOTOUT
 * Radar gun speed readout, water bottle bar-downs and glove saves.
 */

@Composable
private fun ShootoutCanvas(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    // slotNum receives the turn number. Shooter and result come from the same parity: even turns
    // have the away team shoot and score, odd turns have the home team shoot and the goalie make a
    // glove save.
    val awayShoots = slotNum % 2 == 0
    val isGoalPlay = slotNum % 2 == 0
    val shooterCol = if (awayShoots) awayColor else homeColor
    val goalieCol = if (awayShoots) homeColor else awayColor

    // The end phase covers the last 28 % of the loop, about 4.2 s of the 15 s.
    val isEnd = progress >= 0.72f
    // The radar climbs as 28 + (progress × 40), truncated, until the shot. For example, 0.3 gives
    // 40 MPH and 0.54 gives 49. From 0.55 on it reads a fixed 104.
    val mph = if (progress < 0.55f) (28 + (progress * 40f).toInt()) else 104
    // The badge shows the radar while the play runs, then the goal or save caption, chosen by the
    // same parity as the outcome.
    val badgeTxt = if (!isEnd) "RADAR: $mph MPH" else if (isGoalPlay) "🚨 BAR-DOWN • WATER BOTTLE POP!" else "🧤 WINDMILL GLOVE SAVE!"
    val badgeCol = if (!isEnd) Color(0xFFFFEA00) else if (isGoalPlay) Color(0xFF3FB950) else Color(0xFF38BDF8)

    // The header row takes its natural height and the canvas below takes all remaining height
    // through weight(1f).
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader("🏒 SHOOTOUT CHALLENGE!!!", shooterCol, badgeTxt, badgeCol)

        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            // The rink is inset 5 % of the canvas on every side, so it covers 90 % of each
            // dimension.
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.90f
            val rH = h * 0.90f
            val rRight = rLeft + rW
            val rBot = rTop + rH
            val cy = rTop + rH * 0.5f

            // -- 1. ICE --
            drawRealIce(rLeft, rTop, rW, rH, shooterCol)

            // Blue line
            drawLine(Color(0xFF2563EB).copy(alpha=0.55f), Offset(rLeft + rW*0.22f, rTop + 10f), Offset(rLeft + rW*0.22f, rBot - 10f), strokeWidth = 10f)
            // Faceoff circles
            for (fc in listOf(-1,1)) {
                // Both faceoff circles sit on the rink's centre column, 27 % of the rink height
                // above and below the middle, with a radius of 14 % of the rink height.
                val fcX = rLeft + rW*0.5f
                val fcY = cy + fc*(rH*0.27f)
                val fcR = rH*0.14f
                drawCircle(Color(0xFFEF4444).copy(0.35f), fcR, Offset(fcX, fcY), style = Stroke(4f))
                drawCircle(Color(0xFFEF4444).copy(0.65f), 8f, Offset(fcX, fcY))
                for(hm in listOf(-1,1)) {
                    // Hash marks stand 18 px left and right of the circle centre. Each is 10 px
                    // long, just outside the top edge of the ring.
                    drawLine(Color(0xFFEF4444).copy(0.45f), Offset(fcX+hm*18f, fcY-fcR-10f), Offset(fcX+hm*18f, fcY-fcR), strokeWidth=3f)
                    // Matching hash marks outside the bottom edge of the ring.
                    drawLine(Color(0xFFEF4444).copy(0.45f), Offset(fcX+hm*18f, fcY+fcR), Offset(fcX+hm*18f, fcY+fcR+10f), strokeWidth=3f)
                }
            }

            // Goal line at right
            val netX = rLeft + 0.82f * rW
            // The cage is 44 % of the rink height tall and 8.8 % of the rink width deep. It is
            // drawn rightward from the goal line at 82 % of the rink width.
            val netH = rH * 0.44f
            val netDepth = rW * 0.088f
            val goalEndX = netX
            val goalEndTop = cy - netH * 0.5f
            // The red goal line runs the full rink height, minus 12 px at each end, through the
            // net mouth.
            drawLine(Color(0xFFEF4444).copy(0.8f), Offset(goalEndX, rTop + 12f), Offset(goalEndX, rBot - 12f), strokeWidth = 6f)

            // Goal net
            drawProGoalNet(netX, cy, netDepth, netH)

            // -- 2. WATER BOTTLE ON THE NET, POPS ON A GOAL --
            val botPopT = if (isGoalPlay && progress >= 0.70f) ((progress - 0.70f) / 0.30f).coerceIn(0f, 1f) else 0f
            // botPopT runs from 0 to 1 over progress 0.70 to 1.0, and only on a goal play. On a
            // save it stays 0 and the bottle simply sits on top of the cage. The bottle drifts 58
            // px right as it pops.
            val bottleX = goalEndX + netDepth*0.45f + 58f * botPopT
            // The bottle rises on a sine arc, peaking 76 px above its rest spot at botPopT 0.5 and
            // landing back at botPopT 1.
            val bottleY = goalEndTop - 12f - sin(botPopT * PI.toFloat()) * 76f
            // rotate spins the bottle 540°, one and a half turns, around its own centre over the
            // pop, then draws the body and cap in the turned frame.
            rotate(botPopT * 540f, Offset(bottleX, bottleY)) {
                // Water bottle body and cap
                drawRoundRect(Color(0xFF16A34A), Offset(bottleX - 7f, bottleY - 12f), Size(14f, 24f), CornerRadius(4f,4f))
                drawRoundRect(Color(0xFFF97316), Offset(bottleX - 5f, bottleY - 16f), Size(10f, 5f), CornerRadius(2f,2f))
            }
            // Spray from the popped bottle
            if (botPopT > 0.05f) {
                // Four droplets trail 10 to 34 px behind the bottle, in two alternating heights 12
                // px apart.
                for (dr in 0..3) {
                    val pX = bottleX - 10f - dr*8f
                    val pY = bottleY + (dr%2)*12f
                    drawCircle(Color(0xFF38BDF8).copy(alpha = (1f - botPopT) * 0.8f), 4f, Offset(pX, pY))
                }
            }

            // -- 3. GOALIE --
            val shotT = ((progress - 0.55f)/0.17f).coerceIn(0f,1f)
            // The goalie stands 42 px in front of the goal line. shotT, on the line above, runs
            // from 0 to 1 over progress 0.55 to 0.72, the 17 % slice in which the puck flies. For
            // example, 0.635 gives shotT 0.5.
            val gx = goalEndX - 42f
            // Before the shot, the goalie tracks side to side, 0.22·netH each way. During the
            // shot, on a goal play he slides down by up to 0.24·netH, away from the top-corner
            // target; on a save he moves up by 0.2·netH toward the glove pocket.
            val gOffsetY = if (progress < 0.55f) sin(progress * PI.toFloat() * 5f)*(netH*0.22f) else if (isGoalPlay) (netH*0.24f)*shotT else (-netH*0.2f)*shotT
            val gy = cy + gOffsetY

            // dropT runs from 0 to 1 over progress 0.46 to 0.68 and drives the butterfly slide in
            // drawRealisticGoalie.
            val dropT = ((progress - 0.46f)/0.22f).coerceIn(0f, 1f)
            // Snow spray from the goalie's slide
            if (progress >= 0.48f) {
                // The snow burst starts at 0.48 and plays over the next 35 % of the loop. Its
                // eight flakes drift left and slightly down and fade out fully at progress 0.83.
                val snT = ((progress - 0.48f)/0.35f).coerceIn(0f, 1f)
                for (sn in 0..7) {
                    // Each later flake travels 7 px farther and is drawn 0.5 px smaller, so the
                    // spray fans out and thins with distance.
                    val snX = gx - 28f - (32f + sn*7f)*snT
                    val snY = gy + 26f - sn*5f + (snT*10f)
                    drawCircle(Color.White.copy(alpha = 0.68f * (1f - snT)), 6.5f - sn*0.5f, Offset(snX, snY))
                }
            }

            // Pose timeline: crouch until 0.48, butterfly until 0.72, then butterfly again on a
            // goal or a desperation stack on a save.
            val goaliePose = when { progress < 0.48f -> GoaliePose.READY_CROUCH; progress < 0.72f -> GoaliePose.BUTTERFLY_SLIDE; isGoalPlay -> GoaliePose.BUTTERFLY_SLIDE; else -> GoaliePose.DESPERATION_STACK }
            drawRealisticGoalie(Offset(gx, gy), 1.15f, goaliePose, goalieCol, Color.White, -1f, dropT)

            // -- 4. SKATER: STRIDE, DEKE, SHOT --
            val skateT = (progress/0.58f).coerceIn(0f, 1f)
            // The skater glides from 12 % to 52 % of the rink width over progress 0 to 0.58.
            // skateT, on the line above, is progress / 0.58 clamped to 1, so he stops there for
            // the rest of the loop.
            val sx = rLeft + rW*0.12f + (rW*0.40f) * skateT
            // 3π across skateT makes one and a half side-to-side weaves of 20 % of the rink
            // height. The weave ends back on the centre line at skateT 1.
            val sy = cy + sin(skateT * PI.toFloat()*3f)*(rH*0.2f)
            // A quick stickhandling wobble of ±10 px, 12 full cycles over the run, moves only the
            // puck. It stops at the shot.
            val dekeY = if (progress < 0.55f) sin(progress * PI.toFloat()*24f)*10f else 0f

            // Ice spray behind the skater
            for (sp in 0..4) {
                val sprayX = sx - 26f - sp*13f
                val sprayY = sy + 34f + (sp%2)*8f - 4f
                // Five puffs shrink from radius 7.5 to 3.1 and fade from 0.50 to 0.14 alpha the
                // farther they are behind the skater.
                drawCircle(Color.White.copy(alpha = (0.50f - sp*0.09f).coerceAtLeast(0.08f)), 7.5f - sp*1.1f, Offset(sprayX, sprayY))
            }
            // Ground shadow of the shooter
            drawOval(Color.Black.copy(alpha = 0.42f), Offset(sx - 32f, sy + 36f), Size(64f, 22f))

            // The skater's pose steps through stride, deke crouch and slapshot. After 0.72 it
            // becomes a celebration on a goal or a slip on a save, matching the goalie's outcome.
            val skaterPose = when { progress < 0.35f -> SkaterPose.SKATING_STRIDE; progress < 0.55f -> SkaterPose.DEKE_CROUCH; progress < 0.72f -> SkaterPose.SLAPSHOT_RELEASE; isGoalPlay -> SkaterPose.VICTORY_CELLY; else -> SkaterPose.FALLING_SLIP }
            // Jersey number and colours follow the shooter's team. Progress is passed through so
            // the skater drawing can animate itself.
            drawRealisticSkater(Offset(sx, sy), 1.25f, skaterPose, shooterCol, Color.White, 1f, shooterCol, if (awayShoots) "88" else "97", progress, true)

            // -- 5. PUCK FLIGHT AND RESULT --
            val glvPocketX = gx - 42f
            val glvPocketY = gy - 46f
            // The glove pocket is tied to the goalie's moving position, so on a save the puck
            // meets the glove wherever the goalie has slid. On a goal the target is fixed inside
            // the cage, 65 % of its depth and in the upper part.
            val targetX = if (isGoalPlay) goalEndX + netDepth*0.65f else glvPocketX
            val targetY = if (isGoalPlay) cy - netH*0.34f else glvPocketY

            val puckOriginX = sx + 56f
            // The puck starts 56 px ahead of and 32 px below the skater's centre, near the stick
            // blade, and includes the deke wobble.
            val puckOriginY = sy + 32f + dekeY

            // Before 0.55 the puck rides with the stick. After that it moves in a straight line
            // from the stick to the target by shotT, and it stays at the target once shotT reaches
            // 1.
            val px = if (progress < 0.55f) puckOriginX else puckOriginX + (targetX - puckOriginX)*shotT
            // The same interpolation on y, so the puck travels in a straight line rather than an
            // arc.
            val py = if (progress < 0.55f) puckOriginY else puckOriginY + (targetY - puckOriginY)*shotT

            // The trail appears only once the shot starts. It is drawn from the fixed launch point
            // to the current puck, so it lengthens as the puck flies.
            if (progress >= 0.55f) {
                // Shot trail
                drawLine(Brush.linearGradient(
                    listOf(Color.Transparent, shooterCol, Color(0xFFFFEA00)), Offset(puckOriginX, puckOriginY), Offset(px, py)),
                    Offset(puckOriginX, puckOriginY), Offset(px, py), strokeWidth = 16f, cap=StrokeCap.Round)
            }

            // Puck
            draw3DPuck(px, py, 16f)

            // Outcome effects run only in the last 28 % of the loop.
            if (isEnd) {
                // postT runs from 0 to 1 over progress 0.72 to 1.0 and drives the expanding,
                // fading rings below.
                val postT = ((progress - 0.72f)/0.28f).coerceIn(0f, 1f)
                if (isGoalPlay) {
                    // Goal light beams
                    for (b in 0..3) {
                        // Four beams sit 90° apart and the whole fan turns 1080°, three full
                        // turns, per loop. The degrees are converted to radians for cos and sin.
                        val beamA = (b*90f + 1080f*progress) * PI.toFloat()/180f
                        drawLine(Color(0xFFFF1E1E).copy(alpha = pulse*0.55f), Offset(rRight-46f, cy), Offset(rRight-46f + cos(beamA)*78f, cy + sin(beamA)*78f), strokeWidth=10f, cap=StrokeCap.Round)
                    }
                    drawCircle(Color(0xFFFF1E1E).copy(pulse*0.85f), 36f, Offset(rRight-46f, cy))
                    // The burst ring grows from 24 px to 184 px around the puck's landing spot
                    // while its alpha falls from 0.85 to 0.
                    drawCircle(Color(0xFFFFEA00).copy(alpha = (1f-postT)*0.85f), 24f + 160f*postT, Offset(targetX, targetY), style=Stroke(7f))
                } else {
                    // Glove save rings
                    drawCircle(Color(0xFF38BDF8).copy(0.85f*pulse), 32f, Offset(targetX, targetY), style=Stroke(6f))
                    // The save ring grows from 26 px to 176 px around the glove, drawn over a
                    // steady ring whose alpha follows the pulse.
                    drawCircle(Color(0xFF38BDF8).copy(alpha = (1f-postT)*0.9f), 26f + 150f*postT, Offset(targetX, targetY), style=Stroke(7f))
                }
            }
        }
    }
}

// Ice curling bowl: the stone slides down the rink into the house and scatters the pins,
// while two sweepers brush ahead of it until the strike.
@Composable
private fun IceCurlingCanvas(awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // The strike starts at progress 0.68. The stone arrives, the pins fly, the sweepers vanish and
    // the badge switches at that same point.
    val isStrike = progress >= 0.68f
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader(
            "🥌 ICE CURLING BOWL!!!", Color(0xFF38BDF8),
            if (isStrike) "💥 STRIKE! ALL 10 PINS!" else "HARD! SWEEP! SWEEP!",
            Color(0xFFF59E0B)
        )
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width; val h = size.height
            // rink area with inner margins
            val rs = 0.05f         // margin fraction
            // A 5 % margin on each side leaves the rink 90 % of the canvas width and height.
            val rLeft = w * rs; val rTop = h * rs
            val rW = w * (1f - rs * 2f); val rH = h * (1f - rs * 2f)
            val rBot = rTop + rH; val cy = rTop + rH * 0.5f

            // ── Real ice texture base ──────────────────────────────
            drawRealIce(rLeft, rTop, rW, rH, Color(0xFF38BDF8))

            // ── Snow dust (pebbles on ice) ─────────────────────────
            for (peb in 0 until 32) {
                // The pebble scatter uses the same multiply-and-modulo trick as the ice bubbles.
                // 53 and 37 share no factor with 100, so the 32 pebbles land at distinct fractions
                // inside a 44 px and 28 px inset.
                val px = rLeft + 44f + ((peb * 53) % 100) / 100f * (rW - 88f)
                val py = rTop  + 28f + ((peb * 37) % 100) / 100f * (rH - 56f)
                drawCircle(Color.White.copy(alpha = .12f), 2.5f, Offset(px, py))
            }

            // ── Hacks (small foot blocks at ice A end) ────────────
            val hackX = rLeft + rW * .07f
            // Two dark foot blocks sit 8 px above and below the centre line at 7 % of the rink
            // width, behind where the stone starts.
            drawRoundRect(Color(0xFF0F172A), Offset(hackX, cy - 26f), Size(14f, 18f), CornerRadius(4f))
            drawRoundRect(Color(0xFF0F172A), Offset(hackX, cy + 8f),  Size(14f, 18f), CornerRadius(4f))

            // ── Hog line (red bar) ─────────────────────────────────
            val hogX = rLeft + rW * .28f
            // The red bar at 28 % of the rink width spans the height less 10 px at each end.
            drawLine(Color(0xFFEF4444).copy(alpha = .6f), Offset(hogX, rTop + 10f), Offset(hogX, rBot - 10f), 9f)

            // ── Centre line ────────────────────────────────────────
            drawLine(Color(0xFF38BDF8).copy(alpha = .38f), Offset(rLeft + 24f, cy), Offset(rLeft + rW - 24f, cy), 4f)

            // ── T-line through house centre ────────────────────────
            val houseX = rLeft + rW * .78f
            // The house centre is at 78 % of the rink width. It is the stone's final stop and the
            // point the pin rack is built around.
            drawLine(Color(0xFF38BDF8).copy(alpha = .48f), Offset(houseX, rTop + 10f), Offset(houseX, rBot - 10f), 5f)

            // ── House rings ────────────────────────────────────────
            val hRad = rH * 0.36f
            // Rings are drawn from large to small, each covering the middle of the one before it.
            // The away colour is the outer ring, the home colour the middle one, with white rings
            // between.
            drawCircle(awayColor.copy(alpha = .48f), hRad,      Offset(houseX, cy))
            drawCircle(Color.White.copy(alpha = .88f), hRad*.68f, Offset(houseX, cy))
            drawCircle(homeColor.copy(alpha = .82f),   hRad*.38f, Offset(houseX, cy))
            drawCircle(Color.White,                    hRad*.13f, Offset(houseX, cy))
            drawCircle(Color(0xFF0F172A), 3.5f, Offset(houseX, cy))

            // ── SKIP: right wing, oriented toward house ────────────
            val skX = rLeft + rW * .92f      // right of the house, near the rink end
            val skY = cy - hRad * 0.55f      // above central line
            drawOval(Color.Black.copy(alpha = .35f), Offset(skX - 18f, skY + 24f), Size(36f, 12f))
            // legs (athletic stance, facing left toward house)
            drawLine(Color(0xFF1E293B), Offset(skX - 7f, skY + 12f), Offset(skX - 9f, skY + 24f), 7f, StrokeCap.Round)
            drawLine(Color(0xFF1E293B), Offset(skX + 7f, skY + 12f), Offset(skX + 9f, skY + 24f), 7f, StrokeCap.Round)
            // curling boots
            drawRoundRect(Color.Black, Offset(skX - 13f, skY + 23f), Size(10f, 5f), CornerRadius(2f))
            drawRoundRect(Color(0xFF94A3B8), Offset(skX - 13f, skY + 27f), Size(10f, 2f), CornerRadius(0f))
            drawRoundRect(Color.Black, Offset(skX + 3f, skY + 23f), Size(10f, 5f), CornerRadius(2f))
            // neck
            drawRoundRect(Color(0xFFFDE68A), Offset(skX - 4f, skY - 21f), Size(8f, 10f), CornerRadius(2f))
            // jacket/torso
            drawRoundRect(awayColor, Offset(skX - 16f, skY - 14f), Size(32f, 30f), CornerRadius(9f))
            // head
            drawCircle(Color(0xFFFDE68A), 13f, Offset(skX, skY - 29f))
            drawPlayerFace(skX, skY - 28f, 12f, -0.5f, false)
            // helmet
            drawArc(awayColor, 180f, 180f, true, Offset(skX - 14f, skY - 44f), Size(28f, 16f))
            // skip broom, swaying with progress
            val skipBroomSway = (progress * 16f * PI.toFloat()).let { sy -> sin(sy) * 8f }
            drawLine(
                color = Color(0xFFFACC15),
                start = Offset(skX - 16f, skY),
                end = Offset(skX - 36f, skY - 18f + skipBroomSway),
                strokeWidth = 5f,
                cap = StrokeCap.Round
            )
            // The broom head is offset by the same sway as the handle end, so the head stays
            // attached to the swinging shaft.
            drawRoundRect(Color(0xFFEF4444), Offset(skX - 44f, skY - 26f + skipBroomSway), Size(10f, 16f), CornerRadius(3f))
            // bent arm with gloved hand
            val throwArmEnd = Offset(skX - 10f, skY + 6f)
            // Shoulder to elbow, then elbow to a gloved hand held forward toward the house.
            drawLine(awayColor, Offset(skX - 6f, skY - 8f), throwArmEnd, 7f, StrokeCap.Round)
            drawLine(awayColor, throwArmEnd, Offset(skX - 22f, skY - 2f), 6f, StrokeCap.Round)
            drawOval(Color(0xFF1E293B), Offset(skX - 26f, skY - 6f), Size(8f, 10f))

            // ── Scatter pins ─────────────────────────────────────
            val hitT = ((progress - 0.68f) / 0.32f).coerceIn(0f, 1f)
            // pi is a plain running index from 0 to 9 over the ten pins, not the circle constant,
            // which this file writes in capitals.
            var pi = 0
            // Rows 0 to 3 hold row + 1 pins each, 1 + 2 + 3 + 4 = 10 pins, a triangle with its
            // single point 24 px in front of the house centre.
            for (row in 0..3) {
                for (col in 0..row) {
                    // Rows step 36 px to the right. Inside a row, (col − row·0.5)·40 centres the
                    // pins vertically: row 2 gives offsets −40, 0 and +40 px.
                    val base = Offset(houseX - 24f + row * 36f, cy + (col - row * .5f) * 40f)
                    // Scatter directions fan out in 36° steps from −160°: pin 0 flies at −160° and
                    // pin 9 at −160 + 324 = 164°, so the pins burst around the rack.
                    val scatterAngle = (-160f + pi * 36f) * (PI.toFloat() / 180f)
                    // At hitT 1 each pin has moved up to 235 px on x and 190 px on y along its
                    // direction, an elliptical spread that is wider than it is tall.
                    val sx = base.x + cos(scatterAngle) * 235f * hitT
                    val sy = base.y + sin(scatterAngle) * 190f * hitT
                    // ((pi % 2)·2 − 1) is −1 for even pins and +1 for odd pins, so neighbours spin
                    // opposite ways, each up to 320°.
                    val rot = hitT * 320f * ((pi % 2) * 2 - 1).toFloat()
                    // The shadow follows the pin and fades to half its alpha as the pin flies.
                    drawOval(Color.Black.copy(alpha = .38f * (1f - hitT * .5f)), Offset(sx-13f, sy+12f), Size(26f,10f))
                    // simple bowling pin
                    withTransform({ rotate(rot, pivot = Offset(sx, sy)) }) {
                        // Inside the rotated frame, the pin's body, neck, head, shine line and two
                        // red bands are all placed relative to (sx, sy), so they spin as one
                        // piece.
                        drawRoundRect(Color(0xFFCBD5E1), Offset(sx-11f, sy-6f),  Size(22f,25f), CornerRadius(11f))
                        drawRoundRect(Color(0xFFF8FAFC), Offset(sx-9f,  sy-6f),  Size(16f,23f), CornerRadius(8f))
                        drawRoundRect(Color(0xFFF8FAFC), Offset(sx-6f,  sy-20f), Size(12f,18f), CornerRadius(6f))
                        drawCircle(Color(0xFFF8FAFC), 8.5f, Offset(sx, sy-22f))
                        drawLine(Color.White, Offset(sx-3f,sy-24f), Offset(sx-3f,sy+12f), 2.5f, StrokeCap.Round)
                        drawLine(Color(0xFFEF4444), Offset(sx-6f,sy-12f), Offset(sx+6f,sy-12f), 3f)
                        drawLine(Color(0xFFEF4444), Offset(sx-7f,sy-7f),  Offset(sx+7f,sy-7f),  3f)
                    }
                    pi++
                }
            }

            // ── Stone slides from the hacks toward the house ──────
            val throwProgress = (progress / .68f).coerceIn(0f, 1f)
            // throwProgress (progress / 0.68, clamped) carries the stone linearly from 12 % of the
            // rink width to the house centre, and it stays there through the strike.
            val stoneFromX = rLeft + rW * .12f
            val stoneX = stoneFromX + (houseX - stoneFromX) * throwProgress
            val slideTrail = Brush.horizontalGradient(
                listOf(Color.Transparent, Color(0xFF38BDF8).copy(alpha = .22f), Color.White.copy(alpha = .34f)),
                startX = rLeft + 44f,
                endX = stoneX
            )
            // The trail runs from 44 px inside the rink to the stone. Its width is floored at 10
            // px so a stone near the start never gives a zero or negative size.
            drawRoundRect(slideTrail, Offset(rLeft + 44f, cy - 28f), Size((stoneX - (rLeft + 44f)).coerceAtLeast(10f), 56f), CornerRadius(18f))
            // The shadow is offset 5 px right and 9 px down and is slightly larger than the stone,
            // so it peeks out on one side.
            drawCircle(Color.Black.copy(alpha = 0.45f), 45f, Offset(stoneX + 5f, cy + 9f))
            // Granite body rings, team-coloured top and a highlight arc.
            drawCircle(Color(0xFF334155), 43f, Offset(stoneX, cy))
            drawCircle(Color(0xFF64748B), 39f, Offset(stoneX, cy))
            drawCircle(Color(0xFF94A3B8), 33f, Offset(stoneX, cy))
            drawCircle(awayColor, 23f, Offset(stoneX, cy))
            drawArc(Color.White.copy(alpha = .55f), 200f, 75f, false, Offset(stoneX - 35f, cy - 35f), Size(70f, 70f), style = Stroke(4f, cap = StrokeCap.Round))
            // The handle turns 540° per loop around the stone centre, one and a half spins, while
            // the stone slides.
            val handleRotation = progress * 540f
            withTransform({ rotate(handleRotation, pivot = Offset(stoneX, cy)) }) {
                drawRoundRect(Color(0xFFFFEA00), Offset(stoneX - 18f, cy - 5.5f), Size(32f, 11f), CornerRadius(5.5f))
                drawCircle(Color(0xFF16A34A), 4.5f, Offset(stoneX - 12f, cy))
            }

            // ── Player sweepers ──────────────────────────────────
            if (!isStrike) {
                // 14 × 3 × π across progress gives 21 full brush swings per loop. Each broom head
                // moves ±34 px.
                val sweepPhase = (progress * 14f * PI.toFloat() * 3f)
                val sweepAmp = sin(sweepPhase) * 34f
                val sweepTopY = cy - 68f
                val sweepBotY = cy + 68f
                for (side in 0..1) {
                    val isTop = side == 0
                    // Both sweepers ride ahead of, to the right of, the stone: the top one 76 px
                    // ahead and the bottom one 110 px ahead, so they follow it all the way to the
                    // house.
                    val px = stoneX + 76f + side * 34f
                    val py = if (isTop) sweepTopY else sweepBotY
                    // broom head oscillates sideways in front of the stone
                    val bx = px + if (isTop) sweepAmp else -sweepAmp
                    val by = if (isTop) cy - 10f else cy + 10f

                    // brush strokes shimmer toward the stone
                    drawCircle(Color.White.copy(.48f), 8f, Offset(bx - 14f, by))

                    // shadow
                    drawOval(Color.Black.copy(.35f), Offset(px - 26f, py + 18f), Size(48f, 16f))
                    // sprint stance: front leg forward, run-stance lean.
                    drawLine(Color(0xFF1E293B), Offset(px - 10f, py + 12f), Offset(px - 16f, py + 14f), 8f, StrokeCap.Round)
                    // Each leg is drawn as two segments, hip to knee and knee to skate, giving a
                    // bent running stance.
                    drawLine(Color(0xFF1E293B), Offset(px - 16f, py + 14f), Offset(px - 10f, py + 24f), 8f, StrokeCap.Round)
                    drawLine(Color(0xFF1E293B), Offset(px + 4f, py + 12f), Offset(px - 2f, py + 14f), 8f, StrokeCap.Round)
                    drawLine(Color(0xFF1E293B), Offset(px - 2f, py + 14f), Offset(px + 4f, py + 24f), 8f, StrokeCap.Round)
                    // broom handle and head
                    drawLine(Color(0xFFCBD5E1), Offset(px, py - 4f), Offset(bx, by), 6f, StrokeCap.Round)
                    drawRoundRect(Color(0xFFFFEA00), Offset(bx - 19f, by - 6.5f), Size(38f, 13f), CornerRadius(6f))
                    drawRoundRect(Color(0xFFEF4444), Offset(bx - 15f, by - 3f), Size(30f, 6f), CornerRadius(3f))
                    // body lean for faster motion.
                    withTransform({ rotate(-12f, pivot = Offset(px, py)) }) {
                        // neck, jersey, head and helmet
                        drawRoundRect(Color(0xFFFDE68A), Offset(px - 2f, py - 21f), Size(8f, 10f), CornerRadius(2f))
                        drawRoundRect(homeColor, Offset(px - 18f, py - 16f), Size(36f, 32f), CornerRadius(10f))
                        drawLine(Color.White, Offset(px - 16f, py), Offset(px + 16f, py), 4f)
                        drawCircle(Color(0xFFFDE68A), 13f, Offset(px + 2f, py - 29f))
                        drawPlayerFace(px + 2f, py - 28f, 12f, 0.4f, true)
                        drawArc(Color(0xFF0F172A), 180f, 180f, true, Offset(px - 11f, py - 44f), Size(26f, 15f))
                    }
                    // arms wagging the broom
                    val startArm = Offset(px + 8f, py - 8f)
                    val elbow = Offset(px + 14f, py - 12f)
                    // The hands grip halfway between the shoulder point and the broom head, so the
                    // grip slides along the handle as the head swings.
                    val handle = Offset((px + bx) * .5f, (py + by) * .5f)
                    drawLine(homeColor, startArm, elbow, 8f, StrokeCap.Round)
                    drawLine(homeColor, elbow, handle, 7f, StrokeCap.Round)
                    drawOval(Color(0xFF1E293B), Offset(handle.x - 6f, handle.y - 6f), Size(12f, 12f))
                }
            } else {
                // strike: expanding, fading ring around the house.
                drawCircle(
                    Color(0xFFFFEA00).copy(alpha = (1f - hitT) * pulse),
                    175f * hitT + 42f,
                    Offset(houseX, cy),
                    style = Stroke(9f)
                )
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════
//  MASCOT CHAOS SCRIM
//  Referee, six mascots, pro goalie and a 3D puck on real ice.
// ═══════════════════════════════════════════════════════════

@Composable
private fun MascotScrimCanvas(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    modifier: Modifier = Modifier
) {
    // The goal starts at progress 0.76. Before that, playT below scales the whole play to finish
    // exactly then.
    val isGoal = progress >= 0.76f
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BreakStageHeader(
            "🥅 MASCOT CHAOS SCRIM!",
            homeColor,
            if (isGoal) "🚨 DIVING ONE-TIMER GOAL!" else "6-MASCOT PUCK SWARM!",
            awayColor
        )

        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            val rBot = rTop + rH
            val cy = rTop + rH * 0.5f

            // Goal net on the right
            val netX = rLeft + rW * 0.830f
            // The net starts at 83 % of the rink width, is 8.4 % of the width deep and 42 % of the
            // rink height tall.
            val netW = rW * 0.084f
            val netH = rH * 0.42f

            // Real ice surface
            drawRealIce(rLeft, rTop, rW, rH, Color.White)

            // ── Zone & goal lines ──
            drawLine(
                color = Color(0xFFEF4444).copy(alpha = 0.45f),
                start = Offset(rLeft + rW * 0.28f, rTop + 10f),
                end = Offset(rLeft + rW * 0.28f, rBot - 10f),
                strokeWidth = 8f
            )
            drawLine(
                color = Color(0xFF3B82F6).copy(alpha = 0.48f),
                start = Offset(rLeft + rW * 0.56f, rTop + 10f),
                end = Offset(rLeft + rW * 0.56f, rBot - 10f),
                strokeWidth = 8f
            )
            drawLine(
                color = Color(0xFFEF4444).copy(alpha = 0.75f),
                start = Offset(netX, rTop + 12f),
                end = Offset(netX, rBot - 12f),
                strokeWidth = 6f
            )

            // The net is drawn after the lines, so the goal line at netX lies underneath its
            // frame.
            drawProGoalNet(netX, cy, netW, netH)

            // ── Referee with striped jersey and pointing arm ──
            val playT = (progress / 0.76f).coerceIn(0f, 1f)
            // playT is progress / 0.76, clamped to 1. The referee glides from 22 % to 74 % of the
            // rink width and then stops once the goal is scored.
            val refX = rLeft + rW * (0.22f + 0.52f * playT)
            // Seven up-and-down bobs of 6 px per loop.
            val refY = rTop + rH * 0.17f + sin(progress * PI.toFloat() * 14f) * 6f

            // Ref skates & shadow
            drawOval(Color.Black.copy(alpha = 0.35f), Offset(refX - 20f, refY + 22f), Size(40f, 14f))
            // Each leg is a thigh line, a knee dot and a shin line, and the two legs mirror each
            // other across refX.
            drawLine(Color(0xFF0F172A), Offset(refX - 6f, refY + 14f), Offset(refX - 9f, refY + 18f), strokeWidth = 9f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF0F172A), 4f, Offset(refX - 9f, refY + 18f))
            drawLine(Color(0xFF0F172A), Offset(refX - 9f, refY + 18f), Offset(refX - 11f, refY + 26f), strokeWidth = 7f, cap = StrokeCap.Round)
            drawLine(Color(0xFF0F172A), Offset(refX + 6f, refY + 14f), Offset(refX + 9f, refY + 18f), strokeWidth = 9f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF0F172A), 4f, Offset(refX + 9f, refY + 18f))
            drawLine(Color(0xFF0F172A), Offset(refX + 9f, refY + 18f), Offset(refX + 11f, refY + 26f), strokeWidth = 7f, cap = StrokeCap.Round)

            // Ref torso — crisp white suit jersey
            drawRoundRect(Color(0xFFFDE68A), Offset(refX - 5f, refY - 21f), Size(10f, 10f), cornerRadius = CornerRadius(2f))
            // The jersey is a white rounded rectangle. The five dark lines drawn next, 7 px apart
            // from 12 px above the centre, make the stripes.
            drawRoundRect(Color.White, Offset(refX - 18f, refY - 16f), Size(36f, 34f), cornerRadius = CornerRadius(10f))
            for (st in 0 until 5) {
                drawLine(Color(0xFF0F172A), Offset(refX - 18f, refY - 12f + st * 7f), Offset(refX + 18f, refY - 12f + st * 7f), strokeWidth = 3.5f)
            }
            // V neckline
            drawLine(Color.Black, Offset(refX - 4f, refY - 16f), Offset(refX, refY - 6f), strokeWidth = 1f)
            drawLine(Color.Black, Offset(refX + 4f, refY - 16f), Offset(refX, refY - 6f), strokeWidth = 1f)
            drawCircle(Color(0xFFE2E8F0), 3f, Offset(refX, refY - 4f))

            // Ref arm: points down at the net on a goal, raised otherwise
            val elbowX = refX + 22f
            val elbowY = refY - 16f
            // On a goal the forearm points down and out toward the net. Before that it is held up.
            val armEnd = if (isGoal) Offset(refX + 36f, refY + 6f) else Offset(refX + 18f, refY - 36f)
            drawLine(Color(0xFF0F172A), Offset(refX + 12f, refY - 8f), Offset(elbowX, elbowY), strokeWidth = 8f, cap = StrokeCap.Round)
            drawLine(Color(0xFF0F172A), Offset(elbowX, elbowY), armEnd, strokeWidth = 7f, cap = StrokeCap.Round)
            drawCircle(Color(0xFFF97316), 5.5f, Offset(refX + 14f, refY - 12f))

            // Ref head & cap
            drawCircle(Color(0xFFFDE68A), 13f, Offset(refX, refY - 31f))
            drawPlayerFace(refX, refY - 30f, 12f, 0.4f, fierce = false)
            drawArc(Color(0xFF0F172A), 180f, 180f, true, Offset(refX - 14f, refY - 46f), Size(28f, 15f)) // hair/cap

            // ── Real Pro-Style Goalie slides across net line ──
            val gSlideY = cy + sin(playT * PI.toFloat() * 5f) * (netH * 0.24f)
            // The goalie stays 36 px in front of the goal line and slides 2.5 times up and down,
            // 0.24·netH each way, over playT.
            val gx = netX - 36f
            // The butterfly drop plays over playT 0.55 to 0.90, which is progress 0.418 to 0.684.
            val gDropT = ((playT - 0.55f) / 0.35f).coerceIn(0f, 1f)
            // The glove lift is 0.5 px once playT passes 0.65 and 0 before that.
            drawProGoalie(gx, gSlideY, homeColor, gDropT, if (playT > 0.65f) 0.5f else 0f, 0.94f)

            // ── 6 MASCOT ATHLETES WITH FACES & SKATES ──
            for (m in 0 until 6) {
                // Each mascot lags the play by (m + 1) × 0.052, so mascot 0 trails by 0.052 and
                // mascot 5 by 0.312. When playT tops out at 1, mascot 0 has covered 94.8 % of its
                // path and mascot 5 only 68.8 %.
                val lagT = (playT - (m + 1) * 0.052f).coerceIn(0f, 1f)
                // Every mascot skates the same track, from 12 % of the rink width to 68 px short
                // of the net.
                val mx = rLeft + rW * 0.12f + (netX - 68f - (rLeft + rW * 0.12f)) * lagT
                // m % 3 − 1 gives lanes −48, 0 and +48 px, so mascots 0 and 3, 1 and 4, and 2 and
                // 5 share a lane. A ±16 px jitter (progress × 18 + m radians) keeps them from
                // moving in lockstep.
                val spreadY = (m % 3 - 1) * 48f + sin(progress * 18f + m) * 16f
                // Two weaves over lagT with amplitude 22 % of the rink height, shrinking to 35 %
                // of that as lagT nears 1, so the pack tightens near the net.
                val my = cy + sin(lagT * PI.toFloat() * 4f) * (rH * 0.22f) * (1f - 0.65f * lagT) + spreadY

                // Even mascots wear the away colour with amber fur, odd ones the home colour with
                // grey fur.
                val mCol = if (m % 2 == 0) awayColor else homeColor
                val furCol = Color(if (m % 2 == 0) 0xFFD97706 else 0xFF94A3B8)
                // Mascot 0 pitches 55° into a dive once playT passes 0.8 (progress above 0.608).
                // The others, and mascot 0 before that, rock ±8°.
                val diveAng = if (m == 0 && playT > 0.8f) 55f else sin(progress * PI.toFloat() * 22f + m) * 8f
                // Leg swing of ±10 px, 14 cycles per loop, phase-shifted by m.
                val legSw = sin(progress * PI.toFloat() * 28f + m) * 10f

                // Shadow
                drawOval(Color.Black.copy(alpha = 0.38f), Offset(mx - 26f, my + 22f), Size(52f, 16f))

                // Rotate mascot by diveAng around its body center
                rotate(diveAng, Offset(mx, my)) {
                    // Draw chunky mascot limbs (skates, arms)
                    drawCircle(furCol, 9f, Offset(mx - 26f, my + 4f)) // left arm
                    // Both legs use the same legSw: a positive value spreads the skates apart and
                    // a negative one brings them together.
                    drawLine(furCol, Offset(mx - 8f, my + 16f), Offset(mx - 12f - legSw, my + 28f), strokeWidth = 9f, cap = StrokeCap.Round)
                    drawLine(Color(0xFFE2E8F0), Offset(mx - 18f - legSw, my + 31f), Offset(mx - 4f - legSw, my + 31f), strokeWidth = 3.5f) // skate
                    drawLine(furCol, Offset(mx + 8f, my + 16f), Offset(mx + 12f + legSw, my + 28f), strokeWidth = 9f, cap = StrokeCap.Round)
                    drawLine(Color(0xFFE2E8F0), Offset(mx + 4f + legSw, my + 31f), Offset(mx + 18f + legSw, my + 31f), strokeWidth = 3.5f) // skate

                    // Main team jersey torso
                    drawCircle(mCol, 26f, Offset(mx, my))
                    drawLine(Color.White, Offset(mx - 22f, my + 6f), Offset(mx + 22f, my + 6f), strokeWidth = 5f)

                    // Mascot head with ears, snout and wide eyes
                    val headX = mx + 6f
                    val headY = my - 24f
                    drawCircle(furCol, 7.5f, Offset(headX - 10f, headY - 12f)) // left ear
                    drawCircle(furCol, 7.5f, Offset(headX + 8f, headY - 12f)) // right ear
                    // The head is drawn after the ears so it covers their inner halves.
                    drawCircle(furCol, 15f, Offset(headX, headY))
                    drawOval(Color(0xFFFDE68A), Offset(headX - 4f, headY - 2f), Size(18f, 13f)) // snout / mask

                    // Shiny wide eyes
                    drawCircle(Color.White, 3.6f, Offset(headX - 2f, headY - 5f))
                    drawCircle(Color(0xFF0F172A), 2f, Offset(headX - 1f, headY - 5f))
                    drawCircle(Color.White, 3.6f, Offset(headX + 6f, headY - 5f))
                    drawCircle(Color(0xFF0F172A), 2f, Offset(headX + 7f, headY - 5f))

                    // Nose & smile
                    drawCircle(Color(0xFF0F172A), 3f, Offset(headX + 11f, headY + 1f))
                    drawArc(Color(0xFF0F172A), 15f, 150f, false, Offset(headX - 1f, headY + 2f), Size(10f, 6f), style = Stroke(2f, cap = StrokeCap.Round))

                    // Hockey stick
                    drawLine(Color(0xFFFBBF24), Offset(mx + 12f, my), Offset(mx + 38f, my + 18f), strokeWidth = 6f, cap = StrokeCap.Round)
                    drawLine(Color.White, Offset(mx + 38f, my + 18f), Offset(mx + 50f, my + 14f), strokeWidth = 8f, cap = StrokeCap.Round) // blade
                }
            }

            // ── One-timer puck flight with comet trail & 3D puck ──
            val puckX = rLeft + rW * 0.16f + (netX + 26f - (rLeft + rW * 0.16f)) * playT
            // puckX, on the line above, moves from 16 % of the rink width to 26 px inside the net
            // mouth over playT. The weave follows the mascots' pattern but shrinks by 75 %, so at
            // playT 1 the puck rests on cy inside the cage.
            val puckY = cy + sin(playT * PI.toFloat() * 4f) * (rH * 0.22f) * (1f - 0.75f * playT)

            // The comet trail shows only after playT 0.65, a fixed 55 px tail that follows the
            // puck.
            if (playT > 0.65f) {
                // Comet trail
                drawLine(
                    brush = Brush.linearGradient(listOf(Color.Transparent, awayColor, Color(0xFFFFEA00)), Offset(puckX - 55f, puckY + 12f), Offset(puckX, puckY)),
                    start = Offset(puckX - 55f, puckY + 12f),
                    end = Offset(puckX, puckY),
                    strokeWidth = 10f,
                    cap = StrokeCap.Round
                )
            }
            // 3D puck
            draw3DPuck(puckX, puckY, 15f)

            // ── Goal siren & expanding ring ──
            if (isGoal) {
                // postT runs from 0 to 1 over the final 24 % of the loop. The goal ring grows from
                // 25 to 190 px and fades over that span.
                val postT = ((progress - 0.76f) / 0.24f).coerceIn(0f, 1f)
                // Siren glow beside the net
                drawCircle(Color(0xFFFF1E1E).copy(alpha = pulse * 0.85f), 34f, Offset(netX + netW + 22f, cy))
                drawCircle(Color(0xFFFFEA00).copy(alpha = (1f - postT) * pulse), 25f + postT * 165f, Offset(netX + 18f, cy), style = Stroke(9f))
            }
        }
    }
}

/**
 * Three masks: one puck is shown under the middle mask until progress 0.20, the masks circle each
 * other until 0.76, then the mask picked by slotNum % 3 rises to reveal it.
 */
@Composable
private fun PuckShuffleCanvas(
    awayColor: Color, homeColor: Color, progress: Float, pulse: Float, slotNum: Int, modifier: Modifier = Modifier
) {
    // subP is simply the loop progress. Both values are passed to the drawing helper, which uses
    // subP for phases and progress for spin.
    val subP = progress
    // Winning mask index rotates through the three masks based on slotNum
    val winCup = slotNum % 3

    // Phase header text
    val phaseText = if (subP < 0.2f) "WATCH THE GOLDEN PUCK!"
    else if (subP < 0.76f) "SHUFFLING PRO MASKS..."
    else "✨ FOUND IN MASK #${winCup + 1}!"
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The badge tells the phase: watch (before 0.20), shuffle (before 0.76), then the found
        // mask number, counted from 1.
        BreakStageHeader("🐚 GOALIE MASK SHUFFLE!", Color(0xFFFFDF5D),
            phaseText, Color(0xFF38BDF8)
        )
        // The canvas body hands its DrawScope to the helper as a plain argument.
        Canvas(modifier = Modifier
                .fillMaxWidth()
                .weight(1f))
        { drawPuckShuffleCanvas(awayColor, homeColor, subP, winCup, pulse, progress, this) }
    }
}

// Draws the puck-shuffle canvas. It uses these members declared elsewhere in this file:
// fun DrawScope.drawRealIce(rLeft: Float, rTop: Float, rW: Float, rH: Float, color: Color)
// private fun DrawScope.drawClassic1970sGoalieMask(hx: Float, hy: Float, maskVariant: Int, color: Color)
private fun drawPuckShuffleCanvas(
    leftColor: Color,
    rightColor: Color,
    subP: Float,
    winCup: Int,
    pulse: Float,
    progress: Float,
    canvas: DrawScope
) {
    // The helper takes the DrawScope as a parameter rather than as its receiver, so every draw
    // call below goes through canvas explicitly.
    val w = canvas.size.width
    val h = canvas.size.height
    val rLeft = w * 0.05f
    val rTop = h * 0.05f
    val rW = w * 0.9f
    val rH = h * 0.9f
    val cx = rLeft + rW * 0.5f
    // The row of masks sits at 58 % of the rink height, lower than centre, leaving room above for
    // lifted masks and falling confetti.
    val cy = rTop + rH * 0.58f
    // The three slots sit one spacing, 26 % of the rink width, apart around the centre.
    val spacing = rW * 0.26f

    // 1. Ice texture layer
    canvas.drawRealIce(rLeft, rTop, rW, rH, Color(0xFFFFDF5D))

    // 2. Shelf beneath the cups
    // Drop shadow cast shelf beneath the boxes
    canvas.drawRoundRect(
        color = Color.Black.copy(alpha = 0.45f),
        topLeft = Offset(rLeft + rW * 0.07f, cy - 58f),
        size = Size(rW * 0.86f, 152f),
        cornerRadius = CornerRadius(32f)
    )

    // The shelf is a dark vertical gradient, lighter at the top and bottom edges and darker in the
    // middle. It is drawn slightly above its 152 px shadow.
    val shelfBrush = Brush.verticalGradient(
        colors = listOf(Color(0xFF1E293B), Color(0xFF0F172A), Color(0xFF1E293B)),
        startY = cy - 64f,
        endY = cy + 84f
    )
    canvas.drawRoundRect(
        brush = shelfBrush,
        topLeft = Offset(rLeft + rW * 0.07f, cy - 64f),
        size = Size(rW * 0.86f, 148f),
        cornerRadius = CornerRadius(32f)
    )
    // Edge outline on the shelf
    canvas.drawRoundRect(
        color = Color(0xFFFFDF5D).copy(alpha = 0.65f),
        topLeft = Offset(rLeft + rW * 0.07f, cy - 64f),
        size = Size(rW * 0.86f, 148f),
        cornerRadius = CornerRadius(32f),
        style = Stroke(width = 4f)
    )

    // Draw 3 cup vertical tracks holes (where cups stand when on ice)
    val slotXs = listOf(cx - spacing, cx, cx + spacing)
    // Slot 0 takes the left team colour, slot 1 amber and slot 2 the right team colour. The masks
    // use the same mapping, so each mask sits in a beam of its own colour.
    slotXs.forEachIndexed { s, px ->
        val sCol = when (s) { 0 -> leftColor; 1 -> Color(0xFFF59E0B); else -> rightColor }

        // Draw glowing face-off spotlights beneath each standing slot
        val conePath = Path().apply {
            // The beam is a trapezoid: 44 px wide at the rink top, widening to 196 px at the
            // shelf, filled with a gradient that fades to transparent downward.
            moveTo(px - 22f, rTop + 6f)
            lineTo(px - 98f, cy + 44f)
            lineTo(px + 98f, cy + 44f)
            lineTo(px + 22f, rTop + 6f)
            close()
        }
        canvas.drawPath(conePath, Brush.verticalGradient(
            colors = listOf(sCol.copy(alpha = 0.24f), Color.Transparent),
            startY = rTop + 6f, endY = cy + 44f
        ))
        // A coloured floor spot, 176 × 42 px, outlined in white, marks where each mask rests.
        canvas.drawOval(sCol.copy(alpha = 0.32f), Offset(px - 88f, cy + 12f), Size(176f, 42f))
        canvas.drawOval(Color.White.copy(alpha = 0.55f), Offset(px - 88f, cy + 12f), Size(176f, 42f), style = Stroke(width = 3f))
    }

    // 2. Rubber Puck Sliding State Control (Under cup 1 at phase 1)
    // Decide where the puck is drawn: under Cup 1 in phase 1, tucked under the winner
    // cup during phase 3, or hidden (it's inside the shuffling cups during phase 2).
    if (subP < 0.20f || subP >= 0.76f) {
        // During the watch phase the puck sits under the middle slot, where the lifted middle mask
        // shows it. During the reveal it moves to the winning slot. During the shuffle it is not
        // drawn.
        val puckX = if (subP < 0.20f) cx else slotXs[winCup]
        val puckY = cy + 26f

        // Celebrations in phase 3!
        if (subP >= 0.76f) {
            // Gold glowing pulsing circle
            canvas.drawCircle(Color(0xFFFFEA00).copy(alpha = pulse * 0.42f), radius = 62f, center = Offset(puckX, puckY))
            // Sparks
            for (sp in 0 until 8) {
                // Eight sparks 45° apart turn 720°, two full turns, per loop. Each runs from 34 px
                // to 58 px out from the puck.
                val sparkA = ((sp * 45f) + progress * 720f) * (PI / 180f).toFloat()
                val sx = puckX + cos(sparkA) * (34f)
                val sy = puckY + sin(sparkA) * (34f)
                canvas.drawLine(Color(0xFFFFEA00).copy(alpha = pulse * 0.9f), Offset(sx, sy), Offset(puckX + cos(sparkA) * 58f, puckY + sin(sparkA) * 58f), 5f, StrokeCap.Round)
            }

            // Confetti burst (Phase 3)
            val confT = ((subP - 0.76f) / 0.24f).coerceIn(0f, 1f)
            // Twelve confetti bits. (cf % 5 − 2) × 34 spreads them from −68 to +68 px across the
            // puck. They fall 180 px over the reveal, starting from heights staggered by (cf × 19)
            // % 80.
            for (cf in 0 until 12) {
                val cX = puckX + (cf % 5 - 2) * 34f + sin(confT * 10f + cf) * 12f
                val cY = rTop + 40f + confT * 180f + ((cf * 19f) % 80f)
                val confettiColor = if (cf % 2 == 0) Color(0xFFFFEA00) else Color.White
                canvas.drawRoundRect(confettiColor, Offset(cX, cY), Size(10f, 6f), CornerRadius(2f))
            }
        }
        // 3D puck shape (elliptical cylinder)
        canvas.drawRoundRect(Color(0xFFB45309), Offset(puckX - 32f, puckY - 4f), Size(64f, 24f), CornerRadius(14f))
        canvas.drawOval(Color(0xFFFFEA00), Offset(puckX - 32f, puckY - 14f), Size(64f, 24f))
        canvas.drawOval(Color(0xFFF59E0B), Offset(puckX - 22f, puckY - 10f), Size(44f, 16f))
        canvas.drawOval(Color.White.copy(alpha = 0.88f), Offset(puckX - 18f, puckY - 11f), Size(18f, 6f))
    }

    // 3. Render 1970s Goalie Mask faces representing the shuffling cups
    for (c in 0 until 3) {
        // Each mask starts from its own slot and is then moved by the shuffle wave and the lift.
        val baseSlotX = slotXs[c]

        // Sub phase 2: The Shuffling Pattern
        val shufT = ((subP - 0.20f) / 0.56f).coerceIn(0f, 1f)
        // A closed range, so both 0.20 and 0.76 count as shuffle frames.
        val inShuffle = subP in 0.20f..0.76f

        // Circular sweeps during the shuffle, phase-shifted per cup
        val waveX = if (inShuffle) {
            // 6π over shufT gives three laps per shuffle. Each mask is offset by c × 2.1 radians
            // so they circle out of step, and sine on x with cosine on y moves each one on an
            // ellipse ±0.85·spacing wide and ±48 px tall.
            sin(shufT * PI * 6.0 + (c * 2.1)).toFloat() * spacing * 0.85f
        } else 0f
        val waveY = if (inShuffle) {
            cos(shufT * PI * 6.0 + (c * 2.1)).toFloat() * 48f
        } else 0f

        // Phase 1: Face-Off lift up on correct cup (c = 1, middle cup)
        val liftY = if (subP < 0.20f) {
            // Only the middle mask starts lifted, 105 px up, and it settles linearly to rest by
            // subP 0.20. For example, subP 0.10 gives −52.5 px.
            if (c == 1) -(1f - (subP / 0.20f)) * 105f else 0f
        } else if (subP >= 0.76f) {
            // Phase 3: winner cup lifted
            if (c == winCup) {
                // The winning mask rises to 115 px over the reveal, on the same 0.76 to 1.0 span
                // as the confetti.
                val liftT = ((subP - 0.76f) / 0.24f).coerceIn(0f, 1f)
                -liftT * 115f
            } else 0f
        } else 0f

        val hx = baseSlotX + waveX
        val hy = cy + waveY + liftY

        // Same colour mapping as the slot beams: left team, amber, right team.
        val hCol = when (c) { 0 -> leftColor; 1 -> Color(0xFFF59E0B); else -> rightColor }

        // Drop shadow shrinks as the mask lifts
        val shadScale = (1f + liftY / 220f).coerceIn(0.45f, 1f)
        // shadScale is 1 + liftY / 220, kept between 0.45 and 1. A 105 px lift gives about 0.52
        // and a 115 px lift about 0.48. The shadow stays on the floor (cy + waveY) and does not
        // rise with the mask.
        canvas.drawOval(Color.Black.copy(alpha = 0.45f * shadScale), Offset(hx - 80f * shadScale, cy + waveY + 18f), Size(160f * shadScale, 32f * shadScale))

        // Draw the goalie mask
        canvas.drawClassic1970sGoalieMask(hx, hy, c, hCol)
    }
}

/**
 * Every point is an absolute pixel offset from (hx, hy), with no scale factor. The shell spans
 * about 76 px above and 64 px below the centre. maskVariant 0 adds stitches, 1 a star with
 * stripes, and any other value wings with a chin plate.
 */
private fun DrawScope.drawClassic1970sGoalieMask(
    hx: Float,
    hy: Float,
    maskVariant: Int,
    paintAccent: Color,
) {

    val ink = Color(0xFF0F172A)

    // The top strap ends where the top rivet is drawn, (hx, hy − 76).
    drawLine(ink, Offset(hx, hy - 76f), Offset(hx, hy - 94f), 14f, StrokeCap.Round)

    // The side straps start at (hx ± 50, hy − 40), the same points as the side rivets, and angle
    // up and outward.
    drawLine(ink, Offset(hx - 50f, hy - 40f), Offset(hx - 68f, hy - 48f), 12f, StrokeCap.Round)
    drawLine(ink, Offset(hx + 50f, hy - 40f), Offset(hx + 68f, hy - 48f), 12f, StrokeCap.Round)

    // The outline is symmetric: one cubic across the dome, then three segments down the right
    // cheek to a 24 px flat chin, and their mirror back up the left side.
    val maskPath = androidx.compose.ui.graphics.Path().apply {
        moveTo(hx - 54f, hy - 48f)
        cubicTo(hx - 56f, hy - 82f, hx + 56f, hy - 82f, hx + 54f, hy - 48f)
        cubicTo(hx + 62f, hy - 20f, hx + 54f, hy + 6f,  hx + 42f, hy + 28f)
        cubicTo(hx + 32f, hy + 48f, hx + 20f, hy + 62f, hx + 12f, hy + 64f)
        lineTo(hx - 12f, hy + 64f)
        cubicTo(hx - 20f, hy + 62f, hx - 32f, hy + 48f, hx - 42f, hy + 28f)
        cubicTo(hx - 54f, hy + 6f,  hx - 62f, hy - 20f, hx - 54f, hy - 48f)
        close()
    }
    drawPath(maskPath, Color(0xFF020617).copy(alpha = 0.55f))
    // The radial gradient is centred up and left of the mask centre with radius 85. The clamp tile
    // mode keeps the last grey beyond that radius, so the lower right edge reads as shadow.
    drawPath(
        maskPath,
        Brush.radialGradient(
            colors = listOf(
                Color(0xFFFBFBF6),
                Color(0xFFFBFBF6),
                Color(0xFFE5E7EB),
                Color(0xFF94A3B8),
            ),
            center = Offset(hx - 10f, hy - 22f),
            radius = 85f,
        )
    )

    // A soft grey brow ridge, with a finer white highlight drawn 2 px above it, gives the forehead
    // depth.
    val browPath = androidx.compose.ui.graphics.Path().apply {
        moveTo(hx - 44f, hy - 32f)
        quadraticTo(hx, hy - 36f, hx + 44f, hy - 32f)
    }
    drawPath(browPath, Color(0xFF64748B).copy(alpha = 0.45f), style = Stroke(width = 4f, cap = StrokeCap.Round))
    val innerBrow = androidx.compose.ui.graphics.Path().apply {
        moveTo(hx - 42f, hy - 34f)
        quadraticTo(hx, hy - 38f, hx + 42f, hy - 34f)
    }
    drawPath(innerBrow, Color.White.copy(alpha = 0.7f), style = Stroke(width = 2f, cap = StrokeCap.Round))

    // A vertical white ridge runs down the centre from the brow to just above the nose.
    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx, hy - 34f)
            lineTo(hx, hy + 6f)
        },
        Color.White.copy(alpha = 0.85f),
        style = Stroke(width = 3.5f, cap = StrokeCap.Round),
    )
    // The nose is a faint grey triangle, pointed at the top, just under the ridge.
    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx - 9f, hy + 8f)
            lineTo(hx,      hy - 6f)
            lineTo(hx + 9f, hy + 8f)
            close()
        },
        Color(0xFF94A3B8).copy(alpha = 0.35f),
    )

    // Cheek creases curve down and inward on each side, mirrored about hx.
    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx - 50f, hy - 10f)
            quadraticTo(hx - 36f, hy + 12f, hx - 22f, hy + 22f)
        },
        Color(0xFF94A3B8).copy(alpha = 0.38f),
        style = Stroke(width = 2.5f, cap = StrokeCap.Round),
    )
    drawPath(
        androidx.compose.ui.graphics.Path().apply {
            moveTo(hx + 50f, hy - 10f)
            quadraticTo(hx + 36f, hy + 12f, hx + 22f, hy + 22f)
        },
        Color(0xFF94A3B8).copy(alpha = 0.38f),
        style = Stroke(width = 2.5f, cap = StrokeCap.Round),
    )

    drawLine(
        Color(0xFF64748B).copy(alpha = 0.4f),
        Offset(hx - 14f, hy + 24f),
        Offset(hx + 14f, hy + 24f),
        strokeWidth = 2.5f,
        cap = StrokeCap.Round,
    )
    drawLine(
        Color(0xFF94A3B8).copy(alpha = 0.5f),
        Offset(hx - 10f, hy + 48f),
        Offset(hx + 10f, hy + 48f),
        strokeWidth = 2.2f,
        cap = StrokeCap.Round,
    )

    when (maskVariant) {
        0 -> {
            // Each Triple holds a seam's start, end and number of cross-stitches.
            val stitches = listOf(
                Triple(Offset(hx - 32f, hy - 58f), Offset(hx - 4f,  hy - 54f), 4),
                Triple(Offset(hx + 6f,  hy - 62f), Offset(hx + 30f, hy - 50f), 4),
                Triple(Offset(hx - 48f, hy - 26f), Offset(hx - 34f, hy - 14f), 3),
                Triple(Offset(hx + 24f, hy - 2f),  Offset(hx + 46f, hy + 12f), 4),
                Triple(Offset(hx - 44f, hy + 8f),  Offset(hx - 22f, hy + 18f), 3),
                Triple(Offset(hx - 3f,  hy - 18f), Offset(hx + 3f,  hy - 4f),  2),
                Triple(Offset(hx - 16f, hy + 42f), Offset(hx + 16f, hy + 42f), 4),
            )
            for ((p1, p2, count) in stitches) {
                drawLine(ink, p1, p2, 2.6f, StrokeCap.Round)
                val dx  = p2.x - p1.x
                val dy  = p2.y - p1.y
                // The length is floored at 1 px so a seam whose ends coincide cannot divide by
                // zero.
                val len = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
                // Unit normal to the seam, scaled to half the cross-stitch length
                val nx  = -dy / len * 5.5f
                // (−dy, dx) / len is the unit normal to the seam, and the 5.5 factor makes each
                // cross-stitch 11 px long across it.
                val ny  = dx / len * 5.5f
                for (s in 0 until count) {
                    // (s + 0.5) / count puts each stitch in the middle of an equal segment. With
                    // count 4 the stitches land at 12.5 %, 37.5 %, 62.5 % and 87.5 % of the seam.
                    val t   = (s + 0.5f) / count
                    val scx = p1.x + t * dx
                    val scy = p1.y + t * dy
                    drawLine(
                        ink,
                        Offset(scx - nx, scy - ny),
                        Offset(scx + nx, scy + ny),
                        2.0f,
                        StrokeCap.Round,
                    )
                }
            }
            // Two 60° accent swooshes on the upper corners of the forehead, at 180° to 240° on the
            // left and 300° to 360° on the right, in the caller's colour.
            drawArc(
                color   = paintAccent.copy(alpha = 0.85f),
                startAngle = 180f, sweepAngle = 60f,
                useCenter  = false,
                topLeft = Offset(hx - 56f, hy - 76f),
                size    = androidx.compose.ui.geometry.Size(28f, 44f),
                style   = Stroke(width = 6f, cap = StrokeCap.Round),
            )
            drawArc(
                color   = paintAccent.copy(alpha = 0.85f),
                startAngle = 300f, sweepAngle = 60f,
                useCenter  = false,
                topLeft = Offset(hx + 28f, hy - 76f),
                size    = androidx.compose.ui.geometry.Size(28f, 44f),
                style   = Stroke(width = 6f, cap = StrokeCap.Round),
            )
        }

        1 -> {
            // The star is an amber polygon on the forehead with its top point at hy − 78, above
            // the dome edge, outlined in darker amber.
            val starPath = androidx.compose.ui.graphics.Path().apply {
                moveTo(hx, hy - 78f)
                lineTo(hx - 22f, hy - 48f)
                lineTo(hx - 8f,  hy - 48f)
                lineTo(hx,       hy - 36f)
                lineTo(hx + 8f,  hy - 48f)
                lineTo(hx + 22f, hy - 48f)
                close()
            }
            drawPath(starPath, Color(0xFFF59E0B))
            drawPath(starPath, Color(0xFFB45309), style = Stroke(width = 2f))
            // side −1 and +1 mirror one cubic stripe down each side of the face, an amber stroke
            // with a pale core.
            for (side in listOf(-1, 1)) {
                val stripePath = androidx.compose.ui.graphics.Path().apply {
                    moveTo(hx + side * 14f, hy - 76f)
                    cubicTo(
                        hx + side * 36f, hy - 48f,
                        hx + side * 46f, hy + 4f,
                        hx + side * 32f, hy + 48f,
                    )
                }
                drawPath(stripePath, Color(0xFFF59E0B).copy(alpha = 0.9f),
                    style = Stroke(width = 5.5f, cap = StrokeCap.Round))
                drawPath(stripePath, Color(0xFFFEF08A),
                    style = Stroke(width = 2f, cap = StrokeCap.Round))
            }
        }

        else -> {
            // Each wing is a closed shape of two cubics, an outer edge and an inner return,
            // mirrored by side and filled with the accent colour.
            for (side in listOf(-1, 1)) {
                val wingPath = androidx.compose.ui.graphics.Path().apply {
                    moveTo(hx + side * 10f, hy - 76f)
                    cubicTo(hx + side * 52f, hy - 66f,
                            hx + side * 54f, hy - 10f,
                            hx + side * 28f, hy + 26f)
                    cubicTo(hx + side * 22f, hy + 22f,
                            hx + side * 40f, hy - 6f,
                            hx + side * 36f, hy - 48f)
                    close()
                }
                drawPath(wingPath, paintAccent.copy(alpha = 0.92f))
                drawPath(wingPath, Color.White.copy(alpha = 0.85f), style = Stroke(width = 2f))
                drawLine(
                    Color.White,
                    Offset(hx + side * 6f,  hy - 68f),
                    Offset(hx + side * 24f, hy - 38f),
                    3f,
                    StrokeCap.Round,
                )
            }
            // An accent plate across the chin, centred on hx.
            drawRoundRect(
                color = paintAccent,
                topLeft = Offset(hx - 12f, hy + 50f),
                size    = androidx.compose.ui.geometry.Size(24f, 10f),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(3f, 3f),
            )
        }
    }

    // Eyes sit 25 px either side of centre and 18 px above it. Each eye is a lens shape made of
    // two cubics meeting at its left and right ends.
    for (side in listOf(-1, 1)) {
        val eyeCx = hx + side * 25f
        val eyeCy = hy - 18f
        val eyeW  = 26f
        val eyeH  = 15f

        val eyePath = androidx.compose.ui.graphics.Path().apply {
            moveTo(eyeCx - eyeW * 0.5f, eyeCy)
            cubicTo(eyeCx - eyeW * 0.2f, eyeCy - eyeH * 0.6f,
                    eyeCx + eyeW * 0.2f, eyeCy - eyeH * 0.6f,
                    eyeCx + eyeW * 0.5f, eyeCy)
            cubicTo(eyeCx + eyeW * 0.2f, eyeCy + eyeH * 0.6f,
                    eyeCx - eyeW * 0.2f, eyeCy + eyeH * 0.6f,
                    eyeCx - eyeW * 0.5f, eyeCy)
            close()
        }
        drawPath(eyePath, Color(0xFF020617))
        drawCircle(Color(0xFFF8FAFC).copy(alpha = 0.85f), 3.6f, Offset(eyeCx, eyeCy))
        // The pupil is nudged 0.4 px outward by side.
        drawCircle(Color(0xFF0F172A), 2.0f, Offset(eyeCx + side * 0.4f, eyeCy))
        drawCircle(Color.White, 0.9f, Offset(eyeCx - 0.7f, eyeCy - 0.7f))
        drawPath(eyePath, Color(0xFF94A3B8), style = Stroke(width = 1.8f))

        // A dark bar just above each eye's centre line spans 90 % of the eye's width.
        drawLine(
            Color(0xFF334155),
            Offset(eyeCx - eyeW * 0.45f, eyeCy - 1f),
            Offset(eyeCx + eyeW * 0.45f, eyeCy - 1f),
            2f, StrokeCap.Round,
        )
    }

    // Twenty-two vent holes, each drawn as a dark dot with a thin white highlight arc on its lower
    // edge.
    val ventHoles = listOf(
        Offset(hx - 28f, hy - 50f), Offset(hx - 14f, hy - 53f),
        Offset(hx,       hy - 54f), Offset(hx + 14f, hy - 53f),
        Offset(hx + 28f, hy - 50f),
        Offset(hx - 8f,  hy - 66f), Offset(hx + 8f,  hy - 66f),
        Offset(hx - 42f, hy - 12f), Offset(hx + 42f, hy - 12f),
        Offset(hx - 36f, hy + 4f),  Offset(hx + 36f, hy + 4f),
        Offset(hx - 5f,  hy + 11f), Offset(hx + 5f, hy + 11f),
        Offset(hx - 16f, hy + 30f), Offset(hx - 8f, hy + 30f),
        Offset(hx,       hy + 30f), Offset(hx + 8f, hy + 30f), Offset(hx + 16f, hy + 30f),
        Offset(hx - 8f,  hy + 40f), Offset(hx, hy + 40f), Offset(hx + 8f, hy + 40f),
        Offset(hx,       hy + 52f),
    )
    for (pt in ventHoles) {
        drawCircle(Color(0xFF0F172A), 2.8f, pt)
        drawArc(
            color      = Color.White.copy(alpha = 0.8f),
            startAngle = 30f, sweepAngle = 120f, useCenter = false,
            topLeft    = Offset(pt.x - 2.8f, pt.y - 2.8f),
            size       = androidx.compose.ui.geometry.Size(5.6f, 5.6f),
            style      = Stroke(0.9f),
        )
    }

    // Three rivets on the strap anchors: top centre and the two sides.
    val rivets = listOf(
        Offset(hx,       hy - 76f),
        Offset(hx - 50f, hy - 40f),
        Offset(hx + 50f, hy - 40f),
    )
    for (r in rivets) {
        drawCircle(Color(0xFFCBD5E1), 4.8f, r)
        drawCircle(Color(0xFF334155), 2.4f, r)
        drawCircle(Color.White, 1.0f, Offset(r.x - 1.2f, r.y - 1.2f))
    }

    // The grey outline is drawn last, so it frames the shell over every decoration.
    drawPath(maskPath, Color(0xFF475569), style = Stroke(width = 2.4f))
}

// Noise meter: a header plus a canvas with a crowd of fans, a gauge with a needle,
// speaker stacks and level bars.
@Composable
private fun NoiseMeterCanvas(
    awayColor: Color, homeColor: Color,
    progress: Float, pulse: Float,
    modifier: Modifier = Modifier,
) {
    // level rises from 0.25 toward 1 across the loop, plus nine ±0.06 wobbles, kept between 0.15
    // and 1. At progress 0.5 the wobble term is sin(9π) = 0, so level is 0.625.
    val level = (0.25f + 0.75f * progress + sin(progress * PI.toFloat() * 18f) * 0.06f).coerceIn(0.15f, 1f)
    // The dB value is 65 + (level × 55), truncated and capped at 120. Level 0.625 gives 65 + 34 =
    // 99 dB, and level 1 gives exactly 120.
    val dbVal = (65 + (level * 55f).toInt()).coerceAtMost(120)
    // The tier is chosen by level: below 0.45, below 0.72, below 0.90, or above. Level 0.625 falls
    // in the second band.
    val tier  = when { level < 0.45f -> "GOLF CLAP"; level < 0.72f -> "ARENA ROAR!"; level < 0.90f -> "BENCH BRAWL LOUD!"; else -> "⚡ ROOF BLOWN OFF!!!" }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The badge joins the dB number and the tier name, so both change together as level moves.
        BreakStageHeader("📢 MAKE SOME NOISE!!!",
            Color(0xFFFF5252),
            "$dbVal dB • $tier",
            Color(0xFFFFEA00))
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width; val h = size.height
            // Stadium dimensions, centered
            val stadiumL  = w * 0.05f; val stadiumT = h * 0.05f
            val stadiumW  = w * 0.90f; val stadiumH = h * 0.90f
            // stadiumB sits 28 px above the bottom of the stadium, and the level bars stand on it.
            val stadiumR  = stadiumL + stadiumW; val stadiumB = stadiumT + stadiumH - 28f

            // ── Arena floor ────────────────────────────────────────────────────
            drawRoundRect(
                brush = Brush.verticalGradient(listOf(Color(0xFF070D18), Color(0xFF122036), Color(0xFF09101D)),
                    startY = stadiumT, endY = stadiumT + stadiumH),
                topLeft = Offset(stadiumL, stadiumT), size = Size(stadiumW, stadiumH),
                cornerRadius = CornerRadius(40f, 40f))

            // ── Two rows of fans in the crowd ──────────────────────────────────
            for (row in 0..1) {
                // Two rows of 16 fans, 34 px apart. The second row is drawn lower and after the
                // first, so it overlaps it.
                val rowY = stadiumT + 36f + row * 34f
                for (col in 0..15) {
                    // Fan x runs from 14 % to 86 % of the width in 4.8 % steps (0.14 + 15 × 0.048
                    // = 0.86).
                    val frac = col * 0.048f + 0.14f
                    val fx = stadiumL + frac * stadiumW
                    // absSin gives 20 bounces per loop, each offset by col + row radians. The jump
                    // height is level × 10 px, so louder moments make higher jumps.
                    val jumpY = absSin(progress * PI.toFloat() * 20f + col + row) * (level * 10f)
                    val fy = rowY - jumpY
                    // (col + row) parity alternates away and home shirts in a checkerboard across
                    // both rows.
                    val fanColor = if ((col + row) % 2 == 0) awayColor.copy(alpha = 0.55f)
                    else homeColor.copy(alpha = 0.55f)
                    // (col + row) % 3 cycles three skin tones. Hair colour, below, uses parity
                    // instead.
                    val skinColor = Color(if ((col+row)%3==0) 0xFFFCD34D else if ((col+row)%3==1) 0xFFF5CB90 else 0xFFE5B979)

                    // Torso
                    drawLine(skinColor, Offset(fx, fy+4f), Offset(fx, fy+12f), strokeWidth = 6f, cap = StrokeCap.Round)
                    // Shirt
                    drawRoundRect(fanColor, topLeft=Offset(fx-12f, fy+8f), size=Size(24f,20f), cornerRadius=CornerRadius(12f,4f))

                    // Head
                    drawCircle(skinColor, radius=9f, center=Offset(fx, fy))
                    // Hair/helmet
                    val hairColor = if ((col+row)%2==0) Color(0xFF3D2B1F) else Color(0xFF0F172A)
                    drawArc(hairColor, 180f, 180f, false, Offset(fx-9.5f, fy-10.5f), Size(19f,18f))
                    // Eyes and mouth
                    drawPlayerFace(fx, fy, 9f, dir=0f, fierce=false)

                    // Raised arms when loud
                    if (level > 0.50f && (col+row)%3==0) {
                        // Every third fan waves once level passes 0.50. The arm turns 1440° (four
                        // turns) per loop; 0.017453292 converts degrees to radians.
                        val armAngle = (progress * 1440f + col * 45f) * 0.017453292f
                        drawLine(Color.White.copy(alpha = 0.55f),
                            Offset(fx, fy-12f),
                            Offset(fx+cos(armAngle)*16f, fy-12f+sin(armAngle)*8f),
                            strokeWidth=5f, cap=StrokeCap.Round)
                    }
                    // Flash camera occasionally
                    val flOn = ((col * 7 + row * 13 + (progress * 36f).toInt()) % 19 == 0)
                    // The flash fires when (col·7 + row·13 + step) % 19 is 0. step is progress ×
                    // 36, truncated, so the pattern shifts about every 0.42 s. For example, col 2,
                    // row 0 at step 5 gives 14 + 0 + 5 = 19, so that fan flashes.
                    if (flOn) drawCircle(Color.White.copy(alpha = 0.85f), radius=7f, center=Offset(fx, fy))
                }
            }

            // ── Arena wall ─────────────────────────────────────────────────────
            // Electronic noise meter display embedded in wall
            val gaugeCX = stadiumL + stadiumW * 0.50f
            // The gauge centre sits at 35 % of the stadium height and mid-width. Its 230 px width
            // is fixed and does not follow the canvas size.
            val gaugeCY = stadiumT + stadiumH * 0.35f
            val gW = 230f  // full gauge width
            val gR = gW * 0.5f

            // Dark panel background
            drawArc(
                brush = Brush.radialGradient(listOf(Color(0xFF1E293B), Color(0xFF0F172A)),
                    center = Offset(gaugeCX, gaugeCY), radius = gR),
                startAngle=180f, sweepAngle=180f, useCenter=true,
                topLeft = Offset(gaugeCX - gR, gaugeCY - gR),
                size = Size(gW, gW))

            // Gauge arc
            drawArc(Color(0xFF334155), startAngle=180f, sweepAngle=180f, useCenter=false,
                topLeft = Offset(gaugeCX - gR, gaugeCY - gR),
                size = Size(gW, gW), style = Stroke(2.5f))

            // Tick marks
            for (t in 0..10) {
                // Eleven ticks from 195° to 345° in 15° steps, inside the panel's 180° to 360°.
                // Even ticks are long majors. Ticks 0 to 4 are green, 5 to 7 yellow and 8 to 10
                // red.
                val tAngle = (195f + t * 15f) * 0.017453292f
                val isMaj = t % 2 == 0
                val tR1 = if (isMaj) gR - 18f else gR - 12f; val tR2 = gR - 4f
                drawLine(
                    when { t >= 8 -> Color(0xFFFF1E1E); t >= 5 -> Color(0xFFFACC15); else -> Color(0xFF3FB950) },
                    Offset(gaugeCX + cos(tAngle) * tR1,
                           gaugeCY + sin(tAngle) * tR1),
                    Offset(gaugeCX + cos(tAngle) * tR2,
                           gaugeCY + sin(tAngle) * tR2),
                    strokeWidth = if (isMaj) 3.5f else 2f, cap=StrokeCap.Round)
            }

            // Color arc track
            drawArc(Color(0xFF1E293B), startAngle=195f, sweepAngle=150f, useCenter=false,
                topLeft = Offset(gaugeCX - (gR-16f), gaugeCY - (gR-16f)),
                size = Size((gR-16f)*2f, (gR-16f)*2f), style = Stroke(14f, cap=StrokeCap.Round))

            // Filled arc — gradient sweep
            val arcSweep = 150f * level
            // The filled arc sweeps 150·level degrees from 195°, the same span as the ticks. The
            // gradient runs left to right across the gauge width, so the fill turns red as it
            // reaches the right side.
            val brush2 = Brush.horizontalGradient(
                listOf(Color(0xFF3FB950), Color(0xFFFACC15), Color(0xFFEF4444)),
                gaugeCX - gR, gaugeCX + gR)
            drawArc(brush2, startAngle=195f, sweepAngle=arcSweep, useCenter=false,
                topLeft = Offset(gaugeCX - (gR-16f), gaugeCY - (gR-16f)),
                size = Size((gR-16f)*2f, (gR-16f)*2f), style = Stroke(14f, cap=StrokeCap.Round))

            // Needle
            val nAngle = (195f + 150f * level) * 0.017453292f
            // The needle ends at the same angle as the filled arc, 195° + 150°·level. It is drawn
            // twice: a dark copy shifted (2, 3) px as a shadow, then the white needle.
            drawLine(Color.Black.copy(alpha = 0.5f), Offset(gaugeCX+2f, gaugeCY+3f),
                Offset(gaugeCX+cos(nAngle)*(gR-14f)+2f, gaugeCY+sin(nAngle)*(gR-14f)+3f),
                strokeWidth=5.5f, cap=StrokeCap.Round)
            drawLine(Color.White, Offset(gaugeCX,gaugeCY),
                Offset(gaugeCX+cos(nAngle)*(gR-14f), gaugeCY+sin(nAngle)*(gR-14f)),
                strokeWidth=4.5f, cap=StrokeCap.Round)
            drawCircle(Color(0xFF0F172A), radius=13f, center=Offset(gaugeCX,gaugeCY))
            drawCircle(Color(0xFFFFEA00), radius=8.5f, center=Offset(gaugeCX,gaugeCY))
            drawCircle(Color.White, radius=3.5f, center=Offset(gaugeCX,gaugeCY))

            // dB readout box
            drawRoundRect(Color(0xFF0F172A), topLeft=Offset(gaugeCX-44f, gaugeCY+10f),
                size=Size(88f,22f), cornerRadius=CornerRadius(6f,6f))
            // The readout border turns red when level passes 0.85.
            drawRoundRect(if(level>0.85f) Color(0xFFFF1E1E) else Color(0xFFFFEA00),
                topLeft=Offset(gaugeCX-44f, gaugeCY+10f), size=Size(88f,22f),
                cornerRadius=CornerRadius(6f,6f), style=Stroke(1.5f))

            // Wall border in team color
            drawRoundRect(
                if(level>0.86f) Color(0xFFFF1E1E) else awayColor,
                topLeft=Offset(stadiumL, stadiumT), size=Size(stadiumW, stadiumH),
                cornerRadius=CornerRadius(40f,40f), style=Stroke(7f))

            // ── Speaker stacks on wall corners ─────────────────────────────────
            for (side in 0..1) {
                // Speakers hang 58 px inside each side wall, centred at 36 % of the stadium
                // height, on poles from the top edge.
                val spX = if (side == 0) stadiumL + 58f else stadiumR - 58f
                val spY = stadiumT + stadiumH * 0.36f
                // Support poles
                drawLine(Color(0xFF64748B), Offset(spX-14f, stadiumT+6f), Offset(spX-14f, spY-68f), strokeWidth=3f)
                drawLine(Color(0xFF64748B), Offset(spX+14f, stadiumT+6f), Offset(spX+14f, spY-68f), strokeWidth=3f)
                // Speaker cabinet
                drawRoundRect(Color(0xFF1E293B), topLeft=Offset(spX-30f, spY-68f),
                    size=Size(60f,136f), cornerRadius=CornerRadius(12f,12f))
                drawRoundRect(Color(0xFF64748B), topLeft=Offset(spX-30f, spY-68f),
                    size=Size(60f,136f), cornerRadius=CornerRadius(12f,12f), style=Stroke(3f))
                // Woofer speakers — grow with level
                val wr = (17f + 5f * pulse * level)
                // Each woofer's radius is 17 + 5·pulse·level, so it throbs with the pulse and more
                // strongly as the crowd gets louder.
                drawCircle(Color(0xFF0F172A), wr, Offset(spX, spY-30f))
                drawCircle(awayColor, 8f, Offset(spX, spY-30f))
                drawCircle(Color(0xFF0F172A), wr, Offset(spX, spY+30f))
                drawCircle(homeColor, 8f, Offset(spX, spY+30f))
                // Sound waves emanating from speaker
                for (w2 in 1..3) {
                    // Three wave arcs at 62, 84 and 106 px, each pushed out by (progress × 48) %
                    // 20. That creeps outward up to 20 px and snaps back 2.4 times per loop.
                    val wr2 = 40f + w2 * 22f + (progress * 48f) % 20f
                    // The left speaker's arcs span −45° to 45°, facing right. The right speaker's
                    // span 135° to 225°, facing left, so both point into the arena.
                    val ba = if (side == 0) -45f else 135f
                    drawArc(Color(0xFF38BDF8).copy(alpha=level*0.48f),
                        ba, 90f, false, Offset(spX-wr2, spY-wr2), Size(wr2*2f,wr2*2f),
                        style=Stroke(4f, cap=StrokeCap.Round))
                }
            }

            // ── Animated sound wave bars across floor ──────────────────────────
            val numBB  = 14; val bMaxH = stadiumH * 0.48f
            // Fourteen bars share 72 % of the width, centred. Each cell is split into 10 segments
            // of bMaxH / 10, which is 4.8 % of the stadium height.
            val usableW = stadiumW * 0.72f
            val bLeft  = stadiumL + (stadiumW - usableW) * 0.5f
            val cellW  = usableW / numBB; val cellH = bMaxH / 10
            for (b in 0 until numBB) {
                // Each bar bounces on its own phase, offset 0.55 rad per bar, so the bars ripple
                // across.
                val sineV  = absSin(progress * PI.toFloat() * 14f + b * 0.55f)
                // The envelope keeps each bar between 62 % and 100 % of the current level.
                val envel  = 0.38f * sineV + 0.62f
                // frac is level × envelope, clamped to 0.12 to 1. Level 0.625 with sineV 0.5 gives
                // an envelope of 0.81 and frac 0.506.
                val frac   = (level * envel).coerceIn(0.12f, 1f)
                // The number of lit segments is frac × 10, truncated and clamped to 1 to 10. Frac
                // 0.506 lights 5, and at least one segment is always lit.
                val active = (frac * 10).toInt().coerceIn(1, 10)
                val cx     = bLeft + b * cellW + cellW * 0.14f
                val cw     = cellW * 0.72f
                for (bl in 0 until 10) {
                    // Segment bl counts up from the floor line, bl = 0 at the bottom. Each segment
                    // is cellH − 6 px tall, leaving a 6 px gap between segments.
                    val cy    = stadiumB - (bl + 1) * cellH + 4f; val ch2 = cellH - 6f
                    val lit   = bl < active
                    // The top two segments are red and 5 to 7 are yellow. The lower five use the
                    // team colour by bar parity.
                    val col   = when {
                        bl >= 8  -> Color(0xFFFF1E1E); bl >= 5 -> Color(0xFFFACC15)
                        else     -> if (b % 2 == 0) awayColor else homeColor
                    }
                    drawRoundRect(if (lit) col else Color(0xFF1E293B).copy(alpha = 0.45f),
                        Offset(cx, cy), Size(cw, ch2), CornerRadius(6f,6f))
                    if (lit) drawRoundRect(Color.White.copy(alpha = 0.28f),
                        Offset(cx+4f, cy+2f), Size(cw-8f, ch2*0.35f), CornerRadius(3f,3f))
                }
                // A white peak cap floats 10 px above the top lit segment and bobs up to 6 px
                // higher with the pulse.
                val pkBot = stadiumB - active * cellH - 10f - pulse * 6f
                drawRoundRect(Color.White, Offset(cx, pkBot), Size(cw, 6f), CornerRadius(3f,3f))
            }

        }
    }
}

/**
 * Returns |sin(rad)|, a 0-to-1 bounce that repeats every π radians rather than every 2π.
 */
fun absSin(rad: Float): Float {
    val s = sin(rad)
    return if (s < 0f) -s else s
}

// 🌭 CONCESSION DASH — Hot Dog vs Nachos vs Turbo Coffee race to the finish line
@Composable
private fun SnackRaceCanvas(
    progress: Float, // 0..1
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    val winningIdx = slotNum % 3 // 0=Hot Dog, 1=Nachos, 2=Turbo Coffee
    val racerNames = listOf("HOT DOG", "NACHOS", "TURBO COFFEE")
    val racerColors = listOf(Color(0xFFEF4444), Color(0xFFFACC15), Color(0xFF38BDF8))

    // The runners arrive at progress 0.84. The last 16 % of the loop is the finish celebration.
    val isArrived = progress >= 0.84f

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The title and badge colour are passed by position between named arguments, which Kotlin
        // allows because they sit in their own parameter slots.
        BreakStageHeader(
            title = "🌭 CONCESSION DASH!!!",
            Color(0xFFF59E0B),
            badgeText = if (isArrived) "🏆 PHOTO FINISH: ${racerNames[winningIdx]}!" else "HOT DOG vs NACHOS vs COFFEE",
            Color(0xFF3FB950)
        )

        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val rL = w * 0.05f
            val rT = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            
            // 3 parallel directional lanes (Hot Dog, Nachos, Coffee)
            val laneH = rH / 3f
            // The start is at 11 % and the finish at 86 % of the rink width. runProg maps linearly
            // onto that span.
            val startX = rL + (rW * 0.11f)
            val finishX = rL + (rW * 0.86f)

            drawRealIce(rL, rT, rW, rH, Color(0xFFF59E0B))

            // Lanes
            val laneBrush = Brush.verticalGradient(
                colors = listOf(Color(0xFF7F1D1D).copy(alpha = 0.55f), Color(0xFF991B1B).copy(alpha = 0.65f), Color(0xFF7F1D1D).copy(alpha = 0.55f)),
                startY = rT + 12f,
                endY = rT + rH - 12f
            )
            // One red rounded panel under all three lanes, inset 16 px at the sides and 12 px top
            // and bottom.
            drawRoundRect(
                brush = laneBrush,
                topLeft = Offset(rL + 16f, rT + 12f),
                size = Size(rW - 32f, rH - 24f),
                cornerRadius = CornerRadius(30f, 30f)
            )

            // Starting line
            drawLine(
                color = Color.White.copy(alpha = 0.55f),
                start = Offset(startX - 24f, rT + 14f),
                end = Offset(startX - 24f, rT + rH - 14f),
                strokeWidth = 5f
            )

            // Dashed dividers between the lanes
            for (i in 1 until 3) {
                // The dividers fall at laneH and 2·laneH, splitting the rink into three equal
                // lanes.
                val ly = rT + i * laneH
                // Fourteen dashes per divider, each 28 px long, one every (rW − 72) / 14 px from
                // 36 px inside the left edge.
                repeat(14) { j ->
                    val xPos = rL + 36f + j * ((rW - 72f) / 14f)
                    drawLine(
                        color = Color.White.copy(alpha = 0.38f),
                        start = Offset(xPos, ly),
                        end = Offset(xPos + 28f, ly),
                        strokeWidth = 4f,
                        cap = StrokeCap.Round
                    )
                }
            }

            // Photo finish line vertical checkered flag
            val chkCount = 12
            // Twelve squares per column. The two 9 px columns either side of finishX swap black
            // and white, making a checkerboard strip.
            val chkH = (rH - 28f) / chkCount
            for (i in 0 until chkCount) {
                val cy = rT + 14f + i * chkH
                val fCol = if (i % 2 == 0) Color.White else Color(0xFF0F172A)
                val lCol = if (i % 2 == 0) Color(0xFF0F172A) else Color.White
                drawRect(fCol, Offset(finishX - 9f, cy), Size(9f, chkH))
                drawRect(lCol, Offset(finishX, cy), Size(9f, chkH))
            }
            // Dark caps at both ends of the finish strip act as the posts for the tape and
            // beacons.
            drawRoundRect(Color(0xFF334155), Offset(finishX - 18f, rT + 6f), Size(36f, 22f), CornerRadius(6f, 6f))
            drawRoundRect(Color(0xFF334155), Offset(finishX - 18f, rT + rH - 28f), Size(36f, 22f), CornerRadius(6f, 6f))

            // On arrival the post tops glow with the pulse. Before that a straight red tape spans
            // the finish.
            if (isArrived) {
                drawCircle(Color.White.copy(alpha = pulse * 0.75f), radius = 28f, center = Offset(finishX, rT + 17f))
                drawCircle(Color.White.copy(alpha = pulse * 0.75f), radius = 28f, center = Offset(finishX, rT + rH - 17f))
            } else {
                drawLine(Color(0xFFEF4444), Offset(finishX + 4f, rT + 14f), Offset(finishX + 4f, rT + rH - 14f), 5f)
            }

            // Finish tape snaps toward the winner's lane once a food wins
            if (isArrived) {
                // holdProg runs from 0 to 1 over the final 16 % of the loop and bends the two tape
                // halves.
                val holdProg = ((progress - 0.84f) / 0.16f).coerceIn(0f, 1f)
                // The centre of the winner's lane. The broken tape ends spread from 28 to 48 px
                // above and below it while drifting 38 px past the line.
                val bayYY = rT + (winningIdx + 0.5f) * laneH
                drawLine(
                    color = Color(0xFFEF4444),
                    start = Offset(finishX + 4f, rT + 14f),
                    end = Offset(finishX + 4f + 38f * holdProg, bayYY - 28f - holdProg * 20f),
                    strokeWidth = 5f
                )
                drawLine(
                    color = Color(0xFFEF4444),
                    start = Offset(finishX + 4f, rT + rH - 14f),
                    end = Offset(finishX + 4f + 38f * holdProg, bayYY + 28f + holdProg * 20f),
                    strokeWidth = 5f
                )
            }

            // Compute runner coordinates in each lane
            val travelProg = (progress / 0.84f).coerceIn(0f, 1f)

            // Runners are drawn in lane order, so a later lane overlaps the previous one where
            // their figures meet.
            for (i in 0 until 3) {
                // The winner's boost is sin(πt) × 0.05 + 0.06t, which ends at +0.06. A loser's is
                // sin(πt(i + 2)) × 0.06 − 0.04t, which ends at −0.04 because sin of a whole
                // multiple of π is 0. At t = 0.5 the winner is at 0.5 + 0.05 + 0.03 = 0.58 of the
                // course.
                val isWinner = i == winningIdx
                
                // The winner builds a growing lead; the others wobble and fall back
                val boost = if (isWinner) sin(PI.toFloat() * travelProg) * 0.05f + 0.06f * travelProg
                else sin(PI.toFloat() * travelProg * (i + 2f)) * 0.06f - 0.04f * travelProg

                // Sprint drive: winners pull ahead past the line, losers stay short of it
                val runProg = (travelProg + boost).coerceIn(0f, if (isWinner) 1.03f else 0.94f)
                // The clamp makes the result certain: the winner's runProg tops out at 1.03, just
                // past the line, and every loser's at 0.94, short of it. A loser at t = 1 would
                // reach 0.96 and is held at 0.94.
                val runX = startX + (finishX - startX) * runProg
                // Each runner bobs ±6 px, 14 times per loop, offset by lane index.
                val runY = rT + (i + 0.5f) * laneH + sin(PI.toFloat() * progress * 28f + i) * 6f

                // The stride swing is ±18 px, 16 cycles per loop, offset 1.3 rad per lane, and it
                // drives both legs and both arms.
                val strideLeg = sin(PI.toFloat() * progress * 32f + i * 1.3f) * 18f

                // All runners draw with horizontal speed lines trailing behind
                drawRoundRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color.Transparent, racerColors[i].copy(alpha = 0.45f)),
                        startX = runX - 115f,
                        endX = runX - 26f
                    ),
                    topLeft = Offset(runX - 115f, runY - 18f),
                    size = Size(90f, 35f),
                    cornerRadius = CornerRadius(15f, 15f)
                )

                // Everything in the block, from the shadow to the costume, is enlarged 10 % around
                // the runner's centre. The speed trail drawn before it stays unscaled.
                scale(1.1f, 1.1f, pivot = Offset(runX, runY)) {
                    // Shadow on ice
                    drawOval(Color.Black.copy(alpha = 0.38f), topLeft = Offset(runX - 32f, runY + 34f), size = Size(64f, 14f))

                    // Shared runner base: legs, sneakers and arms
                    // [LEFT SPRINT LEG]
                    val kneeL = Offset(runX - 12f - strideLeg * 0.4f, runY + 25f)
                    // The legs mirror each other around runX: a positive strideLeg spreads both
                    // feet outward and a negative one draws them in.
                    val footL = Offset(runX - 16f - strideLeg, runY + 36f)
                    drawLine(Color(0xFF1E293B), Offset(runX - 8f, runY + 15f), kneeL, 9f, cap = StrokeCap.Round) // thigh
                    drawCircle(Color(0xFF1E293B), 4.5f, kneeL)
                    drawLine(Color.White, kneeL, footL, 8f, cap = StrokeCap.Round) // white shin sock
                    drawLine(racerColors[i], Offset(kneeL.x - 2f, kneeL.y + 4f), Offset(kneeL.x + 2f, kneeL.y + 4f), 2f)
                    drawRoundRect(racerColors[i], Offset(footL.x - 12f, footL.y - 2f), Size(20f, 9f), CornerRadius(4f, 4f))
                    drawRoundRect(Color.White, Offset(footL.x - 13f, footL.y + 6f), Size(22f, 4f), CornerRadius(2f, 2f))
                    drawLine(Color.White, Offset(footL.x - 6f, footL.y + 1f), Offset(footL.x + 2f, footL.y + 1f), 1.5f)
                    drawLine(Color.White, Offset(footL.x - 6f, footL.y + 3f), Offset(footL.x + 2f, footL.y + 3f), 1.5f)

                    // [RIGHT SPRINT LEG]
                    val kneeR = Offset(runX + 12f + strideLeg * 0.4f, runY + 25f)
                    val footR = Offset(runX + 16f + strideLeg, runY + 36f)
                    drawLine(Color(0xFF1E293B), Offset(runX + 8f, runY + 15f), kneeR, 9f, cap = StrokeCap.Round)
                    drawCircle(Color(0xFF1E293B), 4.5f, kneeR)
                    drawLine(Color.White, kneeR, footR, 8f, cap = StrokeCap.Round)
                    drawLine(racerColors[i], Offset(kneeR.x - 2f, kneeR.y + 4f), Offset(kneeR.x + 2f, kneeR.y + 4f), 2f)
                    drawRoundRect(racerColors[i], Offset(footR.x - 12f, footR.y - 2f), Size(20f, 9f), CornerRadius(4f, 4f))
                    drawRoundRect(Color.White, Offset(footR.x - 13f, footR.y + 6f), Size(22f, 4f), CornerRadius(2f, 2f))
                    drawLine(Color.White, Offset(footR.x - 6f, footR.y + 1f), Offset(footR.x + 2f, footR.y + 1f), 1.5f)
                    drawLine(Color.White, Offset(footR.x - 6f, footR.y + 3f), Offset(footR.x + 2f, footR.y + 3f), 1.5f)

                    // [ARMS DASH]
                    val armSwing = strideLeg * 0.85f
                    // The arms use 85 % of the stride swing with the opposite sign, so hands move
                    // inward while feet move outward.
                    val elbowL = Offset(runX - 22f + armSwing * 0.5f, runY + 4f)
                    val handL = Offset(runX - 32f + armSwing, runY - 4f)
                    drawLine(Color.White, Offset(runX - 16f, runY - 2f), elbowL, 6f, cap = StrokeCap.Round)
                    drawLine(Color.White, elbowL, handL, 5.5f, cap = StrokeCap.Round)
                    drawCircle(Color.White, 6f, handL)

                    val elbowR = Offset(runX + 22f - armSwing * 0.5f, runY + 4f)
                    val handR = Offset(runX + 32f - armSwing, runY - 4f)
                    drawLine(Color.White, Offset(runX + 16f, runY - 2f), elbowR, 6f, cap = StrokeCap.Round)
                    drawLine(Color.White, elbowR, handR, 5.5f, cap = StrokeCap.Round)
                    drawCircle(Color.White, 6f, handR)

                    // Custom Prop overrides:
                    when (i) {
                        // Each costume is drawn over the shared legs and arms in the same scaled
                        // frame, and i picks it.
                        0 -> {
                            // HOT DOG Runner: a long hot dog body
                            // Bun
                            drawRoundRect(Color(0xFFD97706), Offset(runX - 44f, runY - 20f), Size(88f, 40f), CornerRadius(20f, 20f))
                            // Seeds on bun
                            for (k in -2..2) {
                                drawCircle(Color(0xFFFEF08A), 2.2f, center = Offset(runX + k * 12f, runY - 15f))
                            }
                            // Grilled sausage
                            drawRoundRect(Color(0xFFB91C1C), Offset(runX - 54f, runY - 11f), Size(108f, 22f), CornerRadius(11f, 11f))
                            for (k in -2..2) {
                                drawLine(Color(0xFF450A0A).copy(alpha = 0.65f), Offset(runX + k * 14f - 3f, runY - 8f), Offset(runX + k * 14f + 3f, runY + 8f), 2.5f)
                            }
                            // Yellow Mustard
                            val stripPath = Path().apply {
                                moveTo(runX - 38f, runY)
                                // The mustard zigzag has six 12 px steps, alternating 6 px above
                                // and below the centre line.
                                for (px in 1..6) lineTo(runX - 38f + px * 12f, runY + if (px % 2 == 0) -6f else 6f)
                            }
                            drawPath(stripPath, Color(0xFFFFEA00), style = Stroke(width = 5f, cap = StrokeCap.Round))
                            // Condiment droplets trailing behind
                            for (s in 0 until 3) {
                                val offX = 58f + s * 14f
                                // Condiment droplets trail 58 to 86 px behind and jiggle ±4 px.
                                val offY = sin(progress * 40f + s) * 4f
                                drawCircle(Color(0xFFFFEA00), 2.5f, Offset(runX - offX, runY - 6f + offY))
                                drawCircle(Color(0xFFDC2626), 2.2f, Offset(runX - offX - 6f, runY + 4f - offY))
                            }
                            drawPlayerFace(runX + 26f, runY - 2f, 13f, 1f, true)
                        }
                        1 -> {
                            // NACHOS Runner: a tortilla chip with cheese and toppings
                            // Tortilla Cone triangle
                            val chipCone = Path().apply {
                                moveTo(runX, runY - 38f)
                                lineTo(runX + 44f, runY + 24f)
                                lineTo(runX - 44f, runY + 24f)
                                close()
                            }
                            drawPath(chipCone, Color(0xFFF59E0B))
                            drawPath(chipCone, Color(0xFFFEF08A), style = Stroke(width = 4f))
                            // Warm yellow cheese orb on cone
                            drawArc(Color(0xFFFFEA00), 180f, 180f, true, Offset(runX - 22f, runY - 30f), Size(44f, 30f))
                            drawCircle(Color.White, 7f, Offset(runX, runY - 22f)) // cheese peak drip
                            // Tomato and jalapeno pieces
                            drawCircle(Color(0xFFEF4444), 6.5f, Offset(runX - 16f, runY + 10f))
                            drawCircle(Color(0xFF16A34A), 6.5f, Offset(runX + 18f, runY + 12f))
                            drawCircle(Color(0xFF86EFAC), 2.5f, Offset(runX + 18f, runY + 12f))
                            // Crumb trail dropping!
                            val crInv = (runY + 24f) + (progress * 120f) % 18f
                            // The crumb falls 0 to 18 px below the chip's base and resets, about
                            // 6.7 times per loop ((progress × 120) % 18).
                            drawCircle(Color(0xFFFFEA00), 3.5f, Offset(runX - 36f, crInv))

                            drawPlayerFace(runX + 4f, runY - 2f, 14f, 1f, false)
                            // Dark translucent visor across the face
                            drawRoundRect(Color(0xFF0F172A).copy(alpha = 0.32f), Offset(runX - 8f, runY - 10f), Size(28f, 9f), CornerRadius(3f, 3f))
                        }
                        else -> {
                            // TURBO COFFEE Runner: a steaming coffee cup
                            // Steam wisps rising strongly
                            for (s in 0 until 3) {
                                // The steam puffs rise up to 28 px and reset, five cycles per
                                // loop, staggered 14 px apart. Each later puff is 2 px larger.
                                val vOffY = (progress * 140f + s * 14f) % 28f
                                drawCircle(Color.White.copy(alpha = 0.48f), 6f + s * 2f, Offset(runX - 10f + s * 10f, runY - 44f - vOffY))
                            }
                            // Cup frame
                            val disposCup = Path().apply {
                                moveTo(runX - 26f, runY - 26f)
                                lineTo(runX + 26f, runY - 26f)
                                lineTo(runX + 20f, runY + 24f)
                                lineTo(runX - 20f, runY + 24f)
                                close()
                            }
                            drawPath(disposCup, Color(0xFFF8FAFC))
                            // Coffee sleeve band
                            drawRoundRect(Color(0xFFB45309), Offset(runX - 23f, runY - 8f), Size(46f, 20f), CornerRadius(4f, 4f))
                            drawCircle(Color(0xFF16A34A), 7f, Offset(runX - 10f, runY + 2f))
                            // Lid
                            drawRoundRect(Color(0xFF38BDF8), Offset(runX - 30f, runY - 34f), Size(60f, 10f), CornerRadius(5f, 5f))
                            // Coffee drops splashing off the lid
                            for (d in 0 until 3) {
                                // Drops hop up to 16 px off the lid and reset, staggered 12 px
                                // apart. Each later drop sits 10 px farther back.
                                val dY = runY - 36f - (progress * 100f + d * 12f) % 16f
                                drawCircle(Color(0xFF78350F), 2.5f, Offset(runX - 20f - d * 10f, dY))
                            }
                            drawPlayerFace(runX + 6f, runY - 4f, 13f, 1f, true)
                        }
                    }
                }
            }

            // Highlight ring around the winner at the finish line
            if (isArrived) {
                // The same lane centre used for the tape. The ring is centred on the finish line
                // rather than on the runner, who stops 3 % past it.
                val bYY = rT + (winningIdx + 0.5f) * laneH
                drawCircle(Color(0xFF3FB950).copy(alpha = pulse), 58f, Offset(finishX, bYY), style = Stroke(width = 8f))
            }
        }
    }
}

// Throws the given throwable as is, whether checked or not; the return type lets callers write `throw rethrow(e)`.
@Suppress("UNREACHABLE_CODE")
private fun rethrow(thrown: Throwable): RuntimeException {
    throw thrown
}

// Draws the face of a player figure centred at (hx, hy); detail grows with the head radius.
fun DrawScope.drawPlayerFace(hx: Float, hy: Float, rad: Float, dir: Float, fierce: Boolean) {
    // Larger heads use the realistic face renderer
    if (rad >= 6f) {
        // Any radius of 6 or more goes to drawRealisticHumanFace and returns at once, so the rest
        // of this method only ever draws faces smaller than 6. Every call in this file passes 9 or
        // more.
        drawRealisticHumanFace(Offset(hx, hy), rad, dir, fierce)
        return
    }
    // dir shifts the eyes sideways by 18 % of the radius per unit, making the face look toward a
    // side.
    val eOffX = dir * (rad * 0.18f)
    val eyeY = hy - rad * 0.08f
    val lEyeX = hx - rad * 0.34f + eOffX
    val rEyeX = hx + rad * 0.34f + eOffX
    // Below a radius of 6 these floors always win: rad × 0.21 is under 1.26, so the eyes are 2.4,
    // the iris 1.6 and the pupil 1.0.
    val eyeR = (rad * 0.21f).coerceAtLeast(2.4f)
    val irisR = (rad * 0.14f).coerceAtLeast(1.6f)
    val pupR = (rad * 0.08f).coerceAtLeast(1.0f)
    
    // Professional Ear Definition (only high LOD)
    if (rad >= 8f) {
        val earY = eyeY + rad * 0.1f
        val earR = rad * 0.18f
        val strokeWidth = (rad * 0.05f).coerceAtLeast(1f)
        
        if (dir > -0.6f) { // Left ear visible
            drawArc(
                color = Color(0xFFFDE68A),
                startAngle = 90f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hx - rad - earR * 0.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f)
            )
            drawArc(
                color = Color(0xFFD97706).copy(alpha = 0.3f),
                startAngle = 90f, sweepAngle = 180f, useCenter = false,
                topLeft = Offset(hx - rad - earR * 0.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f),
                style = Stroke(width = strokeWidth)
            )
        }
        if (dir < 0.6f) { // Right ear visible
            drawArc(
                color = Color(0xFFFDE68A),
                startAngle = -90f, sweepAngle = 180f, useCenter = true,
                topLeft = Offset(hx + rad - earR * 1.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f)
            )
            drawArc(
                color = Color(0xFFD97706).copy(alpha = 0.3f),
                startAngle = -90f, sweepAngle = 180f, useCenter = false,
                topLeft = Offset(hx + rad - earR * 1.5f, earY - earR),
                size = Size(earR * 2, earR * 2.5f),
                style = Stroke(width = strokeWidth)
            )
        }
    }

    // Professional Head Detail
    if (rad >= 10f) {
        // Cheek definition
        drawOval(
            color = Color(0xFFD97706).copy(alpha=0.2f),
            topLeft = Offset(hx - rad*0.8f + eOffX, hy - rad*0.2f),
            size = Size(rad*0.5f, rad*1.2f)
        )
        // Head Hair Line (Inner highlight)
        drawArc(
            color = Color(0xFFD97706).copy(alpha=0.25f),
            startAngle = 20f, sweepAngle = 140f, useCenter = false,
            topLeft = Offset(hx - rad*0.85f, hy - rad*0.85f),
            size = Size(rad*1.7f, rad*1.75f),
            style = Stroke(width = rad*0.15f)
        )
    }

    // Eye Whites & Iris & Pupil & Glints
    drawCircle(Color.White, eyeR, Offset(lEyeX, eyeY))
    drawCircle(Color.White, eyeR, Offset(rEyeX, eyeY))
    
    // The iris and pupil shift a further 1.1 px per unit of dir inside the eye whites.
    val irisDirX = dir * 1.1f
    // Iris
    drawCircle(Color(0xFF3D2B1F), irisR, Offset(lEyeX + irisDirX, eyeY))
    drawCircle(Color(0xFF3D2B1F), irisR, Offset(rEyeX + irisDirX, eyeY))
    
    // Pupil (Black center)
    drawCircle(Color.Black, pupR, Offset(lEyeX + irisDirX, eyeY))
    drawCircle(Color.Black, pupR, Offset(rEyeX + irisDirX, eyeY))
    
    // Proper Specular Highlights (Reflections from light source)
    val gX = lEyeX + irisDirX - pupR * 0.5f; val gY = eyeY - pupR * 0.5f
    val gXr = rEyeX + irisDirX - pupR * 0.5f; val gYr = eyeY - pupR * 0.5f
    drawCircle(Color.White, pupR * 0.5f, Offset(gX, gY)) // Sharp spark
    drawCircle(Color.White, pupR * 0.5f, Offset(gXr, gYr))
    
    drawCircle(Color.White.copy(alpha = 0.6f), pupR * 0.2f, Offset(lEyeX + irisDirX + pupR * 0.5f, eyeY + pupR * 0.4f)) // Secondary reflection
    drawCircle(Color.White.copy(alpha = 0.6f), pupR * 0.2f, Offset(rEyeX + irisDirX + pupR * 0.5f, eyeY + pupR * 0.4f))

    // Eyelids (Eyeliner detail)
    if (rad >= 12f) {
        val lidStrk = (rad * 0.05f).coerceAtLeast(1f)
        drawArc(color = Color(0xFFD97706).copy(alpha=0.6f), startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = Offset(lEyeX - eyeR, eyeY - eyeR * 1.1f), size = Size(eyeR * 2, eyeR * 1.8f), style = Stroke(width = lidStrk))
        drawArc(color = Color(0xFFD97706).copy(alpha=0.6f), startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = Offset(rEyeX - eyeR, eyeY - eyeR * 1.1f), size = Size(eyeR * 2, eyeR * 1.8f), style = Stroke(width = lidStrk))
    }

    // Professional Brows
    val browY = eyeY - eyeR - rad * 0.08f
    // A fierce face tilts the brows by 10 % of the radius, raising the outer ends and lowering the
    // inner ones into a frown.
    val tilt = if (fierce) rad * 0.1f else 0f
    val bStrk = (rad * 0.13f).coerceAtLeast(1.6f)
    val browColor = Color(0xFF334155)
    // The left brow drops toward its inner, right-hand end and the right brow mirrors it, so the
    // two slant toward the nose.
    drawLine(browColor, Offset(lEyeX - eyeR, browY - tilt * 0.4f), Offset(lEyeX + eyeR, browY + tilt), bStrk, StrokeCap.Round)
    drawLine(browColor, Offset(rEyeX - eyeR, browY + tilt), Offset(rEyeX + eyeR, browY - tilt * 0.4f), bStrk, StrokeCap.Round)

    // Anatomic Nose (Shadows + Bridge)
    val nX = hx + eOffX * 1.1f
    val nY1 = eyeY + rad * 0.05f
    val nY2 = hy + rad * 0.12f
    if (rad >= 12f) {
        drawLine(Color(0xFFD97706).copy(alpha = 0.5f), Offset(nX, nY1), Offset(nX, nY2), rad * 0.08f, StrokeCap.Round)
        drawArc(Color(0xFFD97706).copy(alpha = 0.65f), 180f, 180f, false, Offset(nX - rad*0.12f, nY2 - rad*0.05f), Size(rad*0.24f, rad*0.12f), style = Stroke(width = rad*0.06f))
    } else {
        // For the small faces that reach here, rad × 0.09 is always below 1.2, so the nose dot is
        // 1.2 px.
        val noseR = (rad * 0.09f).coerceAtLeast(1.2f)
        drawCircle(Color(0xFFD97706).copy(alpha = 0.65f), noseR, Offset(nX, hy + rad * 0.10f))
    }

    // Mouth / Open-Jaw Shape
    val mW = rad * 0.54f
    // The mouth box is 54 % of the radius wide and 24 % tall, 28 % of the radius below centre, and
    // shifted by 80 % of the eye offset.
    val mH = rad * 0.24f
    val mX = hx + eOffX * 0.8f - mW * 0.5f
    val mY = hy + rad * 0.28f
    
    // A fierce face gets an open mouth: dark fill, a teeth line across the middle and lip lines on
    // the top and bottom edges.
    if (fierce) {
        // Fierce Open Mouth
        drawRoundRect(
            color = Color(0xFF271300), // Dark mouth interior
            topLeft = Offset(mX, mY),
            size = Size(mW, mH),
            cornerRadius = CornerRadius(rad*0.05f)
        )
        // White teeth
        drawLine(Color.White, Offset(mX + mW*0.1f, mY + mH*0.5f), Offset(mX + mW*0.9f, mY + mH*0.5f), mH*0.6f, StrokeCap.Round)
        
        // Lip highlight
        drawLine(Color(0xFFB55C62), Offset(mX, mY), Offset(mX + mW, mY), rad*0.08f, StrokeCap.Round)
        drawLine(Color(0xFFC76B73), Offset(mX, mY + mH), Offset(mX + mW, mY + mH), rad*0.10f, StrokeCap.Round)
    } else if (rad >= 15f) {
        // Realistic Smile Shape
        val path = Path().apply {
            moveTo(mX, mY + mH * 0.5f)
            quadraticTo(mX + mW * 0.25f, mY - mH * 0.2f, mX + mW * 0.5f, mY + mH * 0.2f)
            quadraticTo(mX + mW * 0.75f, mY - mH * 0.2f, mX + mW, mY + mH * 0.5f)
        }
        drawPath(path, Color(0xFFB55C62), style = Stroke(width = rad*0.08f, cap = StrokeCap.Round))
        // Top lip definition
        drawArc(Color(0xFFC76B73), 0f, 180f, false, Offset(mX, mY), Size(mW, mH*1.2f), style = Stroke(width = rad*0.12f, cap = StrokeCap.Round))
        // Teeth highlight
        drawArc(Color.White, 10f, 160f, false, Offset(mX + mW*0.1f, mY + mH*0.2f), Size(mW*0.8f, mH*0.8f), style=Stroke(width=rad*0.1f, cap=StrokeCap.Round))
    } else {
        // Small smile for distance
        drawArc(
            color = Color(0xFF0F172A),
            startAngle = 10f, sweepAngle = 160f, useCenter = true,
            topLeft = Offset(mX, mY), size = Size(mW, mH)
        )
        if (rad >= 10f) drawLine(Color.White, Offset(mX+mW*0.22f, mY+mH*0.36f), Offset(mX+mW*0.78f, mY+mH*0.36f), (rad*0.12f).coerceAtLeast(1.6f), StrokeCap.Round)
    }
}

// Chuck-a-puck toss stage: a header plus a canvas that draws the ice rink, the cone
// targets, the crowd, the rotating prize car and the flying pucks.
@Composable
private fun ChuckPuckCanvas(
    awayName: String,
    homeName: String,
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    // subP is just the loop progress under a phase-style name.
    val subP = progress
    // slotNum % 4 picks one of four scripted outcomes. Even outcomes hand the prize to the away
    // team and odd ones to home, with the jersey number taken from winNums by the same index.
    val winIdx = slotNum % 4
    val winNums = listOf(42, 19, 88, 27)
    val winNum = winNums[winIdx]
    val awayWins = (winIdx % 2 == 0)
    val winCol = if (awayWins) awayColor else homeColor
    // The team name is cut to its first 8 characters and upper-cased to fit the badge.
    val winTag = (if (awayWins) awayName else homeName).take(8).uppercase()
    // The winning puck is index 12 to 15 of the 18 thrown. That is always one of the last six, so
    // the prize lands late in the barrage.
    val winPuck = winIdx + 12
    // The win shows from 0.74. The winning puck has landed by 0.715 at the latest (launch at most
    // 0.375 plus a 0.34 flight), so it is already in the centre.
    val isWon = subP >= 0.74f

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BreakStageHeader(
            "🎯 CHUCK-A-PUCK TOSS!!!",
            Color(0xFFFFEA00),
            if (isWon) "🏆 WINNER: $winTag #$winNum!" else "AIM FOR CENTER PRIZE CAR!",
            if (isWon) Color(0xFF3FB950) else winCol
        )

        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            val rBot = rTop + rH
            val cx = rLeft + rW * 0.5f
            val cy = rTop + rH * 0.5f
            // The target radius is 39 % of the rink height, so the rings fit vertically with room
            // for the crowd strips.
            val maxR = rH * 0.39f

            drawRealIce(rLeft, rTop, rW, rH, Color(0xFFFACC15))

            drawLine(Color(0xFF3B82F6).copy(alpha = 0.38f), Offset(rLeft + rW * 0.25f, rTop + 8f), Offset(rLeft + rW * 0.25f, rBot - 8f), strokeWidth = 7f)
            drawLine(Color(0xFF3B82F6).copy(alpha = 0.38f), Offset(rLeft + rW * 0.75f, rTop + 8f), Offset(rLeft + rW * 0.75f, rBot - 8f), strokeWidth = 7f)
            drawLine(Color(0xFFEF4444).copy(alpha = 0.48f), Offset(cx, rTop + 8f), Offset(cx, rBot - 8f), strokeWidth = 8f)

            // Rings from the shadow down to the bullseye are drawn from largest to smallest. Away
            // is outermost and home in the middle, with white between and a dark, yellow-edged
            // centre.
            drawCircle(Color(0xFF000000).copy(alpha = 0.42f), radius = maxR + 10f, center = Offset(cx, cy + 6f))
            drawCircle(awayColor.copy(alpha = 0.45f), radius = maxR, center = Offset(cx, cy))
            drawCircle(Color(0xFFFFFFFF).copy(alpha = 0.9f), radius = maxR * 0.72f, center = Offset(cx, cy))
            drawCircle(homeColor.copy(alpha = 0.85f), radius = maxR * 0.46f, center = Offset(cx, cy))
            drawCircle(Color(0xFF1E293B), radius = maxR * 0.24f, center = Offset(cx, cy))
            drawCircle(Color(0xFFFFEA00), radius = maxR * 0.24f, center = Offset(cx, cy), style = Stroke(width = 4f))

            drawLine(Color(0xFFFFFFFF).copy(alpha = 0.35f), Offset(cx - maxR * 1.08f, cy), Offset(cx + maxR * 1.08f, cy), strokeWidth = 2.5f)
            drawLine(Color(0xFFFFFFFF).copy(alpha = 0.35f), Offset(cx, cy - maxR * 1.08f), Offset(cx, cy + maxR * 1.08f), strokeWidth = 2.5f)

            // Four cones at 45°, 135°, 225° and 315°, at 92 % of the target radius, just inside
            // the outer ring.
            val coneDist = maxR * 0.92f
            for (c in 0 until 4) {
                val cAng = (c * 90f + 45f) * (Math.PI.toFloat() / 180f)
                val px = cx + cos(cAng) * coneDist
                val py = cy + sin(cAng) * coneDist

                drawOval(Color(0xFF000000).copy(alpha = 0.42f), topLeft = Offset(px - 15f, py + 4f), size = Size(30f, 12f))

                val coneP = Path()
                coneP.moveTo(px, py - 22f)
                coneP.lineTo(px - 13f, py + 10f)
                coneP.lineTo(px + 13f, py + 10f)
                coneP.close()
                drawPath(coneP, Color(0xFFF97316))
                drawLine(Color(0xFFFFFFFF), Offset(px - 7f, py - 2f), Offset(px + 7f, py - 2f), strokeWidth = 4f)
            }

            val crowdCnt = 10
            for (cf in 0 until crowdCnt) {
                // Ten fans from 10 % to 89.2 % of the rink width in 8.8 % steps. Even fans stand
                // along the top edge and odd fans along the bottom, each facing the ice.
                val fx = rLeft + rW * (0.10f + cf * 0.088f)
                val isTop = (cf % 2 == 0)
                val fy = if (isTop) (rTop + 4f) else (rBot - 4f)
                // Every third fan wears away and the rest wear home, so the stands are not a
                // simple alternation.
                val fCol = if (cf % 3 == 0) awayColor else homeColor
                val fSkin = Color(if (cf % 2 == 0) 0xFFF3C6A5 else 0xFFE5B979)

                val tossWave = sin(Math.PI.toFloat() * progress * 12f + cf * 1.5f) * 8f
                // The tossing arm swings ±8 px toward the ice: down for the top row, up for the
                // bottom row.
                val tossArmY = if (isTop) (fy + 10f + tossWave) else (fy - 10f - tossWave)

                drawRoundRect(fCol.copy(alpha = 0.85f), topLeft = Offset(fx - 10f, if (isTop) fy - 8f else fy), size = Size(20f, 16f), cornerRadius = CornerRadius(4f, 4f))
                drawCircle(fSkin, radius = 7f, center = Offset(fx, if (isTop) fy - 12f else fy + 16f))
                drawArc(fCol, startAngle = if (isTop) 180f else 0f, sweepAngle = 180f, useCenter = true, topLeft = Offset(fx - 7.5f, if (isTop) fy - 19f else fy + 10f), size = Size(15f, 10f))

                drawLine(fCol, Offset(fx + 8f, if (isTop) fy - 2f else fy + 6f), Offset(fx + 16f, tossArmY), strokeWidth = 5f, cap = StrokeCap.Round)
                drawCircle(if (cf % 2 == 0) Color(0xFFFFEA00) else fSkin, radius = 4f, center = Offset(fx + 16f, tossArmY))
            }

            // The dark turntable under the car keeps a 44 px radius whatever the rink size.
            drawCircle(Color(0xFF0F172A), radius = 44f, center = Offset(cx, cy))
            drawCircle(Color(0xFF38BDF8).copy(alpha = pulse * 0.75f), radius = 44f, center = Offset(cx, cy), style = Stroke(width = 3.5f))
            drawCircle(Color(0xFF94A3B8), radius = 41f, center = Offset(cx, cy), style = Stroke(width = 2f))

            // The car turns 180° per loop around the target centre. Everything in the block is
            // drawn facing right (headlights at +x) before the rotation is applied.
            val carRot = 180f * progress
            withTransform(transformBlock = {
                rotate(degrees = carRot, pivot = Offset(cx, cy))
            }) {
                drawOval(Color(0xFFDC2626).copy(alpha = 0.35f), topLeft = Offset(cx - 32f, cy - 18f), size = Size(64f, 36f))
                drawOval(Color(0xFFFEF08A).copy(alpha = 0.45f), topLeft = Offset(cx + 22f, cy - 16f), size = Size(38f, 14f))
                drawOval(Color(0xFFFEF08A).copy(alpha = 0.45f), topLeft = Offset(cx + 22f, cy + 2f), size = Size(38f, 14f))

                for (wheel in 0 until 4) {
                    // Even wheels sit on the left and odd ones on the right; the first two are on
                    // the top and the last two on the bottom, giving four corners.
                    val wheelX = if (wheel % 2 == 0) cx - 22f else cx + 10f
                    val wheelY = if (wheel < 2) cy - 20f else cy + 14f
                    drawRoundRect(Color(0xFF020617), topLeft = Offset(wheelX, wheelY), size = Size(13f, 7f), cornerRadius = CornerRadius(2.5f, 2.5f))
                    drawCircle(Color(0xFFCBD5E1), radius = 2.5f, center = Offset(wheelX + 6.5f, wheelY + 3.5f))
                    drawCircle(Color(0xFFFF0000), radius = 1.2f, center = Offset(wheelX + 4f, wheelY + 3.5f))
                }

                drawRoundRect(brush = Brush.horizontalGradient(listOf(Color(0xFF991B1B), Color(0xFFEF4444), Color(0xFFDC2626)), startX = cx - 30f, endX = cx + 30f), topLeft = Offset(cx - 30f, cy - 15f), size = Size(60f, 30f), cornerRadius = CornerRadius(12f, 12f))

                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(cx + 24f, cy - 6f), size = Size(6f, 12f), cornerRadius = CornerRadius(2f, 2f))
                drawLine(Color(0xFFFFFFFF).copy(alpha = 0.9f), Offset(cx - 28f, cy - 2.5f), Offset(cx + 28f, cy - 2.5f), strokeWidth = 2.5f)
                drawLine(Color(0xFFFFFFFF).copy(alpha = 0.9f), Offset(cx - 28f, cy + 2.5f), Offset(cx + 28f, cy + 2.5f), strokeWidth = 2.5f)

                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(cx - 12f, cy - 11f), size = Size(24f, 22f), cornerRadius = CornerRadius(6f, 6f))
                drawCircle(Color(0xFFFFFFFF), radius = 5f, center = Offset(cx - 2f, cy))
                drawCircle(Color(0xFF38BDF8), radius = 2f, center = Offset(cx + 1f, cy))

                drawRoundRect(Color(0xFF1E293B), topLeft = Offset(cx - 30f, cy - 14f), size = Size(6f, 28f), cornerRadius = CornerRadius(2f, 2f))
                drawCircle(Color(0xFFFF3333), radius = 3f, center = Offset(cx - 29f, cy - 9f))
                drawCircle(Color(0xFFFF3333), radius = 3f, center = Offset(cx - 29f, cy + 9f))
                drawCircle(Color(0xFFFFEA00), radius = 3f, center = Offset(cx + 28f, cy - 9f))
                drawCircle(Color(0xFFFFEA00), radius = 3f, center = Offset(cx + 28f, cy + 9f))
            }

            val puckCount = 18
            for (i8 in 0 until puckCount) {
                // Launches are staggered 0.025 apart, so puck 17 leaves at 0.425. Every flight
                // lasts 0.34 of the loop (about 5.1 s), so the last puck lands at 0.765.
                val startT = i8 * 0.025f
                val flightT = ((subP - startT) / 0.34f).coerceIn(0f, 1f)
                if (flightT > 0f) {
                    // This ease-out makes flightT 0.5 give easeT 0.75: pucks cover most of the
                    // distance early and slow into the landing.
                    val easeT = 1f - (1f - flightT) * (1f - flightT)
                    // Consecutive pucks start 137.5° apart around the target so their paths spread
                    // evenly. Adding winIdx × 3 rotates the whole pattern per outcome.
                    val angle = (i8 + winIdx * 3) * 137.5f * (Math.PI.toFloat() / 180f)
                    // The start points lie on an ellipse at 56 % of the rink width and height from
                    // the centre, which is just beyond the rink edges at the far sides.
                    val startX = cx + cos(angle) * (rW * 0.56f)
                    val startY = cy + sin(angle) * (rH * 0.56f)

                    val isWinPuck = (i8 == winPuck)
                    // The winning puck lands 4 px from dead centre. Every other puck lands between
                    // 28 % and about 95 % of the target radius from a fixed hash. For i8 1 with
                    // winIdx 0, 29 % gives 0.28 + 0.29 × 0.68 = 0.477 of the radius.
                    val endDist = if (isWinPuck) 4f else maxR * 0.28f + ((i8 * 29 + winIdx * 17) % 100) / 100f * (maxR * 0.68f)
                    // The landing direction is 0.4 rad past the launch direction, so each puck
                    // curves slightly rather than flying straight at the centre.
                    val endX = cx + cos(angle + 0.4f) * endDist
                    val endY = cy + sin(angle + 0.4f) * endDist

                    // For the first 78 % of the flight the puck arcs up to 68 px above its ground
                    // path. In the last 22 % it makes one small 16 px bounce.
                    val loftY = if (flightT < 0.78f) {
                        sin((flightT / 0.78f) * Math.PI.toFloat()) * 68f
                    } else {
                        sin(((flightT - 0.78f) / 0.22f) * Math.PI.toFloat()) * 16f
                    }

                    val px = startX + (endX - startX) * easeT
                    val py = startY + (endY - startY) * easeT - loftY

                    val pCol = if (isWinPuck) winCol else (if (i8 % 2 == 0) awayColor else homeColor)
                    // A faint line runs from each launch point to the puck. Its alpha drops from
                    // 0.22 to 0.088 as the puck nears its landing.
                    drawLine(Color(0xFFFFFFFF).copy(alpha = (1f - easeT * 0.6f) * 0.22f), Offset(startX, startY), Offset(px, py), strokeWidth = 3.5f, cap = StrokeCap.Round)

                    if (isWinPuck) {
                        drawCircle(Color(0xFFFFEA00).copy(alpha = 0.8f * pulse), radius = 28f, center = Offset(px, py))
                    }

                    // The winning puck is drawn larger, radius 19 against 15, with the winner's
                    // colour on its cap, and has a pulsing yellow halo from the line above.
                    draw3DPuck(px, py, rad = if (isWinPuck) 19f else 15f, topCol = pCol)
                }
            }

            if (isWon) {
                // The win effects use a fixed point at the centre rather than the winning puck's
                // actual position, 4 px away.
                val winPuckX = cx
                val winPuckY = cy + 4f

                val spotBeam = Path()
                spotBeam.moveTo(winPuckX - 28f, rTop + 6f)
                spotBeam.lineTo(winPuckX - 95f, winPuckY + 45f)
                spotBeam.lineTo(winPuckX + 95f, winPuckY + 45f)
                spotBeam.lineTo(winPuckX + 28f, rTop + 6f)
                spotBeam.close()
                // The spotlight trapezoid fades downward, and its top alpha follows the pulse.
                drawPath(spotBeam, brush = Brush.verticalGradient(listOf(Color(0xFFFFEA00).copy(alpha = 0.35f * pulse), Color.Transparent), startY = rTop + 6f, endY = winPuckY + 50f))

                val badgeY = winPuckY - 60f
                drawCircle(Color(0xFFFFEA00), radius = 18f, center = Offset(winPuckX, badgeY))
                drawCircle(winCol, radius = 14f, center = Offset(winPuckX, badgeY))
                drawCircle(Color(0xFFFFEA00), radius = 5f, center = Offset(winPuckX, badgeY))

                // Two ribbon tails hang from the prize badge, mirrored 8 to 16 px either side of
                // centre.
                val lTail = Path()
                lTail.moveTo(winPuckX - 8f, badgeY + 12f)
                lTail.lineTo(winPuckX - 16f, badgeY + 36f)
                lTail.lineTo(winPuckX - 8f, badgeY + 30f)
                lTail.close()
                val rTail = Path()
                rTail.moveTo(winPuckX + 8f, badgeY + 12f)
                rTail.lineTo(winPuckX + 16f, badgeY + 36f)
                rTail.lineTo(winPuckX + 8f, badgeY + 30f)
                rTail.close()
                drawPath(lTail, winCol)
                drawPath(rTail, winCol)

                for (ray in 0 until 8) {
                    // Eight rays 45° apart turn 720° per loop, reaching from 34 px to 80 px around
                    // the car.
                    val rAng = (ray * 45f + 720f * progress) * (Math.PI.toFloat() / 180f)
                    drawLine(Color(0xFFFFEA00).copy(alpha = pulse), Offset(cx + cos(rAng) * 34f, cy + sin(rAng) * 34f), Offset(cx + cos(rAng) * 80f, cy + sin(rAng) * 80f), strokeWidth = 6f, cap = StrokeCap.Round)
                }
                // The ring radius grows as the pulse dims: 0.28·maxR at pulse 1, and 24.75 px more
                // at pulse 0.45, so it breathes out of phase with its own brightness.
                drawCircle(winCol.copy(alpha = pulse), radius = (maxR * 0.28f + (1f - pulse) * 45f), center = Offset(cx, cy), style = Stroke(width = 8f))
            }
        }
    }
}
