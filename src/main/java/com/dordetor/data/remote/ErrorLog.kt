package com.dordetor.data.remote

import kotlinx.serialization.Serializable

/**
 * ErrorLog — app error এর একটি লগ, JSON-serializable data class।
 *
 * Field বোঝার সহজ আড়ি:
 * - type             : লগের ধরন, default "app_error"।
 * - occurredAtEpochMs: error কখন ঘটেছিল (epoch ms)।
 * - message          : error message।
 * - stackTrace       : পুরো stack trace, না থাকলে null।
 * - device           : ডিভাইসের বিবরণ।
 * - appVersion       : app version।
 */
@Serializable
data class ErrorLog(
    val type: String = "app_error",
    val occurredAtEpochMs: Long,
    val message: String,
    val stackTrace: String? = null,
    val device: String,
    val appVersion: String
)
