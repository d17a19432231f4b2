/*
 * Serializable reply holding a success flag and a message; decoding falls back to true and an
 * empty message when either field is missing.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class EmailSheetResponse(
    val ok: Boolean = true,
    val message: String = "",
)
