/*
 * Carries a decoded health reply; a missing ok decodes as false.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(
    val ok: Boolean = false,
    val service: String = ""
)
