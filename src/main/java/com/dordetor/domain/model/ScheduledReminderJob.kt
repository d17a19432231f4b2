/*
 * Serializable record of one reminder scheduled for a game event, holding its timing window,
 * delivery channels, recipient summary and preview text; by default it starts as SCHEDULED with no
 * dispatch time.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ScheduledReminderJob(
  val id: String,
  val gameEventId: String,
  val gameLabel: String,
  val timingWindow: ReminderTimingWindow,
  val channels: List<ReminderDeliveryChannel>,
  val recipientSummary: String,
  val messagePreview: String,
  val status: ReminderStatus = ReminderStatus.SCHEDULED,
  val lastDispatchedAt: String? = null
)
