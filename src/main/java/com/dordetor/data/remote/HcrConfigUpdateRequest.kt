/*
 * Carries a kotlinx-serializable request body whose six fields are all nullable and default to
 * null, so callers supply only the values they set.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HcrConfigUpdateRequest(
    val baseUrl: String? = null,
    val associationId: String? = null,
    val seasonId: String? = null,
    val apiKey: String? = null,
    val clientId: String? = null,
    val sandboxMode: Boolean? = null
)
