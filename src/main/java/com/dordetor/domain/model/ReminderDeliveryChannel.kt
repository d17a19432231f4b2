/*
 * Lists the reminder delivery channels, each with a display label and an emoji icon.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ReminderDeliveryChannel(val label: String, val icon: String) {
    PUSH_NOTIFICATION("Push Notification", "📲"),
    SMS_TEXT("SMS Text", "💬"),
    EMAIL_BREVO("Brevo Email", "📧"),
    LOCKER_ROOM_BOT("Locker Room Bot", "🤖")
}
