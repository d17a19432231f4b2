/*
 * Builds calendar subscription links for a team and renders game events as an iCalendar feed.
 * buildSubscriptionLinks reduces the base URL to a bare host, then builds webcal and https feed
 * paths from it. It also embeds those paths, URL-encoded, in Google and Outlook add links.
 * generateIcsContent writes one calendar header and then one VEVENT with two display alarms per
 * event, sending all free text through escapeIcsText. The two methods share no state and can be
 * called in any order.
 */
package com.dordetor.domain.model

import java.net.URLEncoder

object IcsCalendarFeedGenerator {

    fun buildSubscriptionLinks(
        teamId: String,
        teamName: String,
        playerId: String? = null,
        serverBaseUrl: String = "https://rinkfeed.example"
    ): WebcalSubscriptionLinks {
        val cleanHost = (serverBaseUrl.trim().ifBlank { "https://rinkfeed.example" })
            .removePrefix("https://")
            .removePrefix("http://")
            .removePrefix("webcal://")
            .trimEnd('/')

        // A blank team id is replaced so the feed path never has an empty segment.
        val cleanTeamId = teamId.ifBlank { "t_wolves" }

        val teamWebcal = "webcal://$cleanHost/api/calendar/$cleanTeamId.ics"
        val httpsWebcal = "https://$cleanHost/api/calendar/$cleanTeamId.ics"

        // The personal link exists only for a non-null, non-blank playerId, which is inserted
        // without encoding; otherwise the field is null.
        val playerWebcal = if (playerId != null && playerId.isNotBlank()) {
            "webcal://$cleanHost/api/calendar/$cleanTeamId/player/$playerId.ics"
        } else null

        // URLEncoder turns ':' into %3A, '/' into %2F and spaces into '+', so whole URLs and the
        // name fit inside one query parameter.
        val b64TeamUrl = URLEncoder.encode(teamWebcal, "UTF-8")
        val b64HttpUrl = URLEncoder.encode(httpsWebcal, "UTF-8")
        val b64TeamName = URLEncoder.encode("DordeTor - $teamName", "UTF-8")

        // Apple reuses the webcal URL, Google receives it encoded, and Outlook receives the https
        // form plus a display name.
        return WebcalSubscriptionLinks(
            teamWebcalUrl = teamWebcal,
            personalWebcalUrl = playerWebcal,
            appleCalendarSubscribeUrl = teamWebcal,
            googleCalendarAddUrl = "https://calendar.google.com/calendar/r?cid=$b64TeamUrl",
            outlookCalendarAddUrl = "https://outlook.live.com/calendar/0/addfromweb?url=$b64HttpUrl&name=$b64TeamName"
        )
    }

    /**
     * Events are written in list order with CRLF line endings; an empty list still yields a
     * complete calendar holding only the header.
     */
    fun generateIcsContent(
        teamId: String,
        teamName: String,
        events: List<CalendarSyncEvent>
    ): String {
        val sb = StringBuilder()
        sb.append("BEGIN:VCALENDAR\r\n")
        sb.append("VERSION:2.0\r\n")
        sb.append("PRODID:-//DordeTor//Hockey Team & Locker Room Webcal Sync//EN\r\n")
        sb.append("CALSCALE:GREGORIAN\r\n")
        sb.append("METHOD:PUBLISH\r\n")
        
        // Custom x-properties customized for the team
        sb.append("X-WR-CALNAME:${escapeIcsText("DordeTor - $teamName")}\r\n")
        sb.append("X-WR-CALDESC:${escapeIcsText("Auto-updating game schedule, rink GPS addresses, Home Dark / Away White jersey colors & locker room assignments for $teamName")}\r\n")
        sb.append("REFRESH-INTERVAL;VALUE=DURATION:PT15M\r\n") // 15 mins refresh interval for auto updated games/locker rooms
        // The TTL matches the refresh interval above, so either hint gives the same 15-minute
        // period.
        sb.append("X-PUBLISHED-TTL:PT15M\r\n")

        for (ev in events) {
            // For example: "Wolves vs Bears (Home Dark Jersey • Room 3)".
            val summaryStr = "${ev.teamName} vs ${ev.opponentName} (${ev.jerseyAssignment.label} • ${ev.lockerRoomNumber})"
            val locationStr = "${ev.rinkName}, ${ev.rinkAddress} (${ev.lockerRoomNumber})"
            
            val descParts = mutableListOf<String>()
            descParts.add("Matchup: ${ev.teamName} vs ${ev.opponentName} (${ev.gameDateTimeLabel})")
            descParts.add("Jersey Color: ${ev.jerseyAssignment.badgeIcon} ${ev.jerseyAssignment.label}")
            descParts.add("Locker Room: ${ev.lockerRoomNumber}")
            descParts.add("Rink: ${ev.rinkName} — ${ev.rinkAddress}")
            
            // Optional lines appear only when their text is non-blank; score and three stars also
            // require a completed game.
            if (!ev.beerDutyPlayerName.isNullOrBlank()) {
                descParts.add("Beer / Refreshment Duty: ${ev.beerDutyPlayerName}")
            }
            if (ev.isCompleted && !ev.finalScoreSummary.isNullOrBlank()) {
                descParts.add("Final Score: ${ev.finalScoreSummary}")
            }
            if (ev.isCompleted && !ev.threeStarsSummary.isNullOrBlank()) {
                descParts.add("Three Stars: ${ev.threeStarsSummary}")
            }
            
            // The "\n" separators become literal \n escapes in escapeIcsText, so the description
            // stays on one property line.
            val descriptionStr = descParts.joinToString("\n")

            sb.append("BEGIN:VEVENT\r\n")
            // Prefixing the team id keeps UIDs distinct across teams; a stable UID with a rising
            // SEQUENCE lets clients replace an event instead of duplicating it.
            sb.append("UID:${ev.id}@$teamId.rinkfeed.example\r\n")
            sb.append("SEQUENCE:${ev.sequenceRevision}\r\n") // Revision number lets clients update the same event
            // The time strings are written verbatim with no formatting here, and DTSTAMP reuses
            // the start time.
            sb.append("DTSTAMP:${ev.startIsoUtc}\r\n")
            sb.append("DTSTART:${ev.startIsoUtc}\r\n")
            sb.append("DTEND:${ev.endIsoUtc}\r\n")
            sb.append("SUMMARY:${escapeIcsText(summaryStr)}\r\n")
            sb.append("LOCATION:${escapeIcsText(locationStr)}\r\n")
            sb.append("DESCRIPTION:${escapeIcsText(descriptionStr)}\r\n")
            sb.append("STATUS:CONFIRMED\r\n")
            
            // 48h Pre-Game RSVP Alarm
            sb.append("BEGIN:VALARM\r\n")
            // A negative duration fires the alarm 48 hours before DTSTART.
            sb.append("TRIGGER:-PT48H\r\n")
            sb.append("ACTION:DISPLAY\r\n")
            sb.append("DESCRIPTION:${escapeIcsText("48h Pre-Game RSVP Check: ${ev.teamName} vs ${ev.opponentName} (${ev.jerseyAssignment.label})")}\r\n")
            sb.append("END:VALARM\r\n")

            // 6h Game-Day Jersey/Room Alert
            sb.append("BEGIN:VALARM\r\n")
            sb.append("TRIGGER:-PT6H\r\n")
            sb.append("ACTION:DISPLAY\r\n")
            sb.append("DESCRIPTION:${escapeIcsText("6h Game-Day Alert: Pack ${ev.jerseyAssignment.label} • ${ev.lockerRoomNumber} at ${ev.rinkName}")}\r\n")
            sb.append("END:VALARM\r\n")

            sb.append("END:VEVENT\r\n")
        }
        
        sb.append("END:VCALENDAR\r\n")
        return sb.toString()
    }

    /**
     * The backslash goes first so escapes added later are not doubled, and CRLF goes before LF so
     * it becomes one \n; e.g. "a;b" gives "a\;b".
     */
    private fun escapeIcsText(raw: String): String {
        return raw.replace("\\", "\\\\")
            .replace(";", "\\;")
            .replace(",", "\\,")
            .replace("\r\n", "\\n")
            .replace("\n", "\\n")
    }
}
