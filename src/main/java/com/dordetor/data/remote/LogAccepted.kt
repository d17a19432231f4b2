/*
 * A kotlinx-serializable record pairing an ok flag with an id.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding accepts input lacking either key.
 */
@Serializable
data class LogAccepted(val ok: Boolean = false, val id: String = "")
