package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
    val scored = progress >= 0.6f
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            val rLeft = w * 0.05f
            val rTop = h * 0.05f
            val rW = w * 0.9f
            val rH = h * 0.9f
            val cy = rTop + rH * 0.5f
            drawRealIce(rLeft, rTop, rW, rH, color)

            val netX = rLeft + 0.82f * rW
            val netH = rH * 0.44f
            drawProGoalNet(netX, cy, rW * 0.088f, netH)

            // Skater strides in until 0.3, winds up to 0.45, shoots to 0.6, then celebrates.
            val skaterX = rLeft + rW * (0.12f + 0.3f * (progress / 0.3f).coerceIn(0f, 1f))
            val pose = when {
                progress < 0.3f -> SkaterPose.SKATING_STRIDE
                progress < 0.45f -> SkaterPose.SLAPSHOT_WINDUP
                progress < 0.6f -> SkaterPose.SLAPSHOT_RELEASE
                else -> SkaterPose.VICTORY_CELLY
            }
            drawRealisticSkater(Offset(skaterX, cy), 1.25f, pose, color, Color.White, 1f, color, "", progress, true)

            val dropT = ((progress - 0.45f) / 0.15f).coerceIn(0f, 1f)
            drawProGoalie(netX - 36f, cy, Color(0xFF1E293B), dropT, 0f, 0.94f)

            // Puck: on the stick until the release, then a straight line into the chosen corner.
            val target = Offset(netX + 18f, cy + GOAL_SHOT_TARGETS[variant.mod(GOAL_SHOT_TARGETS.size)] * netH)
            val start = Offset(skaterX + 56f, cy + 32f)
            val shotT = ((progress - 0.45f) / 0.15f).coerceIn(0f, 1f)
            draw3DPuck(start.x + (target.x - start.x) * shotT, start.y + (target.y - start.y) * shotT, 15f)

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
