/*
 * Crew positions for officials, each with a label, a short code and a default fee in US dollars.
 */
package com.dordetor.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfficialRole(val label: String, val shortCode: String, val defaultFeeUsd: Double) {
    REFEREE("Referee", "REF", 65.0),
    LINESMAN("Linesman", "LINE", 45.0),
    TIMEKEEPER("Timekeeper / Scorekeeper", "TK", 35.0)
}
