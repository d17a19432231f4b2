package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import kotlin.math.PI
import kotlin.math.sin

// 🌭 CONCESSION DASH — Hot Dog vs Nachos vs Turbo Coffee race to the finish line
@Composable
private fun SnackRaceCanvas(
    progress: Float, // 0..1
    pulse: Float,
    slotNum: Int,
    modifier: Modifier = Modifier
) {
    // Kotlin's % keeps the sign of slotNum, so slotNum must be non-negative or the racerNames
    // lookup gets a negative index. For example, slot 7 makes index 1 (NACHOS) the winner.
    val winningIdx = slotNum % 3 // 0=Hot Dog, 1=Nachos, 2=Turbo Coffee
    val racerNames = listOf("HOT DOG", "NACHOS", "TURBO COFFEE")
    val racerColors = listOf(Color(0xFFEF4444), Color(0xFFFACC15), Color(0xFF38BDF8))

    // 0.84 splits progress into a race phase (0..0.84) and a hold phase (0.84..1). holdProg and
    // travelProg divide by the same split, so change all three together.
    val isArrived = progress >= 0.84f

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader(
            title = "🌭 CONCESSION DASH!!!",
            Color(0xFFF59E0B),
            badgeText = if (isArrived) "🏆 PHOTO FINISH: ${racerNames[winningIdx]}!" else "HOT DOG vs NACHOS vs COFFEE",
            Color(0xFF3FB950)
        )

        // weight(1f) gives the canvas all the height left below the header.
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            // The race area keeps a 5% margin on every side of the canvas.
            val rL = w * 0.05f
            val rT = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            
            // 3 parallel directional lanes (Hot Dog, Nachos, Coffee)
            val laneH = rH / 3f
            // The start line sits at 11% and the finish at 86% of the track width. With w 1000, rL
            // is 50 and rW is 900, so startX is 149 and finishX is 824.
            val startX = rL + (rW * 0.11f)
            val finishX = rL + (rW * 0.86f)

            drawRealIce(rL, rT, rW, rH, Color(0xFFF59E0B))

            // Lanes
            val laneBrush = Brush.verticalGradient(
                colors = listOf(Color(0xFF7F1D1D).copy(alpha = 0.55f), Color(0xFF991B1B).copy(alpha = 0.65f), Color(0xFF7F1D1D).copy(alpha = 0.55f)),
                startY = rT + 12f,
                endY = rT + rH - 12f
            )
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
                // The dividers sit on the boundaries between lanes 0/1 and 1/2.
                val ly = rT + i * laneH
                // The 14 dashes are spaced evenly across the track, inset 36 px on each side.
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
            // The 12 cells exactly fill the height between the 14 px insets at the top and bottom.
            val chkH = (rH - 28f) / chkCount
            for (i in 0 until chkCount) {
                val cy = rT + 14f + i * chkH
                // Colours alternate per row and swap between the two columns, which gives a
                // checkerboard.
                val fCol = if (i % 2 == 0) Color.White else Color(0xFF0F172A)
                val lCol = if (i % 2 == 0) Color(0xFF0F172A) else Color.White
                drawRect(fCol, Offset(finishX - 9f, cy), Size(9f, chkH))
                drawRect(lCol, Offset(finishX, cy), Size(9f, chkH))
            }
            // These caps sit on the top and bottom ends of the checkered finish post.
            drawRoundRect(Color(0xFF334155), Offset(finishX - 18f, rT + 6f), Size(36f, 22f), CornerRadius(6f, 6f))
            drawRoundRect(Color(0xFF334155), Offset(finishX - 18f, rT + rH - 28f), Size(36f, 22f), CornerRadius(6f, 6f))

            if (isArrived) {
                drawCircle(Color.White.copy(alpha = pulse * 0.75f), radius = 28f, center = Offset(finishX, rT + 17f))
                drawCircle(Color.White.copy(alpha = pulse * 0.75f), radius = 28f, center = Offset(finishX, rT + rH - 17f))
            } else {
                // During the race the tape is one straight red line. On arrival it is replaced by
                // the two segments below that bend toward the winner's lane.
                drawLine(Color(0xFFEF4444), Offset(finishX + 4f, rT + 14f), Offset(finishX + 4f, rT + rH - 14f), 5f)
            }

            // Finish tape snaps toward the winner's lane once a food wins
            if (isArrived) {
                // This maps the hold phase onto 0..1. For example, progress 0.92 gives (0.92 -
                // 0.84) / 0.16 = 0.5, and 1.0 gives 1.
                val holdProg = ((progress - 0.84f) / 0.16f).coerceIn(0f, 1f)
                // This is the centre of the winner's lane, the same value as bYY below. The two
                // tape ends stop 28 px above and below it, widening to 48 px, so the gap opens
                // around the winner.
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

            // The boost adds a late lead for the winner. At travelProg 1, sin(PI) is 0, so the
            // winner gets +0.06 and is clamped to 1.03. A loser gets -0.04 and stays near 0.96,
            // clamped to 0.94.
            for (i in 0 until 3) {
                val isWinner = i == winningIdx
                
                // The winner builds a growing lead; the others wobble and fall back
                val boost = if (isWinner) sin(PI.toFloat() * travelProg) * 0.05f + 0.06f * travelProg
                else sin(PI.toFloat() * travelProg * (i + 2f)) * 0.06f - 0.04f * travelProg

                // Sprint drive: winners pull ahead past the line, losers stay short of it
                val runProg = (travelProg + boost).coerceIn(0f, if (isWinner) 1.03f else 0.94f)
                // runProg is clamped to 1.03 for the winner and 0.94 for the others. So only the
                // winner crosses finishX. With startX 149 and finishX 824, the winner stops about
                // 20 px past the line.
                val runX = startX + (finishX - startX) * runProg
                // The bob is ±6 px with 14 cycles over the full progress. The "+ i" phase shift
                // keeps the three lanes from bobbing in unison.
                val runY = rT + (i + 0.5f) * laneH + sin(PI.toFloat() * progress * 28f + i) * 6f

                // The stride swings ±18 px with 16 cycles over progress. Legs and arms both derive
                // from it, so they stay in step.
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

                // Scaling pivots on the runner's own centre, so the 10% enlargement does not push
                // it out of its lane. The speed trail is drawn before this block and stays
                // unscaled.
                scale(1.1f, 1.1f, pivot = Offset(runX, runY)) {
                    // Shadow on ice
                    drawOval(Color.Black.copy(alpha = 0.38f), topLeft = Offset(runX - 32f, runY + 34f), size = Size(64f, 14f))

                    // Shared runner base: legs, sneakers and arms
                    // [LEFT SPRINT LEG]
                    val kneeL = Offset(runX - 12f - strideLeg * 0.4f, runY + 25f)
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
                        // Each prop is drawn after the shared legs and arms, so it covers their
                        // inner ends where they meet the body.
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
                                // Six 12 px segments alternate between +6 and -6 px, which draws a
                                // zigzag 72 px long.
                                for (px in 1..6) lineTo(runX - 38f + px * 12f, runY + if (px % 2 == 0) -6f else 6f)
                            }
                            drawPath(stripPath, Color(0xFFFFEA00), style = Stroke(width = 5f, cap = StrokeCap.Round))
                            // Condiment droplets trailing behind
                            for (s in 0 until 3) {
                                val offX = 58f + s * 14f
                                // The yellow and red droplets move by opposite offsets, so they
                                // wobble against each other.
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
                            drawCircle(Color(0xFFFFEA00), 3.5f, Offset(runX - 36f, crInv))

                            drawPlayerFace(runX + 4f, runY - 2f, 14f, 1f, false)
                            // Dark translucent visor across the face
                            drawRoundRect(Color(0xFF0F172A).copy(alpha = 0.32f), Offset(runX - 8f, runY - 10f), Size(28f, 9f), CornerRadius(3f, 3f))
                        }
                        else -> {
                            // TURBO COFFEE Runner: a steaming coffee cup
                            // Steam wisps rising strongly
                            for (s in 0 until 3) {
                                // Each wisp rises 0..28 px above the cup and wraps. The s * 14
                                // term staggers the wisps by half a cycle.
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
                                // The drops climb 0..16 px above the lid and wrap. The d * 12 term
                                // staggers them.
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
                // This is the same lane centre as the tape target, so the ring circles the winner
                // at the line.
                val bYY = rT + (winningIdx + 0.5f) * laneH
                drawCircle(Color(0xFF3FB950).copy(alpha = pulse), 58f, Offset(finishX, bYY), style = Stroke(width = 8f))
            }
        }
    }
}
