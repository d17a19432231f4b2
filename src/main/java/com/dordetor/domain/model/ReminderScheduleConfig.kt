/*
 * Serializable reminder settings where all three nudges default to on and every delivery channel
 * defaults to active.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ReminderScheduleConfig(
    val enable48HourRsvpNudge: Boolean = true,
    val enable6HourFinalCheckNudge: Boolean = true,
    val enablePostGameThreeStarsRecap: Boolean = true,
    val activeChannels: Set<ReminderDeliveryChannel> = ReminderDeliveryChannel.entries.toSet()
)
