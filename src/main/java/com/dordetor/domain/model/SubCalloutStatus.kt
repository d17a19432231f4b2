package com.dordetor.domain.model

import kotlinx.serialization.Serializable

/** Status lifecycle for a sub-callout. */
@Serializable
enum class SubCalloutStatus { OPEN, CLAIMED, CANCELLED }
