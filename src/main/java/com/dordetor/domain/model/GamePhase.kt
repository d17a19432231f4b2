/*
 * A serializable list of the phases a game can be in.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class GamePhase {
    REGULATION,
    OVERTIME,
    SHOOTOUT
}
