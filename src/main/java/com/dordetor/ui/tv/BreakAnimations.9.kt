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
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import kotlin.math.sin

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
    // 0.76 is the goal moment: playT reaches 1 here, and postT uses the remaining 0.24 of
    // progress, so the two phases together span exactly 0 to 1.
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

        // weight(1f) gives the canvas all the height left under the header.
        Canvas(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
            // The rink is inset 5% on every side, so rW and rH are 90% of the canvas.
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            val rBot = rTop + rH
            val cy = rTop + rH * 0.5f

            // Goal net on the right
            val netX = rLeft + rW * 0.830f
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

            // The net is drawn before any skater so the referee, goalie, mascots and puck all
            // paint over it.
            drawProGoalNet(netX, cy, netW, netH)

            // ── Referee with striped jersey and pointing arm ──
            val playT = (progress / 0.76f).coerceIn(0f, 1f)
            // The referee glides from 22% to 74% of rink width. After the goal playT is held at 1,
            // so he stops there.
            val refX = rLeft + rW * (0.22f + 0.52f * playT)
            // 14π over the full progress gives seven 6px bobs, and these keep running after the
            // goal.
            val refY = rTop + rH * 0.17f + sin(progress * PI.toFloat() * 14f) * 6f

            // Ref skates & shadow
            drawOval(Color.Black.copy(alpha = 0.35f), Offset(refX - 20f, refY + 22f), Size(40f, 14f))
            drawLine(Color(0xFF0F172A), Offset(refX - 6f, refY + 14f), Offset(refX - 9f, refY + 18f), strokeWidth = 9f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF0F172A), 4f, Offset(refX - 9f, refY + 18f))
            drawLine(Color(0xFF0F172A), Offset(refX - 9f, refY + 18f), Offset(refX - 11f, refY + 26f), strokeWidth = 7f, cap = StrokeCap.Round)
            drawLine(Color(0xFF0F172A), Offset(refX + 6f, refY + 14f), Offset(refX + 9f, refY + 18f), strokeWidth = 9f, cap = StrokeCap.Round)
            drawCircle(Color(0xFF0F172A), 4f, Offset(refX + 9f, refY + 18f))
            drawLine(Color(0xFF0F172A), Offset(refX + 9f, refY + 18f), Offset(refX + 11f, refY + 26f), strokeWidth = 7f, cap = StrokeCap.Round)

            // Ref torso — crisp white suit jersey
            drawRoundRect(Color(0xFFFDE68A), Offset(refX - 5f, refY - 21f), Size(10f, 10f), cornerRadius = CornerRadius(2f))
            drawRoundRect(Color.White, Offset(refX - 18f, refY - 16f), Size(36f, 34f), cornerRadius = CornerRadius(10f))
            // Five stripes 7px apart cover y-12 to y+16, inside the torso's y-16 to y+18 span.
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
            // The forearm end switches on isGoal, so the arm snaps between the two poses with no
            // blend.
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
            // The goalie stays a fixed 36px in front of the goal line and only moves vertically.
            val gx = netX - 36f
            // This ramps 0 to 1 while playT goes from 0.55 to 0.90; for example, playT 0.725 gives
            // 0.5.
            val gDropT = ((playT - 0.55f) / 0.35f).coerceIn(0f, 1f)
            // The 0.65 threshold is the same one that turns on the puck's comet trail.
            drawProGoalie(gx, gSlideY, homeColor, gDropT, if (playT > 0.65f) 0.5f else 0f, 0.94f)

            // ── 6 MASCOT ATHLETES WITH FACES & SKATES ──
            for (m in 0 until 6) {
                // Mascot m trails the play by (m+1)*0.052. At playT 1 mascot 0 is at lagT 0.948
                // and mascot 5 at 0.688, so none reaches its end point.
                val lagT = (playT - (m + 1) * 0.052f).coerceIn(0f, 1f)
                // Moves from 12% of rink width toward a point 68px short of the goal line.
                val mx = rLeft + rW * 0.12f + (netX - 68f - (rLeft + rW * 0.12f)) * lagT
                // m % 3 - 1 gives rows -1, 0 and 1, spaced 48px apart, plus a ±16px wobble offset
                // by index.
                val spreadY = (m % 3 - 1) * 48f + sin(progress * 18f + m) * 16f
                // This is the puck's weave evaluated at lagT, but it damps only to 35%, so the
                // swarm trails the puck's path more loosely.
                val my = cy + sin(lagT * PI.toFloat() * 4f) * (rH * 0.22f) * (1f - 0.65f * lagT) + spreadY

                // Even indices wear away colors and odd indices home colors, three of each.
                val mCol = if (m % 2 == 0) awayColor else homeColor
                val furCol = Color(if (m % 2 == 0) 0xFFD97706 else 0xFF94A3B8)
                // Only mascot 0 dives, tilting 55° once playT passes 0.8. The others rock ±8°.
                val diveAng = if (m == 0 && playT > 0.8f) 55f else sin(progress * PI.toFloat() * 22f + m) * 8f
                val legSw = sin(progress * PI.toFloat() * 28f + m) * 10f

                // Shadow
                drawOval(Color.Black.copy(alpha = 0.38f), Offset(mx - 26f, my + 22f), Size(52f, 16f))

                // Rotate mascot by diveAng around its body center
                rotate(diveAng, Offset(mx, my)) {
                    // Draw chunky mascot limbs (skates, arms)
                    drawCircle(furCol, 9f, Offset(mx - 26f, my + 4f)) // left arm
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
            // sin(4π) is 0 at playT 1, so the puck finishes exactly on the center line cy.
            val puckY = cy + sin(playT * PI.toFloat() * 4f) * (rH * 0.22f) * (1f - 0.75f * playT)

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
                // Runs 0 to 1 over the last 24% of progress.
                val postT = ((progress - 0.76f) / 0.24f).coerceIn(0f, 1f)
                // Siren glow beside the net
                drawCircle(Color(0xFFFF1E1E).copy(alpha = pulse * 0.85f), 34f, Offset(netX + netW + 22f, cy))
                // The ring grows from a 25px to a 190px radius and fades out as postT reaches 1,
                // scaled by pulse.
                drawCircle(Color(0xFFFFEA00).copy(alpha = (1f - postT) * pulse), 25f + postT * 165f, Offset(netX + 18f, cy), style = Stroke(9f))
            }
        }
    }
}
