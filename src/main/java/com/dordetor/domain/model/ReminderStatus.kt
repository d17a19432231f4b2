/*
 * Serializable set of lifecycle states a reminder can be in.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ReminderStatus {
    SCHEDULED, SENT, PAUSED
}
