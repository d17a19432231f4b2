/*
 * Holds every value the league setup wizard shows or edits as one immutable snapshot. Its defaults
 * open the wizard on step 0 with a four-team, two-division league already filled in.
 */
package com.dordetor.ui.setup

import com.dordetor.domain.model.LeagueSetupMode

/**
 * The four default teams are split two per default division, which matches the default teamCount
 * of 4. Nothing here keeps the teams list and teamCount in step, so editing one does not change
 * the other.
 */
data class LeagueSetupWizardUiState(
    val currentStep: Int = 0,
    
    val leagueName: String = "",
    val season: String = "Winter 2026",
    val rink: String = "",
    val teamCount: Int = 4,
    val leagueImageUri: String? = null,
    
    val divisions: List<String> = listOf("Division A", "Division B"),
    val customDivisionText: String = "",
    
    val teams: List<WizardTeamDraft> = listOf(
        WizardTeamDraft(name = "Ice Wolves", division = "Division A"),
        WizardTeamDraft(name = "Blades", division = "Division A"),
        WizardTeamDraft(name = "Vipers", division = "Division B"),
        WizardTeamDraft(name = "Red Wings", division = "Division B")
    ),
    
    val setupMode: LeagueSetupMode = LeagueSetupMode.FULL_LEAGUE,
    val registrationFeeUsd: Double = 150.0,
    val enforceAffiliateCallUpLimit: Boolean = true,
    val maxAffiliateCallUpGames: Int = 10,
    val requireDigitalWaiversAndMedical: Boolean = true,
    val enableSpareFeeAndKittyLedger: Boolean = true,
    val defaultSpareFeeUsd: Double = 20.0,
    
    val isSubmitting: Boolean = false,
    val statusMessage: String? = null,
    val isComplete: Boolean = false
)
