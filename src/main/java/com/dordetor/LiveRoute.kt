/*
 * Serializable route carrying one game id string; equal ids give equal routes.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable
data class LiveRoute(val gameId: String)
