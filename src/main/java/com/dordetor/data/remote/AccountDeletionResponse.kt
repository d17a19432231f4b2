/*
 * A serializable ok flag and message; missing fields decode as false and empty.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AccountDeletionResponse(val ok: Boolean = false, val message: String = "")
