/*
 * Puts a team's locker-room duties, kitty ledger, chat, game list and reminder jobs on one
 * scrolling screen. These are read from LockerRoomDutyRepository flows, and the team list comes
 * from TeamRepository. Every user action calls a repository method directly, and the screen
 * redraws from the flows; only the team choice, chat channel, draft text and the duty being
 * swapped are local state. The shown team filters the duties, ledger and chat, while games and
 * reminder jobs are listed unfiltered. The swap dialog sits outside the Scaffold and opens when
 * swapping is set.
 */
package com.dordetor.ui.rec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordetor.data.local.LockerRoomDutyRepository
import com.dordetor.data.local.TeamRepository
import com.dordetor.domain.model.AutomatedBotTriggerType
import com.dordetor.domain.model.ChatChannel
import com.dordetor.domain.model.ChatSenderRole
import com.dordetor.domain.model.JerseyAssignment
import com.dordetor.domain.model.KittyPaymentStatus
import com.dordetor.domain.model.LockerRoomDuty
import com.dordetor.domain.model.ReminderStatus
import com.dordetor.domain.model.TeamKittyCalculator
import kotlinx.coroutines.launch

/**
 * Locker-room duties of a team: rotation, swaps, missed-duty fines into the kitty ledger, team
 * chat, game calendar with rescheduling, and the game-day reminder jobs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LockerRoomDutyScreen(
    onBack: () -> Unit,
    duties: LockerRoomDutyRepository,
    teams: TeamRepository,
) {
    // These repository flows are collected with collectAsState() and no initial value, so they are
    // StateFlows read with their current value. The team flow below is a plain flow and starts as
    // an empty list until teams arrive.
    val dutyList by duties.duties.collectAsState()
    val ledger by duties.ledgerEntries.collectAsState()
    val chat by duties.chatMessages.collectAsState()
    val events by duties.calendarEvents.collectAsState()
    val reminderConfig by duties.reminderConfig.collectAsState()
    val jobs by duties.reminderJobs.collectAsState()
    val teamList by teams.observeTeams().collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()

    // The team shown: the one picked, else the team of the first duty.
    var pickedTeamId by remember { mutableStateOf<String?>(null) }
    // Team choice falls through three steps: the picked chip, then the team of the first duty,
    // then the literal "t_wolves" when there are no duties at all.
    val teamId = pickedTeamId ?: dutyList.firstOrNull()?.teamId ?: "t_wolves"
    // The title tries the loaded team list, then a duty's stored team name, and finally shows the
    // raw id.
    val teamName = teamList.firstOrNull { it.id == teamId }?.name ?: dutyList.firstOrNull { it.teamId == teamId }?.teamName ?: teamId
    // Recomputed from the whole ledger on every recomposition, with the shown team's id passed in.
    val kitty = TeamKittyCalculator.summarize(teamId, ledger)

    // Non-null while the swap dialog is open; it holds the duty being reassigned.
    var swapping by remember { mutableStateOf<LockerRoomDuty?>(null) }
    var chatChannel by remember { mutableStateOf(ChatChannel.LOCKER_ROOM) }
    var chatText by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Locker Room · $teamName") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Rotation", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Chips come only from the team list, so a fallback id that matches no team leaves
                // every chip unselected.
                teamList.forEach { t -> FilterChip(teamId == t.id, { pickedTeamId = t.id }, { Text(t.name) }, Modifier.testTag("dutyTeam_${t.name}")) }
            }
            // The click does nothing when teamId is not in teamList, as with the fallback id. The
            // work then runs in a coroutine from the composition's scope.
            Button(onClick = {
                val team = teamList.firstOrNull { it.id == teamId } ?: return@Button
                scope.launch {
                    // The roster is read inside the coroutine. All calendar events, not just this
                    // team's, are passed as (id, opponent name) pairs.
                    duties.generateScheduleForTeam(team.id, team.name, teams.roster(team.id), events.map { it.id to it.opponentName })
                }
            }) { Text("Generate Rotation") }
            // Only the shown team's duties are listed, in the order the repository holds them.
            dutyList.filter { it.teamId == teamId }.forEach { d ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(10.dp)) {
                        Text("${d.dutyType.title} · ${d.gameTitle} ${d.gameDateText}", fontWeight = FontWeight.Bold)
                        Text("#${d.assignedPlayerNumber} ${d.assignedPlayerName}${d.notes?.let { " · $it" } ?: ""}", modifier = Modifier.testTag("duty_${d.id}"))
                        // toInt truncates, so a fine of 12.99 shows as $12.
                        if (d.fineAssessed) Text("Fined \$${d.missedFineUsd.toInt()}", color = MaterialTheme.colorScheme.error)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox's new value is ignored; the repository toggles the
                            // stored flag instead.
                            Checkbox(d.isCompleted, { duties.toggleDutyComplete(d.id) })
                            Text("Done")
                            TextButton(onClick = { swapping = d }, modifier = Modifier.testTag("swap_${d.id}")) { Text("Swap") }
                            // The fine button disappears once fineAssessed is set, so this screen
                            // offers each duty's fine only once.
                            if (!d.fineAssessed) {
                                TextButton(onClick = { duties.assessMissedDutyFine(d.id) }, modifier = Modifier.testTag("fine_${d.id}")) { Text("Missed: Fine") }
                            }
                        }
                    }
                }
            }

            HorizontalDivider()
            Text("Team kitty", style = MaterialTheme.typography.titleMedium)
            // Each kitty amount is truncated to whole dollars the same way.
            Text(
                "Collected \$${kitty.kittyBalanceCollectedUsd.toInt()} · Outstanding \$${kitty.outstandingBalanceUsd.toInt()} · Fines \$${kitty.finesCollectedUsd.toInt()} · Spare fees \$${kitty.spareFeesCollectedUsd.toInt()}",
                modifier = Modifier.testTag("kittySummary"),
            )
            // Ledger rows are filtered to the shown team, and only UNPAID rows offer a Paid
            // button.
            ledger.filter { it.teamId == teamId }.forEach { e ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${e.dateLabel} · ${e.playerName} · ${e.description} · \$${e.amountUsd.toInt()} · ${e.status.label}", Modifier.weight(1f))
                    if (e.status == KittyPaymentStatus.UNPAID) TextButton(onClick = { duties.markLedgerEntryPaid(e.id) }) { Text("Paid") }
                }
            }

            HorizontalDivider()
            Text("Team chat", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                ChatChannel.entries.forEach { c -> FilterChip(chatChannel == c, { chatChannel = c }, { Text("${c.badgeIcon} ${c.title}") }) }
            }
            // A message is shown only when both its team and its channel match. Changing the
            // channel chip refilters the same collected list.
            chat.filter { it.teamId == teamId && it.channel == chatChannel }.forEach { m ->
                Column {
                    Text("${if (m.isPinnedBroadcast) "📌 " else ""}${m.senderName} · ${m.timestampLabel}", style = MaterialTheme.typography.labelSmall)
                    Text(m.messageText)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Reactions print as each key followed by its count, so a map of 🔥 to 3
                        // reads "🔥3".
                        Text(m.reactions.entries.joinToString(" ") { "${it.key}${it.value}" }, style = MaterialTheme.typography.labelSmall)
                        // This button always toggles the 🔥 reaction. The pin button's label
                        // follows the message's current pinned flag.
                        TextButton(onClick = { duties.toggleReaction(m.id, "🔥") }) { Text("🔥+") }
                        TextButton(onClick = { duties.togglePinMessage(m.id) }) { Text(if (m.isPinnedBroadcast) "Unpin" else "Pin") }
                    }
                }
            }
            OutlinedTextField(chatText, { chatText = it }, Modifier.fillMaxWidth().testTag("chatText"), label = { Text("Message") })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Posts as "Me" with the PLAYER role on the selected channel, then clears the
                // draft.
                Button(onClick = {
                    duties.postChatMessage(teamId, teamName, chatChannel, "Me", null, ChatSenderRole.PLAYER, chatText)
                    chatText = ""
                }) { Text("Send") }
                // Posts a NEED_SPARE_ALERT bot message for the shown team without using the draft
                // text.
                OutlinedButton(onClick = { duties.postAutomatedBotAlert(teamId, teamName, AutomatedBotTriggerType.NEED_SPARE_ALERT) }) { Text("Need-Spare Alert") }
            }

            HorizontalDivider()
            Text("Games", style = MaterialTheme.typography.titleMedium)
            // Every calendar event is listed, whichever team is picked.
            events.forEach { ev ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${ev.teamName} vs ${ev.opponentName} · ${ev.gameDateTimeLabel} · ${ev.lockerRoomNumber} · ${ev.jerseyAssignment.label} · rev ${ev.sequenceRevision}", Modifier.weight(1f))
                    // Flips HOME_DARK to AWAY_WHITE and any other assignment to HOME_DARK. It
                    // resends the same date label and locker room, so only the jersey changes.
                    TextButton(onClick = {
                        val other = if (ev.jerseyAssignment == JerseyAssignment.HOME_DARK) JerseyAssignment.AWAY_WHITE else JerseyAssignment.HOME_DARK
                        duties.rescheduleGameEvent(ev.id, ev.gameDateTimeLabel, ev.lockerRoomNumber, other)
                    }) { Text("Swap Jerseys") }
                }
            }

            HorizontalDivider()
            Text("Reminders", style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("48h RSVP nudge", Modifier.weight(1f))
                // Each switch writes a copy of the current config with just its own flag changed,
                // leaving the other two as they are.
                Switch(reminderConfig.enable48HourRsvpNudge, { duties.updateReminderConfig(reminderConfig.copy(enable48HourRsvpNudge = it)) })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("6h final check", Modifier.weight(1f))
                Switch(reminderConfig.enable6HourFinalCheckNudge, { duties.updateReminderConfig(reminderConfig.copy(enable6HourFinalCheckNudge = it)) })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Post-game three stars", Modifier.weight(1f))
                Switch(reminderConfig.enablePostGameThreeStarsRecap, { duties.updateReminderConfig(reminderConfig.copy(enablePostGameThreeStarsRecap = it)) })
            }
            jobs.forEach { job ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The status prints as its enum name, and the last dispatch time is appended
                    // only when it is non-null.
                    Text("${job.timingWindow.title} · ${job.gameLabel} · ${job.status.name}${job.lastDispatchedAt?.let { " · $it" } ?: ""}", Modifier.weight(1f).testTag("job_${job.id}"))
                    // Send Now is offered for every status except SENT.
                    if (job.status != ReminderStatus.SENT) {
                        TextButton(onClick = { duties.dispatchReminderNow(job.id) }, modifier = Modifier.testTag("dispatch_${job.id}")) { Text("Send Now") }
                    }
                }
            }
        }
    }

    // The dialog is composed after the Scaffold, so it appears over the screen whenever swapping
    // holds a duty.
    swapping?.let { duty ->
        var roster by remember(duty.id) { mutableStateOf(emptyList<com.dordetor.domain.model.Player>()) }
        var name by remember(duty.id) { mutableStateOf("") }
        var number by remember(duty.id) { mutableStateOf("") }
        androidx.compose.runtime.LaunchedEffect(duty.id) { roster = teams.roster(duty.teamId) }
        AlertDialog(
            onDismissRequest = { swapping = null },
            title = { Text("Swap ${duty.dutyType.title}") },
            text = {
                Column {
                    // The current assignee is left out. Tapping a player swaps the duty at once
                    // and closes the dialog.
                    roster.filter { it.id != duty.assignedPlayerId }.forEach { p ->
                        TextButton(onClick = { duties.swapDutyPlayer(duty.id, p.id, p.name, p.number); swapping = null }) { Text("#${p.number} ${p.name}") }
                    }
                    // A typed name becomes an id by trimming, lowercasing and replacing spaces
                    // with underscores, so " Spare Goalie " becomes p_spare_goalie. A blank number
                    // becomes 0, and Swap stays disabled while the name is blank.
                    OutlinedTextField(name, { name = it }, Modifier.testTag("swapName"), label = { Text("Teammate name") })
                    // Keeps digits only, at most two of them: typing "7a39" leaves "73".
                    OutlinedTextField(number, { number = it.filter(Char::isDigit).take(2) }, Modifier.testTag("swapNumber"), label = { Text("Number") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    duties.swapDutyPlayer(duty.id, "p_${name.trim().lowercase().replace(' ', '_')}", name.trim(), number.toIntOrNull() ?: 0)
                    swapping = null
                }, enabled = name.isNotBlank()) { Text("Swap") }
            },
            dismissButton = { TextButton(onClick = { swapping = null }) { Text("Cancel") } },
        )
    }
}
