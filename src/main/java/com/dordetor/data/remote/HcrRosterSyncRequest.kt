package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/** Asks the server to pull rosters from the HCR registry; a null teamId syncs every team. */
@Serializable
data class HcrRosterSyncRequest(
    val teamId: String? = null,
    val associationId: String,
    val seasonId: String,
    val sandboxMode: Boolean,
)
