/*
 * Holds fixed pieces of composable UI as lambda values in one object, so each lambda exists as a
 * single instance that callers can pass into slot parameters instead of writing the content
 * inline. None of them take parameters or read state. Most are icons with a set tint and
 * description, while the title and badge arrange text in a column or a row.
 */
package com.dordetor.ui.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, state-free composable content used by the canvas animation archive screen.
internal object ComposableSingletonsCanvasAnimationArchiveScreenKt {

    /**
     * The RowScope receiver means this can only run inside a Row-scoped slot. The icon, a 6 dp
     * spacer and the bold label sit side by side, all in white.
     */
    val exitFullscreenButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.FullscreenExit,
            contentDescription = "Exit Fullscreen",
            tint = Color.White
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Exit Fullscreen",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Stacks the heading over a muted subtitle. The subtitle's style comes from MaterialTheme, so
     * it follows the active typography, while the heading uses a fixed size and weight.
     */
    val archiveTitle: @Composable () -> Unit = {
        Column {
            Text(
                "Stadium Canvas Animation Archive",
                fontSize = 18.sp,
                fontWeight = FontWeight.Black
            )
            Text(
                "26 Custom Vector Jumbotron Animations \u2022 Live Stage & Scrubber",
                color = Color(0xFF8B949E),
                style = MaterialTheme.typography.labelSmall
            )
        }
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts. No tint is set, so it takes the
     * content color of its container.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    val fullscreenStageIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Fullscreen,
            contentDescription = "Fullscreen Stage",
            tint = Color(0xFF58A6FF)
        )
    }

    /**
     * The padding is on the Row itself, so the badge keeps its own inset inside any surface that
     * wraps it. The 16 dp icon and the monospace label share one blue and sit 4 dp apart.
     */
    val jumbotronBadge: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Fullscreen,
                contentDescription = "Fullscreen",
                modifier = Modifier.size(16.dp),
                tint = Color(0xFF58A6FF)
            )
            Text(
                "JUMBOTRON",
                color = Color(0xFF58A6FF),
                fontSize = 10.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.Monospace
            )
        }
    }

    /**
     * Matches the next icon below: both are white and differ only in glyph and description.
     */
    val previousAnimationIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipPrevious,
            contentDescription = "Previous Animation",
            tint = Color.White
        )
    }

    val nextAnimationIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.SkipNext,
            contentDescription = "Next Animation",
            tint = Color.White
        )
    }
}
