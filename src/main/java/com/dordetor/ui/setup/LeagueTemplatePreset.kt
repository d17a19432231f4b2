/*
 * Defines four fixed league templates. Each one bundles the text for its picker card with the
 * starting name, season, divisions and team names for a new league.
 */
package com.dordetor.ui.setup

/**
 * In every preset, teamCount equals the size of teamNames (4, 6, 8 and 4), and badge repeats that
 * number as text. Changing the team count means updating all three by hand.
 */
enum class LeagueTemplatePreset(
    val title: String,
    val badge: String,
    val subtitle: String,
    val defaultLeagueName: String,
    val teamCount: Int,
    val defaultSeason: String,
    val divisions: List<String>,
    val teamNames: List<String>
) {
    ADULT_REC(
        title = "Adult Rec",
        badge = "4 Teams",
        subtitle = "3×20m Stop Clock · Rec Division",
        defaultLeagueName = "Metro Adult Rec League",
        teamCount = 4,
        defaultSeason = "Fall/Winter Rec 2026",
        divisions = listOf("Rec Division"),
        teamNames = listOf("Ice Dogs", "Red Wings", "Blades", "Warriors")
    ),
    YOUTH_MINOR(
        title = "Youth Minor",
        badge = "6 Teams",
        subtitle = "3×15m · U13 Tiered Divisions",
        defaultLeagueName = "Junior Winter League",
        teamCount = 6,
        defaultSeason = "Youth Winter 2026",
        divisions = listOf("U13 Major", "U13 Minor"),
        teamNames = listOf("Jr. Knights", "Jr. Wolves", "Jr. Hawks", "Jr. Storm", "Jr. Lightning", "Jr. Avalanche")
    ),
    COMPETITIVE(
        title = "Competitive",
        badge = "8 Teams",
        subtitle = "3×20m · Tier 1 & 2 AAA/AA",
        defaultLeagueName = "Premier Competitive Hockey League",
        teamCount = 8,
        defaultSeason = "Championship Series 2026",
        divisions = listOf("Tier 1 (AAA)", "Tier 2 (AA)"),
        teamNames = listOf("Vipers", "Titans", "Thunder", "Crushers", "Blizzards", "Outlaws", "Raiders", "Strikers")
    ),
    /**
     * Both this and ADULT_REC have one division and four teams, and both badges read "4 Teams".
     * Only title, subtitle and the names tell them apart.
     */
    TOURNAMENT(
        title = "Weekend Tourney",
        badge = "4 Teams",
        subtitle = "Round Robin Showcase · Pool Play",
        defaultLeagueName = "Invitational Cup Tournament",
        teamCount = 4,
        defaultSeason = "Invitational Tourney 2026",
        divisions = listOf("Pool A"),
        teamNames = listOf("All-Stars", "North Stars", "Lumberjacks", "Mustangs")
    )
}
