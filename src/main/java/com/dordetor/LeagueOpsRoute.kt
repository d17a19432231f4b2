/*
 * Serializable singleton holding no data; data object gives it a readable toString.
 */
package com.dordetor

import kotlinx.serialization.Serializable

@Serializable data object LeagueOpsRoute
