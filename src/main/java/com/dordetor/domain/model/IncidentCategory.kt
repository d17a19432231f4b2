/*
 * Fixed set of incident categories, with OTHER for anything unlisted.
 */
package com.dordetor.domain.model

enum class IncidentCategory {
    FIGHTING, ABUSE_OF_OFFICIALS, HEAD_CONTACT, CHECKING_FROM_BEHIND,
    GROSS_MISCONDUCT, ATTEMPT_TO_INJURE, MATCH_PENALTY, SPEARING_OR_BUTT_ENDING, OTHER
}
