/*
 * Serializable enum of three assignment response states, each carrying a user-facing label.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class AssignmentResponseStatus(val label: String) {
    PENDING("Pending Response"),
    ACCEPTED("Accepted ✓"),
    DECLINED("Declined ✕")
}
