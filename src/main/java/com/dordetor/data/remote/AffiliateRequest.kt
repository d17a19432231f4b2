/*
 * Serializable payload holding one player ID and one team ID, both required non-null strings.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AffiliateRequest(val playerId: String, val teamId: String)
