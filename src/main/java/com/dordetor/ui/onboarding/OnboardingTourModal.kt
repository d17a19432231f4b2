/*
 * Walks a first-run user through four fixed tour pages in a dialog that only its own buttons can
 * close. A remembered page index picks the current TourStep from the top-level list. Next and Back
 * move the index, and on the last page Next becomes Finish. Skip, Finish, Tutorials and Sandbox
 * all hand control back through callbacks, and only Skip and Finish call onDismiss.
 */
package com.dordetor.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SportsHockey
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Page order is list order. The badge texts are written by hand, so adding or reordering steps
 * means editing badgeText too, because the chip shows it beside the list size.
 */
private val tourSteps = listOf(
    TourStep(
        title = "Welcome to DordeTor",
        subtitle = "Score hockey games offline, sync when you can",
        icon = Icons.Default.SportsHockey,
        badgeText = "Step 1",
        points = listOf(
            "Start a game from Home and score goals, penalties and shots live.",
            "Everything is saved on this device first; the league server is optional.",
        ),
        tip = "Scoring keeps working when the league server is offline.",
    ),
    TourStep(
        title = "Teams, schedule and club",
        subtitle = "Rosters, check-in and league news",
        icon = Icons.Default.Groups,
        badgeText = "Step 2",
        points = listOf(
            "Build teams and rosters, or pull them from the league server.",
            "The schedule, check-in, club news and team chat come from the server.",
        ),
        tip = "Set the server URL in Settings to see the league's schedule.",
    ),
    TourStep(
        title = "Scoreboards and webhooks",
        subtitle = "TV scoreboard, LAN sync and score webhooks",
        icon = Icons.Default.Tv,
        badgeText = "Step 3",
        points = listOf(
            "A TV on the same network shows the live scoreboard.",
            "Webhooks post every score change to your own endpoint.",
        ),
        tip = "Test the webhook from Settings before game day.",
    ),
    TourStep(
        title = "Privacy and security",
        subtitle = "Your data stays on your device",
        icon = Icons.Default.Lock,
        badgeText = "Step 4",
        points = listOf(
            "Set an idle timeout and a PIN to lock the app between games.",
            "Export or wipe all local data from Settings at any time.",
        ),
        tip = "Try the sandbox to practise without touching real games.",
    ),
)

/**
 * The guided tour shown on first start: one TourStep a page. Skip and Finish call onDismiss;
 * the tutorials and sandbox buttons are offered on every page.
 */
@Composable
fun OnboardingTourModal(
    onDismiss: () -> Unit,
    onStartTutorials: () -> Unit,
    onStartSandbox: () -> Unit,
) {
    // Index into tourSteps; it restarts at 0 whenever the modal re-enters composition.
    var page by remember { mutableIntStateOf(0) }
    val step = tourSteps[page]
    // With four steps, lastIndex is 3, so the fourth page is the one whose primary button finishes
    // the tour.
    val last = page == tourSteps.lastIndex
    // An empty onDismissRequest, together with both dismiss flags turned off, means back presses
    // and outside taps do nothing.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Joins the step's own badge with the list size, e.g. "Step 2 of 4". The empty
                // onClick makes the chip decorative.
                AssistChip(onClick = {}, label = { Text("${step.badgeText} of ${tourSteps.size}") })
                Icon(step.icon, contentDescription = null)
                Text(step.title, style = MaterialTheme.typography.titleLarge)
                Text(step.subtitle, style = MaterialTheme.typography.bodyMedium)
                step.points.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                Text("Tip: ${step.tip}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // These buttons only invoke their callbacks. The tour stays on screen unless
                    // the caller stops showing it.
                    OutlinedButton(onClick = onStartTutorials) { Text("Tutorials") }
                    OutlinedButton(onClick = onStartSandbox) { Text("Sandbox") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) { Text("Skip") }
                    // Back appears only after the first page, and Next only advances before the
                    // last. page therefore stays within 0..lastIndex, so tourSteps[page] cannot go
                    // out of bounds.
                    if (page > 0) TextButton(onClick = { page-- }) { Text("Back") }
                    Button(onClick = { if (last) onDismiss() else page++ }) { Text(if (last) "Finish" else "Next") }
                }
            }
        }
    }
}
