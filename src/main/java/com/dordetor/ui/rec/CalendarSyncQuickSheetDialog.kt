/*
 * Shows a team's calendar-subscription links and the raw iCalendar feed text in one scrolling
 * dialog. Both come from IcsCalendarFeedGenerator and are remembered. Each is keyed only on the
 * inputs its own call uses, so a change to one input does not rebuild both.
 */
package com.dordetor.ui.rec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.dordetor.domain.model.CalendarSyncEvent
import com.dordetor.domain.model.IcsCalendarFeedGenerator

/**
 * Calendar sync for one team: the webcal, Google and Outlook subscribe links of the server's feed,
 * and the iCalendar text of the given games.
 */
@Composable
fun CalendarSyncQuickSheetDialog(
    teamId: String,
    teamName: String,
    baseUrl: String,
    calendarEvents: List<CalendarSyncEvent>,
    onDismiss: () -> Unit,
) {
    // The links depend on the server base URL but not on the events, so a changed event list
    // leaves them cached.
    val links = remember(teamId, teamName, baseUrl) {
        IcsCalendarFeedGenerator.buildSubscriptionLinks(teamId = teamId, teamName = teamName, serverBaseUrl = baseUrl)
    }
    // The feed text ignores baseUrl and is regenerated whenever the event list, team id or team
    // name changes.
    val ics = remember(teamId, teamName, calendarEvents) {
        IcsCalendarFeedGenerator.generateIcsContent(teamId, teamName, calendarEvents)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Calendar sync · $teamName") },
        text = {
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Apple / webcal", style = MaterialTheme.typography.labelLarge)
                // The test tags on each link and on the feed text let UI tests find these values.
                Text(links.appleCalendarSubscribeUrl, modifier = Modifier.testTag("webcalLink"))
                Text("Google Calendar", style = MaterialTheme.typography.labelLarge)
                Text(links.googleCalendarAddUrl, modifier = Modifier.testTag("googleLink"))
                Text("Outlook", style = MaterialTheme.typography.labelLarge)
                Text(links.outlookCalendarAddUrl, modifier = Modifier.testTag("outlookLink"))
                // Counts the events passed in, not the entries in the generated text.
                Text("${calendarEvents.size} game(s) in the feed", style = MaterialTheme.typography.labelLarge)
                // The whole feed is printed in monospace. The 480dp height cap with vertical
                // scroll keeps a long feed inside the dialog.
                Text(ics, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall, modifier = Modifier.testTag("icsText"))
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
    )
}
