/*
 * Builds the list of reminder jobs for a set of calendar events, guided by the flags in a
 * ReminderScheduleConfig. Each event goes down exactly one branch. An upcoming game can get a
 * 48-hour RSVP nudge and a 6-hour game-day alert. A completed game can get a three-stars recap
 * that is created already marked as sent. Every job shares one resolved channel list, and the
 * object keeps no state between calls.
 */
package com.dordetor.domain.model

object GameDayReminderPlanner {

    fun buildReminderJobs(
        events: List<CalendarSyncEvent>,
        config: ReminderScheduleConfig
    ): List<ScheduledReminderJob> {
        // If no channels are active, fall back to push notifications alone, so every job has at
        // least one delivery channel.
        val channels = config.activeChannels.toList().ifEmpty {
            listOf(ReminderDeliveryChannel.PUSH_NOTIFICATION)
        }
        val jobs = mutableListOf<ScheduledReminderJob>()

        // Jobs come out in the order of the input events. For an upcoming event with both flags
        // on, the 48h job comes before the 6h job.
        events.forEach { event ->
            val matchupLabel = "${event.teamName} vs ${event.opponentName} (${event.gameDateTimeLabel})"

            // The isCompleted flag alone chooses the branch, so a completed event never gets
            // pre-game nudges.
            if (!event.isCompleted) {
                // Upcoming game: add 48h RSVP Nudge
                if (config.enable48HourRsvpNudge) {
                    // Job ids are a window prefix plus the event id, so repeated event ids in the
                    // input give repeated job ids. The arguments are positional, so their order
                    // must match the ScheduledReminderJob constructor.
                    jobs += ScheduledReminderJob(
                        "rem_48h_${event.id}",
                        event.id,
                        matchupLabel,
                        ReminderTimingWindow.PRE_GAME_48H,
                        channels,
                        "${event.undecidedRsvpCount} Undecided Skaters (${event.confirmedInCount} Confirmed In)",
                        "⏳ 48h RSVP Nudge: Are you IN or OUT for ${event.teamName} vs ${event.opponentName} (${event.gameDateTimeLabel} at ${event.rinkName})? Update your RSVP so the captain knows if spares are needed.",
                        ReminderStatus.SCHEDULED
                    )
                }

                // Upcoming game: add 6h Final Check Nudge
                if (config.enable6HourFinalCheckNudge) {
                    // With no beer duty player, this is empty and the message ends right after the
                    // locker room number.
                    val beerDutyStr = event.beerDutyPlayerName?.let { " • 🍺 Beer Duty: $it" } ?: ""
                    jobs += ScheduledReminderJob(
                        "rem_6h_${event.id}",
                        event.id,
                        matchupLabel,
                        ReminderTimingWindow.PRE_GAME_6H,
                        channels,
                        "Full Roster (${event.confirmedInCount} In, ${event.undecidedRsvpCount} Undecided)",
                        "🚨 6h Game-Day Alert: Puck drops ${event.gameDateTimeLabel} at ${event.rinkName}! Pack ${event.jerseyAssignment.badgeIcon} ${event.jerseyAssignment.label} • ${event.lockerRoomNumber}$beerDutyStr.",
                        ReminderStatus.SCHEDULED
                    )
                }
            } else {
                // Completed / Final game: add Immediate Post-Game Three Stars Recap
                if (config.enablePostGameThreeStarsRecap) {
                    // A missing score or three-stars summary is replaced by generic placeholder
                    // text, so the recap message is always complete.
                    val scoreStr = event.finalScoreSummary ?: "${event.teamName} vs ${event.opponentName} (Final)"
                    val starsStr = event.threeStarsSummary ?: "★1 First Star • ★2 Second Star • ★3 Third Star"

                    // Unlike the pre-game jobs, this one starts as SENT and passes an extra ninth
                    // argument.
                    jobs += ScheduledReminderJob(
                        "rem_post_${event.id}",
                        event.id,
                        matchupLabel,
                        ReminderTimingWindow.POST_GAME_THREE_STARS_RECAP,
                        channels,
                        "All Team Members & Subscribers",
                        "⭐ Post-Game Recap ($scoreStr): Three Stars of the Game — $starsStr. Full scoresheet & career stats updated in DordeTor!",
                        ReminderStatus.SENT,
                        "Auto-Sent Post-Game"
                    )
                }
            }
        }

        // An empty event list, or every flag turned off, gives an empty list.
        return jobs
    }
}
