package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/**
 * Add-to-calendar / subscribe **URLs**.
 */
@Serializable
data class WebcalSubscriptionLinks(
    val teamWebcalUrl: String,
    val personalWebcalUrl: String? = null,
    val appleCalendarSubscribeUrl: String,
    val googleCalendarAddUrl: String,
    val outlookCalendarAddUrl: String,
)
