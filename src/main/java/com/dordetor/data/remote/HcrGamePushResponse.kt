/*
 * Holds the decoded reply to a game push: status, mode, identifiers, sync counts and a message.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so payloads missing keys still decode, with counts falling back to
 * zero.
 */
@Serializable
data class HcrGamePushResponse(
    val ok: Boolean = true,
    val mode: String = "SANDBOX_SIMULATOR",
    val gameId: String = "",
    val receiptId: String = "",
    val goalsSynced: Int = 0,
    val penaltiesSynced: Int = 0,
    val incidentReportsFiled: Int = 0,
    val message: String = "",
)
