package com.dordetor.ui.tv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordetor.domain.board.formatClock

/** Header showing both scores and the clock. */
@Composable
fun BreakTopScoreBar(
    awayScore: Int,
    homeScore: Int,
    awayColor: Color,
    homeColor: Color,
    timeLeftMs: Long,
) {
    // Away score sits on the left and home on the right, so reordering these children swaps the
    // teams' sides on screen.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The border uses the team color at 75% alpha, so it reads dimmer than the score digits,
        // which use it at full strength.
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

        // Weights 1 : 1.2 : 1 split the width left after the two 20.dp gaps; on a 1000.dp row,
        // 960.dp remain, giving each score 300.dp and the clock 360.dp.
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
                // Monospace keeps every digit the same width, so the centred text does not shift
                // sideways as the clock counts down.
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
