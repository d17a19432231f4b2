package com.dordetor.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Phases by progress: below 0.2 shows the puck, below 0.76 shuffles, then reveals. slotNum 7 gives
 * winCup 1, shown as "MASK #2".
 */
@Composable
private fun PuckShuffleCanvas(
    awayColor: Color, homeColor: Color, progress: Float, pulse: Float, slotNum: Int, modifier: Modifier = Modifier
) {
    // Kotlin's % keeps the sign, so slotNum must be non-negative for winCup to stay within 0..2.
    val subP = progress
    // Winning mask index rotates through the three masks based on slotNum
    val winCup = slotNum % 3

    // Phase header text
    val phaseText = if (subP < 0.2f) "WATCH THE GOLDEN PUCK!"
    else if (subP < 0.76f) "SHUFFLING PRO MASKS..."
    else "✨ FOUND IN MASK #${winCup + 1}!"
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BreakStageHeader("🐚 GOALIE MASK SHUFFLE!", Color(0xFFFFDF5D),
            phaseText, Color(0xFF38BDF8)
        )
        // weight(1f) gives the canvas all height left below the header.
        Canvas(modifier = Modifier
                .fillMaxWidth()
                .weight(1f))
        { puckShuffleCanvasDraw(awayColor, homeColor, subP, winCup, pulse, progress, this) }
    }
}
