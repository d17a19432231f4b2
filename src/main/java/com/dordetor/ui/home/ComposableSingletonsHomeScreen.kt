/*
 * Fixed pieces of home-screen UI (title row, icons, tags, badges and button bodies) are held as
 * composable lambdas in the vals of one object. Each lambda is created once, when the object is
 * first accessed, and callers pass that same instance into their slots. None reads parameters or
 * state, only MaterialTheme and fixed literals, so colors and type follow whatever theme surrounds
 * the call site. Lambdas with a RowScope or LazyItemScope receiver can only be invoked from a
 * row-style slot or a lazy-list item. No call order is required.
 */
package com.dordetor.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordetor.R

// Stateless composable content shared by the home screen.
internal object ComposableSingletonsHomeScreen {
    /**
     * The logo and name sit 10 dp apart and are centered vertically. The logo is sized to 36 dp
     * before it is clipped, so the circle is cut from that 36 dp box.
     */
    internal val appTitle: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // painterResource resolves the drawable during composition, so this lambda must run
            // inside a composable context.
            Image(
                painter = painterResource(R.drawable.app_logo_round),
                contentDescription = "DordeTor Logo",
                modifier = Modifier.size(36.dp).clip(CircleShape)
            )
            Text(
                text = "DordeTor",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
    }

    /**
     * This is the only icon here with an explicit tint. The refresh and settings icons fall back
     * to Icon's default tint, which comes from the surrounding content color.
     */
    internal val helpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.HelpOutline,
            contentDescription = "Tutorials & Help",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh live scores"
        )
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "Settings"
        )
    }

    /**
     * The LazyItemScope receiver means this is meant as the content of a single lazy-list item.
     * SpaceBetween pushes the heading to the start and the label to the end.
     */
    internal val newsHeader: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The heading semantics let accessibility services jump to this title. The label
            // beside it has no such flag and no click handling here.
            Text(
                text = "League News & Highlights",
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            Text(
                text = "All Leagues",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }

    /**
     * Because the padding belongs to the Text's own modifier, the badge measures 20 dp wider and 6
     * dp taller than its text.
     */
    internal val consoleBadge: @Composable () -> Unit = {
        Text(
            text = "ARENA SCOREKEEPER • BROADCAST CONSOLE",
            color = Color(0xFF38BDF8),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, letterSpacing = 0.8.sp),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp)
        )
    }

    /**
     * A null description marks the icon as decorative. Padding comes before size, so the icon
     * occupies 10 + 28 + 10 = 48 dp per side.
     */
    internal val playIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            tint = Color(0xFF38BDF8),
            modifier = Modifier.padding(10.dp).size(28.dp)
        )
    }

    /**
     * The icon has a null description because the "Start Game" text beside it already labels the
     * content. The spacer keeps 8 dp between the 18 dp icon and the text.
     */
    internal val startGameButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.SportsHockey,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text("Start Game", fontWeight = FontWeight.Black)
    }

    /**
     * The live and final tags use the same padding and style and differ only in color and weight:
     * Black here, Bold for the final tag.
     */
    internal val liveTag: @Composable () -> Unit = {
        Text("LIVE", color = Color(0xFFF87171), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
    }

    internal val finalTag: @Composable () -> Unit = {
        Text("FINAL", color = Color(0xFF94A3B8), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
    }

    /**
     * Unlike playIcon, this icon and the scoresheet icon carry descriptions, so screen readers
     * announce them.
     */
    internal val gamecastIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Tv,
            contentDescription = "Spectator Gamecast",
            tint = Color(0xFF38BDF8),
            modifier = Modifier.size(18.dp)
        )
    }

    internal val scoresheetIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Visibility,
            contentDescription = "View Scoresheet",
            tint = Color(0xFF94A3B8),
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * This is plain text with no click handling, so opening the feed depends on whatever wraps it.
     */
    internal val releaseFeedLink: @Composable () -> Unit = {
        Text(
            text = "Release Feed ↗",
            color = Color(0xFF7BD0FF),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }

    /**
     * The padding matches consoleBadge, so both badges reserve the same 10 dp by 3 dp gap around
     * their text.
     */
    internal val reminderBadge: @Composable () -> Unit = {
        Text(
            text = "🔔 1-HOUR PRE-GAME REMINDER",
            color = Color(0xFF34D399),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp)
        )
    }

    /**
     * The text alone fills the button row, set in Bold rather than the Black weight used for
     * "Start Game".
     */
    internal val gameDetailsButtonContent: @Composable RowScope.() -> Unit = {
        Text("Game Details", fontWeight = FontWeight.Bold)
    }
}
