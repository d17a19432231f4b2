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
import kotlin.math.cos
import kotlin.math.sin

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
    // Both flags use the same parity test, so an even slotNum is always an away goal and an odd
    // one always a home save.
    val awayShoots = slotNum % 2 == 0
    val isGoalPlay = slotNum % 2 == 0
    val shooterCol = if (awayShoots) awayColor else homeColor
    val goalieCol = if (awayShoots) homeColor else awayColor

    // 0.72 is where shotT reaches 1 (0.55 + 0.17), so the result badge and effects begin as the
    // puck arrives.
    val isEnd = progress >= 0.72f
    // The readout climbs from 28 to 49 at progress 0.54, then jumps to 104 at the shot.
    val mph = if (progress < 0.55f) (28 + (progress * 40f).toInt()) else 104
    val badgeTxt = if (!isEnd) "RADAR: $mph MPH" else if (isGoalPlay) "🚨 BAR-DOWN • WATER BOTTLE POP!" else "🧤 WINDMILL GLOVE SAVE!"
    val badgeCol = if (!isEnd) Color(0xFFFFEA00) else if (isGoalPlay) Color(0xFF3FB950) else Color(0xFF38BDF8)

    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader("🏒 SHOOTOUT CHALLENGE!!!", shooterCol, badgeTxt, badgeCol)

        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            val w = size.width
            val h = size.height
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
                val fcX = rLeft + rW*0.5f
                val fcY = cy + fc*(rH*0.27f)
                val fcR = rH*0.14f
                drawCircle(Color(0xFFEF4444).copy(0.35f), fcR, Offset(fcX, fcY), style = Stroke(4f))
                drawCircle(Color(0xFFEF4444).copy(0.65f), 8f, Offset(fcX, fcY))
                for(hm in listOf(-1,1)) {
                    drawLine(Color(0xFFEF4444).copy(0.45f), Offset(fcX+hm*18f, fcY-fcR-10f), Offset(fcX+hm*18f, fcY-fcR), strokeWidth=3f)
                    drawLine(Color(0xFFEF4444).copy(0.45f), Offset(fcX+hm*18f, fcY+fcR), Offset(fcX+hm*18f, fcY+fcR+10f), strokeWidth=3f)
                }
            }

            // Goal line at right
            val netX = rLeft + 0.82f * rW
            val netH = rH * 0.44f
            val netDepth = rW * 0.088f
            val goalEndX = netX
            val goalEndTop = cy - netH * 0.5f
            drawLine(Color(0xFFEF4444).copy(0.8f), Offset(goalEndX, rTop + 12f), Offset(goalEndX, rBot - 12f), strokeWidth = 6f)

            // Goal net
            drawProGoalNet(netX, cy, netDepth, netH)

            // -- 2. WATER BOTTLE ON THE NET, POPS ON A GOAL --
            val botPopT = if (isGoalPlay && progress >= 0.70f) ((progress - 0.70f) / 0.30f).coerceIn(0f, 1f) else 0f
            // The bottle starts popping at 0.70, just before isEnd. At botPopT 0.5 it is 29 px
            // right and 76 px up (sine peak), and it turns 1.5 times by the end.
            val bottleX = goalEndX + netDepth*0.45f + 58f * botPopT
            val bottleY = goalEndTop - 12f - sin(botPopT * PI.toFloat()) * 76f
            rotate(botPopT * 540f, Offset(bottleX, bottleY)) {
                // Water bottle body and cap
                drawRoundRect(Color(0xFF16A34A), Offset(bottleX - 7f, bottleY - 12f), Size(14f, 24f), CornerRadius(4f,4f))
                drawRoundRect(Color(0xFFF97316), Offset(bottleX - 5f, bottleY - 16f), Size(10f, 5f), CornerRadius(2f,2f))
            }
            // Spray from the popped bottle
            if (botPopT > 0.05f) {
                // The spray alpha falls to zero as botPopT reaches 1.
                for (dr in 0..3) {
                    val pX = bottleX - 10f - dr*8f
                    val pY = bottleY + (dr%2)*12f
                    drawCircle(Color(0xFF38BDF8).copy(alpha = (1f - botPopT) * 0.8f), 4f, Offset(pX, pY))
                }
            }

            // -- 3. GOALIE --
            val shotT = ((progress - 0.55f)/0.17f).coerceIn(0f,1f)
            val gx = goalEndX - 42f
            // Before the shot the goalie sways 2.5 cycles at ±22% of netH. Then it slides 24% of
            // netH down on a goal or 20% up on a save, scaled by shotT.
            val gOffsetY = if (progress < 0.55f) sin(progress * PI.toFloat() * 5f)*(netH*0.22f) else if (isGoalPlay) (netH*0.24f)*shotT else (-netH*0.2f)*shotT
            val gy = cy + gOffsetY

            // The drop ramps over 0.46–0.68, slightly ahead of the pose switch at 0.48.
            val dropT = ((progress - 0.46f)/0.22f).coerceIn(0f, 1f)
            // Snow spray from the goalie's slide
            if (progress >= 0.48f) {
                // Snow spray spans 0.48–0.83 and is fully faded from 0.83 on.
                val snT = ((progress - 0.48f)/0.35f).coerceIn(0f, 1f)
                for (sn in 0..7) {
                    val snX = gx - 28f - (32f + sn*7f)*snT
                    val snY = gy + 26f - sn*5f + (snT*10f)
                    drawCircle(Color.White.copy(alpha = 0.68f * (1f - snT)), 6.5f - sn*0.5f, Offset(snX, snY))
                }
            }

            // The pose thresholds match the snow start (0.48) and isEnd (0.72).
            val goaliePose = when { progress < 0.48f -> GoaliePose.READY_CROUCH; progress < 0.72f -> GoaliePose.BUTTERFLY_SLIDE; isGoalPlay -> GoaliePose.BUTTERFLY_SLIDE; else -> GoaliePose.DESPERATION_STACK }
            drawRealisticGoalie(Offset(gx, gy), 1.15f, goaliePose, goalieCol, Color.White, -1f, dropT)

            // -- 4. SKATER: STRIDE, DEKE, SHOT --
            val skateT = (progress/0.58f).coerceIn(0f, 1f)
            // The skater glides from 12% to 52% of rink width over 0–0.58. The puck origin keeps
            // following it briefly after the shot starts at 0.55.
            val sx = rLeft + rW*0.12f + (rW*0.40f) * skateT
            val sy = cy + sin(skateT * PI.toFloat()*3f)*(rH*0.2f)
            // The deke stops at 0.55 so the puck origin holds still for the shot.
            val dekeY = if (progress < 0.55f) sin(progress * PI.toFloat()*24f)*10f else 0f

            // Ice spray behind the skater
            for (sp in 0..4) {
                val sprayX = sx - 26f - sp*13f
                val sprayY = sy + 34f + (sp%2)*8f - 4f
                // Alpha steps 0.50, 0.41, 0.32, 0.23, 0.14. Radius shrinks from 7.5 to 3.1.
                drawCircle(Color.White.copy(alpha = (0.50f - sp*0.09f).coerceAtLeast(0.08f)), 7.5f - sp*1.1f, Offset(sprayX, sprayY))
            }
            // Ground shadow of the shooter
            drawOval(Color.Black.copy(alpha = 0.42f), Offset(sx - 32f, sy + 36f), Size(64f, 22f))

            val skaterPose = when { progress < 0.35f -> SkaterPose.SKATING_STRIDE; progress < 0.55f -> SkaterPose.DEKE_CROUCH; progress < 0.72f -> SkaterPose.SLAPSHOT_RELEASE; isGoalPlay -> SkaterPose.VICTORY_CELLY; else -> SkaterPose.FALLING_SLIP }
            drawRealisticSkater(Offset(sx, sy), 1.25f, skaterPose, shooterCol, Color.White, 1f, shooterCol, if (awayShoots) "88" else "97", progress, true)

            // -- 5. PUCK FLIGHT AND RESULT --
            val glvPocketX = gx - 42f
            // The glove pocket sits 42 px left of and 46 px above the goalie centre, where a saved
            // puck ends.
            val glvPocketY = gy - 46f
            val targetX = if (isGoalPlay) goalEndX + netDepth*0.65f else glvPocketX
            val targetY = if (isGoalPlay) cy - netH*0.34f else glvPocketY

            val puckOriginX = sx + 56f
            val puckOriginY = sy + 32f + dekeY

            // The puck rides at the stick until 0.55, then moves linearly to the target by 0.72.
            val px = if (progress < 0.55f) puckOriginX else puckOriginX + (targetX - puckOriginX)*shotT
            val py = if (progress < 0.55f) puckOriginY else puckOriginY + (targetY - puckOriginY)*shotT

            if (progress >= 0.55f) {
                // Shot trail
                drawLine(Brush.linearGradient(
                    listOf(Color.Transparent, shooterCol, Color(0xFFFFEA00)), Offset(puckOriginX, puckOriginY), Offset(px, py)),
                    Offset(puckOriginX, puckOriginY), Offset(px, py), strokeWidth = 16f, cap=StrokeCap.Round)
            }

            // Puck
            draw3DPuck(px, py, 16f)

            if (isEnd) {
                // postT runs 0–1 across the last 28% of progress.
                val postT = ((progress - 0.72f)/0.28f).coerceIn(0f, 1f)
                if (isGoalPlay) {
                    // Goal light beams
                    for (b in 0..3) {
                        // Four beams 90° apart, converted to radians. 1080°·progress gives three
                        // full turns over the animation.
                        val beamA = (b*90f + 1080f*progress) * PI.toFloat()/180f
                        drawLine(Color(0xFFFF1E1E).copy(alpha = pulse*0.55f), Offset(rRight-46f, cy), Offset(rRight-46f + cos(beamA)*78f, cy + sin(beamA)*78f), strokeWidth=10f, cap=StrokeCap.Round)
                    }
                    drawCircle(Color(0xFFFF1E1E).copy(pulse*0.85f), 36f, Offset(rRight-46f, cy))
                    // The ring grows from radius 24 to 184 while fading out.
                    drawCircle(Color(0xFFFFEA00).copy(alpha = (1f-postT)*0.85f), 24f + 160f*postT, Offset(targetX, targetY), style=Stroke(7f))
                } else {
                    // Glove save rings
                    drawCircle(Color(0xFF38BDF8).copy(0.85f*pulse), 32f, Offset(targetX, targetY), style=Stroke(6f))
                    // The ring grows from radius 26 to 176 while fading out.
                    drawCircle(Color(0xFF38BDF8).copy(alpha = (1f-postT)*0.9f), 26f + 150f*postT, Offset(targetX, targetY), style=Stroke(7f))
                }
            }
        }
    }
}
