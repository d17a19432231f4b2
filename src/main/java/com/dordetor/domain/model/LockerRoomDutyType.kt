/*
 * Defines the serializable locker-room chores a team can hand out, each with a display title, a
 * short icon label and a default note.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class LockerRoomDutyType(val title: String, val iconLabel: String, val defaultNote: String) {
    BEER_REFRESHMENTS(
        title = "Post-Game Refreshments & Beer",
        iconLabel = "Beverages",
        defaultNote = "Bring post-game adult beverages or drinks (1 case cold, responsible consumption)."
    ),
    LOCKER_ROOM_CLEANUP(
        title = "Puck Collection & Room Cleanup",
        iconLabel = "Cleanup",
        defaultNote = "Gather practice pucks, tape balls, and sweep locker room floor before leaving."
    ),
    JERSEY_WASH(
        title = "Team Jerseys Laundry",
        iconLabel = "Jerseys",
        defaultNote = "Wash and hang dry team dark & white game jerseys for next matchup."
    ),
    SNACKS_HYDRATION(
        title = "Intermission Snacks & Hydration",
        iconLabel = "Snacks",
        defaultNote = "Bring oranges, fruit snacks, or electrolyte powder for the bench."
    );
}
