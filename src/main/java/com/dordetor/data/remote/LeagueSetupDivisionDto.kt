/*
 * A single division name with no default, so decoding fails without it.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LeagueSetupDivisionDto(val name: String)
