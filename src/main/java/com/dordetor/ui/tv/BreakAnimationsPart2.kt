package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.drawscope.withTransform
import com.dordetor.domain.model.TeamSide
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast

// StatShowCanvas: stat header above an animated tug-of-war canvas for the two teams.
@Composable
fun StatShowCanvas(
    awayName: String, homeName: String, awayScore: Int, homeScore: Int,
    awaySog: Int, homeSog: Int, awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier
) {
    // Blue used only as the header title colour; the meter ticks below use the same value through
    // their own literal.
    val dG = Color(0xFF79C0FF)
    // slam ramps from 0 to 1 over the first 45% of progress and then holds at 1, so every meter
    // starts at an even 50/50 split and slides to its real ratio by progress 0.45; progress 0.225
    // gives slam 0.5 and moves each split halfway.
    val slam = (progress / 0.45f).coerceIn(0f, 1f)
    // Shot counts are tripled with a floor of 12 per team, so the third meter can never divide by
    // zero and low counts stay near even: 10 against 2 shots gives 30 and 12, an away share of
    // 30/42 ≈ 0.71, while 0 against 0 gives 12/24 = 0.5.
    val aB = (awaySog * 3).coerceAtLeast(12)
    val hB = (homeSog * 3).coerceAtLeast(12)

    // The Column stacks the header over the canvas; because the canvas carries weight(1f), it gets
    // whatever height the header leaves.
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Team names are cut to their first 8 characters and upper-cased so the badge text keeps a
        // bounded length, with each team's shot count placed next to its name.
        BreakStageHeader("📊 PERIOD STAT SHOWDOWN!", dG, "${awayName.take(8).uppercase()} $awaySog SOG  •  $homeSog SOG ${homeName.take(8).uppercase()}", homeColor)
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            // Every position in this canvas is derived from its size: the rink starts 5% in from
            // the left and top and spans 90% of width and height, so the scene scales with the
            // space the Column gives it.
            val w = size.width;
            val h = size.height;
            val rL = w * 0.05f;
            val rT = h * 0.05f;
            val rW = w * 0.9f;
            val rH = h * 0.9f
            // drawRealIce is called first so everything after it is layered above it, starting
            // with the translucent dark plate inset 6 px on each side that sits behind the meters.
            drawRealIce(rL, rT, rW, rH, Color(0xFF388BFD))
            drawRoundRect(Color(0xFF060D1A).copy(0.72f), Offset(rL + 6f, rT + 6f), Size(rW - 12f, rH - 12f), CornerRadius(36f))
            // Seven faint vertical guides at each eighth of the rink width, inset 14 px from top
            // and bottom; guide 4 lands on the half-way x that the brighter centre line then draws
            // over.
            for (gx in 1..7) drawLine(
                Color(0xFF388BFD).copy(0.14f),
                Offset(rL + rW * (gx / 8f), rT + 14f),
                Offset(rL + rW * (gx / 8f), rT + rH - 14f),
                2f
            )
            // The brighter centre line marks 50% of the rink width, which is also where every
            // meter's split rests while slam is still 0.
            drawLine(Color.White.copy(0.32f), Offset(rL + rW * 0.5f, rT + 16f), Offset(rL + rW * 0.5f, rT + rH - 16f), 3f)

            // RIVALRY METERS (sliding center split from goal, shot and pace ratios)
            val s1r = (awayScore + 1f) / (awayScore + homeScore + 2f)
            // As with the goal share just above, one is added to each team and two to the total,
            // so a 0–0 game or zero shots yields exactly 0.5 and never divides by zero; 12 shots
            // against 4 gives 13/18 ≈ 0.72.
            val s2r = (awaySog + 1f) / (awaySog + homeSog + 2f)
            // Share of the tripled, floored shot values; because each side is at least 12, the
            // denominator is at least 24.
            val s3r = aB.toFloat() / (aB + hB)
            // Row order is fixed: row 0 shows the goal share, row 1 the shot share and row 2 the
            // floored share; each value is the away team's fraction of its bar.
            val rr = listOf(s1r, s2r, s3r)

            // Each bar spans from 11% to 89% of the rink width, 78% wide, and is 17% of the rink
            // height tall.
            val mx = rL + rW * 0.11f;
            val mW = rW * 0.78f;
            val mh = rH * 0.17f
            // One pass draws a complete meter row back to front: rods, frame, ticks, both fills,
            // gloss, chevrons, both avatars and finally the spark and puck at the split.
            for (i in 0..2) {
                // Rows start at 18%, 46% and 74% of the rink height; with bars 17% tall the last
                // row ends at 91%, still inside the rink.
                val ry = rT + rH * (0.18f + i * 0.28f);
                // Clamping to 0.18–0.82 keeps at least 18% of each bar in each team's colour so
                // neither fill disappears; a 9–0 goal share of 10/11 ≈ 0.91 is drawn as 0.82.
                val fRaw = rr[i].coerceIn(0.18f, 0.82f);
                // The rendered share is blended from 0.5 toward the clamped value by slam: fRaw
                // 0.82 with slam 0.5 gives 0.5 + 0.32 × 0.5 = 0.66.
                val fRend = 0.5f + (fRaw - 0.5f) * slam
                // The away fill grows from the bar's left end and the home fill is the remainder
                // to the right; sx, the x of the split, is where the spark and puck are centred.
                val fWAway = mW * fRend;
                val fWHome = mW - fWAway;
                val sx = mx + fWAway;
                // cy is the vertical middle of the bar, shared by the rods, the avatars and the
                // spark.
                val cy = ry + mh * 0.5f

                // Side rods out to the team avatars
                val xAwayW = rL + 0.052f * rW
                // The avatars sit at 5.2% and 94.8% of the rink width, outside the bar's ends; the
                // rods drawn next bridge each gap from avatar to bar.
                val xHomeW = rL + 0.948f * rW
                drawLine(Color(0xFF94A3B8), Offset(xAwayW, cy), Offset(mx, cy), 10f)
                drawLine(Color(0xFF94A3B8), Offset(mx + mW, cy), Offset(xHomeW, cy), 10f)

                // A dark backing and a white outline, both 7 px larger than the bar on every side,
                // frame it; the ticks hang just above this frame.
                drawRoundRect(Color(0xFF050B14), Offset(mx - 7f, ry - 7f), Size(mW + 14f, mh + 14f), CornerRadius(24f))
                drawRoundRect(Color.White.copy(0.24f), Offset(mx - 7f, ry - 7f), Size(mW + 14f, mh + 14f), CornerRadius(24f), style = Stroke(2.5f))
                // Nine ticks at each tenth of the bar; the middle one, tk 5, is 10 px long instead
                // of 6 so the even-split point stands out.
                for (tk in 1..9) {
                    val tx = mx + tk / 10f * mW;
                    val tL = if (tk == 5) 10f else 6f
                    drawLine(Color(0xFF79C0FF).copy(0.45f), Offset(tx, ry - 7f - tL), Offset(tx, ry - 7f), 2.5f)
                }

                drawRoundRect(homeColor.copy(0.9f), Offset(mx, ry), Size(mW, mh), CornerRadius(20f)) // Home color under the full bar
                // Drawn after the full-width home bar, the away fill covers it from the left for
                // fWAway pixels, so the visible colour boundary falls exactly at sx.
                drawRoundRect(awayColor, Offset(mx, ry), Size(fWAway, mh), CornerRadius(20f))
                // Gloss strip over the top 30% of the bar, inset 10 px at each end and drawn
                // across both fills.
                drawRoundRect(
                    Color.White.copy(0.32f),
                    Offset(mx + 10f, ry + 4f),
                    Size(mW - 20f, mh * 0.3f),
                    CornerRadius(10f)
                )
                // shOff advances 90 px per unit of progress and wraps every 36; only 40% of it is
                // applied below, so chevrons creep up to 14.4 px toward the split and then snap
                // back.
                val shOff = (progress * 90f) % 36f
                // Up to five chevrons per side, spaced a fifth of that side's fill width apart, so
                // their spacing tightens as a team's fill shrinks.
                for (c in 0..4) {
                    val cxL = mx + 24f + c * (fWAway * 0.2f) + shOff * 0.4f;
                    // An away chevron is drawn only if it starts at least 28 px short of the
                    // split, which drops those that would run into the spark; away chevrons point
                    // right, toward the split.
                    if (cxL < mx + fWAway - 28f) {
                        drawLine(Color.White.copy(0.30f), Offset(cxL, ry + mh * 0.25f), Offset(cxL + 12f, ry + mh * 0.5f), 4f, StrokeCap.Round)
                        drawLine(Color.White.copy(0.30f), Offset(cxL + 12f, ry + mh * 0.5f), Offset(cxL, ry + mh * 0.75f), 4f, StrokeCap.Round)
                    }
                    // Home chevrons mirror the away ones from the bar's right end, point left
                    // toward the split, and are likewise dropped within 28 px of sx.
                    val cxR = mx + mW - 24f - c * (fWHome * 0.2f) - shOff * 0.4f;
                    if (cxR > sx + 28f) {
                        drawLine(Color.White.copy(0.30f), Offset(cxR, ry + mh * 0.25f), Offset(cxR - 12f, ry + mh * 0.5f), 4f, StrokeCap.Round)
                        drawLine(Color.White.copy(0.30f), Offset(cxR - 12f, ry + mh * 0.5f), Offset(cxR, ry + mh * 0.75f), 4f, StrokeCap.Round)
                    }
                }

                // Team avatars at both ends of the meter
                drawCircle(awayColor, mh * 0.46f, Offset(xAwayW, cy))
                // The away avatar is built from a team-colour disc, a white ring, a darker inner
                // disc, a white X from the two lines below and a yellow centre dot, all scaled
                // from the bar height mh.
                drawCircle(Color.White.copy(0.9f), mh * 0.46f, Offset(xAwayW, cy), style = Stroke(3.5f))
                drawCircle(Color(0xFF0F172A).copy(0.6f), mh * 0.32f, Offset(xAwayW, cy))
                drawLine(
                    Color.White,
                    Offset(xAwayW - mh * 0.16f, cy - mh * 0.16f),
                    Offset(xAwayW + mh * 0.16f, cy + mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawLine(
                    Color.White,
                    Offset(xAwayW - mh * 0.16f, cy + mh * 0.16f),
                    Offset(xAwayW + mh * 0.16f, cy - mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawCircle(Color(0xFFFFEA00), 3.5f, Offset(xAwayW, cy))

                // Same layers as the away avatar, centred at xHomeW in the home colour.
                drawCircle(homeColor, mh * 0.46f, Offset(xHomeW, cy))
                drawCircle(Color.White.copy(0.9f), mh * 0.46f, Offset(xHomeW, cy), style = Stroke(3.5f))
                drawCircle(Color(0xFF0F172A).copy(0.6f), mh * 0.32f, Offset(xHomeW, cy))
                drawLine(
                    Color.White,
                    Offset(xHomeW - mh * 0.16f, cy - mh * 0.16f),
                    Offset(xHomeW + mh * 0.16f, cy + mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawLine(
                    Color.White,
                    Offset(xHomeW - mh * 0.16f, cy + mh * 0.16f),
                    Offset(xHomeW + mh * 0.16f, cy - mh * 0.16f),
                    strokeWidth = 2.5f
                )
                drawCircle(Color(0xFFFFEA00), 3.5f, Offset(xHomeW, cy))


                // 8-pointed spark where the away and home fills meet
                val clX = sx;
                val clY = ry + mh * 0.5f
                for (s2 in 0..7) {
                    // The eight spokes are 45° apart, the whole star turns 540° over the full
                    // progress, and each row starts 40° further round so the three sparks never
                    // align; at progress 0 row 1's first spoke points at 40°. Degrees are
                    // converted to radians here.
                    val sA = ((s2 * 45f) + progress * 540f + i * 40f) * (PI.toFloat() / 180f)
                    // Each spoke runs from an inner radius of 0.32·mh to a kink at 0.5·mh turned
                    // 0.22 rad ahead, then out to bO, which lengthens with pulse: 0.72·mh at pulse
                    // 0 and 1.04·mh at pulse 1.
                    val bI = mh * 0.32f;
                    val mI = mh * 0.5f;
                    val bO = mh * (0.72f + pulse * 0.32f)
                    drawPath(
                        androidx.compose.ui.graphics.Path().apply {
                            moveTo(
                                clX + cos(sA) * bI,
                                clY + sin(sA) * bI
                            )
                            lineTo(
                                clX + cos(sA + 0.22f) * mI,
                                clY + sin(sA + 0.22f) * mI
                            ); lineTo(
                            clX + cos(sA) * bO,
                            clY + sin(sA) * bO
                        )
                        },
                        Color(0xFFFFEA00).copy(0.95f),
                        style = Stroke(3.5f, cap = StrokeCap.Round)
                    )
                    // A thinner blue flick leaves each kink a further 0.30 rad round and stops at
                    // 85% of bO, giving each point a second tip.
                    drawPath(
                        androidx.compose.ui.graphics.Path().apply {
                            moveTo(
                                clX + cos(sA + 0.22f) * mI,
                                clY + sin(sA + 0.22f) * mI
                            ); lineTo(
                            clX + cos(sA + 0.22f + 0.30f) * (bO * 0.85f),
                            clY + sin(sA + 0.22f + 0.30f) * (bO * 0.85f)
                        )
                        },
                        Color(0xFF38BDF8).copy(0.85f),
                        style = Stroke(2f, cap = StrokeCap.Round)
                    )
                }
                // Two pulse-scaled glows at the split, then the puck 4 px below the bar centre,
                // drawn last so it sits over everything in the row.
                drawCircle(Color(0xFFFFEA00).copy(pulse * 0.85f), mh * 0.7f, Offset(clX, clY))
                drawCircle(Color.White.copy(pulse * 0.9f), mh * 0.35f, Offset(clX, clY))
                draw3DPuck(clX, clY + 4f, mh * 0.44f)
            }
        }
    }
}

/**
 * Number of horizontal strips the rink is cleaned in; progress is divided evenly among them, so
 * each lane owns 1/LANE_COUNT of the timeline and is laneH = rinkH / LANE_COUNT tall.
 */
private const val LANE_COUNT = 3

/**
 * Shows the rink being resurfaced lane by lane: a machine drives one lane per third of progress,
 * alternating direction, while finished lanes and the stretch behind the machine are repainted
 * with a fresh-ice gradient.
 */
@Composable
fun IceCleanCanvas(progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // connected is progress measured in lanes, 0 to 3: progress 0.5 gives 1.5, meaning lane 1 is
    // half done.
    val connected = (progress * LANE_COUNT).coerceIn(0f, LANE_COUNT.toFloat())
    // The lane index is clamped to the last lane, so progress 1.0 (connected 3) stays on lane 2
    // rather than naming a fourth lane.
    val currentLane = connected.toInt().coerceIn(0, LANE_COUNT - 1)
    // Fraction through the current lane; at progress 1.0 it is 3 − 2 = 1, so the last lane shows
    // complete and the machine at its far end.
    val laneProgress = (connected - currentLane).coerceIn(0f, 1f)
    // Even lanes are driven left to right, odd lanes right to left.
    val serpentineUp = currentLane % 2 == 0

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only a title and colour are passed with a null third argument, so this scene has no
        // badge text.
        BreakStageHeader(
            "🚜 ICE CLEANING!!!",
            Color(0xFF38BDF8),
            null
        )

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            val cw = size.width
            val ch = size.height
            // All rink geometry is taken from the canvas size with 5% margins; rinkBottom and
            // rinkRight close the rectangle for the gradient and the strip bounds.
            val padX = cw * 0.05f
            val padY = ch * 0.05f
            val rinkW = cw * 0.9f
            val rinkH = ch * 0.9f
            val rinkTop = padY
            val rinkBottom = padY + rinkH
            val rinkRight = padX + rinkW
            val laneH = rinkH / LANE_COUNT

            // Still-to-be-cleaned ice base.
            drawRealIce(
                padX,
                padY,
                rinkW,
                rinkH,
                Color(0xFF38BDF8)
            )

            // Faint scratch marks on the ice.
            for (i in 0 until 32) {
                // Scratch positions come from fixed multipliers modulo 100, so the same 32 marks
                // appear on every draw without random state; x spreads over the rink width minus a
                // 40 px margin on each side.
                val sx = padX + 40f + ((i * 73) % 100) / 100f * (rinkW - 80f)
                // y uses multiplier 41 with a 20 px margin top and bottom; each mark is a short
                // diagonal 44 px wide and 12 px tall.
                val sy = padY + 20f + ((i * 41) % 100) / 100f * (rinkH - 40f)
                drawLine(
                    color = Color.White.copy(alpha = 0.20f),
                    start = Offset(sx - 22f, sy - 6f),
                    end = Offset(sx + 22f, sy + 6f),
                    strokeWidth = 2.5f,
                    cap = StrokeCap.Round
                )
            }

            // Fresh-ice brush used for swept passes.
            val freshIce = Brush.linearGradient(
                colors = listOf(
                    Color(0xFF0284C7).copy(alpha = 0.62f),
                    Color(0xFF38BDF8).copy(alpha = 0.78f),
                    Color(0xFFBAE6FD).copy(alpha = 0.62f)
                ),
                start = Offset(padX, padY),
                end = Offset(rinkRight, rinkBottom)
            )

            // Paint already-swept lanes fully, plus the partially swept current lane.
            for (lane in 0..currentLane) {
                // Lanes before the current one are painted full width; the current lane gets a
                // strip whose edge follows the machine.
                val laneTop = rinkTop + lane * laneH
                val laneLeft: Float
                val laneWidth: Float
                if (lane < currentLane) {
                    laneLeft = padX
                    laneWidth = rinkW
                } else {
                    // sweep stays negative until the lane is 88% done, so snap is 0 for most of
                    // the lane and rises to 1 over the last 12%, letting the cleared strip jump
                    // the rest of the way across at the end; laneProgress 0.94 gives snap 0.5.
                    val sweep = (laneProgress - 0.88f) / 0.12f
                    val snap = sweep.coerceIn(0f, 1f)
                    if (serpentineUp) {
                        // On left-to-right lanes zamX is the machine centre minus 88 px, just
                        // behind it and never left of the rink. With padX 50, rinkW 1000 and
                        // laneProgress 0.5 the centre is at 550, zamX at 462, and with snap 0 the
                        // strip is 412 px wide; snap then widens it toward the right edge.
                        val zamX = (padX + 90f + (rinkW - 180f) * laneProgress - 88f)
                            .coerceAtLeast(padX)
                        val clearedEdge = (rinkRight - zamX) * snap + zamX
                        laneLeft = padX
                        laneWidth = (clearedEdge - padX).coerceAtLeast(0f)
                    } else {
                        // On right-to-left lanes zamX is the machine centre itself; rearX, 88 px
                        // to its right and capped at the rink's right edge, is where cleaning has
                        // reached, and snap pulls the strip's left edge from rearX all the way to
                        // padX.
                        val zamX = (rinkRight - 90f - (rinkW - 180f) * laneProgress)
                        val rearX = (88f + zamX).coerceAtMost(rinkRight)
                        val clearedEdge = rearX - (rearX - padX) * snap
                        laneLeft = clearedEdge
                        laneWidth = (rinkRight - laneLeft).coerceAtLeast(0f)
                    }
                }
                // Strips of 2 px or less are skipped, which covers the start of a lane when the
                // cleared width is still zero.
                if (laneWidth > 2f) {
                    // Each strip is laneH + 2 px tall so neighbouring lanes overlap slightly
                    // instead of leaving a seam between them.
                    drawRoundRect(
                        brush = freshIce,
                        topLeft = Offset(laneLeft, laneTop),
                        size = Size(laneWidth, laneH + 2f),
                        cornerRadius = CornerRadius(18f, 18f)
                    )
                    // Seven shimmer positions at each eighth of the full rink width; a pair of
                    // strokes is drawn only where the whole 48 px stroke fits inside this lane's
                    // strip, so shimmers appear one by one as the strip grows.
                    val shimmerCount = 7
                    for (s in 1..shimmerCount) {
                        val shimmerX = padX + rinkW * (s / (shimmerCount + 1f))
                        if (shimmerX - 24f >= laneLeft &&
                            shimmerX + 24f <= laneLeft + laneWidth
                        ) {
                            drawLine(
                                color = Color.White.copy(alpha = 0.34f),
                                start = Offset(shimmerX - 24f, laneTop + laneH * 0.32f),
                                end = Offset(shimmerX + 24f, laneTop + laneH * 0.32f),
                                strokeWidth = 4f,
                                cap = StrokeCap.Round
                            )
                            drawLine(
                                color = Color.White.copy(alpha = 0.20f),
                                start = Offset(shimmerX - 16f, laneTop + laneH * 0.68f),
                                end = Offset(shimmerX + 16f, laneTop + laneH * 0.68f),
                                strokeWidth = 3f,
                                cap = StrokeCap.Round
                            )
                        }
                    }
                }
            }

            // Rink markings.
            val midX = padX + rinkW * 0.50f
            // Markings are drawn after the fresh-ice strips so they stay visible over cleaned
            // lanes: blue lines at 32% and 68%, a red line at 50%, a centre circle with radius 18%
            // of the rink height and a centre dot.
            val midY = padY + rinkH * 0.50f
            val blueL = padX + rinkW * 0.32f
            val blueR = padX + rinkW * 0.68f
            drawLine(
                color = Color(0xFF3B82F6).copy(alpha = 0.58f),
                start = Offset(blueL, rinkTop + 8f),
                end = Offset(blueL, rinkBottom - 8f),
                strokeWidth = 8f
            )
            drawLine(
                color = Color(0xFF3B82F6).copy(alpha = 0.58f),
                start = Offset(blueR, rinkTop + 8f),
                end = Offset(blueR, rinkBottom - 8f),
                strokeWidth = 8f
            )
            drawLine(
                color = Color(0xFFEF4444).copy(alpha = 0.68f),
                start = Offset(midX, rinkTop + 8f),
                end = Offset(midX, rinkBottom - 8f),
                strokeWidth = 10f
            )
            drawCircle(
                color = Color(0xFF38BDF8).copy(alpha = 0.55f),
                radius = rinkH * 0.18f,
                center = Offset(midX, midY),
                style = Stroke(width = 5f)
            )
            drawCircle(
                color = Color(0xFF38BDF8).copy(alpha = 0.75f),
                radius = 9f,
                center = Offset(midX, midY)
            )

            // === Zamboni built from vector primitives ===
            val zamW = 180f
            // The machine is 180 px wide and its centre travels from 90 px in from one edge to 90
            // px in from the other across the lane, the same expression the strip width uses, so
            // the cleared edge stays tied to the machine.
            val zamCenterX = if (serpentineUp)
                padX + 90f + (rinkW - zamW) * laneProgress
            else
                rinkRight - 90f - (rinkW - zamW) * laneProgress
            // The machine rides at 56% of its lane's height, slightly below the lane centre.
            val zamCenterY = rinkTop + laneH * (currentLane + 0.56f)
            // Mirroring about the machine centre flips it without moving it.
            val pivot = Offset(zamCenterX, zamCenterY)

            // Driver bob on a smooth sine.
            val bob = sin(PI.toFloat() * progress * 24f) * 2.0f

            // On right-to-left lanes the whole machine and driver are mirrored horizontally, so
            // everything in this block is laid out facing right: rear parts at negative x offsets,
            // headlights and light cone at positive ones.
            withTransform({
                if (!serpentineUp) {
                    scale(scaleX = -1f, scaleY = 1f, pivot = pivot)
                }
            }) {
                // Spray of fresh water behind the machine.
                val sprayLen = ((rinkW - zamW) * laneProgress).coerceIn(0f, 96f)
                // Spray length grows with distance already driven in the lane, up to 96 px, and
                // nothing is drawn below 4 px; the spray always ends 92 px behind the centre, at
                // the rear of the machine.
                if (sprayLen > 4f) {
                    val sprayLeft = zamCenterX - 92f - sprayLen
                    val sprayRight = zamCenterX - 92f
                    drawRoundRect(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color(0xFF38BDF8).copy(alpha = 0.58f),
                                Color(0xFFE0F2FE).copy(alpha = 0.90f)
                            ),
                            startX = sprayLeft,
                            endX = sprayRight
                        ),
                        topLeft = Offset(sprayLeft, zamCenterY - 36f),
                        size = Size(sprayLen, 72f),
                        cornerRadius = CornerRadius(12f, 12f)
                    )
                    // Droplets scattered along the wet strip.
                    for (d in 0..2) {
                        // Up to three droplets 22 px apart going backward; the loop stops at the
                        // first one left of the spray start, so a short spray shows fewer
                        // droplets. With sprayLen 30 only droplet 0 is drawn.
                        val dx = zamCenterX - 110f - d * 22f
                        if (dx < sprayLeft) break
                        // Each droplet rises through a 34 px band and wraps, with a 15 px phase
                        // shift per droplet.
                        val dy = zamCenterY - 12f - ((progress * 160f + d * 15f) % 34f)
                        drawCircle(
                            color = Color.White.copy(alpha = 0.30f),
                            radius = 10f + d * 3f,
                            center = Offset(dx, dy)
                        )
                    }
                }

                // Rear squeegee / blades touching the ice.
                drawRoundRect(
                    color = Color(0xFFFACC15),
                    topLeft = Offset(zamCenterX - 104f, zamCenterY - 28f),
                    size = Size(14f, 56f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                // Snow tank behind the driver.
                drawRoundRect(
                    color = Color(0xFF94A3B8),
                    topLeft = Offset(zamCenterX - 92f, zamCenterY - 32f),
                    size = Size(18f, 64f),
                    cornerRadius = CornerRadius(5f, 5f)
                )
                drawLine(
                    color = Color(0xFFE2E8F0),
                    start = Offset(zamCenterX - 90f, zamCenterY - 18f),
                    end = Offset(zamCenterX - 74f, zamCenterY - 6f),
                    strokeWidth = 4f
                )
                drawLine(
                    color = Color(0xFFE2E8F0),
                    start = Offset(zamCenterX - 90f, zamCenterY + 18f),
                    end = Offset(zamCenterX - 74f, zamCenterY + 6f),
                    strokeWidth = 4f
                )
                // A short rod from the chassis down to a blue knob, fixed 18–26 px ahead of the
                // centre like every other part.
                drawLine(
                    color = Color(0xFF64748B),
                    start = Offset(zamCenterX + 18f, zamCenterY + 26f),
                    end = Offset(zamCenterX + 26f, zamCenterY + 42f),
                    strokeWidth = 4f
                )
                drawCircle(
                    color = Color(0xFF38BDF8),
                    radius = 9f,
                    center = Offset(zamCenterX + 26f, zamCenterY + 42f)
                )

                // Light cone ahead of the machine.
                val body = Path().apply {
                    // Trapezoid from the front of the body at +90 px to +225 px, opening from 36
                    // px to 112 px tall, filled with a yellow gradient that fades to transparent
                    // at its far end.
                    moveTo(zamCenterX + 90f, zamCenterY - 18f)
                    lineTo(zamCenterX + 225f, zamCenterY - 56f)
                    lineTo(zamCenterX + 225f, zamCenterY + 56f)
                    lineTo(zamCenterX + 90f, zamCenterY + 18f)
                    close()
                }
                drawPath(
                    path = body,
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFFFEF08A).copy(alpha = 0.48f),
                            Color.Transparent
                        ),
                        startX = zamCenterX + 90f,
                        endX = zamCenterX + 225f
                    )
                )
                // Chassis and body.
                drawRoundRect(
                    color = Color(0xFF1E293B),
                    topLeft = Offset(zamCenterX - 80f, zamCenterY - 4f),
                    size = Size(172f, 36f),
                    cornerRadius = CornerRadius(10f, 10f)
                )
                // The white cab block covers the darker chassis drawn just before it; draw order
                // alone decides which part shows in front.
                drawRoundRect(
                    color = Color(0xFFF8FAFC),
                    topLeft = Offset(zamCenterX - 30f, zamCenterY - 42f),
                    size = Size(124f, 50f),
                    cornerRadius = CornerRadius(14f, 14f)
                )
                // Side stripe.
                drawRoundRect(
                    color = Color(0xFF0284C7),
                    topLeft = Offset(zamCenterX - 28f, zamCenterY - 22f),
                    size = Size(120f, 16f),
                    cornerRadius = CornerRadius(6f, 6f)
                )
                drawRoundRect(
                    color = Color(0xFF334155),
                    topLeft = Offset(zamCenterX - 22f, zamCenterY - 38f),
                    size = Size(16f, 32f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                // Animated water streaks.
                for (w in 0..2) {
                    // Three short streaks 10 px apart slide down through an 8 px cycle; (progress
                    // × 120) % 8 repeats 15 times across the full progress.
                    val wy = zamCenterY - 34f + w * 10f +
                        (progress * 120f) % 8f
                    drawLine(
                        color = Color(0xFFBAE6FD),
                        start = Offset(zamCenterX - 20f, wy),
                        end = Offset(zamCenterX - 8f, wy - 4f),
                        strokeWidth = 2.5f
                    )
                }
                // Headlights.
                drawRoundRect(
                    color = Color(0xFFFEF08A),
                    topLeft = Offset(zamCenterX + 88f, zamCenterY - 32f),
                    size = Size(8f, 12f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                drawRoundRect(
                    color = Color(0xFFFEF08A),
                    topLeft = Offset(zamCenterX + 88f, zamCenterY - 12f),
                    size = Size(8f, 12f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
                // Steering column and wheel.
                drawLine(
                    color = Color(0xFF64748B),
                    start = Offset(zamCenterX - 36f, zamCenterY - 38f),
                    end = Offset(zamCenterX - 48f, zamCenterY - 54f),
                    strokeWidth = 6f,
                    cap = StrokeCap.Round
                )
                // The wheel rim stroke spans about (−56, −50) to (−40, −58), where the reaching
                // hand below is placed.
                drawLine(
                    color = Color(0xFF0F172A),
                    start = Offset(zamCenterX - 56f, zamCenterY - 50f),
                    end = Offset(zamCenterX - 40f, zamCenterY - 58f),
                    strokeWidth = 6f,
                    cap = StrokeCap.Round
                )
                // Driver anchor 62 px behind the machine centre; bob, sin(π·progress·24)·2, moves
                // the whole figure 2 px up and down, twelve full cycles over the scene.
                val driverX = zamCenterX - 62f
                val driverY = zamCenterY - 60f + bob
                // Seat back.
                drawRoundRect(
                    color = Color(0xFF334155),
                    topLeft = Offset(driverX - 14f, zamCenterY - 52f),
                    size = Size(12f, 30f),
                    cornerRadius = CornerRadius(4f, 4f)
                )

                // Everything in this block, from neck to cap, is tilted 4° about a point at the
                // bottom of the torso, giving the driver a lean.
                withTransform({
                    rotate(degrees = 4f, pivot = Offset(driverX + 6f, driverY + 28f))
                }) {
                    // Neck.
                    drawRoundRect(
                        color = Color(0xFFD4A076),
                        topLeft = Offset(driverX + 2f, driverY - 5f),
                        size = Size(8f, 8f),
                        cornerRadius = CornerRadius(2f, 2f)
                    )
                    // Torso.
                    drawRoundRect(
                        color = Color(0xFF0369A1),
                        topLeft = Offset(driverX - 6f, driverY),
                        size = Size(24f, 28f),
                        cornerRadius = CornerRadius(8f, 8f)
                    )
                    // Collar.
                    drawArc(
                        color = Color(0xFFE2E8F0),
                        startAngle = 0f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset(driverX, driverY - 2f),
                        size = Size(12f, 8f),
                        style = Stroke(width = 2f)
                    )
                    // Vest stripes.
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX + 2f, driverY + 2f),
                        end = Offset(driverX + 10f, driverY + 12f),
                        strokeWidth = 2f
                    )
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX + 18f, driverY + 2f),
                        end = Offset(driverX + 10f, driverY + 12f),
                        strokeWidth = 2f
                    )
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX - 4f, driverY + 14f),
                        end = Offset(driverX + 16f, driverY + 14f),
                        strokeWidth = 2f
                    )
                    drawLine(
                        color = Color(0xFFFACC15),
                        start = Offset(driverX - 4f, driverY + 18f),
                        end = Offset(driverX + 16f, driverY + 18f),
                        strokeWidth = 2f
                    )
                    // Arm reaching for the steering wheel.
                    val shoulder = Offset(driverX + 12f, driverY + 6f)
                    // The reaching arm runs shoulder to elbow on the driver, then to a hand fixed
                    // relative to the machine, so the hand stays on the wheel while bob moves the
                    // shoulder.
                    val elbow = Offset(driverX + 20f, driverY + 16f)
                    val hand = Offset(zamCenterX - 46f, zamCenterY - 53f)
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = shoulder,
                        end = elbow,
                        strokeWidth = 8f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = elbow,
                        end = hand,
                        strokeWidth = 6f,
                        cap = StrokeCap.Round
                    )
                    drawOval(
                        color = Color(0xFFE6BA95),
                        topLeft = Offset(hand.x - 4f, hand.y - 3f),
                        size = Size(8f, 6f)
                    )
                    // Waving arm.
                    val wipeA = sin(progress * PI * 20.0) * 28.0
                    // The waving arm points at −115°, upward and slightly back in screen
                    // coordinates, and swings ±28° around it, ten full cycles over progress; its
                    // two 12 px segments bend the second a further 0.3 rad.
                    val wipeRad = Math.toRadians(-115.0 + wipeA)
                    val wipeBase = Offset(driverX + 2f, driverY + 6f)
                    val wipeTip = Offset(
                        wipeBase.x + cos(wipeRad).toFloat() * 12f,
                        wipeBase.y + sin(wipeRad).toFloat() * 12f
                    )
                    val wipeEnd = Offset(
                        wipeTip.x + cos(wipeRad + 0.3).toFloat() * 12f,
                        wipeTip.y + sin(wipeRad + 0.3).toFloat() * 12f
                    )
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = wipeBase,
                        end = wipeTip,
                        strokeWidth = 7f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFF0284C7),
                        start = wipeTip,
                        end = wipeEnd,
                        strokeWidth = 5f,
                        cap = StrokeCap.Round
                    )
                    // Hand at the tip of the second segment; the three fingers after it fan out at
                    // −0.5, 0 and +0.5 rad from the arm angle, 5 px each.
                    drawOval(
                        color = Color(0xFFE6BA95),
                        topLeft = Offset(wipeEnd.x - 3f, wipeEnd.y - 4f),
                        size = Size(8f, 6f)
                    )
                    // Fingers.
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = wipeEnd,
                        end = wipeEnd + Offset(
                            (cos(wipeRad - 0.5).toFloat()) * 5f,
                            (sin(wipeRad - 0.5).toFloat()) * 5f
                        ),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = wipeEnd,
                        end = wipeEnd + Offset(
                            (cos(wipeRad).toFloat()) * 5f,
                            (sin(wipeRad).toFloat()) * 5f
                        ),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = wipeEnd,
                        end = wipeEnd + Offset(
                            (cos(wipeRad + 0.5).toFloat()) * 5f,
                            (sin(wipeRad + 0.5).toFloat()) * 5f
                        ),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )

                    // Head.
                    val headCenter = Offset(driverX + 6f, driverY - 12f)
                    // The head is placed 12 px above the torso anchor, and the ear, hair, nose,
                    // eye, mouth and cap parts below are all offsets from headCenter, so moving it
                    // moves the whole face.
                    drawOval(
                        color = Color(0xFFE6BA95),
                        topLeft = Offset(headCenter.x - 9f, headCenter.y - 11f),
                        size = Size(20f, 22f)
                    )
                    // Head outline.
                    drawArc(
                        color = Color(0xFFD4A076),
                        startAngle = 90f,
                        sweepAngle = 180f,
                        useCenter = false,
                        topLeft = Offset(headCenter.x - 9f, headCenter.y - 11f),
                        size = Size(20f, 22f),
                        style = Stroke(width = 2f)
                    )
                    // Ear.
                    drawOval(
                        color = Color(0xFFD4A076),
                        topLeft = Offset(headCenter.x - 10f, headCenter.y - 2f),
                        size = Size(4f, 6f)
                    )
                    // Hair.
                    drawArc(
                        color = Color(0xFF452B17),
                        startAngle = 130f,
                        sweepAngle = 90f,
                        useCenter = true,
                        topLeft = Offset(headCenter.x - 10f, headCenter.y - 10f),
                        size = Size(22f, 22f)
                    )
                    // Nose.
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = Offset(headCenter.x + 8f, headCenter.y - 2f),
                        end = Offset(headCenter.x + 11f, headCenter.y + 2f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFD4A076),
                        start = Offset(headCenter.x + 11f, headCenter.y + 2f),
                        end = Offset(headCenter.x + 8f, headCenter.y + 3f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    // Eye.
                    drawLine(
                        color = Color(0xFF1E293B),
                        start = Offset(headCenter.x + 4f, headCenter.y - 3f),
                        end = Offset(headCenter.x + 6f, headCenter.y - 3f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    // Mouth.
                    drawLine(
                        color = Color(0xFFC88A6E),
                        start = Offset(headCenter.x + 7f, headCenter.y + 6f),
                        end = Offset(headCenter.x + 9f, headCenter.y + 6f),
                        strokeWidth = 1.5f,
                        cap = StrokeCap.Round
                    )
                    drawLine(
                        color = Color(0xFFC88A6E),
                        start = Offset(headCenter.x + 7f, headCenter.y + 8f),
                        end = Offset(headCenter.x + 8f, headCenter.y + 8f),
                        strokeWidth = 1.0f,
                        cap = StrokeCap.Round
                    )
                    // Red cap.
                    drawArc(
                        color = Color(0xFFEF4444),
                        startAngle = 180f,
                        sweepAngle = 180f,
                        useCenter = true,
                        topLeft = Offset(headCenter.x - 11f, headCenter.y - 15f),
                        size = Size(22f, 16f)
                    )
                    // Cap brim.
                    drawRoundRect(
                        color = Color(0xFFDC2626),
                        topLeft = Offset(headCenter.x + 2f, headCenter.y - 8f),
                        size = Size(14f, 3f),
                        cornerRadius = CornerRadius(1.5f, 1.5f)
                    )
                    // Cap button.
                    drawCircle(color = Color(0xFFDC2626), radius = 2.5f, center = Offset(headCenter.x, headCenter.y - 15f))
                }

                // Beacon light on a mast.
                val beacon = Offset(zamCenterX - 76f, zamCenterY - 58f)
                // Mast from the chassis to the beacon 58 px above the centre; a pulse-scaled halo
                // of radius 24 lies under the solid 8.5 px light.
                drawLine(
                    color = Color(0xFF94A3B8),
                    start = Offset(zamCenterX - 76f, zamCenterY - 4f),
                    end = beacon,
                    strokeWidth = 4f
                )
                drawCircle(
                    color = Color(0xFFF59E0B).copy(alpha = pulse * 0.5f),
                    radius = 24f,
                    center = beacon
                )
                drawCircle(
                    color = Color(0xFFFFB300),
                    radius = 8.5f,
                    center = beacon
                )
                // Spinning wheels beneath the body.
                val wheelPositions = listOf(
                    Offset(zamCenterX - 46f, zamCenterY + 30f),
                    Offset(zamCenterX + 54f, zamCenterY + 30f)
                )
                // Wheels turn 2160°, six turns, over the full progress regardless of lane; inside
                // the mirror transform their apparent spin reverses on right-to-left lanes.
                val wheelAngle = 2160f * progress
                wheelPositions.forEach { center ->
                    drawCircle(color = Color(0xFF0F172A), radius = 20f, center = center)
                    drawCircle(color = Color.White.copy(alpha = 0.85f), radius = 13f, center = center, style = Stroke(width = 2.5f))
                    drawCircle(color = Color(0xFF94A3B8), radius = 9.5f, center = center)
                    // Each spoke is drawn as a full diameter through the hub, 17 px long, at
                    // wheelAngle plus a multiple of 90°.
                    for (spoke in 0..3) {
                        val a = Math.toRadians((wheelAngle + spoke * 90f).toDouble())
                        drawLine(
                            color = Color(0xFF1E293B),
                            start = Offset(center.x - cos(a).toFloat() * 8.5f, center.y - sin(a).toFloat() * 8.5f),
                            end = Offset(center.x + cos(a).toFloat() * 8.5f, center.y + sin(a).toFloat() * 8.5f),
                            strokeWidth = 3f
                        )
                    }
                }
            }
        }
    }
}

// One collision point of the pong ball's path: time, court position (fractions) and the side it belongs to.
data class PongNode(
    val t: Float,
    val x: Float,
    val y: Float,
    val side: TeamSide,
    val isHp: Boolean = false,
    val isPaddle: Boolean = false,
    val isScoreNode: Boolean = false
)

// Pong composable used on the intermission screen: a score header above an animated canvas of pong nodes.
@Composable
fun TeamPongCanvas(awayName: String, homeName: String, awayColor: Color, homeColor: Color, progress: Float, pulse: Float, slotNum: Int, modifier: Modifier = Modifier) {
    // 13 collision nodes
    // Each node: t(0..1), x(0..1), y(0..1), side, isHp, isPaddle, isScoreNode
    val baseNodes = remember {
        // Keyframes are in ascending t from 0 to 1, which samplePos relies on to find the segment;
        // x and y are fractions of the court. The last two share one position, so the ball rests
        // on the score point from t 0.89 to 1.0, and in this unmirrored layout that point at x
        // 0.985 lies beyond the right paddle.
        listOf(
            PongNode( 0.00f, 0.50f, 0.50f, TeamSide.AWAY), // Start point
            PongNode( 0.10f, 0.93f, 0.24f, TeamSide.HOME, isHp = true),     // HP1 home
            PongNode( 0.18f, 0.54f, 0.07f, TeamSide.HOME, isPaddle = true), // Paddle home
            PongNode( 0.27f, 0.07f, 0.70f, TeamSide.AWAY, isHp = true),     // HP1 away
            PongNode( 0.36f, 0.58f, 0.93f, TeamSide.AWAY, isPaddle = true), // Paddle away
            PongNode( 0.44f, 0.93f, 0.40f, TeamSide.HOME, isHp = true),     // HP2 home
            PongNode( 0.55f, 0.07f, 0.18f, TeamSide.AWAY, isHp = true),     // HP2 away
            PongNode( 0.63f, 0.46f, 0.93f, TeamSide.AWAY, isPaddle = true), // Paddle away 2
            PongNode( 0.71f, 0.93f, 0.30f, TeamSide.HOME, isHp = true),     // HP3 home
            PongNode( 0.79f, 0.07f, 0.76f, TeamSide.AWAY, isHp = true),     // HP3 away
            PongNode( 0.84f, 0.52f, 0.07f, TeamSide.AWAY, isPaddle = true), // Paddle away 3
            PongNode( 0.89f, 0.985f, 0.82f, TeamSide.AWAY, isScoreNode = true), // Away SCORE
            PongNode( 1.00f, 0.985f, 0.82f, TeamSide.AWAY, isScoreNode = true)  // Score node
        )
    }

    // Mirror: if awayWins, ball goes LTR; else RTL (mirror X). Also flip vertical on some games.
    val awayWins   = slotNum % 2 != 0
    /**
     * Every third slot also mirrors the path top to bottom, independently of who wins.
     */
    val flipVert   = slotNum % 3 == 0

    /**
     * Remembered per awayWins/flipVert pair, so the mirrored list is rebuilt only when the slot's
     * variant changes, not on every progress update.
     */
    val nodes = remember(awayWins, flipVert) {
        baseNodes.map { n ->
            val mx = if (!awayWins) 1f - n.x else n.x
            // When home wins, x has already been mirrored above (the score point moves to x 0.015,
            // past the left paddle); here y flips for flipVert and every side is swapped so ball
            // and burst colours follow the winner.
            val my = if (flipVert) 1f - n.y else n.y
            val actSide = if (awayWins) n.side else if (n.side == TeamSide.AWAY) TeamSide.HOME else TeamSide.AWAY
            // copy keeps t and the flags, so timing and which nodes burst are identical in every
            // variant.
            n.copy(x = mx, y = my, side = actSide)
        }
    }
    /**
     * 0.89 is the t of the first score node; from then on the winner's new point is counted in the
     * header.
     */
    val isPt = progress >= 0.89f  // landing to score node now
    /**
     * Earlier points come from slotNum by integer division, which truncates toward zero, plus one
     * for the winner once isPt. Slot 5: away wins, the header reads 2 VS 2 until progress 0.89,
     * then 3 VS 2; slot 4: home wins, 2 VS 1 becoming 2 VS 2.
     */
    val awayPts = slotNum / 2 + (if (awayWins && isPt) 1 else 0)
    val homePts = (slotNum - 1) / 2 + (if (!awayWins && isPt) 1 else 0)
    Column(modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        // Names are cut to 8 characters and upper-cased for the score badge.
        val aU = awayName.take(8).uppercase()
        val hU = homeName.take(8).uppercase()
        // The title takes the away colour and the score badge the home colour.
        BreakStageHeader("🏓 INTERMISSION PONG!!!", awayColor, "$aU $awayPts  VS  $homePts $hU", homeColor)
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            // awayWins is passed on to choose which paddle misses near the end; flipVert is
            // already baked into nodes.
            drawTeamPong(awayColor, homeColor, progress, awayWins, pulse, nodes)
        }
    }
}

/**
 * Draws the court, both paddles, the ball with its trail and bursts at flagged nodes, all as a
 * function of progress. Ball and trail both come from samplePos over the same nodes, so the trail
 * always lies on the ball's path.
 */
private fun DrawScope.drawTeamPong(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    awayWins: Boolean,
    pulse: Float,
    nodes: List<PongNode>
) {
    // The court is inset 5% on each side; node fractions are scaled into this same rectangle here
    // and inside samplePos.
    val w = size.width
    val h = size.height

    val cLeft = w * 0.05f
    val cTop = h * 0.05f
    val cW = w * 0.9f
    val cH = h * 0.9f
    val cRight = cLeft + cW
    val cBot = cTop + cH
    val midX = cLeft + cW * 0.5f
    val midY = cTop + cH * 0.5f

    // Horizontal field gradient: away tint at the left end, dark navy through the middle, home
    // tint at the right end.
    val fieldBrush = Brush.horizontalGradient(
        colors = listOf(
            awayColor.copy(alpha = 0.25f),
            Color(0xFF0A121E),
            Color(0xFF0E1B2E),
            Color(0xFF0A121E),
            homeColor.copy(alpha = 0.25f)
        ),
        startX = cLeft,
        endX = cRight
    )
    drawRoundRect(
        brush = fieldBrush,
        topLeft = Offset(cLeft, cTop),
        size = Size(cW, cH),
        cornerRadius = CornerRadius(32f)
    )

    // A 9 × 5 grid of faint dots at tenths of the court width and sixths of its height.
    for (gx in 1..9) {
        for (gy in 1..5) {
            val jx = cLeft + (gx / 10f) * cW
            val jy = cTop + (gy / 6f) * cH
            drawCircle(color = Color.White.copy(alpha = 0.09f), radius = 2.5f, center = Offset(jx, jy))
        }
    }

    // The centre line is 13 dashes, one per equal step, each 64% of its step and centred in it
    // (18% gap above and below), alternating away and home colours starting with away at the top.
    val dashCnt = 13
    val dashStep = cH / dashCnt
    for (d in 0 until dashCnt) {
        val dCol = if (d % 2 == 0) awayColor else homeColor
        val dy = cTop + d * dashStep + dashStep * 0.18f
        drawRoundRect(
            color = dCol.copy(alpha = 0.78f),
            topLeft = Offset(midX - 4f, dy),
            size = Size(8f, dashStep * 0.64f),
            cornerRadius = CornerRadius(4f)
        )
    }
    // Two half circles form a centre circle of diameter 0.32 × court height: the arc from 90°
    // through 270° is the left half in away colour, the arc from 270° round to 90° the right half
    // in home colour.
    drawArc(
        color = awayColor.copy(alpha = 0.6f),
        startAngle = 90f, sweepAngle = 180f, useCenter = false,
        topLeft = Offset(midX - cH * 0.16f, midY - cH * 0.16f),
        size = Size(cH * 0.32f, cH * 0.32f),
        style = Stroke(width = 5f)
    )
    drawArc(
        color = homeColor.copy(alpha = 0.6f),
        startAngle = 270f, sweepAngle = 180f, useCenter = false,
        topLeft = Offset(midX - cH * 0.16f, midY - cH * 0.16f),
        size = Size(cH * 0.32f, cH * 0.32f),
        style = Stroke(width = 5f)
    )

    // The 8 px frame is drawn after the field and before the paddles, so paddles and ball sit on
    // top of it.
    val frameBrush = Brush.horizontalGradient(
        colors = listOf(awayColor, awayColor.copy(alpha = 0.85f), homeColor.copy(alpha = 0.85f), homeColor),
        startX = cLeft,
        endX = cRight
    )
    drawRoundRect(
        brush = frameBrush,
        topLeft = Offset(cLeft, cTop),
        size = Size(cW, cH),
        cornerRadius = CornerRadius(32f),
        style = Stroke(width = 8f)
    )

    // Ball position in pixels, plus the side of the keyframe the ball left most recently, which
    // sets its colour.
    val (ballX, ballY, curSide) = samplePos(nodes, cLeft, cW, cTop, cH, progress)
    val ballCol = if (curSide == TeamSide.AWAY) awayColor else homeColor

    // Paddles are 25% of the court height and 30 px wide; their centre is kept 0.54 × padH from
    // the top and bottom edges, a little more than half a paddle, so they never touch the frame.
    val padH = cH * 0.25f
    val padW = 30f
    val minY = cTop + padH * 0.54f
    val maxY = cBot - padH * 0.54f

    // After progress 0.78 the losing team's paddle aims 28% of the court height above the ball so
    // it misses the final shot; the away paddle is on the left, so when away wins it is the right,
    // home paddle that gets rMiss.
    val lMiss = if (!awayWins && progress > 0.78f) -cH * 0.28f else 0f
    val rMiss = if (awayWins && progress > 0.78f) -cH * 0.28f else 0f
    // A paddle tracks the ball exactly while the ball is on its half or up to 18% of the court
    // width past centre; otherwise it drifts to a blend of 45% court middle and 55% ball y. With
    // midY 300 and ballY 100 that blend is 190.
    val lTargY = if (ballX < midX + cW * 0.18f) ballY + lMiss else midY * 0.45f + ballY * 0.55f
    val rTargY = if (ballX > midX - cW * 0.18f) ballY + rMiss else midY * 0.45f + ballY * 0.55f
    // Targets are clamped to minY..maxY, so a miss offset near the top edge is cut short instead
    // of leaving the court.
    val lPadY = lTargY.coerceIn(minY, maxY)
    val rPadY = rTargY.coerceIn(minY, maxY)

    // The left paddle's left edge is 5.5% into the court; the right paddle's right edge is 94.5%
    // in, hence subtracting padW to get its left edge.
    val lPadX = cLeft + cW * 0.055f
    val rPadX = cLeft + cW * 0.945f - padW

    // Local helper using padW, padH and pulse from the enclosing scope: a pulse glow just outside
    // the paddle's outer edge, the white paddle, a team-colour stripe on its outer side, and three
    // grip lines at −22%, 0 and +22% of padH.
    fun drawPad(px: Float, py: Float, pCol: Color, isLeft: Boolean) {
        val thrX = if (isLeft) px - 6f else px + padW + 6f
        drawCircle(color = pCol.copy(alpha = pulse * 0.45f), radius = 18f, center = Offset(thrX, py))
        drawRoundRect(
            color = Color(0xFFF8FAFC),
            topLeft = Offset(px, py - padH / 2f),
            size = Size(padW, padH),
            cornerRadius = CornerRadius(8f)
        )
        val bolX = if (isLeft) px else px + padW - 9f
        drawRoundRect(
            color = pCol,
            topLeft = Offset(bolX, py - padH / 2f + 2f),
            size = Size(9f, padH - 4f),
            cornerRadius = CornerRadius(5f)
        )
        for (rl in -1..1) {
            val ry = py + rl * (padH * 0.22f)
            drawLine(
                Color(0xFF94A3B8),
                Offset(px + 3f, ry),
                Offset(px + padW - 3f, ry),
                strokeWidth = 2.5f)
        }
    }
    // The left paddle is always the away team's and the right one the home team's, whichever way
    // the path is mirrored.
    drawPad(lPadX, lPadY, awayColor, true)
    drawPad(rPadX, rPadY, homeColor, false)

    // Eight trail samples lag the ball by 0.009 to 0.072 of progress, clamped at 0 so early frames
    // stack at the start; the loop runs oldest first so the newest dot is drawn on top.
    val trailCnt = 8
    for (tr in trailCnt downTo 1) {
        val trT = (progress - tr * 0.009f).coerceAtLeast(0f)
        val (tx, ty, tSide) = samplePos(nodes, cLeft, cW, cTop, cH, trT)
        val tCol = if (tSide == TeamSide.AWAY) awayColor else homeColor
        // frac grows from 1/9 for the oldest sample (radius 1.9 px, alpha 0.05) to 8/9 for the
        // newest (radius 15.1 px, alpha 0.4).
        val frac = (trailCnt - tr + 1).toFloat() / (trailCnt + 1f)
        drawCircle(color = tCol.copy(alpha = frac * 0.45f), radius = 17f * frac, center = Offset(tx, ty))
    }

    // Glow and puck use the colour of the side the ball currently belongs to.
    drawCircle(color = ballCol.copy(alpha = pulse * 0.55f), radius = 30f, center = Offset(ballX, ballY))
    draw3DPuck(ballX, ballY, 16f, ballCol)

    // The start node carries no flag and is skipped; every other node triggers a burst lasting
    // 0.08 of progress from its t.
    for (node in nodes) {
        if (!node.isHp && !node.isPaddle && !node.isScoreNode) continue
        // elapsed is negative before the node is reached and above 0.08 after the burst, so only
        // that window draws; the final score node at t 1.0 reaches elapsed 0 only at progress 1.0.
        val elapsed = progress - node.t
        if (elapsed in 0f..0.08f) {
            // fade goes from 0 to 1 across the window: the ring grows from 16 px to 16 + ringR
            // while its alpha drops from 0.8 to 0, so halfway through a paddle burst it is 47 px
            // at alpha 0.4.
            val fade = (elapsed / 0.08f).coerceIn(0f, 1f)
            val nodeCol = if (node.side == TeamSide.AWAY) awayColor else homeColor
            val nx = cLeft + node.x * cW
            val ny = cTop + node.y * cH
            val ringR = if (node.isScoreNode) 125f else 62f
            drawCircle(
                color = nodeCol.copy(alpha = (1f - fade) * 0.8f),
                radius = 16f + fade * ringR,
                center = Offset(nx, ny),
                style = Stroke(width = if (node.isScoreNode) 8f else 5f)
            )
            // Eight yellow sparks, turning 90° over the burst, move outward and fade; score nodes
            // throw them further, to an outer radius of 99 px instead of 70.
            for (i in 0..7) {
                val ang = ((45f * i) + (fade * 90f)) * (PI.toFloat() / 180f)
                val inner = 12f + fade * 28f
                val outer = 24f + fade * (if (node.isScoreNode) 75f else 46f)
                drawLine(
                    color = Color(0xFFFFEA00).copy(alpha = 1f - fade),
                    start = Offset(nx + cos(ang) * inner, ny + sin(ang) * inner),
                    end = Offset(nx + cos(ang) * outer, ny + sin(ang) * outer),
                    strokeWidth = 3.5f,
                    cap = StrokeCap.Round
                )
            }
        }
    }
}

/**
 * Interpolates along the keyframes: finds the segment containing tVal, blends x and y linearly
 * within it and maps them into the court rectangle. Needs at least one node, with t values in
 * ascending order.
 */
private fun samplePos(
    nodes: List<PongNode>,
    cLeft: Float, cW: Float, cTop: Float, cH: Float,
    tVal: Float
): Triple<Float, Float, TeamSide> {
    // tVal is clamped to 0..1, so trail samples before the start and any progress past 1 stay at
    // the path's ends.
    val cl = tVal.coerceIn(0f, 1f)
    // seg stays 0 if no segment matches. Because the check is inclusive at both ends, a t equal to
    // a node's t is found in the earlier segment: t 0.10 gives seg 0 with localT 1, the position
    // of node 1 but the side of node 0.
    var seg = 0
    for (i in 0 until nodes.size - 1) {
        if (cl >= nodes[i].t && cl <= nodes[i + 1].t) {
            seg = i
            break
        }
    }
    val n0 = nodes[seg]
    // The index is capped at lastIndex, so a single-node list pairs the node with itself.
    val n1 = nodes[(seg + 1).coerceAtMost(nodes.lastIndex)]
    // span has a floor of 1e-4 so consecutive nodes with equal t cannot cause a division by zero.
    val span = (n1.t - n0.t).coerceAtLeast(1e-4f)
    // Example: tVal 0.14 falls in segment 1 (0.10 to 0.18), localT = 0.04 / 0.08 = 0.5, so x is
    // halfway from 0.93 to 0.54, i.e. 0.735 of the court width in the unmirrored layout.
    val localT = ((cl - n0.t) / span).coerceIn(0f, 1f)

    val bx = cLeft + (n0.x + (n1.x - n0.x) * localT) * cW
    val by = cTop + (n0.y + (n1.y - n0.y) * localT) * cH
    // The side comes from the segment's starting node, so the ball takes its new colour as soon as
    // it leaves a node.
    return Triple(bx, by, n0.side)
}

/**
 * Fires up to ten shirts from a cannon at the bottom centre into an arc of stands; shirt s
 * launches at progress 0.08·s and flies for 0.26 of progress, while the cannon's aim sweeps on its
 * own timing.
 */
@Composable
fun TshirtCamCanvas(awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // Badge counter floor(progress·12) + 1, clamped to 1..10: it reads 7 at progress 0.5 and 10
    // from 0.75; it counts in twelfths of progress, separate from the 0.08 launch spacing below.
    val shotCnt = ((progress * 12f).toInt() + 1).coerceIn(1, 10)
    Column(modifier = modifier.fillMaxSize()) {
        BreakStageHeader("👕 T-SHIRT CANNON BLAST!", Color(0xFFFF5252), "🔥 GATLING MODE • ${shotCnt} / 10 LAUNCHED!", Color(0xFFFFEA00))
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.90f
            val rH = h * 0.90f

            // The cannon hub sits at the horizontal centre, 64% down the area, so the stand arcs
            // curve above and around it.
            val cx = rLeft + rW * 0.5f
            val cy = rTop + rH * 0.64f

            drawRealIce(rLeft, rTop, rW, rH, Color(0xFFFF5252))
            
            // Darken the ice area with a vertical gradient
            drawRoundRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF070D17).copy(alpha = 0.92f),
                        Color(0xFF0D1726).copy(alpha = 0.78f),
                        Color.Transparent
                    ),
                    startY = rTop,
                    endY = rTop + rH * 0.88f
                ),
                topLeft = Offset(rLeft, rTop),
                size = Size(rW, rH),
                cornerRadius = CornerRadius(40f, 40f)
            )

            // Red outline around the whole area, drawn over the darkening gradient.
            drawRoundRect(
                color = Color(0xFFFF5252).copy(alpha = 0.75f),
                topLeft = Offset(rLeft, rTop),
                size = Size(rW, rH),
                cornerRadius = CornerRadius(40f, 40f),
                style = Stroke(width = 6f)
            )

            // Stadium seating and spectators
            for (ring in 1..3) {
                // Three stand rings of radius 37%, 50% and 63% of the area height; each arc is
                // stretched 1.35× horizontally, covers 160° across the top (190° to 350°), and
                // uses home colour for odd rings and away colour for ring 2.
                val rRad = rH * (0.24f + ring * 0.13f)
                val rCol = if (ring % 2 == 0) awayColor else homeColor
                drawArc(
                    color = rCol.copy(alpha = 0.25f),
                    startAngle = 190f,
                    sweepAngle = 160f,
                    useCenter = false,
                    topLeft = Offset(cx - rRad * 1.35f, cy - rRad),
                    size = Size(rRad * 2.7f, rRad * 2f),
                    style = Stroke(width = 20f, cap = StrokeCap.Round)
                )
                
                // Eleven seats per ring, from −165° to −15° in 15° steps, placed on the same
                // stretched ellipse as the ring.
                for (spoke in 0..10) {
                    val fAng = (-165f + spoke * 15f) * (Math.PI.toFloat() / 180f)
                    val fx = cx + kotlin.math.cos(fAng) * (rRad * 1.35f)
                    val fy = cy + kotlin.math.sin(fAng) * rRad
                    // Seats that would fall within 20 px of the top or 24 px of either side are
                    // skipped, so outer rings lose their highest and widest seats.
                    if (fy > rTop + 20f && fx >= rLeft + 24f && fx <= rLeft + rW - 24f) {
                        // wave swings each fan's hands ±6 px, nine cycles over progress, with
                        // phase spoke + ring so neighbours move out of step; the left hand rises
                        // while the right one drops.
                        val wave = kotlin.math.sin((progress * Math.PI.toFloat() * 18f) + spoke + ring) * 6f
                        drawRoundRect(color = rCol.copy(alpha = 0.65f), topLeft = Offset(fx - 9f, fy + 3f), size = Size(18f, 12f), cornerRadius = CornerRadius(8f, 2f))
                        // Arms with sleeves and skin-colored hands
                        drawLine(color = rCol.copy(alpha = 0.65f), start = Offset(fx - 7f, fy + 4f), end = Offset(fx - 11f, fy - 4f + wave * 0.5f), strokeWidth = 4.5f, cap = StrokeCap.Round)
                        // Hands, neck and head share one of three skin tones chosen by (spoke +
                        // ring) % 3; the same when appears inline for each hand and is stored as
                        // skinColor for the rest.
                        drawLine(color = when ((spoke + ring) % 3) { 0 -> Color(0xFFFCD34D); 1 -> Color(0xFFF5CB90); else -> Color(0xFFE5B979) }, start = Offset(fx - 11f, fy - 4f + wave * 0.5f), end = Offset(fx - 14f, fy - 14f + wave), strokeWidth = 3f, cap = StrokeCap.Round)
                        drawLine(color = rCol.copy(alpha = 0.65f), start = Offset(fx + 7f, fy + 4f), end = Offset(fx + 11f, fy - 4f - wave * 0.5f), strokeWidth = 4.5f, cap = StrokeCap.Round)
                        drawLine(color = when ((spoke + ring) % 3) { 0 -> Color(0xFFFCD34D); 1 -> Color(0xFFF5CB90); else -> Color(0xFFE5B979) }, start = Offset(fx + 11f, fy - 4f - wave * 0.5f), end = Offset(fx + 14f, fy - 14f - wave), strokeWidth = 3f, cap = StrokeCap.Round)

                        // Neck
                        val skinColor = when ((spoke + ring) % 3) { 0 -> Color(0xFFFCD34D); 1 -> Color(0xFFF5CB90); else -> Color(0xFFE5B979) }
                        drawLine(color = skinColor, start = Offset(fx, fy - 1f), end = Offset(fx, fy + 4f), strokeWidth = 5f, cap = StrokeCap.Round)
                        
                        // Head with hair
                        drawCircle(color = skinColor, radius = 8.5f, center = Offset(fx, fy - 4f))
                        // Hair colour alternates with the parity of spoke + ring.
                        val hairColor = if ((spoke + ring) % 2 == 0) Color(0xFF3D2B1F) else Color(0xFF0F172A)
                        drawArc(
                            color = hairColor,
                            startAngle = 175f,
                            sweepAngle = 190f,
                            useCenter = false,
                            topLeft = Offset(fx - 9f, fy - 13.5f),
                            size = Size(18f, 15f)
                        )
                        // drawPlayerFace gets the head centre and radius, with 0f and false as the
                        // last two arguments, as for the blimp crowd.
                        drawPlayerFace(fx, fy - 4f, 8.5f, 0f, false)
                    }
                }
            }

            // Turret aiming oscillation
            val aimAng = (-150f + sin(progress * Math.PI.toFloat() * 6f) * 65f) * (Math.PI.toFloat() / 180f)
            // aimAng above swings ±65° around −150°, i.e. from −215° to −85°, three full sweeps
            // over progress; pAng is perpendicular to it and spreads the barrels and the clamp
            // sideways.
            val pAng = aimAng + Math.PI.toFloat() / 2f

            // Muzzle position
            val muzX = cx + kotlin.math.cos(aimAng) * 86f
            val muzY = cy + kotlin.math.sin(aimAng) * 86f

            // The laser runs from the muzzle to a point on an ellipse of 38% of the width by 44%
            // of the height, along the aim direction.
            val laserX = cx + kotlin.math.cos(aimAng) * (rW * 0.38f)
            val laserY = cy + kotlin.math.sin(aimAng) * (rH * 0.44f)
            
            drawLine(color = Color(0xFFEF4444).copy(alpha = 0.45f), start = Offset(muzX, muzY), end = Offset(laserX, laserY), strokeWidth = 2.5f)
            drawCircle(color = Color(0xFFEF4444).copy(alpha = 0.85f * pulse), radius = 12f, center = Offset(laserX, laserY), style = Stroke(width = 3f))
            drawCircle(color = Color(0xFFEF4444), radius = 4f, center = Offset(laserX, laserY))

            // Flying T-shirts
            for (s in 0 until 10) {
                // Shirt s launches at 0.08·s, so shirt 9 leaves at 0.72 and lands at 0.98; shirts
                // not yet launched are skipped entirely.
                val t0 = s * 0.08f
                if (progress >= t0) {
                    // fT is the shirt's flight fraction over 0.26 of progress and holds at 1 once
                    // it lands, so landed shirts stay on screen.
                    val fT = ((progress - t0) / 0.26f).coerceIn(0f, 1f)
                    // Launch angles are fixed per shirt, fanning from −155° to −25° in 130/9°
                    // steps, regardless of where the turret is aiming.
                    val baseAng = (-155f + s * 130f / 9f) * (Math.PI.toFloat() / 180f)
                    
                    // Distance grows linearly from 54 px to 39% of the width; the vertical part is
                    // squashed to 68% and lifted by an arc peaking at 68 px mid-flight. Shirt 0 at
                    // progress 0.13 has fT 0.5: halfway out at the full 68 px lift.
                    val dist = 54f + fT * (rW * 0.39f - 54f)
                    val sx = cx + kotlin.math.cos(baseAng) * dist
                    val sy = cy + kotlin.math.sin(baseAng) * (dist * 0.68f) - (sin(fT * Math.PI.toFloat()) * 68f)

                    // Even shirts use the away colour, odd ones the home colour.
                    val sCol = if (s % 2 == 0) awayColor else homeColor
                    
                    // Fading air trail
                    drawLine(
                        color = Color.White.copy(alpha = 0.34f * (1f - fT * 0.65f)),
                        start = Offset(cx, cy),
                        end = Offset(sx, sy),
                        strokeWidth = 7f,
                        cap = StrokeCap.Round
                    )
                    // A puff ring halfway along the trail only for the first 60% of flight,
                    // growing 24 px per unit of fT (12 px at launch, 26.4 px when it disappears)
                    // while it fades.
                    if (fT < 0.6f) {
                        val ringX = cx + kotlin.math.cos(baseAng) * (dist * 0.5f)
                        val ringY = cy + kotlin.math.sin(baseAng) * (dist * 0.34f) - (sin(fT * 0.5f * Math.PI.toFloat()) * 34f)
                        drawCircle(
                            color = Color.White.copy(alpha = (1f - fT) * 0.38f),
                            radius = 12f + fT * 24f,
                            center = Offset(ringX, ringY),
                            style = Stroke(width = 3f)
                        )
                    }

                    // Spin unwinds one full turn during flight and rests at a tilt of (s −
                    // 4.5)·8°, from −36° for shirt 0 to +36° for shirt 9.
                    val rotAng = (1f - fT) * 360f + (s - 4.5f) * 8f
                    withTransform({ rotate(rotAng, Offset(sx, sy)) }) {
                        // Spinning T-shirt
                        drawRoundRect(color = sCol, topLeft = Offset(sx - 28f, sy - 16f), size = Size(56f, 14f), cornerRadius = CornerRadius(6f, 6f)) // Sleeves
                        drawRoundRect(color = sCol, topLeft = Offset(sx - 16f, sy - 18f), size = Size(32f, 36f), cornerRadius = CornerRadius(6f, 6f)) // Body
                        drawLine(color = Color.White.copy(alpha = 0.9f), start = Offset(sx - 16f, sy + 2f), end = Offset(sx + 16f, sy + 2f), strokeWidth = 6f) // white chest line
                        drawCircle(color = Color(0xFFFFEA00), radius = 5f, center = Offset(sx, sy - 6f)) // logo
                        drawCircle(color = Color(0xFF0F172A), radius = 7f, center = Offset(sx, sy - 18f)) // collar
                    }
                    
                    // Landed shirts, fT at least 0.95, get a pulsing yellow ring.
                    if (fT >= 0.95f) {
                        drawCircle(color = Color(0xFFFFEA00).copy(alpha = pulse * 0.8f), radius = 36f, center = Offset(sx, sy), style = Stroke(width = 4.5f))
                    }
                }
            }

            // T-shirt cannon and operator
            
            // Wheel
            drawCircle(color = Color(0xFF1E293B), radius = 56f, center = Offset(cx, cy))
            // The cannon, operator and barrels are drawn after the shirts, so the rig covers any
            // shirt passing over its centre.
            drawCircle(color = Color(0xFF38BDF8).copy(alpha = 0.72f), radius = 56f, center = Offset(cx, cy), style = Stroke(width = 4f))
            drawCircle(color = Color(0xFF0F172A), radius = 14f, center = Offset(cx - 38f, cy + 32f)) // chassis axle wheels
            drawCircle(color = Color(0xFF0F172A), radius = 14f, center = Offset(cx + 38f, cy + 32f))
            
            // Handle
            drawRoundRect(color = Color(0xFFEF4444), topLeft = Offset(cx - 36f, cy - 20f), size = Size(18f, 40f), cornerRadius = CornerRadius(8f, 8f))
            drawCircle(color = Color.White, radius = 6f, center = Offset(cx - 27f, cy - 22f)) // handle knob
            
            // Operator in the away color
            drawRoundRect(color = awayColor, topLeft = Offset(cx - 22f, cy - 10f), size = Size(44f, 42f), cornerRadius = CornerRadius(14f, 14f)) // Jersey body
            
            // Operator head and face
            drawCircle(color = Color(0xFFFBBF24), radius = 24f, center = Offset(cx, cy - 26f))
            drawPlayerFace(cx, cy - 24f, 22f, 0f, false)
            // Translucent dark band 32 px wide over the upper part of the operator's head, drawn
            // after the face.
            drawRoundRect(color = Color(0xFF0F172A).copy(alpha = 0.3f), topLeft = Offset(cx - 16f, cy - 32f), size = Size(32f, 9f), cornerRadius = CornerRadius(4f, 4f))

            // Cannon barrels
            for (b in -1..1) {
                // Three barrels offset −8, 0 and +8 px across the aim direction; the middle one is
                // white and the outer two grey, each ending at the muzzle shifted by the same
                // offset.
                val bOffX = kotlin.math.cos(pAng) * (b * 8f)
                val bOffY = kotlin.math.sin(pAng) * (b * 8f)
                drawLine(
                    color = if (b == 0) Color(0xFFF8FAFC) else Color(0xFF94A3B8),
                    start = Offset(cx + bOffX, cy + bOffY),
                    end = Offset(muzX + bOffX, muzY + bOffY),
                    strokeWidth = 9f,
                    cap = StrokeCap.Round
                )
            }
            // Barrel clamp
            val clampX = cx + kotlin.math.cos(aimAng) * 64f
            // The clamp sits 64 px out along the barrels and spans 14 px to either side across
            // them.
            val clampY = cy + kotlin.math.sin(aimAng) * 64f
            drawLine(color = Color(0xFFF59E0B), start = Offset(clampX - kotlin.math.cos(pAng) * 14f, clampY - kotlin.math.sin(pAng) * 14f), end = Offset(clampX + kotlin.math.cos(pAng) * 14f, clampY + kotlin.math.sin(pAng) * 14f), strokeWidth = 6f, cap = StrokeCap.Round)

            // Barrel hub
            drawCircle(color = Color(0xFFF59E0B), radius = 20f, center = Offset(cx, cy))
            drawCircle(color = Color.White, radius = 8f, center = Offset(cx, cy))
            
            // Muzzle smoke puffs
            for (pf in 0..2) {
                // Smoke puffs sit 0, 12 and 24 px out from the muzzle along the aim, scaled by
                // pulse, and their alpha also scales by pulse, so at pulse 0 they collapse onto
                // the muzzle and vanish.
                val pfDist = pf * 12f * pulse
                val pfx = muzX + kotlin.math.cos(aimAng) * pfDist
                val pfy = muzY + kotlin.math.sin(aimAng) * pfDist
                drawCircle(color = Color.White.copy(alpha = (0.78f - pf * 0.2f) * pulse), radius = 24f - pf * 4f, center = Offset(pfx, pfy))
            }
            drawCircle(color = Color(0xFFFFEA00).copy(alpha = pulse * 0.85f), radius = 13f, center = Offset(muzX, muzY))
        }
    }
}

// Zamboni nitro drag: header plus a canvas with two zamboni lanes, the staging
// tree, the checkered finish line and the racing rigs.
@Composable
fun ZamDragCanvas(
    awayName: String, homeName: String, awayColor: Color, homeColor: Color,
    progress: Float, pulse: Float, slotNum: Int, modifier: Modifier = Modifier,
) {
    // subP is progress under another name; every phase threshold below reads it: staging below
    // 0.16, racing until 0.80, finished from 0.80.
    val subP = progress
    // Winner is decided by slotNum parity
    val awayWins = (slotNum % 2 == 0)
    // The winner's name is cut to 10 characters for the finish badge.
    val winName = if (awayWins) awayName.take(10).uppercase() else homeName.take(10).uppercase()
    // 0.80 is also where raceT reaches 1 (0.16 + 0.64), so the race is drawn finished exactly when
    // isDone turns true.
    val isDone = subP >= 0.80f

    val statusTxt = when {
        subP < 0.16f -> "🚥 STAGING TREE • REV ENGINES!"
        !isDone      -> "🟢 GREEN LIGHT • NITRO BOOST!"
        else         -> "🏁 $winName WINS BY 0.004s!"
    }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The title takes the winner's colour; the badge is yellow until done and green after.
        BreakStageHeader(
            title = "🏎️ ZAMBONI NITRO DRAG!",
            titleColor = if (awayWins) awayColor else homeColor,
            badgeText = statusTxt,
            badgeColor = Color(if (isDone) 0xFF3FB950 else 0xFFFFEA00)
        )

        Canvas(
            modifier = Modifier.fillMaxWidth().weight(1f),
            onDraw = {
                val w = size.width; val h = size.height
                val rx = w * 0.05f; val ry = h * 0.05f; val rw = w * 0.90f; val rh = h * 0.90f
                val midY = ry + rh * 0.5f
                // Strip: staging line inset from left, finish line inset from right — racers stay centered-ish
                val tx = rx + rw * 0.16f  // start/staging x
                val fx = rx + rw * 0.86f  // finish line x

                // ── 1. REAL ICE SURFACE + elongated strip ──────────────────────────
                drawRealIce(rx, ry, rw, rh, if (awayWins) awayColor else homeColor)
                // Dark translucent plate over the ice
                drawRoundRect(Color(0xFF0B1422).copy(alpha = 0.55f),
                    topLeft = Offset(rx + 16f, ry + 22f),
                    size = Size(rw - 32f, rh - 44f), cornerRadius = CornerRadius(28f, 28f))
                // Center line
                drawLine(Color(0xFF475569), Offset(rx + 24f, midY), Offset(rx + rw - 24f, midY), 12f)
                // small dashed strokes on the center line for speed feel
                for (d in 0..11) {
                    // Twelve yellow dashes, 26 px long, spread evenly across the strip inside a 44
                    // px margin.
                    val dx = rx + 44f + d * ((rw - 88f) / 12f)
                    drawLine(Color(0xFFFACC15), Offset(dx, midY), Offset(dx + 26f, midY), 4f, StrokeCap.Round)
                }

                // ── 2. CHECKERED FINISH LINE (right side) ──────────────────────────
                val chkCnt = 14; val chkH = (rh - 44f) / chkCnt
                for (c in 0 until chkCnt) {
                    // Fourteen rows of two 9 px cells straddling fx, swapping black and white each
                    // row to form a checkerboard; row height divides the inner plate height, rh −
                    // 44, evenly.
                    val cyTop = ry + 22f + c * chkH
                    val c1 = if (c % 2 == 0) Color.White else Color(0xFF0F172A)
                    val c2 = if (c % 2 == 0) Color(0xFF0F172A) else Color.White
                    drawRect(c1, Offset(fx - 9f, cyTop), Size(9f, chkH))
                    drawRect(c2, Offset(fx, cyTop), Size(9f, chkH))
                }
                // Winner finish beacon near checker
                val winBeaconY = if (awayWins) ry + 26f else ry + rh - 26f
                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(fx - 18f, winBeaconY - 12f),
                    size = Size(36f, 24f), cornerRadius = CornerRadius(6f, 6f))
                if (isDone) drawCircle(Color(0xFF3FB950), radius = 8f, center = Offset(fx, winBeaconY))

                // ── 3. STAGING RACE TREE (left) ────────────────────────────────────
                val treeX = tx - 54f
                drawRoundRect(Color(0xFF0F172A), topLeft = Offset(treeX - 18f, midY - 62f),
                    size = Size(36f, 124f), cornerRadius = CornerRadius(10f, 10f))
                drawRoundRect(Color(0xFF94A3B8), topLeft = Offset(treeX - 18f, midY - 62f),
                    size = Size(36f, 124f), cornerRadius = CornerRadius(10f, 10f), style = Stroke(3f))
                // Red bulb (progress < 0.16), amber bulbs (subP >= 0.03, 0.09), green (>= 0.16)
                val amber1 = subP >= 0.03f
                val amber2 = subP >= 0.09f
                val greenOn = subP >= 0.16f
                drawCircle(if (subP < 0.16f) Color(0xFFEF4444) else Color(0xFF450A0A), 10f, Offset(treeX, midY - 42f))
                drawCircle(if (amber1 && !greenOn) Color(0xFFFACC15) else Color(0xFF422006), 10f, Offset(treeX, midY - 14f))
                drawCircle(if (amber2 && !greenOn) Color(0xFFFACC15) else Color(0xFF422006), 10f, Offset(treeX, midY + 14f))
                if (greenOn) {
                    // A pulse-scaled halo behind the green bulb, drawn only once it is lit.
                    drawCircle(Color(0xFF3FB950).copy(alpha = pulse * 0.45f), 24f, Offset(treeX, midY + 42f))
                }
                drawCircle(if (greenOn) Color(0xFF3FB950) else Color(0xFF052E16), 11f, Offset(treeX, midY + 42f))

                // ── 4. ZAMBONI RIGS (two lanes) ────────────────────────────────────
                // raceT 0..1 across the strip once green drops at subP = 0.16
                val raceT = ((subP - 0.16f) / 0.64f).coerceIn(0f, 1f)
                // Wheel spin angle in degrees
                val wheelSpin = progress * 2880f  // big continuous spin for wheels

                // Two lane zamboni racers
                for (zi in 0..1) {
                    // isA marks the winning lane: lane 0 is the away lane, 27% down in away
                    // colour, and lane 1 the home lane, 73% down in home colour.
                    val isA = (zi == 0 && awayWins) || (zi == 1 && !awayWins)
                    // Surge/lag: sine micro-surges per lane plus a lead bonus for the winner
                    val surge = if (raceT > 0f) {
                        // surge adds a sine wobble of ±4%, one cycle for lane 0 and one and a half
                        // for lane 1 across the race, plus a linear lead of +4% for the winner or
                        // −3% for the loser.
                        val base = raceT
                        // sine micro-surges per lane offset by position
                        val wave = (kotlin.math.sin(PI.toFloat() * base * (2f + zi)) * 0.04f)
                        wave + (if (isA) 0.04f else -0.03f) * base
                    } else 0f
                    // The winner may reach 103% of the strip, past the finish line, while the
                    // loser is held at 94%, short of it. At raceT 1 both waves are 0: the winner's
                    // 1.04 clamps to 1.03 and the loser's 0.97 to 0.94.
                    val pLane = (raceT + surge).coerceIn(0f, if (isA) 1.03f else 0.94f)
                    // zx runs from the staging x to the finish x; every rig part below is an
                    // offset from (zx, zy).
                    val zx = tx + pLane * (fx - tx)
                    val zy = ry + (if (zi == 0) 0.27f else 0.73f) * rh
                    val lcol = if (zi == 0) awayColor else homeColor

                    // Skid marks behind the rig
                    drawLine(Color(0xFF0F172A).copy(alpha = 0.55f), Offset(tx - 52f, zy + 22f), Offset((zx - 30f).coerceAtLeast(tx), zy + 22f), 6f, StrokeCap.Round)
                    // Both skid lines start 52 px behind staging and end 30 px behind the rig,
                    // never ending before tx.
                    drawLine(Color(0xFF0F172A).copy(alpha = 0.55f), Offset(tx - 52f, zy + 30f), Offset((zx - 30f).coerceAtLeast(tx), zy + 30f), 6f, StrokeCap.Round)
                    // Starting nitro puff that fades as racing gains speed
                    if (subP < 0.32f) {
                        // Three puffs behind the staging line while subP is below 0.32; they drift
                        // left 40 px per unit of subP and fade with 1 − 2.5·subP, so the first
                        // puff goes from alpha 0.45 at subP 0 to 0.09 at 0.32.
                        for (sm in 0..2) {
                            val off = tx - 58f - sm * 18f - 40f * subP
                            val a = (0.45f - sm * 0.12f) * (1f - subP * 2.5f).coerceAtLeast(0f)
                            drawCircle(Color.White.copy(alpha = a), 16f + sm * 8f, Offset(off, zy + 16f - sm * 8f))
                        }
                    }
                    // Motion blur behind fast ones: gradient that lengthens with position
                    if (zx > tx + 10f) {
                        // Once the rig is more than 10 px past staging, a streak from tx − 45
                        // covering the distance travelled, at least 14 px, fades in toward the
                        // rig.
                        drawRoundRect(Brush.horizontalGradient(colors = listOf(Color.Transparent, lcol.copy(alpha = 0.28f), Color.White.copy(alpha = 0.42f)), startX = tx - 45f, endX = zx - 67f),
                            topLeft = Offset(tx - 45f, zy - 29f), size = Size((zx - tx).coerceAtLeast(14f), 58f), cornerRadius = CornerRadius(13f, 13f))
                    }
                    // Front wheelie: quick flick up as lane engages, eases off with low speed
                    val wheelie = if (raceT in 0.01f..0.38f) -kotlin.math.sin(((raceT - 0.01f) / 0.37f) * PI.toFloat()) * 11f else 0f

                    // ── RIG (scaled + wheelie rotation about the rear wheel) ─────────
                    val zamboniScale = 1.12f
                    // Scale by 1.12 about the rig's reference point, then rotate about the
                    // rear-wheel centre (−44, +26, the same point as rearW). The wheelie angle is
                    // −sin of the position within raceT 0.01..0.38 times 11°, lifting the nose up
                    // to 11° at raceT 0.195 and back; outside that window it is 0.
                    withTransform({
                        scale(zamboniScale, zamboniScale, Offset(zx, zy))
                        rotate(wheelie, pivot = Offset(zx - 44f, zy + 26f))
                    }) {
                        // Tow hitch at rear
                        drawLine(Color(0xFF94A3B8), Offset(zx - 74f, zy + 20f), Offset(zx - 106f, zy + 28f), 4.5f)
                        drawCircle(Color(0xFF0F172A), 7f, Offset(zx - 108f, zy + 28f))

                        // ── FLAMES (rear exhaust once green drops) ─────────────────
                        if (subP >= 0.16f) {
                            // Flame length is 86 ± 32 px, flickering 22 cycles over progress with
                            // a per-lane phase of zi radians; the flame ends at zx − 90 and its
                            // gradient runs on to zx − 76, the hull's rear edge.
                            val idx = PI.toFloat() * progress * 44f + zi
                            val flList = kotlin.math.sin(idx) * 32f + 86f
                            drawRoundRect(Brush.horizontalGradient(colors = listOf(Color.Transparent, Color(0xFFEF4444), Color(0xFFFACC15), Color(0xFF38BDF8)), startX = zx - 90f - flList, endX = zx - 76f),
                                Offset(zx - 90f - flList, zy - 20f), Size(flList, 40f), CornerRadius(20f, 20f))
                            drawRoundRect(Color.White.copy(alpha = 0.85f), Offset(zx - 116f, zy - 8f), Size(34f, 16f), CornerRadius(8f, 8f))
                        }

                        // ── DEPLOYED PARACHUTE (finished + won) ─────────────────
                        if (isDone && isA) {
                            // Parachute only on the winning lane once the race is done: two lines
                            // back to a yellow half-disc canopy.
                            drawLine(Color.White.copy(alpha = 0.8f), Offset(zx - 88f, zy), Offset(zx - 142f, zy - 18f), 2.8f)
                            drawLine(Color.White.copy(alpha = 0.8f), Offset(zx - 88f, zy), Offset(zx - 142f, zy + 18f), 2.8f)
                            drawArc(Color(0xFFFFEA00), 90f, 180f, true, Offset(zx - 172f, zy - 28f), Size(56f, 56f))
                        }

                        // Engine block under body
                        drawRoundRect(Color(0xFF94A3B8), Offset(zx - 90f, zy - 22f), Size(16f, 46f), CornerRadius(4f, 4f))
                        // Driver skin tone per lane, used for neck and head
                        val skin = if (zi == 0) Color(0xFFF3C6A5) else Color(0xFFE5B979)
                        // Driver neck; the head circle at (−46, −46) and its face are drawn later,
                        // after the arm.
                        drawRoundRect(skin, Offset(zx - 49f, zy - 37f), Size(8f, 8f), CornerRadius(2f,2f))
                        // Torso in lane colour
                        drawRoundRect(lcol.copy(alpha = 0.95f), Offset(zx - 58f, zy - 35f), Size(26f, 18f), CornerRadius(6f, 6f))
                        drawLine(Color.White, Offset(zx - 56f, zy - 33f), Offset(zx - 46f, zy - 33f), 3f)
                        // Hydraulic shoulder arm
                        drawLine(Color(0xFF64748B), Offset(zx - 36f, zy - 28f), Offset(zx - 24f, zy - 42f), 4f, StrokeCap.Round)
                        // Shoulder joint + head assembly
                        drawCircle(Color(0xFF0F172A), 8f, Offset(zx - 24f, zy - 42f))
                        drawCircle(Color(0xFFCBD5E1), 8f, Offset(zx - 24f, zy - 42f), style = Stroke(2.5f))
                        // Beacon light on arm — starts dark, lights red after race begins
                        drawCircle(if (subP >= 0.16f) Color.Red else Color(0xFF450A0A), 2f, Offset(zx - 24f, zy - 50f))
                        // ── ARMS + HEAD + HELMET ──────────────────────────────────────
                        // Shoulder bar
                        drawLine(lcol, Offset(zx - 46f, zy - 30f), Offset(zx - 34f, zy - 36f), 8f, StrokeCap.Round)
                        drawLine(lcol, Offset(zx - 34f, zy - 36f), Offset(zx - 24f, zy - 42f), 7f, StrokeCap.Round)
                        // Shoulder blob
                        drawCircle(Color.White, 4f, Offset(zx - 24f, zy - 42f))
                        // Head (skin + face)
                        drawCircle(skin, 14.5f, Offset(zx - 46f, zy - 46f))
                        // This call passes 1.0f and true as its last arguments, like the shooter's
                        // face in HardShotCanvas.
                        drawPlayerFace(zx - 46f, zy - 45f, 14.5f, 1.0f, true)
                        // Helmet dome arc in lane colour + white brim
                        drawArc(lcol, 175f, 190f, useCenter = true,
                            Offset(zx - 62f, zy - 63f), Size(32f, 22f))
                        drawLine(Color.White, Offset(zx - 50f, zy - 62f), Offset(zx - 36f, zy - 62f), 2.5f)
                        // Visor strip
                        drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.45f), Offset(zx - 44f, zy - 50f), Size(15f, 9f), CornerRadius(2.5f, 2.5f))
                        // Visor glint
                        drawLine(Color.White.copy(alpha = 0.8f), Offset(zx - 42f, zy - 48f), Offset(zx - 32f, zy - 48f), 1.5f)
                        // Blade mark tilt: 60° while staging, flat once racing
                        val a = if (subP >= 0.16f) 0f else 60f
                        // Squeegee blade
                        drawRoundRect(Color(0xFFE2E8F0), Offset(zx + 22f, zy - 48f), Size(34f, 18f), CornerRadius(6f, 6f))
                        // Rubber scraper lip
                        drawRoundRect(Color(0xFF0F172A), Offset(zx + 44f, zy - 46f), Size(11f, 14f), CornerRadius(3f, 3f))
                        // Blade edge glow
                        withTransform({ rotate(a, pivot = Offset(zx + 50f, zy - 42f)) }) { drawLine(Color(0xFFEF4444), Offset(zx + 47f, zy - 43f), Offset(zx + 53f, zy - 43f), 3f) }
                        // Handle stub
                        withTransform({ rotate(a, pivot = Offset(zx + 50f, zy - 36f)) }) { drawLine(Color(0xFFEF4444), Offset(zx + 47f, zy - 37f), Offset(zx + 53f, zy - 37f), 3f) }
                        // ── BODY ─────────────────────────────────────────────────────
                        // Chassis shadow/under-glide plate
                        drawRoundRect(Color(0xFF1E293B), Offset(zx - 78f, zy + 2f), Size(158f, 26f), CornerRadius(8f, 8f))
                        // Main body hull — LANE COLOUR as primary fill with bright accent
                        drawRoundRect(lcol, Offset(zx - 76f, zy - 32f), Size(156f, 52f), CornerRadius(14f, 14f))
                        // Inner white racing stripe
                        drawRoundRect(Color.White, Offset(zx - 28f, zy - 16f), Size(98f, 12f), CornerRadius(5f, 5f))
                        // Gold accent below lane colour stripe
                        drawRoundRect(Color(0xFFFACC15), Offset(zx - 28f, zy - 2f), Size(98f, 6f), CornerRadius(3f, 3f))
                        // Tail vents with sparks while racing
                        for (v in 0..3) {
                            // Four vents 10 px apart; while racing, a spark shows on alternating
                            // vents and the set flips every 1/40 of progress.
                            val vx = zx + 12f + v * 10f
                            drawLine(Color(0xFFCBD5E1), Offset(vx, zy - 8f), Offset(vx - 6f, zy - 28f), 4f, StrokeCap.Round)
                            if (subP >= 0.16f && (v + (progress * 40f).toInt()) % 2 == 0) drawCircle(Color(0xFFFACC15), 5f, Offset(vx - 8f, zy - 34f))
                        }
                        // Headlight at the front
                        drawRoundRect(Color(0xFFFEF08A), Offset(zx + 72f, zy - 24f), Size(10f, 16f), CornerRadius(4f, 4f))
                        // ── WHEELS ───────────────────────────────────────────────────
                        val rearW = Offset(zx - 44f, zy + 26f)
                        // rearW matches the rotation pivot, so the wheelie turns the rig about its
                        // rear wheel.
                        val frontW = Offset(zx + 48f, zy + 28f)
                        // Rear wheel — dark rubber circle + bright metal hub + spokes
                        drawCircle(Color(0xFF0F172A), 24f, rearW)
                        drawCircle(Color(0xFFCBD5E1), 11f, rearW)
                        // Front wheel — smaller (ice wheel)
                        drawCircle(Color(0xFF0F172A), 17f, frontW)
                        drawCircle(Color(0xFFCBD5E1), 8f, frontW)
                        // Rotating spoke line on rear wheel
                        val spoke = wheelSpin * (PI.toFloat() / 180f)
                        // A single spoke on the rear wheel turns with wheelSpin, eight full turns
                        // over progress; the front wheel has none.
                        drawLine(Color(0xFF1E293B),
                            Offset(rearW.x - cos(spoke) * 10f, rearW.y - sin(spoke) * 10f),
                            Offset(rearW.x + cos(spoke) * 10f, rearW.y + sin(spoke) * 10f), 3f)
                    }
                }

                // ── WIN FLASH ring on finish line ─────────────────────────────────
                if (isDone) {
                    // Finish flash on the winning lane's row at the finish line, the same y
                    // fractions the lanes use.
                    val wy = ry + rh * (if (awayWins) 0.27f else 0.73f)
                    drawCircle(Color(0xFF3FB950).copy(alpha = pulse), 64f, Offset(fx, wy), style = Stroke(8f))
                }
            }
        )
    }
}

/**
 * Plays one shot in phases of progress: windup until 0.22, shot to the crossbar 0.22–0.38,
 * deflection into the glass 0.38–0.50, then shattered glass and the puck falling back to the ice
 * until 1.0. Shooter and goalie take opposite team colours by slotNum parity.
 */
@Composable
fun HardShotCanvas(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    // Shooter colour is away on even slots and home on odd ones; the goalie below takes the other.
    val sCol = if (slotNum % 2 == 0) awayColor else homeColor
    // From 0.50 the glass is drawn broken and the display switches to its hit colours.
    val isHit = progress >= 0.5f
    val mphTxt = if (progress < 0.22f) "🏒 WINDUP..."
    else if (progress < 0.38f) {
        // During the shot phase the badge counts from 72 to 110 mph in step with progress:
        // progress 0.30 gives 72 + floor(0.5 × 38) = 91.
        val m = 72 + ((progress - 0.22f) / 0.16f * 38f).toInt()
        "$m MPH • ROCKET SHOT!"
    }
    else if (progress < 0.5f) "💥 110.2 MPH • OFF THE CROSSBAR!"
    else "💥 116.4 MPH • SHATTERED THE GLASS!"

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BreakStageHeader("💥 HARDEST SHOT CONTEST!", sCol, mphTxt, Color(0xFFFFEA00))
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width; val h = size.height
            val rLeft = w * 0.05f; val rTop = h * 0.05f; val rW = w * 0.9f; val rH = h * 0.9f
            // Layout: the shot line is 52% down, the net at 68% of the width and the glass at 86%;
            // the puck hits the glass 22% of the height above the shot line, lands 22% below it,
            // and deflects at the net top plus 4 px.
            val cy = rTop + rH * 0.52f
            val netX = rLeft + rW * 0.68f; val netW = rW * 0.075f; val netH = rH * 0.40f
            val netTop = cy - netH * 0.5f; val netBottom = cy + netH * 0.5f
            val glassX = rLeft + rW * 0.86f; val gTop = cy - rH * 0.38f; val gBot = cy + rH * 0.38f
            val impactGlassX = glassX; val impactGlassY = cy - rH * 0.22f
            val iceY = cy + rH * 0.22f
            val deflectX = netX; val deflectY = netTop + 4f

            // Shooter at 16% of the width; the puck starts 66 px ahead of and 28 px below the
            // shooter's centre.
            val sx = rLeft + rW * 0.16f  // SHOOTER on left
            val pStartX = sx + 66f
            val pStartY = cy + 28f

            // 1. Rink
            drawRealIce(rLeft, rTop, rW, rH, sCol)

            // 2. Velocity gauge, filling up during the shot
            val gaugeW = rW * 0.34f
            val gaugeX = rLeft + rW * 0.28f
            // Gauge fill is 0.15 during windup, rises from 0.15 to 0.85 over the shot, then jumps
            // to 1.0.
            val gaugeFrac = if (progress < 0.22f) 0.15f else if (progress < 0.38f) 0.15f + ((progress - 0.22f) / 0.16f * 0.7f) else 1.0f
            for (b in 0 until 12) {
                // Segment b is lit when b/12 ≤ gaugeFrac: at 0.15 segments 0 and 1, at 0.85
                // segments 0–10, at 1.0 all twelve; segments 0–4 are green, 5–8 yellow and 9–11
                // red.
                val lit = (b / 12f) <= gaugeFrac
                val bx = gaugeX + b * (gaugeW / 12f)
                val bCol = if (!lit) Color(0xFF1E293B) else if (b >= 9) Color(0xFFEF4444) else if (b >= 5) Color(0xFFFACC15) else Color(0xFF3FB950)
                drawRoundRect(bCol, Offset(bx, rTop + 24f), Size(gaugeW / 12f - 6f, 18f), CornerRadius(4f, 4f))
            }

            // Goal line and net
            drawLine(Color(0xFFEF4444).copy(alpha = 0.85f), Offset(netX, rTop + 14f), Offset(netX, rTop + rH - 14f), strokeWidth = 5f)
            drawProGoalNet(netX, cy, netW, netH)

            // 3. Goalie in the other team's color
            val gCol = if (slotNum % 2 == 0) homeColor else awayColor
            // dropT rises from 0.12 to 0.90 during the shot phase and glvUp from 0 to 26 between
            // 0.38 and 0.52; both go to drawProGoalie, with the goalie placed 34 px in front of
            // the net.
            val dropT = if (progress < 0.22f) 0.12f else if (progress < 0.38f) 0.12f + ((progress - 0.22f) / 0.16f * 0.78f) else 0.90f
            val glvUp = if (progress < 0.38f) 0f else if (progress < 0.52f) ((progress - 0.38f)/0.14f) * 26f else 26f
            drawProGoalie(netX - 34f, cy, gCol, dropT, glvUp, 0.95f)

            // Speed display on a stand
            val radX = rLeft + rW * 0.93f
            val radY = cy + 14f

            // Display housing and frame, red once the glass is hit
            drawRoundRect(Color(0xFF09101D), Offset(radX - 26f, radY - 58f), Size(52f, 28f), CornerRadius(6f, 6f))
            // The display frame and its three digit blocks switch from blue and green to red and
            // yellow at the hit.
            val hitColor = if (isHit) Color(0xFFEF4444) else Color(0xFF38BDF8)
            drawRoundRect(hitColor, Offset(radX - 26f, radY - 58f), Size(52f, 28f), CornerRadius(6f, 6f), style = Stroke(2.5f))
            for (d in 0 until 3) {
                drawRoundRect(
                    if (isHit) Color(0xFFFFEA00) else Color(0xFF3FB950),
                    Offset(radX - 20f + d * 14f, radY - 51f),
                    Size(10f, 14f),
                    CornerRadius(2f, 2f)
                )
            }

            // Stand legs
            drawLine(Color(0xFF475569), Offset(radX, radY), Offset(radX - 16f, radY + 52f), strokeWidth = 5f, cap = StrokeCap.Round)
            drawLine(Color(0xFF475569), Offset(radX, radY), Offset(radX + 16f, radY + 52f), strokeWidth = 5f, cap = StrokeCap.Round)

            // 4. Lower housing with a pulsing light
            drawRoundRect(Color(0xFF0F172A), Offset(radX - 22f, radY - 18f), Size(44f, 26f), CornerRadius(6f, 6f))
            drawCircle(Color(0xFFEF4444).copy(alpha = pulse * 0.85f), radius = 7f, center = Offset(radX - 22f, radY - 5f))
            // Signal waves
            for (mw in 1..2) {
                // Two arcs facing left (135° to 225°) whose radius creeps outward through a 12 px
                // cycle, about 2.2 times over progress.
                val mwR = 18f + mw * 14f + (progress * 26f % 12f)
                drawArc(Color(0xFFEF4444).copy(alpha = 0.32f), startAngle = 135f, sweepAngle = 90f, useCenter = false, topLeft = Offset(radX - 22f - mwR, radY - 5f - mwR), size = Size(mwR * 2f, mwR * 2f), style = Stroke(2.5f))
            }

            // Shooter shadow
            drawOval(Color.Black.copy(alpha = 0.28f), Offset(sx - 40f, cy + 40f), Size(80f, 22f))

            // Left leg
            drawLine(Color(0xFF1E293B), Offset(sx - 10f, cy + 18f), Offset(sx - 24f, cy + 46f), strokeWidth = 12f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF1E293B), radius = 8f, center = Offset(sx - 17f, cy + 32f))
            drawLine(Color(0xFF334155), Offset(sx - 19f, cy + 34f), Offset(sx - 23f, cy + 44f), strokeWidth = 6f, cap = StrokeCap.Round)
            drawRoundRect(Color.DarkGray, Offset(sx - 30f, cy + 42f), Size(18f, 10f), CornerRadius(3f, 3f)) // Boot
            drawLine(Color(0xFFE2E8F0), Offset(sx - 34f, cy + 50f), Offset(sx - 12f, cy + 50f), strokeWidth = 4.5f) // Skate Blade

            // Right Leg
            drawLine(Color(0xFF1E293B), Offset(sx + 10f, cy + 18f), Offset(sx + 24f, cy + 46f), strokeWidth = 12f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF1E293B), radius = 8f, center = Offset(sx + 17f, cy + 32f))
            drawLine(Color(0xFF334155), Offset(sx + 19f, cy + 34f), Offset(sx + 23f, cy + 44f), strokeWidth = 6f, cap = StrokeCap.Round)
            drawRoundRect(Color.DarkGray, Offset(sx + 12f, cy + 42f), Size(18f, 10f), CornerRadius(3f, 3f)) // Boot
            drawLine(Color(0xFFE2E8F0), Offset(sx + 12f, cy + 50f), Offset(sx + 34f, cy + 50f), strokeWidth = 4.5f) // Skate Blade

            // Torso
            drawRoundRect(sCol, Offset(sx - 26f, cy - 36f), Size(52f, 64f), CornerRadius(14f, 14f))
            drawRoundRect(Color.White.copy(alpha = 0.9f), Offset(sx - 26f, cy + 4f), Size(52f, 10f), CornerRadius(4f, 4f)) // Jersey Stripe
            drawRoundRect(Color(0xFFF3C6A5), Offset(sx - 7f, cy - 42f), Size(14f, 12f), CornerRadius(4f, 4f)) // Neck

            // Head & Face
            drawCircle(Color(0xFFF3C6A5), radius = 20f, center = Offset(sx, cy - 58f))
            drawPlayerFace(sx, cy - 56f, 20f, 1.0f, true)
            // Helmet
            drawArc(sCol, startAngle = 175f, sweepAngle = 190f, useCenter = true, topLeft = Offset(sx - 22f, cy - 82f), size = Size(44f, 24f))
            // Visor
            drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.32f), Offset(sx + 2f, cy - 66f), Size(18f, 10f), CornerRadius(4f, 4f))

            // Stick angle: backswing, downswing, follow-through
            val stickAng = if (progress < 0.20f) {
                // Backswing phase
                val backT = ((progress / 0.20f).coerceIn(0f, 1f))
                32f + backT * 163f // 32 up to 195 deg
            } else if (progress < 0.24f) {
                // Downswing
                val downT = ((progress - 0.20f) / 0.04f).coerceIn(0f, 1f)
                195f - downT * 163f // 195 back down to 32
            } else {
                // Follow-through
                val folT = ((progress - 0.24f) / 0.14f).coerceIn(0f, 1f)
                32f - folT * 50f // rests at -18
            }
            // stickAng is in degrees measured clockwise from pointing right, since screen y grows
            // downward; the shaft runs 68 px from hand to heel.
            val angRad = stickAng * Math.PI.toFloat() / 180f
            val handX = sx + 8f; val handY = cy - 6f
            val heelX = handX + cos(angRad) * 68f
            val heelY = handY + sin(angRad) * 68f

            // Shaft bends more around the release
            val flexBend = if (progress in 0.20f..0.28f) 22f else 4f
            // The bend's control point is the shaft midpoint pushed perpendicular to the shaft by
            // 22 px during 0.20–0.28 and 4 px otherwise, so the stick visibly flexes through the
            // release.
            val flexX = (handX + heelX) * 0.5f + sin(angRad) * flexBend
            val flexY = (handY + heelY) * 0.5f - cos(angRad) * flexBend

            val shaftPath = Path().apply {
                moveTo(handX, handY)
                quadraticTo(flexX, flexY, heelX, heelY)
            }

            // Blade angled 55 degrees off the shaft
            val bladeRad = (stickAng - 55f) * Math.PI.toFloat() / 180f
            // The blade runs 36 px from the heel at 55° less than the shaft angle.
            val toeX = heelX + cos(bladeRad) * 36f
            val toeY = heelY + sin(bladeRad) * 36f

            // Stick
            drawPath(shaftPath, Color(0xFFFBBF24), style = Stroke(10f, cap = StrokeCap.Round)) // Shaft base
            drawLine(Color.White, Offset(heelX, heelY), Offset(toeX, toeY), strokeWidth = 16f, cap = StrokeCap.Round) // Blade outline
            drawLine(sCol, Offset(heelX, heelY), Offset(toeX, toeY), strokeWidth = 10f, cap = StrokeCap.Round) // Blade tape

            // Gloves
            drawOval(Color(0xFF1E293B), Offset(handX - 12f, handY - 14f), Size(24f, 28f)) // Lower hand
            drawLine(Color(0xFF334155), Offset(handX - 12f, handY), Offset(handX + 12f, handY), strokeWidth = 3f)
            // The upper glove sits on the bend's control point rather than on the curve itself.
            drawOval(Color(0xFF1E293B), Offset(flexX - 11f, flexY - 13f), Size(22f, 26f)) // Hand on the shaft
            drawLine(Color(0xFF334155), Offset(flexX - 11f, flexY), Offset(flexX + 11f, flexY), strokeWidth = 3f)

            // Ice spray at release
            if (progress in 0.22f..0.45f) {
                // Eight ice particles fan from −75° to +9° around a point near the puck start,
                // moving out 12 px plus 48 to 84 px depending on particle, and fading from 0.22 to
                // 0.45.
                val spT = ((progress - 0.22f) / 0.23f).coerceIn(0f, 1f)
                for (sn in 0 until 8) {
                    val snAng = (sn * 12f - 75f) * Math.PI.toFloat() / 180f
                    val snD = 12f + spT * (48f + (sn % 3) * 18f)
                    drawCircle(Color.White.copy(alpha = (1f - spT) * 0.85f), radius = 5f + (sn % 2) * 3f, center = Offset(sx + 64f + cos(snAng)*snD, cy + 28f + sin(snAng)*snD))
                }
            }

            // 5. Glass post and board
            drawRoundRect(Color(0xFFF8FAFC), Offset(glassX - 14f, gBot - 44f), Size(28f, 52f), CornerRadius(6f, 6f))
            drawRoundRect(Color(0xFFFACC15), Offset(glassX - 14f, gBot - 8f), Size(28f, 16f), CornerRadius(4f, 4f))

            // Glass intact until the hit
            if (!isHit) {
                // Intact glass spans from gTop down to 42 px above gBot, where the post begins.
                drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.42f), Offset(glassX - 10f, gTop), Size(20f, gBot - gTop - 42f), CornerRadius(8f, 8f))
                drawRoundRect(Color.White.copy(alpha = 0.72f), Offset(glassX - 10f, gTop), Size(20f, gBot - gTop - 42f), CornerRadius(8f, 8f), style = Stroke(3f))
                // Target rings
                drawCircle(Color(0xFFEF4444).copy(alpha = pulse * 0.85f), radius = 20f, center = Offset(glassX, impactGlassY), style = Stroke(3.5f))
                drawCircle(Color(0xFFFFEA00).copy(alpha = pulse * 0.75f), radius = 8f, center = Offset(glassX, impactGlassY))
            } else {
                // Shattered glass
                val shT = ((progress - 0.50f) / 0.50f).coerceIn(0f, 1f)
                // Remaining glass at top and bottom
                drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.38f), Offset(glassX - 10f, gTop), Size(20f, 36f), CornerRadius(6f, 6f))
                // Only stubs remain after the hit: 36 px at the top and 34 px above the post.
                drawRoundRect(Color(0xFF38BDF8).copy(alpha = 0.38f), Offset(glassX - 10f, gBot - 76f), Size(20f, 34f), CornerRadius(6f, 6f))
                // Radial cracks
                for (c in 0 until 6) {
                    val cAng = (15f + c * 60f) * Math.PI.toFloat() / 180f
                    val cLen = 22f + (c % 3) * 14f
                    drawLine(Color.White.copy(alpha = 0.88f), Offset(glassX, impactGlassY), Offset(glassX + cos(cAng)*cLen, impactGlassY + sin(cAng)*cLen), strokeWidth = 2.5f)
                }
                // Shards flying out and falling
                for (g in 0 until 30) {
                    // Thirty shards fan from −135° in 8.5° steps; speed cycles through six values
                    // from 24 to 154, distance is 16 + shT·speed·4.2, and gravity adds shT²·95 px.
                    // Shard 5 at shT 0.5 flies about 339 px and has dropped about 24 px.
                    val ang = (-135f + g * 8.5f) * Math.PI.toFloat() / 180f
                    val speed = 24f + (g % 6) * 26f
                    val d = (16f + shT * (speed * 4.2f))
                    val shardX = glassX + cos(ang)*d
                    val shardY = impactGlassY + sin(ang)*d + shT*shT*95f // gravity
                    val rot = shT * 9f + g * 1.3f
                    val sSize = 10f + (g % 4) * 4f
                    // Each shard is a triangle with corners 0, 2.1 and 4.2 rad round from rot, at
                    // 100%, 85% and 70% of its size, spinning as shT grows.
                    val shardPath = Path().apply {
                        moveTo(shardX + cos(rot)*sSize, shardY + sin(rot)*sSize)
                        lineTo(shardX + cos(rot + 2.1f)*(sSize * 0.85f), shardY + sin(rot + 2.1f)*(sSize * 0.85f))
                        lineTo(shardX + cos(rot + 4.2f)*(sSize * 0.7f), shardY + sin(rot + 4.2f)*(sSize * 0.7f))
                        close()
                    }
                    drawPath(shardPath, Color(0xFFBAE6FD).copy(alpha = (1f - shT * 0.5f) * 0.88f))
                    drawPath(shardPath, Color.White.copy(alpha = (1f - shT * 0.5f) * 0.95f), style = Stroke(1.8f))
                }
                // Expanding shock ring
                drawCircle(Color(0xFFFFEA00).copy(alpha = (1f - shT).coerceIn(0f, 1f) * pulse), radius = 28f + shT * 180f, center = Offset(glassX, impactGlassY), style = Stroke(7f))
            }

            // 6. Ping off the crossbar
            if (progress in 0.38f..0.52f) {
                // Crossbar ping from 0.38 to 0.52: a ring, a dot and eight rays that grow, turn
                // 30° and fade.
                val pingT = ((progress - 0.38f) / 0.14f).coerceIn(0f, 1f)
                val pingAlpha = 1f - pingT
                drawCircle(Color.White.copy(alpha = pingAlpha * 0.9f), radius = 8f + 32f * pingT, center = Offset(deflectX, deflectY), style = Stroke(4f))
                drawCircle(Color(0xFFFFEA00).copy(alpha = pingAlpha * 0.85f), radius = 4f + 18f * pingT, center = Offset(deflectX, deflectY))
                for (s in 0 until 8) {
                    val sAng = (30f * pingT + s * 45f) * Math.PI.toFloat() / 180f
                    val sLen = 8f + 36f * pingT
                    drawLine(Color(0xFFFFEA00).copy(alpha = pingAlpha * 0.9f), Offset(deflectX, deflectY), Offset(deflectX + cos(sAng) * sLen, deflectY + sin(sAng) * sLen), strokeWidth = 3f, cap = StrokeCap.Round)
                }
            }

            // 7. Puck path: shot, crossbar, glass, then drop and bounce on the ice
            val puckTriple = if (progress < 0.22f) Triple(pStartX, pStartY, 0f)
            else if (progress < 0.38f) {
                // Shot phase: a straight line from the start to the crossbar point while the puck
                // spins from 0° to 180°.
                val t1 = ((progress - 0.22f) / 0.16f).coerceIn(0f, 1f)
                val x = pStartX + (deflectX - pStartX) * t1
                val y = pStartY + (deflectY - pStartY) * t1
                Triple(x, y, t1 * 180f)
            } else if (progress < 0.50f) {
                // Deflection: straight from the crossbar to the glass impact, spinning 180° to
                // 540°; each phase starts at the angle the previous one ended on, so the spin has
                // no jump.
                val t2 = ((progress - 0.38f) / 0.12f).coerceIn(0f, 1f)
                val x = deflectX + (impactGlassX - deflectX) * t2
                val y = deflectY + (impactGlassY - deflectY) * t2
                val ang = 180f + t2 * 360f
                Triple(x, y, ang)
            } else {
                val t3 = ((progress - 0.50f) / 0.50f).coerceIn(0f, 1f)
                // Rebound back from the glass while falling to the ice
                val t3Ease = sin(t3 * PI.toFloat() / 2f)
                // Rebound: x eases back 110 px from the glass, fastest at first, while y falls
                // with t3² so the drop speeds up; spin continues from 540° to 1620°.
                val rx = impactGlassX - t3Ease * 110f
                val dropDist = iceY - impactGlassY
                val rawFall = impactGlassY + (t3 * t3) * dropDist
                // Small bounce near the end
                val bounce = if (t3 > 0.65f) {
                    // After t3 0.65 a sine hump lifts the puck, at most 24 px and shrinking by (1
                    // − bT); at t3 0.8, bT ≈ 0.43 and the lift is about 13.4 px. ry is then capped
                    // at iceY.
                    val bT = ((t3 - 0.65f) / 0.35f).coerceIn(0f, 1f)
                    val bSinu = sin(bT * PI.toFloat()) * 24f * (1f - bT)
                    bSinu
                } else 0f
                val ry = (rawFall - bounce).coerceAtMost(iceY)
                val ang = 540f + t3 * 1080f
                Triple(rx, ry, ang)
            }
            val px = puckTriple.first; val py = puckTriple.second; val puckRot = puckTriple.third

            // Motion streaks
            if (progress in 0.22f..0.38f) {
                // During the shot a streak runs from the start to the puck. In the next branch, up
                // to 0.56 (0.38 itself taking this first branch), a fainter start-to-crossbar
                // streak and a crossbar-to-puck streak are drawn, the latter ending at the glass
                // once past 0.50.
                val brush = Brush.linearGradient(listOf(Color.Transparent, sCol, Color(0xFFFFEA00), Color.White), start = Offset(pStartX, pStartY), end = Offset(px, py))
                drawLine(brush, Offset(pStartX, pStartY), Offset(px, py), strokeWidth = 18f, cap = StrokeCap.Round)
            } else if (progress in 0.38f..0.56f) {
                // Deflection phase streaks
                val brush = Brush.linearGradient(listOf(Color.Transparent, sCol.copy(alpha = 0.35f), Color(0xFFFFEA00).copy(alpha = 0.45f)), start = Offset(pStartX, pStartY), end = Offset(deflectX, deflectY))
                drawLine(brush, Offset(pStartX, pStartY), Offset(deflectX, deflectY), strokeWidth = 10f, cap = StrokeCap.Round)
                val tEnd = if (progress < 0.50f) Offset(px, py) else Offset(impactGlassX, impactGlassY)
                val brush1 = Brush.linearGradient(listOf(Color(0xFFFFEA00), Color(0xFFEF4444), Color.White), start = Offset(deflectX, deflectY), end = tEnd)
                drawLine(brush1, Offset(deflectX, deflectY), tEnd, strokeWidth = 16f, cap = StrokeCap.Round)
            }

            // Spinning puck with glow
            rotate(puckRot, Offset(px, py)) {
                // Glow is 0.65 alpha while the puck flies (0.22–0.52) and 0.15 otherwise; the
                // surrounding rotate about the puck centre turns whatever draw3DPuck draws.
                drawCircle(Color(0xFFFFEA00).copy(alpha = if (progress in 0.22f..0.52f) 0.65f else 0.15f), radius = 22f, center = Offset(px, py))
                draw3DPuck(px, py, 16f)
            }
        }
    }
}

/**
 * Jumbotron dance-cam scene: stage, truss lights, dance floor, disco ball, confetti and a dancing crew.
 */
@Composable
fun DanceCamCanvas(awayColor: Color, homeColor: Color, progress: Float, pulse: Float, modifier: Modifier = Modifier) {
    // Score climbs from 7500 to 9999 over progress; the last third shows a fixed 9,999 instead.
    val hypePts = (progress * 2499f).toInt() + 7500
    val moveTxt = when {
        progress < 0.33f -> "🕺 THE ROBOT • $hypePts PTS"
        progress < 0.66f -> "🪩 DISCO FEVER • $hypePts PTS"
        else -> "🔥 CROWD WINNER • 9,999 PTS!"
    }
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader("🕺 JUMBOTRON DANCE CAM!", Color(0xFFFFDF5D), moveTxt, Color(0xFF38BDF8))
        // The remember keys include progress and pulse, so a new draw lambda is built whenever
        // either changes; it draws through the explicit DrawScope d.
        Canvas(Modifier.fillMaxWidth().weight(1f), remember(awayColor, homeColor, progress, pulse) {
        { d: DrawScope ->
            val w = d.size.width; val h = d.size.height
            val sX = w * 0.05f; val sY = h * 0.05f
            val aw = w * 0.9f; val ah = h * 0.9f
            val cx = sX + aw * 0.5f
            // Floor line at 72% of the area height; dancers stand on it and the tiles fill the
            // space below.
            val floorY = sY + ah * 0.72f

            // Background jumbotron stage
            d.drawRoundRect(
                Brush.verticalGradient(
                    listOf(Color(0xFF060B16), Color(0xFF111C33), Color(0xFF080D1A)),
                    startY = sY, endY = sY + ah
                ),
                Offset(sX, sY), Size(aw, ah), CornerRadius(40f, 40f)
            )
            // Stage edge + truss lights
            val trussCol = Color(0xFF334155)
            d.drawLine(trussCol, Offset(sX + 36f, sY + 20f), Offset(sX + aw - 36f, sY + 20f), strokeWidth = 6f)
            for (i in 0 until 4) {
                // Four truss lamps at 18%, 39%, 60% and 81% of the width, alternating away and
                // home colours.
                val lx = sX + aw * (0.18f + i * 0.21f)
                d.drawRoundRect(Color(0xFF475569), Offset(lx - 10f, sY + 18f), Size(20f, 16f), CornerRadius(4f, 4f))
                d.drawCircle(if (i % 2 == 0) awayColor else homeColor, 5f, Offset(lx, sY + 34f))
            }
            // Dance floor tiles
            val eq = 10
            // Ten tile columns across the width minus 80 px; each of the two rows gets 48% of the
            // height left below the floor line after 28 px.
            val ew = (aw - 80f) / eq
            val eHMax = (sY + ah - floorY - 28f) * 0.48f
            for (row in 0 until 2) {
                for (i in 0 until eq) {
                    val ex = sX + 40f + i * ew
                    val ey = floorY + 14f + row * (eHMax + 4f)
                    // A tile is lit when (row·2 + i + step) % 3 is 0 with step =
                    // floor(progress·24), so every third tile lights and the pattern shifts 24
                    // times; at step 0 row 0 lights columns 0, 3, 6, 9 and row 1 columns 1, 4, 7.
                    val active = (row * 2 + i + (progress * 24f).toInt()) % 3 == 0
                    // Tile colour cycles away, yellow, home by (i + row) % 3, so the two rows are
                    // offset by one.
                    val eCol = when ((i + row) % 3) {
                        0 -> awayColor
                        1 -> Color(0xFFFFEA00)
                        else -> homeColor
                    }
                    d.drawRoundRect(
                        eCol.copy(alpha = if (active) 0.62f else 0.18f),
                        Offset(ex + 3f, ey), Size(ew - 6f, eHMax), CornerRadius(8f, 8f)
                    )
                    if (active) {
                        d.drawRoundRect(
                            Color.White.copy(alpha = 0.45f),
                            Offset(ex + 10f, ey + 5f), Size(ew - 20f, (eHMax - 10f).coerceAtLeast(4f)), CornerRadius(4f, 4f)
                        )
                    }
                    // Outline on every tile, brighter when lit
                    d.drawRoundRect(
                        Color.White.copy(alpha = if (active) 0.72f else 0.22f),
                        Offset(ex + 3f, ey), Size(ew - 6f, eHMax), CornerRadius(8f, 8f),
                        style = Stroke(width = 2f)
                    )
                }
            }
            // Disco ball + rays
            val ballY = sY + 60f
            // Outer glow
            d.drawRoundRect(
                Color(0xFFFFDF5D).copy(alpha = pulse * 0.75f),
                Offset(sX, sY), Size(aw, ah), CornerRadius(40f, 40f),
                style = Stroke(width = 6f)
            )
            // Cable from the truss to just above the disco ball, which has a 38 px radius and sits
            // 60 px below the area top.
            d.drawLine(Color(0xFF94A3B8), Offset(cx, sY + 20f), Offset(cx, ballY - 36f), strokeWidth = 4f)
            for (i in 0 until 10) {
                // Ten rays spread evenly round a full turn, the set rotating two turns over
                // progress; each ray's x offset is cos(ang)·0.44·width and its y offset
                // absSin(ang)·0.72·height below the ball.
                val ang = (i * 36f + progress * 720f) * 0.017453292f
                val rCol = when (i % 3) {
                    0 -> awayColor
                    1 -> Color(0xFFFFEA00)
                    else -> homeColor
                }
                d.drawLine(
                    rCol.copy(alpha = 0.36f),
                    Offset(cx, ballY),
                    Offset(cx + cos(ang) * (0.44f * aw), absSin(ang) * (0.72f * ah) + ballY),
                    strokeWidth = 6f, cap = StrokeCap.Round
                )
            }
            d.drawCircle(Color(0xFF94A3B8), 38f, Offset(cx, ballY))
            // Mirror tiles
            repeat(5) { j ->
                repeat(5) { k ->
                    if (((j - 2) * (j - 2) + (k - 2) * (k - 2)) <= 6) {
                        // Mirror tiles on a 5 × 5 grid at 10 px spacing keep cells whose squared
                        // distance from the middle is at most 6, dropping only the four corners
                        // and leaving 21; a tile is white when its offset sum plus
                        // floor(progress·30) is divisible by 3.
                        val tx = cx + (k - 2) * 10f; val ty = ballY + (j - 2) * 10f
                        val hot = ((j - 2) + (k - 2) + (progress * 30f).toInt()) % 3 == 0
                        d.drawRoundRect(if (hot) Color.White else Color(0xFFCBD5E1), Offset(tx - 4f, ty - 4f), Size(8f, 8f), CornerRadius(2f, 2f))
                    }
                }
            }
            // Confetti
            repeat(16) { i ->
                val px = sX + 55f + i * ((aw - 110f) / 15f) + sin(progress * PI.toFloat() * 6f + i) * 18f
                // Confetti falls 420 px per unit of progress and wraps within the area height
                // minus 70, each piece staggered 55 px; x sways ±18 px, three cycles over
                // progress.
                val py = sY + 35f + (progress * 420f + i * 55f) % (ah - 70f)
                val col = when (i % 3) {
                    0 -> Color(0xFFFFEA00)
                    1 -> awayColor
                    else -> homeColor
                }
                d.drawRoundRect(col.copy(alpha = 0.8f), Offset(px - 5f, py - 3f), Size(10f, 6f), CornerRadius(2f, 2f))
            }
            // Dancing crew
            val crewColors = listOf(awayColor, Color(0xFFF59E0B), homeColor)
            // Three dancers at the centre and ±26% of the width, coloured away, amber and home.
            repeat(3) { i ->
                val dx = cx + (i - 1) * (aw * 0.26f)
                // bounce lifts the dancer by absSin(...)·26; arm swings ±36 px ten times over
                // progress and stepSwing ±14 px eight times, each with a per-dancer phase.
                val bounce = absSin(PI.toFloat() * progress * 16f + i) * 26f
                val dy = floorY - bounce
                val arm = sin(PI.toFloat() * progress * 20f + i * 1.5f) * 36f
                val stepSwing = sin(PI.toFloat() * progress * 16f + i) * 14f

                // Personal spotlight cone behind each dancer
                val conePath = Path().apply {
                    // Spotlight trapezoid from 28 px wide at the truss to 156 px wide at the
                    // floor, fading downward.
                    moveTo(dx - 14f, sY + 20f)
                    lineTo(dx - 78f, floorY + 28f)
                    lineTo(dx + 78f, floorY + 28f)
                    lineTo(dx + 14f, sY + 20f)
                    close()
                }
                d.drawPath(conePath, Brush.verticalGradient(listOf(crewColors[i].copy(alpha = 0.26f), Color.Transparent), startY = sY + 20f, endY = floorY + 28f))

                // Glow orb
                d.drawCircle(crewColors[i].copy(alpha = pulse * 0.36f), 64f, Offset(dx, floorY + 20f))

                // === LEGS with animated step motion ===
                // Back leg
                val legBaseY = dy + 10f
                // Positive stepSwing lifts the back foot and negative lifts the front foot,
                // through max(0, ±stepSwing), so only one foot leaves the floor at a time; each
                // knee sits halfway between hip height and its foot height.
                val legTipY = floorY + 14f
                val backKneeX = dx - 15f - stepSwing * 0.25f
                val backKneeY = (legBaseY + floorY + 14f - max(0f, stepSwing)) * 0.5f
                val backFootX = dx - 18f - stepSwing * 0.5f
                val backFootY = legTipY - max(0f, stepSwing)
                d.drawLine(Color(0xFF1E293B), Offset(dx - 12f, legBaseY), Offset(backKneeX, backKneeY), strokeWidth = 14f, cap = StrokeCap.Round)
                d.drawCircle(Color(0xFF1E293B), 7f, Offset(backKneeX, backKneeY))
                d.drawLine(Color(0xFF1E293B), Offset(backKneeX, backKneeY), Offset(backFootX, backFootY), strokeWidth = 10f, cap = StrokeCap.Round)

                // Front leg
                val frontKneeX = dx + 15f + stepSwing * 0.25f
                val frontKneeY = (legBaseY + floorY + 14f - max(0f, -stepSwing)) * 0.5f
                val frontFootX = dx + 18f + stepSwing * 0.5f
                val frontFootY = legTipY - max(0f, -stepSwing)
                d.drawLine(Color(0xFF1E293B), Offset(dx + 12f, legBaseY), Offset(frontKneeX, frontKneeY), strokeWidth = 14f, cap = StrokeCap.Round)
                d.drawCircle(Color(0xFF1E293B), 7f, Offset(frontKneeX, frontKneeY))
                d.drawLine(Color(0xFF1E293B), Offset(frontKneeX, frontKneeY), Offset(frontFootX, frontFootY), strokeWidth = 10f, cap = StrokeCap.Round)

                // Sneakers with lace details (back foot)
                val backShoeX = dx - 28f - stepSwing * 0.5f
                // Shoe y repeats the foot lift so each sneaker moves with its foot.
                val backShoeY = floorY + 10f - max(0f, stepSwing)
                d.drawRoundRect(Color.White, Offset(backShoeX, backShoeY), Size(18f, 10f), CornerRadius(5f, 5f))
                d.drawLine(Color.LightGray, Offset(backShoeX + 4f, backShoeY + 3f), Offset(backShoeX + 12f, backShoeY + 3f), strokeWidth = 1f)
                d.drawLine(Color.LightGray, Offset(backShoeX + 4f, backShoeY + 6f), Offset(backShoeX + 12f, backShoeY + 6f), strokeWidth = 1f)
                d.drawLine(Color.Red, Offset(backShoeX + 2f, backShoeY + 9f), Offset(backShoeX + 16f, backShoeY + 9f), strokeWidth = 2f)

                // Sneakers with lace details (front foot)
                val frontShoeX = dx + 10f + stepSwing * 0.5f
                val frontShoeY = floorY + 10f - max(0f, -stepSwing)
                d.drawRoundRect(Color.White, Offset(frontShoeX, frontShoeY), Size(18f, 10f), CornerRadius(5f, 5f))
                d.drawLine(Color.LightGray, Offset(frontShoeX + 6f, frontShoeY + 3f), Offset(frontShoeX + 14f, frontShoeY + 3f), strokeWidth = 1f)
                d.drawLine(Color.LightGray, Offset(frontShoeX + 6f, frontShoeY + 6f), Offset(frontShoeX + 14f, frontShoeY + 6f), strokeWidth = 1f)
                d.drawLine(Color.Blue, Offset(frontShoeX + 2f, frontShoeY + 9f), Offset(frontShoeX + 16f, frontShoeY + 9f), strokeWidth = 2f)

                // === BODY (jersey details) ===
                d.drawRoundRect(crewColors[i], Offset(dx - 26f, dy - 52f), Size(52f, 64f), CornerRadius(14f, 14f))
                d.drawLine(Color.White.copy(alpha = 0.85f), Offset(dx - 26f, dy - 18f), Offset(dx + 26f, dy - 18f), strokeWidth = 7f)
                d.drawCircle(Color.White.copy(alpha = 0.8f), 10f, Offset(dx, dy - 34f))

                // === ARMS (with animated hands) ===
                val skinColor = when (i) {
                    0 -> Color(0xFFF3C6A5)
                    1 -> Color(0xFFD4A373)
                    else -> Color(0xFFFFCC99)
                }
                // Neck
                d.drawRoundRect(skinColor, Offset(dx - 6f, dy - 60f), Size(12f, 12f))

                // Left arm
                val lArmStartX = dx - 24f; val lArmStartY = dy - 38f
                // Arms move in opposite vertical directions: the left hand moves by +arm and the
                // right by −arm, each elbow by 40% as much.
                val lArmMidX = dx - 40f; val lArmMidY = dy - 44f + arm * 0.4f
                val lArmEndX = dx - 58f; val lArmEndY = dy - 56f + arm
                d.drawLine(crewColors[i], Offset(lArmStartX, lArmStartY), Offset(lArmMidX, lArmMidY), strokeWidth = 12f, cap = StrokeCap.Round)
                d.drawLine(crewColors[i], Offset(lArmMidX, lArmMidY), Offset(lArmEndX, lArmEndY), strokeWidth = 11f, cap = StrokeCap.Round)
                // Left hand / fist
                d.drawOval(skinColor, Offset(lArmEndX - 7f, lArmEndY - 5f), Size(14f, 10f))
                d.drawLine(skinColor, Offset(lArmEndX - 9f, lArmEndY - 2f), Offset(lArmEndX - 5f, lArmEndY - 2f), strokeWidth = 2f)
                d.drawLine(skinColor, Offset(lArmEndX - 9f, lArmEndY + 2f), Offset(lArmEndX - 5f, lArmEndY + 2f), strokeWidth = 2f)

                // Right arm
                val rArmStartX = dx + 24f; val rArmStartY = dy - 38f
                val rArmMidX = dx + 40f; val rArmMidY = dy - 44f - arm * 0.4f
                val rArmEndX = dx + 58f; val rArmEndY = dy - 56f - arm
                d.drawLine(crewColors[i], Offset(rArmStartX, rArmStartY), Offset(rArmMidX, rArmMidY), strokeWidth = 12f, cap = StrokeCap.Round)
                d.drawLine(crewColors[i], Offset(rArmMidX, rArmMidY), Offset(rArmEndX, rArmEndY), strokeWidth = 11f, cap = StrokeCap.Round)
                // Right hand
                d.drawOval(skinColor, Offset(rArmEndX - 7f, rArmEndY - 5f), Size(14f, 10f))
                d.drawLine(skinColor, Offset(rArmEndX + 5f, rArmEndY - 2f), Offset(rArmEndX + 9f, rArmEndY - 2f), strokeWidth = 2f)
                d.drawLine(skinColor, Offset(rArmEndX + 5f, rArmEndY + 2f), Offset(rArmEndX + 9f, rArmEndY + 2f), strokeWidth = 2f)

                // === HEAD ===
                d.drawCircle(skinColor, 22f, Offset(dx, dy - 78f))
                d.drawPlayerFace(dx, dy - 77f, 22f, 0f, false)

                // Hair
                val hairColor = when (i) {
                    0 -> Color(0xFF3E2723)
                    1 -> Color(0xFFFFB300)
                    else -> Color(0xFF212121)
                }
                d.drawArc(hairColor, 180f, 180f, true, Offset(dx - 22f, dy - 100f), Size(44f, 30f))

                // Hairline shadow
                d.drawRoundRect(Color(0xFF0F172A).copy(alpha = 0.28f), Offset(dx - 15f, dy - 84f), Size(30f, 8f), CornerRadius(4f, 4f))

                // Headphones for the center dancer
                if (i == 1) {
                    // Only the middle dancer, i 1, gets headphones; the other two hold a yellow
                    // prop above the right hand.
                    d.drawArc(
                        Color(0xFF38BDF8), 180f, 180f, false, Offset(dx - 24f, dy - 104f), Size(48f, 44f),
                        style = Stroke(width = 6f, cap = StrokeCap.Round)
                    )
                    d.drawCircle(Color(0xFF38BDF8), 8f, Offset(dx - 24f, dy - 78f))
                    d.drawCircle(Color(0xFF38BDF8), 8f, Offset(dx + 24f, dy - 78f))
                } else {
                    // Prop held up in the right hand
                    d.drawRoundRect(Color(0xFFFFEA00), Offset(rArmEndX - 10f, rArmEndY - 24f), Size(20f, 28f), CornerRadius(6f, 6f))
                }

                // Floating sparkles around dancer
                repeat(2) { s ->
                    val sy = dy - 30f - ((progress * 180f + s * 45f + i * 30f) % 90f)
                    // Two sparkles 48 px to either side rise through a 90 px band and wrap, phased
                    // by sparkle and dancer.
                    val sx = dx + if (s == 0) -48f else 48f
                    d.drawCircle(Color(0xFFFFEA00).copy(alpha = 0.8f * pulse), 5f, Offset(sx, sy))
                }
            }
            // Cinematic HUD corners
            val c = 24f; val b = 28f
            // HUD brackets: 28 px L-shapes inset 24 px into each corner, two lines per corner.
            val l = sX + c; val r = sX + aw - c; val t = sY + c; val bo = sY + ah - c
            val fr = Color.White.copy(alpha = 0.75f)
            d.drawLine(fr, Offset(l, t), Offset(l + b, t), strokeWidth = 4f)
            d.drawLine(fr, Offset(l, t), Offset(l, t + b), strokeWidth = 4f)
            d.drawLine(fr, Offset(r - b, t), Offset(r, t), strokeWidth = 4f)
            d.drawLine(fr, Offset(r, t), Offset(r, t + b), strokeWidth = 4f)
            d.drawLine(fr, Offset(l, bo - b), Offset(l, bo), strokeWidth = 4f)
            d.drawLine(fr, Offset(l, bo), Offset(l + b, bo), strokeWidth = 4f)
            d.drawLine(fr, Offset(r - b, bo), Offset(r, bo), strokeWidth = 4f)
            d.drawLine(fr, Offset(r, bo - b), Offset(r, bo), strokeWidth = 4f)
            // LIVE badge
            d.drawRoundRect(Color(0xFF0F172A).copy(alpha = 0.8f), Offset(l + 14f, t + 10f), Size(54f, 22f), CornerRadius(11f, 11f))
            // The badge dot blinks with pulse.
            d.drawCircle(Color(0xFFEF4444).copy(alpha = pulse), 6f, Offset(l + 28f, t + 21f))
            d.drawRoundRect(Color.White.copy(alpha = 0.85f), Offset(l + 40f, t + 17f), Size(18f, 8f), CornerRadius(2f, 2f))
            // Animated level meter bars
            repeat(5) { i ->
                val bh = (absSin(PI.toFloat() * progress * 24f + i) * 14f + 6f)
                // Five level bars of height absSin(...)·14 + 6, phased by index; bars 3 and 4 are
                // yellow, 0 to 2 green.
                d.drawRoundRect(
                    if (i >= 3) Color(0xFFFFEA00) else Color(0xFF3FB950),
                    Offset(r - 56f + i * 8f, t + 30f - bh),
                    Size(5f, bh),
                    CornerRadius(2f, 2f)
                )
            }
        }
        })
    }
}



// Blimp-drop break scene: a header, then a canvas with a crowd of fans, prize boxes
// dropping on parachutes and the blimp crossing the arena.
@Composable
fun BlimpDropCanvas(
    awayColor: Color,
    homeColor: Color,
    progress: Float,
    pulse: Float,
    modifier: Modifier = Modifier,
) {
    // Done from progress 0.80, when the sixth box lands; it only switches the badge text.
    val done = progress >= 0.80f
    val title = "🎈 ARENA PRIZE BLIMP!!!"
    val subtitle = if (done) "🎉 6 PRIZE BOXES CAUGHT!" else "🎁 PARACHUTE COUPON DROP!"
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Title in amber, badge in the away colour.
        BreakStageHeader(title, Color(0xFFF59E0B), subtitle, awayColor)

        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            val skyLeft = w * 0.05f
            val skyTop = h * 0.05f
            val skyWidth = w * 0.9f
            val skyHeight = h * 0.9f
            val skyBottom = skyTop + skyHeight
            val centerX = skyLeft + skyWidth * 0.5f

            // Sky gradient from near black at the top to dark blue at the bottom, with 40 px
            // rounded corners.
            drawRoundRect(
                brush = Brush.verticalGradient(
                    listOf(Color(0xFF050B14), Color(0xFF0F1E36), Color(0xFF1A3254)),
                    startY = skyTop,
                    endY = skyBottom,
                ),
                topLeft = Offset(skyLeft, skyTop),
                size = Size(skyWidth, skyHeight),
                cornerRadius = CornerRadius(40f),
            )

            repeat(2) { side ->
                val startX = skyLeft + (if (side == 0) 0.22f else 0.78f) * skyWidth
                // Two beams start at 22% and 78% of the width; their floor ends sweep ±22% of the
                // width around the centre, two cycles over progress, the second 2 rad out of
                // phase.
                val sway = sin(PI.toFloat() * progress * 4.0f + side * 2f) * (0.22f * skyWidth)
                val ropePath = Path().apply {
                    moveTo(startX - 10f, skyTop + 26f)
                    lineTo(centerX + sway - 95f, skyBottom - 20f)
                    lineTo(centerX + sway + 95f, skyBottom - 20f)
                    lineTo(10f + startX, skyTop + 26f)
                    close()
                }
                drawPath(
                    path = ropePath,
                    brush = Brush.verticalGradient(
                        listOf((if (side == 0) awayColor else homeColor).copy(alpha = 0.22f), Color.Transparent),
                        startY = skyTop + 26f,
                        endY = skyBottom - 20f,
                    ),
                )
            }

            drawLine(
                color = Color(0xFF334155),
                start = Offset(skyLeft + 30f, skyTop + 26f),
                end = Offset(skyLeft + skyWidth - 30f, skyTop + 26f),
                strokeWidth = 6f,
            )
            // Fourteen diagonal struts spread across the truss bar.
            repeat(14) { idx ->
                val x = skyLeft + 45f + idx * ((skyWidth - 90f) / 13f)
                drawLine(
                    color = Color(0xFF334155),
                    start = Offset(x, skyTop + 6f),
                    end = Offset(x + 24f, skyTop + 26f),
                    strokeWidth = 3f,
                )
            }
            // Hanger rods holding the sign panel.
            drawLine(color = Color(0xFF64748B), start = Offset(centerX - 34f, skyTop + 26f), end = Offset(centerX - 34f, skyTop + 44f), strokeWidth = 4f)
            drawLine(color = Color(0xFF64748B), start = Offset(centerX + 34f, skyTop + 26f), end = Offset(centerX + 34f, skyTop + 44f), strokeWidth = 4f)
            // Sign panel with a blue and an amber half.
            drawRoundRect(
                color = Color(0xFF0F172A),
                topLeft = Offset(centerX - 64f, skyTop + 42f),
                size = Size(128f, 44f),
                cornerRadius = CornerRadius(10f),
            )
            drawRoundRect(
                color = Color(0xFF38BDF8).copy(alpha = 0.55f),
                topLeft = Offset(centerX - 56f, skyTop + 48f),
                size = Size(50f, 32f),
                cornerRadius = CornerRadius(6f),
            )
            drawRoundRect(
                color = Color(0xFFF59E0B).copy(alpha = 0.55f),
                topLeft = Offset(centerX + 6f, skyTop + 48f),
                size = Size(50f, 32f),
                cornerRadius = CornerRadius(6f),
            )
            // Amber outline around the whole area, drawn before the crowd, boxes and blimp, which
            // can cover it.
            drawRoundRect(
                color = Color(0xFFF59E0B).copy(alpha = 0.75f),
                topLeft = Offset(skyLeft, skyTop),
                size = Size(skyWidth, skyHeight),
                cornerRadius = CornerRadius(40f),
                style = Stroke(width = 6f),
            )

            repeat(18) { idx ->
                val x = skyLeft + (idx * 0.05f + 0.07f) * skyWidth
                // Eighteen fans from 7% to 92% of the width in 5% steps, each bobbing ±6 px eight
                // cycles over progress, phased by index.
                val y = skyBottom - 28f + sin((progress * PI.toFloat() * 16f) + idx) * 6f
                val teamColour = if (idx % 2 == 0) awayColor.copy(alpha = 0.75f) else homeColor.copy(alpha = 0.75f)
                // armWobble moves the hands ±10 px and the elbows half that, ten cycles over
                // progress, left and right in opposite directions.
                val armWobble = sin(progress * PI.toFloat() * 20f + idx * 1.3f) * 10f
                // Skin tone varies per idx so the crowd doesn't look identical.
                val skinColor = when (idx % 3) {
                    0 -> Color(0xFFFCD34D)
                    1 -> Color(0xFFF5CB90)
                    else -> Color(0xFFE5B979)
                }
                // Arms (team-coloured sleeves).
                drawLine(teamColour, Offset(x - 12f, y - 3f), Offset(x - 18f, y - 14f + armWobble * 0.5f), strokeWidth = 7f, cap = StrokeCap.Round)
                drawLine(skinColor, Offset(x - 18f, y - 14f + armWobble * 0.5f), Offset(x - 24f, y - 28f + armWobble), strokeWidth = 5f, cap = StrokeCap.Round)
                drawLine(teamColour, Offset(x + 12f, y - 3f), Offset(x + 18f, y - 14f - armWobble * 0.5f), strokeWidth = 7f, cap = StrokeCap.Round)
                drawLine(skinColor, Offset(x + 18f, y - 14f - armWobble * 0.5f), Offset(x + 24f, y - 28f - armWobble), strokeWidth = 5f, cap = StrokeCap.Round)
                // Neck + jersey body.
                drawLine(skinColor, Offset(x, y - 14f), Offset(x, y - 5f), strokeWidth = 8f, cap = StrokeCap.Round)
                drawRoundRect(
                    color = teamColour,
                    topLeft = Offset(x - 16f, y - 6f),
                    size = Size(32f, 28f),
                    cornerRadius = CornerRadius(14f, 6f),
                )
                // Head.
                drawCircle(skinColor, radius = 13f, center = Offset(x, y - 20f))
                // Quick hair crescent on top of head.
                val hairColor = if (idx % 2 == 0) Color(0xFF3D2B1F) else Color(0xFF0F172A)
                drawArc(
                    color = hairColor,
                    startAngle = 175f,
                    sweepAngle = 190f,
                    useCenter = false,
                    topLeft = Offset(x - 13.5f, y - 33.5f),
                    size = Size(27f, 24f),
                )
                // Face via the shared DrawScope helper.
                drawPlayerFace(x, y - 20f, 13f, 0f, false)
            }

            val dropperCount = 6
            // Box idx starts falling at progress 0.08 + 0.06 * idx (0.08, 0.14 … 0.38) and is not
            // drawn at all before then. Each fall spans 0.42 of progress, so box 0 lands at 0.50
            // and box 5 lands at 0.80.
            repeat(dropperCount) { idx ->
                val start = idx * 0.06f + 0.08f
                if (progress >= start) {
                    // drop is the fall fraction; box 2 starts at 0.20, so at progress 0.41 it is
                    // halfway down.
                    val drop = ((progress - start) / 0.42f).coerceIn(0f, 1f)
                    // Boxes fall at fixed x from 18% to 80.5% of the width, 12.5% apart, from 24%
                    // of the height to 64 px above the bottom.
                    val dropX = skyLeft + (idx * 0.125f + 0.18f) * skyWidth
                    val releaseY = skyTop + 0.24f * skyHeight
                    val landingY = skyBottom - 64f
                    // Sway is ±28 px at release, 1.5 sine cycles over the fall, shrinking to ±14
                    // px at landing, and phased by box index.
                    val sway = sin(drop * PI * 3.0 + idx).toFloat() * 28f * (1f - drop * 0.5f)
                    val px = dropX + sway
                    val py = releaseY + (landingY - releaseY) * drop
                    val chuteColour = if (idx % 2 == 0) awayColor else homeColor
                    // While falling, a parachute is drawn above the box; once landed it is
                    // replaced by a glow ring and four circling confetti pieces.
                    if (drop < 1f) {
                        // Shroud lines and parachute canopy.
                        repeat(5) { rope ->
                            if (rope != 2) {
                                // Shroud lines run from five canopy points toward the box; the
                                // middle one, rope 2, is skipped, leaving four.
                                drawLine(
                                    color = Color.White.copy(alpha = 0.78f),
                                    start = Offset(px + (rope - 2) * 16f, py - 44f),
                                    end = Offset(px + (rope - 2) * 4f, py - 16f),
                                    strokeWidth = 2f,
                                )
                            }
                        }
                        drawArc(
                            color = chuteColour,
                            startAngle = 180f,
                            sweepAngle = 180f,
                            useCenter = true,
                            topLeft = Offset(px - 42f, py - 76f),
                            size = Size(84f, 60f),
                        )
                        drawArc(
                            color = Color.White.copy(alpha = 0.9f),
                            startAngle = 240f,
                            sweepAngle = 60f,
                            useCenter = true,
                            topLeft = Offset(px - 42f, py - 76f),
                            size = Size(84f, 60f),
                        )
                        // Stripe details on the canopy.
                        repeat(3) { stripe ->
                            drawArc(
                                color = Color.White.copy(alpha = 0.55f),
                                startAngle = 180f,
                                sweepAngle = 180f,
                                useCenter = false,
                                topLeft = Offset(px + (stripe - 1) * 26f - 13f, py - 50f),
                                size = Size(26f, 10f),
                                style = Stroke(width = 2f),
                            )
                        }
                    } else {
                        // Landed box glow.
                        drawCircle(
                            color = Color(0xFFFFEA00).copy(alpha = pulse * 0.8f),
                            radius = 38f,
                            center = Offset(px, py),
                            style = Stroke(width = 5f),
                        )
                        // Confetti shards bursting on landing.
                        repeat(4) { s ->
                            val angle = (s * 90f + 360f * progress) * (PI.toFloat() / 180f)
                            // Confetti circles the landed box on a 28 × 18 px ellipse, one turn
                            // per unit of progress, centred 14 px above the box.
                            val cx = px + cos(angle) * 28f
                            val cy = py - 14f + sin(angle) * 18f
                            drawRoundRect(
                                color = Color(if (s % 2 == 0) 0xFFFFEA00 else 0xFF38BDF8),
                                topLeft = Offset(cx - 6f, cy - 3f),
                                size = Size(12f, 6f),
                                cornerRadius = CornerRadius(2f),
                            )
                        }
                    }
                    // Prize box under the parachute, tied with a red ribbon.
                    drawRoundRect(
                        color = Color(0xFFD97706),
                        topLeft = Offset(px - 18f, py - 14f),
                        size = Size(36f, 32f),
                        cornerRadius = CornerRadius(6f),
                    )
                    drawRoundRect(
                        color = Color(0xFFFFEA00),
                        topLeft = Offset(px - 16f, py - 16f),
                        size = Size(32f, 30f),
                        cornerRadius = CornerRadius(6f),
                    )
                    // Vertical ribbon + horizontal ribbon + bow.
                    drawLine(color = Color(0xFFEF4444), start = Offset(px, py - 16f), end = Offset(px, py + 14f), strokeWidth = 6f)
                    drawLine(color = Color(0xFFEF4444), start = Offset(px - 16f, py - 1f), end = Offset(px + 16f, py - 1f), strokeWidth = 6f)
                    drawCircle(color = Color(0xFFEF4444), radius = 6f, center = Offset(px - 6f, py - 19f), style = Stroke(width = 3f))
                    drawCircle(color = Color(0xFFEF4444), radius = 6f, center = Offset(px + 6f, py - 19f), style = Stroke(width = 3f))
                }
            }

            // The blimp crosses from 14% to 86% of the width over progress and bobs ±12 px, two
            // cycles; drawn last, it passes in front of boxes and beams.
            val blimpX = skyLeft + (0.72f * progress + 0.14f) * skyWidth
            val blimpY = skyTop + 0.21f * skyHeight + sin(progress * PI.toFloat() * 4f) * 12f

            // Spotlight cone hitting the ground.
            val towBeamBottom = skyBottom - 24f
            // Beam cone from under the gondola down to 24 px above the bottom, fading downward.
            val spotPath = Path().apply {
                moveTo(blimpX - 16f, blimpY + 40f)
                lineTo(blimpX - 115f, towBeamBottom)
                lineTo(125f + blimpX, towBeamBottom)
                lineTo(blimpX + 16f, blimpY + 40f)
                close()
            }
            drawPath(
                spotPath,
                brush = Brush.verticalGradient(
                    listOf(Color(0xFFFEF08A).copy(alpha = 0.36f), Color.Transparent),
                    startY = blimpY + 40f,
                    endY = towBeamBottom,
                ),
            )

            // Tail fins at the rear of the blimp.
            val finPath1 = Path().apply {
                // Two tail fins, mirrored above and below the centre line at the left end; with
                // the nose cap on the right the blimp faces the way it travels.
                moveTo(blimpX - 88f, blimpY - 12f)
                lineTo(blimpX - 142f, blimpY - 54f)
                lineTo(blimpX - 118f, blimpY - 8f)
                close()
            }
            drawPath(finPath1, homeColor)
            val finPath2 = Path().apply {
                moveTo(blimpX - 88f, blimpY + 12f)
                lineTo(blimpX - 142f, blimpY + 54f)
                lineTo(blimpX - 118f, blimpY + 8f)
                close()
            }
            drawPath(finPath2, homeColor)

            // Gondola with lit windows and a lens underneath.
            drawRoundRect(
                color = Color(0xFF334155),
                topLeft = Offset(blimpX - 44f, blimpY + 30f),
                size = Size(88f, 26f),
                cornerRadius = CornerRadius(10f),
            )
            repeat(4) { window ->
                drawRoundRect(
                    color = Color(0xFFFEF08A),
                    topLeft = Offset(blimpX - 30f + window * 16f, blimpY + 36f),
                    size = Size(11f, 10f),
                    cornerRadius = CornerRadius(3f),
                )
            }
            drawCircle(color = Color(0xFF0F172A), radius = 9f, center = Offset(blimpX + 36f, blimpY + 56f))
            drawCircle(color = Color(0xFF38BDF8), radius = 4f, center = Offset(blimpX + 39f, blimpY + 57f))

            // Propeller housing and spinning blade.
            drawRoundRect(
                color = Color(0xFF94A3B8),
                topLeft = Offset(blimpX - 56f, blimpY + 36f),
                size = Size(14f, 14f),
                cornerRadius = CornerRadius(5f),
            )
            // Propeller half-length is absSin(π·progress·48)·20, drawn as a vertical stroke beside
            // the housing.
            val propellerHalf = absSin(PI.toFloat() * progress * 48f) * 20f
            drawLine(
                color = Color(0xFFE2E8F0),
                start = Offset(blimpX - 58f, blimpY + 43f - propellerHalf),
                end = Offset(blimpX - 58f, blimpY + 43f + propellerHalf),
                strokeWidth = 5f,
                cap = StrokeCap.Round,
            )

            // Envelope with highlight and shadow arcs.
            drawRoundRect(
                brush = Brush.verticalGradient(
                    listOf(awayColor.copy(alpha = 0.95f), awayColor, Color(0xFF0F172A).copy(alpha = 0.65f)),
                    startY = blimpY - 44f,
                    endY = blimpY + 44f,
                ),
                topLeft = Offset(blimpX - 118f, blimpY - 44f),
                size = Size(236f, 88f),
                cornerRadius = CornerRadius(64f),
            )
            drawArc(
                color = Color.White.copy(alpha = 0.22f),
                startAngle = 190f,
                sweepAngle = 160f,
                useCenter = false,
                topLeft = Offset(blimpX - 106f, blimpY - 36f),
                size = Size(212f, 44f),
                style = Stroke(width = 2.5f),
            )
            drawArc(
                color = Color.Black.copy(alpha = 0.22f),
                startAngle = 10f,
                sweepAngle = 160f,
                useCenter = false,
                topLeft = Offset(blimpX - 106f, blimpY - 8f),
                size = Size(212f, 44f),
                style = Stroke(width = 2.5f),
            )
            drawRoundRect(
                color = Color.White.copy(alpha = 0.32f),
                topLeft = Offset(blimpX - 92f, blimpY - 36f),
                size = Size(184f, 20f),
                cornerRadius = CornerRadius(20f),
            )
            // Nose cap and mooring spike.
            drawArc(
                color = Color.White.copy(alpha = 0.88f),
                startAngle = -65f,
                sweepAngle = 130f,
                useCenter = true,
                topLeft = Offset(blimpX + 68f, blimpY - 38f),
                size = Size(50f, 76f),
            )
            // Spike at the nose from 118 to 130 px right of centre, where the green tip light
            // sits.
            drawLine(
                color = Color(0xFFCBD5E1),
                start = Offset(blimpX + 118f, blimpY),
                end = Offset(blimpX + 130f, blimpY),
                strokeWidth = 4f,
                cap = StrokeCap.Round,
            )
            // Blinking tip lights.
            drawCircle(color = Color(0xFFEF4444).copy(alpha = pulse), radius = 6f, center = Offset(blimpX - 140f, blimpY - 52f))
            drawCircle(color = Color(0xFF3FB950).copy(alpha = pulse), radius = 5f, center = Offset(blimpX + 130f, blimpY))

            // LED strip with running lights.
            drawRoundRect(
                color = Color(0xFF0F172A),
                topLeft = Offset(blimpX - 76f, blimpY - 16f),
                size = Size(152f, 32f),
                cornerRadius = CornerRadius(12f),
            )
            drawRoundRect(
                color = Color(0xFFFFEA00).copy(alpha = pulse * 0.9f),
                topLeft = Offset(blimpX - 76f, blimpY - 16f),
                size = Size(152f, 32f),
                cornerRadius = CornerRadius(12f),
                style = Stroke(width = 3f),
            )
            repeat(9) { idx ->
                val lx = blimpX - 60f + idx * 15f
                // Nine running lights 15 px apart; odd and even lights swap between yellow and
                // blue every 1/30 of progress.
                val lit = (progress * 30f).toInt().plus(idx) % 2 == 0
                drawCircle(
                    color = Color(if (lit) 0xFFFFEA00 else 0xFF38BDF8),
                    radius = 4.5f,
                    center = Offset(lx, blimpY),
                )
            }
        }
    }
}
