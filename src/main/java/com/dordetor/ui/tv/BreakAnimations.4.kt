package com.dordetor.ui.tv

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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

// Break stage header: a title row with an optional badge shown at its right end.
@Composable
fun BreakStageHeader(
    title: String,
    titleColor: Color,
    badgeText: String? = null,
    badgeColor: Color = Color(0xFFE3B341),
) {
    // SpaceBetween pins the badge to the right edge. Without a badge, the title stays at the
    // start.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 28.dp, end = 28.dp, top = 14.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = titleColor, fontSize = 28.sp, fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Monospace, letterSpacing = 2.5.sp)
        // Null or blank text drops the badge entirely, so no empty outlined box appears. The
        // contract of isNullOrBlank also lets badgeText be used as a non-null String below.
        if (!badgeText.isNullOrBlank()) {
            // The fill uses the badge color at 20% alpha, while the border and text use it at full
            // strength.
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
