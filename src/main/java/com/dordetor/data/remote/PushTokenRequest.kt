/*
 * Carries a push token, and deviceName may be omitted, defaulting to null.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenRequest(val token: String, val deviceName: String? = null)
