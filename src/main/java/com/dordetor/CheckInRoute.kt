/*
 * Serializable navigation route whose only argument is the gameId string.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data class CheckInRoute(val gameId: String)
