/*
 * Draws one horizontal row of a team's live panel: a circular minus button, a boxed shots-on-goal
 * count and a circular plus button, all centred. It keeps no state of its own, so the shown count
 * and both enabled states come only from the parameters on each recomposition. Both taps go to
 * teamPanelDecrementAction and teamPanelQuickShotAction, which get the enabled flag, the haptic
 * settings and the matching callback.
 */
package com.dordetor.ui.live

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shot row of the team panel: the decrement control, the shots-on-goal label and the quick-shot control.
@Composable
private fun TeamPanelShotRow(
    compact: Boolean,
    enabled: Boolean,
    shotsCount: Int,
    hapticEnabled: Boolean,
    haptic: HapticFeedback,
    onDecrementShot: () -> Unit,
    primaryColor: Color,
    onQuickShot: () -> Unit,
    badgeTextColor: Color,
) {
    // Compact mode only trims the vertical padding, from 8dp to 6dp; the 12dp side padding stays
    // the same in both modes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = if (compact) 6.dp else 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The minus button can be tapped only when the panel is enabled and the count is above
        // zero. At 0 shots it is disabled and drawn transparent with no border, so the count can't
        // be lowered from here below zero.
        Surface(
            onClick = { teamPanelDecrementAction(enabled, shotsCount, onDecrementShot, hapticEnabled, haptic) },
            modifier = Modifier.size(38.dp),
            enabled = enabled && shotsCount > 0,
            shape = CircleShape,
            color = if (shotsCount > 0 && enabled) Color(0xFF1E293B) else Color.Transparent,
            border = if (shotsCount > 0 && enabled) BorderStroke(1.dp, Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.35f), Color(0xFF475569)))) else null,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The grey colour follows the same test as the button's enabled state, so a greyed
                // "-" always means a tap does nothing.
                Text(
                    text = "-",
                    color = if (shotsCount > 0 && enabled) Color.White else Color(0xFF64748B),
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        }

        // The two equal 14dp spacers keep the label centred between the two 38dp buttons.
        Spacer(modifier = Modifier.width(14.dp))

        // The label has no click handler, and its gradient border uses the team's primaryColor,
        // from 80% alpha at the top to 20% at the bottom.
        Surface(
            modifier = Modifier.padding(horizontal = 2.dp),
            shape = RoundedCornerShape(10.dp),
            color = Color(0xFF050811),
            border = BorderStroke(1.dp, Brush.verticalGradient(listOf(primaryColor.copy(alpha = 0.8f), primaryColor.copy(alpha = 0.2f)))),
        ) {
            // Shows the raw count: with shotsCount = 3 the text reads "SOG: 3". The monospace font
            // keeps the digits the same width as the number changes.
            Text(
                text = "SOG: $shotsCount",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color.White,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace),
            )
        }

        Spacer(modifier = Modifier.width(14.dp))

        // Unlike the minus button, the plus button ignores the count and depends only on enabled.
        // When disabled it turns slate and loses its shadow and border.
        Surface(
            onClick = { teamPanelQuickShotAction(enabled, onQuickShot, hapticEnabled, haptic) },
            modifier = Modifier.size(38.dp),
            enabled = enabled,
            shape = CircleShape,
            color = if (enabled) primaryColor else Color(0xFF334155),
            shadowElevation = if (enabled) 4.dp else 0.dp,
            border = if (enabled) BorderStroke(1.dp, Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.6f), Color.Transparent))) else null,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // badgeTextColor is applied whether or not the button is enabled, so the "+" keeps
                // the same colour in both states.
                Text(
                    text = "+",
                    color = badgeTextColor,
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        }
    }
}
