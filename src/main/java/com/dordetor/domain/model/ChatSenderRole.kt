/*
 * Lists who can send chat messages, each role carrying the text shown as its badge.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class ChatSenderRole(val badgeLabel: String) {
    CAPTAIN("Captain (C)"),
    COMMISSIONER("Commissioner"),
    PLAYER("Skater"),
    AUTOMATED_BOT("DordeTor Bot 🤖")
}
