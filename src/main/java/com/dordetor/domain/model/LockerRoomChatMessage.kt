/*
 * One team chat message as an immutable value, carrying channel, sender details, an optional bot
 * trigger and emoji reaction counts.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates its serializer, and fields with defaults may be missing when
 * decoding.
 */
@Serializable
data class LockerRoomChatMessage(
    val id: String,
    val teamId: String,
    val teamName: String,
    val channel: ChatChannel,
    val senderName: String,
    val senderNumber: Int? = null,
    val senderRole: ChatSenderRole = ChatSenderRole.PLAYER,
    val messageText: String,
    val timestampLabel: String,
    val isPinnedBroadcast: Boolean = false,
    val botTriggerType: AutomatedBotTriggerType? = null,
    val reactions: Map<String, Int> = emptyMap() // e.g. {"🔥": 2, "💯": 4}
)
