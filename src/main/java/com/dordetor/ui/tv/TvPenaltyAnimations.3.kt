package com.dordetor.ui.tv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Reads the current value of the animation progress state. */
private fun animProgressValue(animProgress: State<Float>): Float = animProgress.value

/** Reads the current value of the strobe alpha state. */
private fun strobeAlphaValue(strobeAlpha: State<Float>): Float = strobeAlpha.value

/** Card content of the penalty celebration overlay: team penalty label, jersey number and player name. */
@Composable
@Suppress("LongParameterList")
private fun ColumnScope.penaltyCelebrationOverlayCard(
    penaltyTeamColor: Color,
    numberScale: Float,
    playerNameText: String,
    penaltyTeamName: String,
    callLabel: String,
    pimMins: Int,
    strobeAlpha: State<Float>,
    jerseyNumberText: String,
) {
    // SpaceBetween pins the team label to the top and the player name to the bottom, leaving the
    // jersey number in between. The name's alpha is 0.6 + strobe × 0.4, so it ranges from 0.6 to
    // 1.0 for strobe values 0 to 1.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Team label up top.
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = penaltyTeamColor.copy(alpha = 0.22f),
            border = BorderStroke(2.5.dp, penaltyTeamColor),
        ) {
            // pimMins is shown as whole minutes, so 2 renders as "(2:00)".
            Text(
                "⚠️ ${penaltyTeamName.uppercase()} PENALTY • $callLabel (${pimMins}:00)",
                modifier = Modifier.padding(horizontal = 28.dp, vertical = 10.dp),
                color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
            )
        }

        // ── HUGE JERSEY NUMBER (CENTER) ───────────────────────────────────
        Surface(
            modifier = Modifier.scale(numberScale),
            shape = RoundedCornerShape(36.dp),
            color = penaltyTeamColor.copy(alpha = 0.18f + strobeAlphaValue(strobeAlpha) * 0.22f),
            border = BorderStroke(5.dp, penaltyTeamColor),
        ) {
            // The scale from numberScale is applied at draw time, so layout still uses the
            // unscaled 210sp size and the label and name above and below do not move as it grows.
            // The surrounding fill's alpha is 0.18 + strobe × 0.22, giving 0.18 at strobe 0 and
            // 0.40 at strobe 1.
            Text(
                jerseyNumberText,
                modifier = Modifier.padding(horizontal = 64.dp, vertical = 12.dp),
                color = Color(0xFFFFEA00), fontSize = 210.sp, fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace, letterSpacing = 6.sp,
            )
        }

        // Player name at the bottom, pulsing with the strobe.
        Text(
            "$playerNameText — TO THE PENALTY BOX",
            color = Color(0xFFE3B341).copy(alpha = 0.6f + strobeAlphaValue(strobeAlpha) * 0.4f),
            fontSize = 26.sp, fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace, letterSpacing = 3.sp,
        )
    }
}

/** Card content that fills the card with the procedural penalty animation canvas. */
@Composable
@Suppress("LongParameterList")
private fun ColumnScope.penaltyCelebrationOverlayBox(
    animType: PenaltyAnimationType,
    penaltyTeamColor: Color,
    opponentTeamColor: Color,
    callLabel: String,
    pimMins: Int,
    jerseyNumberText: String,
    animProgress: State<Float>,
    strobeAlpha: State<Float>,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Both states are read here, during composition, so each new progress or strobe value
        // recomposes this box and redraws the canvas with plain floats.
        HockeyPenaltyAnimationCanvas(
            animType = animType,
            progress = animProgressValue(animProgress),
            strobeAlpha = strobeAlphaValue(strobeAlpha),
            penaltyTeamColor = penaltyTeamColor,
            opponentTeamColor = opponentTeamColor,
            callLabel = callLabel,
            pimMins = pimMins,
            jerseyNumberText = jerseyNumberText,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
