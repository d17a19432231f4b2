/*
 * Declares a seeder that holds a database handle, with a nested record describing one scheduled
 * game.
 */
package com.dordetor.data.local

/**
 * Seeds schedule data for development and testing.
 */
class DevScheduleSeeder(private val db: DordeTorDatabase) {

    /**
     * An unplayed game can omit its result, since isFinal defaults to false and both scores
     * default to zero.
     */
    data class ScheduledSlot(
        val id: String,
        val homeName: String,
        val awayName: String,
        val division: String,
        val scheduledStartUtc: String,
        val rink: String,
        val isFinal: Boolean = false,
        val homeScore: Int = 0,
        val awayScore: Int = 0
    )

}
