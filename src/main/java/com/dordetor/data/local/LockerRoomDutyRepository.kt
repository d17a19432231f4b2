/*
 * Keeps a team's locker-room state in memory as six MutableStateFlows: duties, fund ledger, chat,
 * calendar events, reminder config and reminder jobs. Each is exposed read-only and starts from
 * fixed sample data. Every change goes through update or a value write on one flow, and some
 * methods then apply effects to other flows. Duty swaps, missed-duty fines and reschedules post a
 * bot message to chat, fines also add a ledger entry, and reschedules and config changes rebuild
 * the reminder jobs through GameDayReminderPlanner. Methods that match by id leave the list
 * unchanged when nothing matches, and then skip any follow-on effect.
 */
package com.dordetor.data.local

import com.dordetor.domain.model.AutomatedBotTriggerType
import com.dordetor.domain.model.CalendarSyncEvent
import com.dordetor.domain.model.ChatChannel
import com.dordetor.domain.model.ChatSenderRole
import com.dordetor.domain.model.DutyRotationGenerator
import com.dordetor.domain.model.GameDayReminderPlanner
import com.dordetor.domain.model.JerseyAssignment
import com.dordetor.domain.model.KittyEntryType
import com.dordetor.domain.model.KittyPaymentStatus
import com.dordetor.domain.model.LockerRoomChatMessage
import com.dordetor.domain.model.LockerRoomDuty
import com.dordetor.domain.model.LockerRoomDutyType
import com.dordetor.domain.model.Player
import com.dordetor.domain.model.ReminderScheduleConfig
import com.dordetor.domain.model.ReminderStatus
import com.dordetor.domain.model.ReminderTimingWindow
import com.dordetor.domain.model.ScheduledReminderJob
import com.dordetor.domain.model.TeamKittyLedgerEntry

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * In-memory repository holding locker-room duties, chat messages, calendar sync events, reminders, and ledger states.
 * Provides seeded initial data for a sample dressing room and keeps mutations thread-safe via StateFlows.
 */
class LockerRoomDutyRepository {

    /**
     * Starts from a fixed list of four duties across two games. generateScheduleForTeam replaces
     * one team's slice, and the other duty methods only edit matching entries in place.
     */
    private val _duties = MutableStateFlow(seedInitialDuties())
    /**
     * Read-only view: callers observe changes here but must change state through this repository's
     * methods, which hold the mutable flows.
     */
    val duties: StateFlow<List<LockerRoomDuty>> = _duties.asStateFlow()

    /**
     * The newest entries sit first because addLedgerEntry prepends. The seed list keeps its own
     * fixed order, which is not sorted by dateLabel.
     */
    private val _ledgerEntries = MutableStateFlow(seedInitialKittyLedger())
    val ledgerEntries: StateFlow<List<TeamKittyLedgerEntry>> = _ledgerEntries.asStateFlow()

    /**
     * Ordered oldest to newest, since both human and bot posts append to the end, unlike the
     * ledger.
     */
    private val _chatMessages = MutableStateFlow(seedInitialChatMessages())
    val chatMessages: StateFlow<List<LockerRoomChatMessage>> = _chatMessages.asStateFlow()

    /**
     * Read by the reminder planner at construction and after each reschedule. rescheduleGameEvent
     * is the only method that changes it.
     */
    private val _calendarEvents = MutableStateFlow(seedInitialCalendarEvents())
    val calendarEvents: StateFlow<List<CalendarSyncEvent>> = _calendarEvents.asStateFlow()

    /**
     * Starts from the config type's own defaults and is replaced as a whole by
     * updateReminderConfig.
     */
    private val _reminderConfig = MutableStateFlow(
        ReminderScheduleConfig()
    )
    val reminderConfig: StateFlow<ReminderScheduleConfig> = _reminderConfig.asStateFlow()

    /**
     * Property initializers run top to bottom, so this must stay below _calendarEvents and
     * _reminderConfig. Moved above them, it would read flows that are not yet assigned and fail
     * when the repository is constructed.
     */
    private val _reminderJobs = MutableStateFlow(
        GameDayReminderPlanner.buildReminderJobs(_calendarEvents.value, _reminderConfig.value)
    )
    val reminderJobs: StateFlow<List<ScheduledReminderJob>> = _reminderJobs.asStateFlow()

    /**
     * Generates and saves a duty rotation schedule for a specific team.
     */
    fun generateScheduleForTeam(
        teamId: String,
        teamName: String,
        players: List<Player>,
        games: List<Pair<String, String>>,
        dutyTypes: List<LockerRoomDutyType> = listOf(LockerRoomDutyType.BEER_REFRESHMENTS, LockerRoomDutyType.LOCKER_ROOM_CLEANUP)
    ) {
        // The generator runs before update, outside its lambda, so it runs once even if update
        // retries its compare-and-set.
        val newDuties = DutyRotationGenerator.generateInitialSchedule(
            teamId = teamId,
            teamName = teamName,
            players = players,
            games = games,
            dutyTypes = dutyTypes
        )

        _duties.update { currentList ->
            // Replace all existing duties of this team with the newly generated schedule
            val preserved = currentList.filter { it.teamId != teamId }
            // Other teams' duties keep their relative order and the new team's duties go to the
            // end. For example, with [A1, B1, A2], regenerating team A gives [B1] followed by the
            // new A duties.
            preserved + newDuties
        }
    }

    /**
     * Toggles completion status of a duty.
     */
    fun toggleDutyComplete(dutyId: String) {
        // A second call with the same id flips the flag back. An unknown id produces an equal list
        // and nothing else happens.
        _duties.update { list ->
            list.map { duty ->
                if (duty.id == dutyId) {
                    duty.copy(isCompleted = !duty.isCompleted)
                } else {
                    duty
                }
            }
        }
    }

    /**
     * Swaps the assigned player of a duty with another team member for a specific game.
     */
    fun swapDutyPlayer(
        dutyId: String,
        newPlayerId: String,
        newPlayerName: String,
        newPlayerNumber: Int,
        notes: String? = null
    ) {
        // Captured inside the update lambda so the chat alert below is built from the stored copy.
        // It stays null when no duty has dutyId, and then no alert is posted.
        var swappedDuty: LockerRoomDuty? = null
        _duties.update { list ->
            list.map { duty ->
                if (duty.id == dutyId) {
                    // A null notes argument replaces any existing note with the default text, so
                    // earlier notes are not kept. Player id, name and number are all overwritten
                    // together.
                    val updated = duty.copy(
                        assignedPlayerId = newPlayerId,
                        assignedPlayerName = newPlayerName,
                        assignedPlayerNumber = newPlayerNumber,
                        notes = notes ?: "Swapped with teammate"
                    )
                    swappedDuty = updated
                    updated
                } else {
                    duty
                }
            }
        }
        // Posted only after the duty flow holds the new player. The trigger type is
        // BEER_DUTY_ASSIGNED for every duty type, and the channel is passed explicitly rather than
        // taken from the default.
        swappedDuty?.let { duty ->
            postAutomatedBotAlert(
                teamId = duty.teamId,
                teamName = duty.teamName,
                triggerType = AutomatedBotTriggerType.BEER_DUTY_ASSIGNED,
                customText = "🍺 ${duty.assignedPlayerName} (#${duty.assignedPlayerNumber}) is now on ${duty.dutyType.title} for ${duty.gameTitle} (${duty.gameDateText}).",
                channel = ChatChannel.BEER_AND_KITTY
            )
        }
    }

    /**
     * Assesses a Team Kitty fine for a missed duty and updates the audit ledger.
     */
    fun assessMissedDutyFine(dutyId: String, fineAmountUsd: Double = 25.0) {
        // Holds the fined duty for the ledger and chat steps. Null means either no duty has dutyId
        // or that duty was already fined.
        var targetDuty: LockerRoomDuty? = null
        _duties.update { list ->
            // Cleared on each run of the lambda, so a retried update never keeps a discarded match.
            targetDuty = null
            // The fineAssessed check makes the fine one-shot. A second call for the same duty
            // matches nothing, so no second ledger entry or alert appears.
            list.map { duty ->
                if (duty.id == dutyId && !duty.fineAssessed) {
                    // The fine amount and the fineAssessed flag are set in the same copy, so the
                    // check above sees the duty as fined on every later call.
                    val updated = duty.copy(missedFineUsd = fineAmountUsd, fineAssessed = true)
                    targetDuty = updated
                    updated
                } else {
                    duty
                }
            }
        }

        // Adds the ledger entry first and the chat alert second. BEER_REFRESHMENTS maps to
        // BEER_DUTY_FINE and every other duty type to LOCKER_ROOM_FINE. The chat text formats the
        // amount with no decimals, so 25.0 shows as $25 while the ledger stores 25.0.
        targetDuty?.let { duty ->
            // Create corresponding ledger entry
            addLedgerEntry(
                teamId = duty.teamId,
                teamName = duty.teamName,
                playerId = duty.assignedPlayerId,
                playerName = duty.assignedPlayerName,
                playerNumber = duty.assignedPlayerNumber,
                entryType = if (duty.dutyType == LockerRoomDutyType.BEER_REFRESHMENTS) KittyEntryType.BEER_DUTY_FINE else KittyEntryType.LOCKER_ROOM_FINE,
                description = "Missed ${duty.dutyType.title} (${duty.gameTitle})",
                amountUsd = fineAmountUsd,
                status = KittyPaymentStatus.UNPAID
            )

            // Post automated ledger alert to team chat
            postAutomatedBotAlert(
                teamId = duty.teamId,
                teamName = duty.teamName,
                triggerType = AutomatedBotTriggerType.BEER_DUTY_ASSIGNED,
                customText = "💸 Team Kitty Fine Assessed: ${duty.assignedPlayerName} (#${duty.assignedPlayerNumber}) fined $${"%.0f".format(fineAmountUsd)} for missed ${duty.dutyType.title} (${duty.gameTitle}).",
                channel = ChatChannel.BEER_AND_KITTY
            )
        }
    }

    /**
     * Adds a Team Kitty ledger entry at the top of the ledger.
     */
    fun addLedgerEntry(
        teamId: String,
        teamName: String,
        playerId: String,
        playerName: String,
        playerNumber: Int = 0,
        entryType: KittyEntryType,
        description: String,
        amountUsd: Double,
        status: KittyPaymentStatus = KittyPaymentStatus.UNPAID,
        paidMethod: String? = null
    ): TeamKittyLedgerEntry {
        // Builds the entry with a fresh random UUID id and a fixed dateLabel of Today. Names and
        // descriptions are trimmed, and a negative amount is clamped: -5.0 becomes 0.0, while 12.5
        // stays 12.5.
        val entry = TeamKittyLedgerEntry(
            id = UUID.randomUUID().toString(),
            teamId = teamId,
            teamName = teamName,
            playerId = playerId,
            playerName = playerName.trim(),
            playerNumber = playerNumber,
            entryType = entryType,
            description = description.trim(),
            amountUsd = amountUsd.coerceAtLeast(0.0),
            status = status,
            paidMethod = paidMethod,
            dateLabel = "Today"
        )

        // Prepends, so the newest entry comes first. The returned value is the same instance that
        // was stored in the list.
        _ledgerEntries.update { listOf(entry) + it }
        return entry
    }

    /**
     * Marks a player's ledger entry as paid.
     */
    fun markLedgerEntryPaid(entryId: String, paidMethod: String = "In-App Card / Kitty") {
        // Sets PAID and overwrites paidMethod even when the entry was already paid; an unknown id
        // changes nothing. Amount, description and entry type are left as they were.
        _ledgerEntries.update { list ->
            list.map { entry ->
                if (entry.id == entryId) {
                    entry.copy(
                        status = KittyPaymentStatus.PAID,
                        paidMethod = paidMethod
                    )
                } else {
                    entry
                }
            }
        }
    }

    /**
     * Logs a paid spare drop-in fee into the Team Kitty; non-positive amounts are ignored.
     */
    fun recordSpareFeeCredit(
        teamId: String,
        teamName: String,
        sparePlayerName: String,
        amountUsd: Double,
        paidMethod: String,
        gameDateText: String
    ) {
        // Zero or negative amounts return before any entry is made. For example, 0.0 adds nothing,
        // while 20.0 adds a PAID credit of 20.0.
        if (amountUsd <= 0.0) return
        // The playerId is spare_ followed by the first four characters of a random UUID, so the
        // credit gets its own id instead of linking to a roster player. playerNumber falls back to
        // the default of 0.
        addLedgerEntry(
            teamId = teamId,
            teamName = teamName,
            playerId = "spare_${UUID.randomUUID().toString().take(4)}",
            playerName = "$sparePlayerName (Spare)",
            entryType = KittyEntryType.SPARE_DROP_IN_CREDIT,
            description = "Spare drop-in fee for $gameDateText",
            amountUsd = amountUsd,
            status = KittyPaymentStatus.PAID,
            paidMethod = paidMethod
        )
    }

    /**
     * Posts a human skater or roster coordinator chat message to a designated channel.
     */
    fun postChatMessage(
        teamId: String,
        teamName: String,
        channel: ChatChannel,
        senderName: String,
        senderNumber: Int?,
        senderRole: ChatSenderRole,
        messageText: String,
        isPinnedBroadcast: Boolean = false
    ) {
        // Text that is empty or only whitespace is dropped here, before anything is built, so no
        // blank message reaches a channel.
        val cleanText = messageText.trim()
        if (cleanText.isEmpty()) return

        // The id is chat_ followed by eight UUID characters. A blank sender name becomes Skater,
        // and human posts never carry a bot trigger and always start with no reactions.
        val newMessage = LockerRoomChatMessage(
            id = "chat_${UUID.randomUUID().toString().take(8)}",
            teamId = teamId,
            teamName = teamName,
            channel = channel,
            senderName = senderName.trim().ifEmpty { "Skater" },
            senderNumber = senderNumber,
            senderRole = senderRole,
            messageText = cleanText,
            timestampLabel = currentTimeLabel(),
            isPinnedBroadcast = isPinnedBroadcast,
            botTriggerType = null,
            reactions = emptyMap()
        )

        // Appends at the end, which keeps chat in oldest-first order.
        _chatMessages.update { it + newMessage }
    }

    /**
     * Posts an automated bot message (e.g. spare alerts, RSVP nudges).
     */
    fun postAutomatedBotAlert(
        teamId: String = "t_wolves",
        teamName: String = "Ice Wolves",
        triggerType: AutomatedBotTriggerType,
        customText: String? = null,
        channel: ChatChannel = when (triggerType) {
            // The default channel is worked out on each call from triggerType. This when is an
            // expression over the enum with no else, so it must stay exhaustive: a new trigger
            // type needs a branch here and in the text when below.
            AutomatedBotTriggerType.NEED_SPARE_ALERT -> ChatChannel.GAME_DAY_RSVP
            AutomatedBotTriggerType.PRE_GAME_RSVP_NUDGE -> ChatChannel.GAME_DAY_RSVP
            AutomatedBotTriggerType.BEER_DUTY_ASSIGNED -> ChatChannel.BEER_AND_KITTY
            AutomatedBotTriggerType.SCHEDULE_CHANGE_ALERT -> ChatChannel.CAPTAIN_ANNOUNCEMENTS
            AutomatedBotTriggerType.THREE_STARS_RECAP -> ChatChannel.LOCKER_ROOM
        }
    ) {
        // The canned text is used only when customText is null. Every call made inside this class
        // passes its own text, so these strings only appear for calls that leave customText out.
        val messageText = customText ?: when (triggerType) {
            AutomatedBotTriggerType.NEED_SPARE_ALERT -> "🚨 Need 1 Defenseman for tonight at 9:15 PM vs Blades (Rink A • Home Dark Jerseys • Dressing Room #1). Claim in Spare Marketplace!"
            AutomatedBotTriggerType.PRE_GAME_RSVP_NUDGE -> "⏰ 6-Hour Game-Day Check-In: 11 In, 2 Out, 3 Undecided for tonight at 8:30 PM. Undecided skaters have been sent Push + SMS nudges."
            AutomatedBotTriggerType.BEER_DUTY_ASSIGNED -> "🍺 Phil Kessel (#81) is on Beer Duty tonight vs Blades! Cold cooler required in Dressing Room #1 after the 3rd period."
            AutomatedBotTriggerType.SCHEDULE_CHANGE_ALERT -> "📅 Schedule Sync Alert: Game vs Vipers updated — Webcal (.ics) feeds for Apple, Google & Outlook Calendars automatically refreshed."
            AutomatedBotTriggerType.THREE_STARS_RECAP -> "⭐ Three Stars Recap (Ice Wolves 5 - 3 Blades): ★1 Trevor Henderson (#19, 2G 1A) • ★2 Kyle Miller (#30, 31 SV) • ★3 Marcus Sterling (#88, GWG)."
        }

        // The id is made once, outside update, so a retried update appends the same id rather than
        // a new one.
        val messageId = "bot_${UUID.randomUUID().toString().take(8)}"
        // Only SCHEDULE_CHANGE_ALERT messages start pinned. Every bot message starts with the same
        // two reaction counts, and the sender is always the bot with no number.
        _chatMessages.update { list ->
            list + LockerRoomChatMessage(
                id = messageId,
                teamId = teamId,
                teamName = teamName,
                channel = channel,
                senderName = "DordeTor Locker Room Bot",
                senderNumber = null,
                senderRole = ChatSenderRole.AUTOMATED_BOT,
                messageText = messageText,
                timestampLabel = currentTimeLabel(),
                isPinnedBroadcast = triggerType == AutomatedBotTriggerType.SCHEDULE_CHANGE_ALERT,
                botTriggerType = triggerType,
                reactions = mapOf("🏒" to 3, "🔥" to 2)
            )
        }
    }

    /**
     * Pins or unpins a message in a channel to act as a broadcast announcement.
     */
    fun togglePinMessage(messageId: String) {
        // Flips the flag for any message, human or bot, so calling it on a schedule alert that was
        // pinned automatically unpins it. An unknown id changes nothing.
        _chatMessages.update { list ->
            list.map { msg ->
                if (msg.id == messageId) {
                    msg.copy(isPinnedBroadcast = !msg.isPinnedBroadcast)
                } else {
                    msg
                }
            }
        }
    }

    /**
     * Adds quick emoji reaction to a locker room message.
     */
    fun toggleReaction(messageId: String, emoji: String) {
        _chatMessages.update { list ->
            list.map { msg ->
                if (msg.id == messageId) {
                    // A missing emoji counts as 0, so the first call stores 1, and a count of 3
                    // becomes 4. The map is copied first, so the earlier message value keeps its
                    // old reactions.
                    val currentCount = msg.reactions[emoji] ?: 0
                    val updatedReactions = msg.reactions.toMutableMap()
                    updatedReactions[emoji] = currentCount + 1
                    msg.copy(reactions = updatedReactions)
                } else {
                    msg
                }
            }
        }
    }

    /**
     * Webcal (.ics) edits game date/time or room assignment, increments sequence number, and broadcasts sync alerts.
     */
    fun rescheduleGameEvent(
        eventId: String,
        newDateTimeLabel: String,
        newLockerRoomNumber: String,
        newJerseyAssignment: JerseyAssignment
    ) {
        // Set inside the lambda. It stays null when no event has eventId, and then both the chat
        // alert and the reminder rebuild are skipped.
        var updatedEvent: CalendarSyncEvent? = null
        _calendarEvents.update { list ->
            list.map { event ->
                if (event.id == eventId) {
                    // Each edit raises sequenceRevision by one, for example from 1 to 2, and the
                    // alert below quotes the new number. Opponent, rink and address stay as they
                    // were.
                    val updated = event.copy(
                        gameDateTimeLabel = newDateTimeLabel,
                        jerseyAssignment = newJerseyAssignment,
                        lockerRoomNumber = newLockerRoomNumber,
                        sequenceRevision = event.sequenceRevision + 1
                    )
                    updatedEvent = updated
                    updated
                } else {
                    event
                }
            }
        }

        // The alert goes to the announcement channel and starts pinned because of its trigger
        // type. After it is posted, the reminder jobs are rebuilt from the updated events and the
        // current config, replacing the whole job list.
        updatedEvent?.let { event ->
            // Broadcast the schedule change to the team chat
            postAutomatedBotAlert(
                teamId = event.teamId,
                teamName = event.teamName,
                triggerType = AutomatedBotTriggerType.SCHEDULE_CHANGE_ALERT,
                customText = "📅 Webcal Auto-Sync Update (SEQUENCE #${event.sequenceRevision}): ${event.teamName} vs ${event.opponentName} is now ${event.gameDateTimeLabel} • ${event.rinkName} • ${event.lockerRoomNumber} • ${event.jerseyAssignment.badgeIcon} ${event.jerseyAssignment.label}. Apple/Google/Outlook calendars synced.",
                channel = ChatChannel.CAPTAIN_ANNOUNCEMENTS
            )

            // Recalculate automated reminders
            _reminderJobs.value = GameDayReminderPlanner.buildReminderJobs(
                _calendarEvents.value,
                _reminderConfig.value
            )
        }
    }

    /**
     * Configures automated reminder triggers schedule planner.
     */
    fun updateReminderConfig(newConfig: ReminderScheduleConfig) {
        // The config is stored before the jobs are rebuilt. The rebuild uses newConfig directly
        // rather than reading the flow back.
        _reminderConfig.value = newConfig
        _reminderJobs.value = GameDayReminderPlanner.buildReminderJobs(
            _calendarEvents.value,
            newConfig
        )
    }

    /**
     * Marks a scheduled reminder as sent right away and posts a dispatch log to the team chat.
     */
    fun dispatchReminderNow(jobId: String) {
        // Null unless a job with jobId exists. When it stays null, the chat log below is skipped
        // too.
        var dispatchedJob: ScheduledReminderJob? = null
        // Taken once, outside update, so a retried lambda stamps the same time on the job.
        val stamp = currentTimeLabel()
        _reminderJobs.update { list ->
            list.map { job ->
                if (job.id == jobId) {
                    // Sets SENT whatever the job's current status is, so dispatching again
                    // overwrites lastDispatchedAt and posts another log message.
                    val updated = job.copy(
                        status = ReminderStatus.SENT,
                        lastDispatchedAt = stamp
                    )
                    dispatchedJob = updated
                    updated
                } else {
                    job
                }
            }
        }

        // Also inject a small broadcast log into GameDay Chat
        dispatchedJob?.let { job ->
            val channelsList = job.channels.joinToString(" + ") { "${it.icon} ${it.label}" }
            // Only the three-stars recap window maps to THREE_STARS_RECAP, which with the default
            // channel lands in LOCKER_ROOM. Every other window becomes PRE_GAME_RSVP_NUDGE in
            // GAME_DAY_RSVP. The job's channels are joined with a plus sign, so two channels read
            // as icon label + icon label.
            postAutomatedBotAlert(
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                triggerType = if (job.timingWindow == ReminderTimingWindow.POST_GAME_THREE_STARS_RECAP) AutomatedBotTriggerType.THREE_STARS_RECAP else AutomatedBotTriggerType.PRE_GAME_RSVP_NUDGE,
                customText = "${job.timingWindow.icon} [${job.timingWindow.title} Dispatched via $channelsList] → ${job.recipientSummary}: \"${job.messagePreview}\""
            )
        }
    }

    /**
     * Formats the current time in the JVM's default time zone as hour and minute with AM or PM,
     * for example 9:05 PM. A new formatter is made on each call, so no SimpleDateFormat instance
     * is shared between callers.
     */
    private fun currentTimeLabel(): String {
        val sdf = SimpleDateFormat("h:mm a", Locale.US)
        return sdf.format(Date())
    }

    /**
     * Four fixed messages with seed ids, one in each of the four channels this class posts to. Two
     * are pinned, so a new repository shows content and a broadcast right away.
     */
    private fun seedInitialChatMessages(): List<LockerRoomChatMessage> {
        return listOf(
            LockerRoomChatMessage(
                id = "chat_seed_1",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                channel = ChatChannel.CAPTAIN_ANNOUNCEMENTS,
                senderName = "Trevor Henderson",
                senderNumber = 19,
                senderRole = ChatSenderRole.CAPTAIN,
                messageText = "📢 Playoff Roster Lock is next Friday! Make sure your USA Hockey / League Waiver is signed and your winter installment dues are settled in the Team Kitty.",
                timestampLabel = "Yesterday 6:15 PM",
                isPinnedBroadcast = true,
                botTriggerType = null,
                reactions = mapOf("👍" to 8, "🏒" to 5)
            ),
            LockerRoomChatMessage(
                id = "chat_seed_2",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                channel = ChatChannel.GAME_DAY_RSVP,
                senderName = "DordeTor Locker Room Bot",
                senderNumber = null,
                senderRole = ChatSenderRole.AUTOMATED_BOT,
                messageText = "🚨 Need 1 Defenseman for tonight at 9:15 PM vs Blades (Rink A • Home Dark Jerseys • Dressing Room #1). $20 Spare Drop-In spot posted!",
                timestampLabel = "Today 1:30 PM",
                isPinnedBroadcast = true,
                botTriggerType = AutomatedBotTriggerType.NEED_SPARE_ALERT,
                reactions = mapOf("🚨" to 4, "🙏" to 3)
            ),
            LockerRoomChatMessage(
                id = "chat_seed_3",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                channel = ChatChannel.BEER_AND_KITTY,
                senderName = "DordeTor Locker Room Bot",
                senderNumber = null,
                senderRole = ChatSenderRole.AUTOMATED_BOT,
                messageText = "🍺 Phil Kessel (#81) is on Beer Duty tonight vs Blades! Remember to bring a cold case to Dressing Room #1.",
                timestampLabel = "Today 2:00 PM",
                isPinnedBroadcast = false,
                botTriggerType = AutomatedBotTriggerType.BEER_DUTY_ASSIGNED,
                reactions = mapOf("🍺" to 9, "🔥" to 4)
            ),
            LockerRoomChatMessage(
                id = "chat_seed_4",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                channel = ChatChannel.LOCKER_ROOM,
                senderName = "Marcus Sterling",
                senderNumber = 88,
                senderRole = ChatSenderRole.PLAYER,
                messageText = "I'm bringing extra clear tape and practice pucks tonight. See everyone in Room #1 at 8:00 PM!",
                timestampLabel = "Today 4:10 PM",
                isPinnedBroadcast = false,
                botTriggerType = null,
                reactions = mapOf("🤜" to 4, "🏒" to 6)
            )
        )
    }

    /**
     * Three games: two upcoming at revision 1 and one completed at revision 2 that carries score
     * and recap fields. All three feed the reminder jobs built when the repository is constructed.
     */
    private fun seedInitialCalendarEvents(): List<CalendarSyncEvent> {
        return listOf(
            CalendarSyncEvent(
                id = "cal_game_101",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                opponentName = "Blades",
                gameDateTimeLabel = "Tonight • 8:30 PM",
                startIsoUtc = "20261016T013000Z",
                endIsoUtc = "20261016T030000Z",
                rinkName = "Twin Rinks Arena — Pad A",
                rinkAddress = "1500 Arena Way, Twin Rinks Complex",
                jerseyAssignment = JerseyAssignment.HOME_DARK,
                lockerRoomNumber = "Dressing Room #1",
                beerDutyPlayerName = "Phil Kessel (#81)",
                confirmedInCount = 3,
                undecidedRsvpCount = 12,
                isCompleted = false,
                sequenceRevision = 1
            ),
            CalendarSyncEvent(
                id = "cal_game_102",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                opponentName = "Vipers",
                gameDateTimeLabel = "Fri Oct 20 • 9:15 PM",
                startIsoUtc = "20261021T021500Z",
                endIsoUtc = "20261021T034500Z",
                rinkName = "Northside Ice Center — Olympic Pad",
                rinkAddress = "420 Glacier Blvd, Northside",
                jerseyAssignment = JerseyAssignment.AWAY_WHITE,
                lockerRoomNumber = "Dressing Room #3",
                beerDutyPlayerName = "Kyle Miller (#30)",
                confirmedInCount = 5,
                undecidedRsvpCount = 9,
                isCompleted = false,
                sequenceRevision = 1
            ),
            CalendarSyncEvent(
                id = "cal_game_100",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                opponentName = "Nordiques",
                gameDateTimeLabel = "Sun Oct 12 • FINAL",
                startIsoUtc = "20261013T003000Z",
                endIsoUtc = "20261013T020000Z",
                rinkName = "Twin Rinks Arena — Pad B",
                rinkAddress = "1500 Arena Way, Twin Rinks Complex",
                jerseyAssignment = JerseyAssignment.HOME_DARK,
                lockerRoomNumber = "Dressing Room #2",
                beerDutyPlayerName = "Trevor Henderson (#19)",
                confirmedInCount = 0,
                undecidedRsvpCount = 14,
                isCompleted = true,
                finalScoreSummary = "Ice Wolves 5 - 2 Nordiques",
                threeStarsSummary = "★1 T. Henderson (#19, 2G 1A) • ★2 K. Miller (#30, 29 SV) • ★3 M. Sterling (#88, 2A)",
                sequenceRevision = 2
            )
        )
    }

    /**
     * Four duties for the sample team across two games, two per game, none of them completed. They
     * are the starting list that generateScheduleForTeam replaces for that team.
     */
    private fun seedInitialDuties(): List<LockerRoomDuty> {
        return listOf(
            LockerRoomDuty(
                id = "seed_duty_1",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                gameTitle = "vs Blades (Game 3)",
                gameDateText = "Tonight 8:30 PM",
                dutyType = LockerRoomDutyType.BEER_REFRESHMENTS,
                assignedPlayerId = "p_kessel",
                assignedPlayerName = "Phil Kessel",
                assignedPlayerNumber = 81,
                isCompleted = false,
                notes = "Responsible for 1 case cold beverages (beer/seltzer/cider) in Dressing Room #1"
            ),
            LockerRoomDuty(
                id = "seed_duty_2",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                gameTitle = "vs Blades (Game 3)",
                gameDateText = "Tonight 8:30 PM",
                dutyType = LockerRoomDutyType.LOCKER_ROOM_CLEANUP,
                assignedPlayerId = "p_marcus",
                assignedPlayerName = "Marcus Sterling",
                assignedPlayerNumber = 88,
                isCompleted = false,
                notes = "Collect practice pucks and ensure locker room is swept"
            ),
            LockerRoomDuty(
                id = "seed_duty_3",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                gameTitle = "vs Vipers (Game 4)",
                gameDateText = "Fri Oct 20 - 9:00 PM",
                dutyType = LockerRoomDutyType.BEER_REFRESHMENTS,
                assignedPlayerId = "p_kyle",
                assignedPlayerName = "Kyle Miller",
                assignedPlayerNumber = 30,
                isCompleted = false
            ),
            LockerRoomDuty(
                id = "seed_duty_4",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                gameTitle = "vs Vipers (Game 4)",
                gameDateText = "Fri Oct 20 - 9:00 PM",
                dutyType = LockerRoomDutyType.JERSEY_WASH,
                assignedPlayerId = "p_dave",
                assignedPlayerName = "Dave Johnson",
                assignedPlayerNumber = 4,
                isCompleted = false,
                notes = "Bring home white jerseys washed for next week"
            )
        )
    }

    /**
     * Five entries mixing dues, fines and one spare credit: three PAID and two UNPAID, kept in a
     * fixed order rather than sorted by dateLabel.
     */
    private fun seedInitialKittyLedger(): List<TeamKittyLedgerEntry> {
        return listOf(
            TeamKittyLedgerEntry(
                id = "kitty_1",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                playerId = "p_trev",
                playerName = "Trevor Henderson",
                playerNumber = 19,
                entryType = KittyEntryType.INSTALLMENT_DUES,
                description = "Installment 1 of 2 — Winter Season Team Dues",
                amountUsd = 175.0,
                status = KittyPaymentStatus.PAID,
                paidMethod = "In-App Card",
                dateLabel = "Sep 15"
            ),
            TeamKittyLedgerEntry(
                id = "kitty_2",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                playerId = "p_marcus",
                playerName = "Marcus Sterling",
                playerNumber = 88,
                entryType = KittyEntryType.BEER_DUTY_FINE,
                description = "Forgot post-game cooler vs Vipers (Game 2)",
                amountUsd = 25.0,
                status = KittyPaymentStatus.UNPAID,
                dateLabel = "Sep 22"
            ),
            TeamKittyLedgerEntry(
                id = "kitty_3",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                playerId = "p_dave",
                playerName = "Dave Johnson",
                playerNumber = 4,
                entryType = KittyEntryType.INSTALLMENT_DUES,
                description = "Installment 2 of 2 — Winter Season Team Dues",
                amountUsd = 175.0,
                status = KittyPaymentStatus.UNPAID,
                dateLabel = "Oct 01"
            ),
            TeamKittyLedgerEntry(
                id = "kitty_4",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                playerId = "p_kyle",
                playerName = "Kyle Miller",
                playerNumber = 30,
                entryType = KittyEntryType.LOCKER_ROOM_FINE,
                description = "Left practice pucks on ice & forgot dark jersey",
                amountUsd = 15.0,
                status = KittyPaymentStatus.PAID,
                paidMethod = "Team Kitty E-Transfer",
                dateLabel = "Sep 25"
            ),
            TeamKittyLedgerEntry(
                id = "kitty_5",
                teamId = "t_wolves",
                teamName = "Ice Wolves",
                playerId = "spare_1",
                playerName = "Ryan MacLeod (Spare)",
                playerNumber = 0,
                entryType = KittyEntryType.SPARE_DROP_IN_CREDIT,
                description = "Spare skater drop-in fee (Game 2 vs Vipers)",
                amountUsd = 20.0,
                status = KittyPaymentStatus.PAID,
                paidMethod = "In-App Card",
                dateLabel = "Sep 22"
            )
        )
    }
}
