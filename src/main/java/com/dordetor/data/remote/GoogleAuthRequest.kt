/*
 * Serializable payload carrying a Google ID token, with clientId optional and null by default.
 */
package com.dordetor.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAuthRequest(val idToken: String, val clientId: String? = null)
