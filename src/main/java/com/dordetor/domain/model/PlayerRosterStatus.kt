/*
 * Serializable set of four roster states a player can hold.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Player roster status.
 */
@Serializable
enum class PlayerRosterStatus {
    ACTIVE,
    SCRATCH,
    SUSPENDED,
    AFFILIATE,
}
