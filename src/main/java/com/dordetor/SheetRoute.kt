/*
 * Serializable navigation route carrying the game id whose sheet opens.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data class SheetRoute(val gameId: String)
