/*
 * Builds one player's career profile from a list of games paired with their live states. Games
 * where the player is on either roster are walked in input order. Each game's projected box score
 * line from StatsProjector is added to the current-season counters, and each game also gets one
 * log entry. Two generated prior-season rows, seeded from the player's number and name length, are
 * appended to that season row and summed into career totals. Trophy badges and star counts then
 * mix current-season milestones with seed-derived historical extras.
 */
package com.dordetor.domain.model

import com.dordetor.domain.engine.StatsProjector

/**
 * Stateless, so build can be called for any player with no setup or call order.
 */
object PlayerProfileBuilder {

    /**
     * Every output value is derived from games plus the player's number, name length and position,
     * so the same inputs always produce the same profile.
     */
    fun build(
        player: Player,
        teamName: String = "DordeTor",
        games: List<Pair<Game, GameState>>,
        currentSeasonLabel: String = "2026-27 Season",
        division: String = "Adult Rec / Open",
        includeHistoricalCareerBaseline: Boolean = true
    ): PlayerCareerProfile {
        // 1. Extract current season stats
        val relevantGames = games.filter { (g, _) ->
            g.homeRoster.any { it.id == player.id } || g.awayRoster.any { it.id == player.id }
        }

        // Season accumulators. The goalie branch fills sa, sv, ga, shutouts and toiMs, the skater
        // branch fills g, a, pm, sog, fow and fot, and both add to gp and pim.
        var gp = 0
        var g = 0
        var a = 0
        var pm = 0
        var pim = 0
        var sog = 0
        var fow = 0
        var fot = 0
        var sa = 0
        var sv = 0
        var ga = 0
        var shutouts = 0
        var toiMs = 0L
        // Season milestone counters used for the trophy badges
        var seasonHatTricks = 0
        var seasonPlaymakers = 0
        var seasonShutouts = 0
        var seasonFirstStars = 0
        var seasonThreeStars = 0
        // Shot-zone counters are filled from raw events for every position, not from the box
        // score.
        var shotZoneSlot = 0
        var shotZonePoint = 0
        var shotZonePerimeter = 0

        // Filled in input order with at most one entry per processed game, then reversed when
        // returned.
        val gameLogsList = mutableListOf<PlayerGameLogEntry>()

        // The index counts every relevant game, including skipped ones, so "Game N" labels can
        // skip numbers when a scheduled game with no events is passed over.
        relevantGames.forEachIndexed { index, (game, state) ->
            if (state.status == GameStatus.SCHEDULED && state.events.isEmpty()) return@forEachIndexed

            // Home-roster membership decides the side, so a player listed on both rosters is
            // treated as home.
            val isHome = game.homeRoster.any { it.id == player.id }
            val oppTeam = if (isHome) game.away else game.home
            val myScore = if (isHome) state.displayHomeScore else state.displayAwayScore
            val oppScore = if (isHome) state.displayAwayScore else state.displayHomeScore
            // LIVE is checked first, so an in-progress game shows "LIVE 2-1" instead of a win. Any
            // other status compares scores, so 3-3 gives "T 3-3".
            val result = when {
                state.status == GameStatus.LIVE -> "LIVE"
                myScore > oppScore -> "W"
                myScore < oppScore -> "L"
                else -> "T"
            }
            val scoreStr = "$result $myScore-$oppScore"

            // The sheet is built once per game and reused for the box lines and the star
            // recommendation.
            val sheet = StatsProjector.sheet(game, state)
            val box = sheet.box
            val teamBox = if (isHome) box.home else box.away

            // Use the selected stars, otherwise the projected recommendation
            val committedStars = if (state.threeStars.isSelected) {
                state.threeStars
            } else {
                // With no stars selected yet, the projected picks still count toward this player's
                // star totals.
                StatsProjector.recommendThreeStars(game, state, sheet)
            }
            // A null rank means the player is not among the three stars. Rank 1 counts as a first
            // star, and any non-null rank counts as a three-star selection.
            val starRank = committedStars.starRankForPlayer(player.id)

            if (starRank == 1) {
                seasonFirstStars++
            }
            if (starRank != null) {
                seasonThreeStars++
            }

            // Player-linked shot location counts come from the shooter-zone event stream.
            state.events.filter { !it.undone }.forEach { evt ->
                when (val payload = evt.payload) {
                    is EventPayload.Goal -> {
                        if (payload.scorerId == player.id) {
                            // A goal with no zone counts as perimeter, and RUSH goals are grouped
                            // with SLOT.
                            when (payload.zone ?: ShotZone.PERIMETER) {
                                ShotZone.SLOT, ShotZone.RUSH -> shotZoneSlot++
                                ShotZone.POINT -> shotZonePoint++
                                ShotZone.PERIMETER -> shotZonePerimeter++
                            }
                        }
                    }
                    is EventPayload.Shot -> {
                        // Only shots with outcome ON_GOAL are counted, so other shot outcomes add
                        // nothing to the zone totals.
                        if (payload.shooterId == player.id && payload.outcome == ShotOutcome.ON_GOAL) {
                            when (payload.zone ?: ShotZone.PERIMETER) {
                                ShotZone.SLOT, ShotZone.RUSH -> shotZoneSlot++
                                ShotZone.POINT -> shotZonePoint++
                                ShotZone.PERIMETER -> shotZonePerimeter++
                            }
                        }
                    }
                    else -> Unit
                }
            }

            // Goalies are read from the team's goalie lines and everyone else from skater lines. A
            // missing line yields zeros but still increments gp.
            if (player.position == Position.G) {
                val gLine = teamBox.goalies.find { it.player.id == player.id }
                val gSa = gLine?.shotsAgainst ?: 0
                val gSv = gLine?.saves ?: 0
                val gGa = gLine?.goalsAgainst ?: 0
                val gPim = gLine?.pim ?: 0
                val gToi = gLine?.toiMs ?: 0L

                // Only IN_REVIEW and FINAL games can produce a shutout, so a scoreless LIVE game
                // never counts.
                val isCompletedGame = (state.status == GameStatus.IN_REVIEW || state.status == GameStatus.FINAL)
                // Besides zero goals against, the goalie must show some sign of playing: shots
                // faced, ice time, or being the listed goalie for their side. A FINAL game with 0
                // SA and 0 TOI still counts if game.homeGoalieId matches a home goalie.
                val isShutout = isCompletedGame && gGa == 0 && (gSa > 0 || gToi > 0 || (isHome && game.homeGoalieId == player.id) || (!isHome && game.awayGoalieId == player.id))

                // A goalie's game counts whenever it is processed, even with an empty goalie line.
                gp++
                if (isShutout) {
                    shutouts++
                    seasonShutouts++
                }

                // Saves and shots against are summed separately, so the season row keeps whatever
                // the box score reports.
                sa += gSa
                sv += gSv
                ga += gGa
                pim += gPim
                toiMs += gToi

                // Goalie log entries carry goalie fields plus pim and star rank. Skater fields are
                // left to the entry's own values.
                gameLogsList.add(
                    PlayerGameLogEntry(
                        gameId = game.id,
                        gameLabel = "Game ${index + 1}",
                        opponentName = oppTeam.name,
                        isHome = isHome,
                        resultBadge = scoreStr,
                        shotsAgainst = gSa,
                        saves = gSv,
                        goalsAgainst = gGa,
                        shutout = isShutout,
                        pim = gPim,
                        starRank = starRank
                    )
                )
            } else {
                // Skater lookup uses the same side's box as the goalie branch, so a player who
                // only appears in the opponent's box scores zero.
                val sLine = teamBox.lines.find { it.player.id == player.id }

                val gGoals = sLine?.goals ?: 0
                val gAssists = sLine?.assists ?: 0
                // Points are goals plus assists, for example 2 goals and 1 assist give 3.
                val gPts = gGoals + gAssists
                val gPm = sLine?.plusMinus ?: 0
                val gPim = sLine?.pim ?: 0
                val gSog = sLine?.sog ?: 0
                val gFow = sLine?.faceoffWins ?: 0
                val gFot = sLine?.faceoffsTaken ?: 0

                // Hat tricks and playmaker games are counted per game at 3 or more, so 4 goals in
                // one game still adds one hat trick.
                if (gGoals >= 3) seasonHatTricks++
                if (gAssists >= 3) seasonPlaymakers++

                gp++
                g += gGoals
                a += gAssists
                pm += gPm
                pim += gPim
                sog += gSog
                fow += gFow
                fot += gFot

                // Skater log entries carry scoring fields but not faceoffs, which reach only the
                // season totals.
                gameLogsList.add(
                    PlayerGameLogEntry(
                        gameId = game.id,
                        gameLabel = "Game ${index + 1}",
                        opponentName = oppTeam.name,
                        isHome = isHome,
                        resultBadge = scoreStr,
                        goals = gGoals,
                        assists = gAssists,
                        points = gPts,
                        plusMinus = gPm,
                        pim = gPim,
                        sog = gSog,
                        starRank = starRank
                    )
                )
            }
        }

        // Season points are recomputed as g + a rather than summed from the logs.
        val currentSeason = SeasonCareerRow(
            seasonLabel = currentSeasonLabel,
            teamName = teamName,
            division = division,
            gamesPlayed = gp,
            goals = g,
            assists = a,
            points = g + a,
            plusMinus = pm,
            pim = pim,
            sog = sog,
            faceoffsWon = fow,
            faceoffsTaken = fot,
            shotsAgainst = sa,
            saves = sv,
            goalsAgainst = ga,
            shutouts = shutouts,
            toiMs = toiMs
        )

        // 2. Synthesize previous seasons deterministically,
        // seeded by the player's number and name length.
        val seed = (player.number.coerceAtLeast(1) * 7) + player.name.length

        // If the baseline is turned off, no history is added. Otherwise goalies get the goalie
        // formulas and every other position gets the skater ones.
        val historicalSeasons = if (!includeHistoricalCareerBaseline) {
            emptyList()
        } else if (player.position == Position.G) {
            // Synthetic goalie baseline.
            val s1Gp = 12 + (seed % 6)
            val s1Sa = s1Gp * (24 + (seed % 7))
            val s1Ga = s1Gp * 2 + (seed % 5)
            // Saves are clamped at 0 in case goals against exceeds shots against.
            val s1Sv = (s1Sa - s1Ga).coerceAtLeast(0)
            val s1So = 1 + (seed % 3)

            val s2Gp = 10 + (seed % 5)
            val s2Sa = s2Gp * (22 + (seed % 6))
            val s2Ga = s2Gp * 2 + (seed % 4)
            val s2Sv = (s2Sa - s2Ga).coerceAtLeast(0)
            val s2So = (seed % 2)

            // Each generated goalie game is given 3,600,000 ms of ice time, one hour, and the
            // older row's pim is 0 or 2 depending on seed parity.
            listOf(
                SeasonCareerRow(
                    seasonLabel = "2025-26 Season",
                    teamName = teamName,
                    division = division,
                    gamesPlayed = s1Gp,
                    shotsAgainst = s1Sa,
                    saves = s1Sv,
                    goalsAgainst = s1Ga,
                    shutouts = s1So,
                    toiMs = s1Gp * 3_600_000L,
                    pim = 0 + (seed % 2) * 2
                ),
                SeasonCareerRow(
                    seasonLabel = "2024-25 Season",
                    teamName = teamName,
                    division = division,
                    gamesPlayed = s2Gp,
                    shotsAgainst = s2Sa,
                    saves = s2Sv,
                    goalsAgainst = s2Ga,
                    shutouts = s2So,
                    toiMs = s2Gp * 3_600_000L
                )
            )
        } else {
            // Synthetic skater baseline.
            val s1Gp = 14 + (seed % 5)
            val s1G = 4 + (seed % 9)
            val s1A = 5 + (seed % 11)
            val s1Pm = -2 + (seed % 9)
            val s1Pim = (seed % 5) * 2
            val s1Sog = s1G * 4 + 8

            val s2Gp = 12 + (seed % 4)
            val s2G = 3 + (seed % 7)
            val s2A = 4 + (seed % 8)
            val s2Pm = -1 + (seed % 7)
            val s2Pim = (seed % 4) * 2
            val s2Sog = s2G * 4 + 6

            // Generated faceoffs apply only to Position.F, for example 16 games give 64 won of 112
            // taken. Other skaters get 0/0.
            val s1Fow = if (player.position == Position.F) s1Gp * 4 else 0
            val s1Fot = if (player.position == Position.F) s1Gp * 7 else 0
            val s2Fow = if (player.position == Position.F) s2Gp * 3 else 0
            val s2Fot = if (player.position == Position.F) s2Gp * 6 else 0

            listOf(
                SeasonCareerRow(
                    seasonLabel = "2025-26 Season",
                    teamName = teamName,
                    division = division,
                    gamesPlayed = s1Gp,
                    goals = s1G,
                    assists = s1A,
                    points = s1G + s1A,
                    plusMinus = s1Pm,
                    pim = s1Pim,
                    sog = s1Sog,
                    faceoffsWon = s1Fow,
                    faceoffsTaken = s1Fot
                ),
                SeasonCareerRow(
                    seasonLabel = "2024-25 Season",
                    teamName = teamName,
                    division = division,
                    gamesPlayed = s2Gp,
                    goals = s2G,
                    assists = s2A,
                    points = s2G + s2A,
                    plusMinus = s2Pm,
                    pim = s2Pim,
                    sog = s2Sog,
                    faceoffsWon = s2Fow,
                    faceoffsTaken = s2Fot
                )
            )
        }

        // The current season always comes first, followed by the newer and then the older
        // generated season, so the list holds one row or three.
        val allReportedSeasons = listOf(currentSeason) + historicalSeasons

        // 3. Aggregate Career Totals
        val totalLabel = "Career Totals (${allReportedSeasons.size} Seasons)"
        // Every field is summed over all rows, so career figures mix real current-season numbers
        // with the generated ones.
        val cGp = allReportedSeasons.sumOf { it.gamesPlayed }
        val cG = allReportedSeasons.sumOf { it.goals }
        val cA = allReportedSeasons.sumOf { it.assists }
        val cPts = allReportedSeasons.sumOf { it.points }
        val cPm = allReportedSeasons.sumOf { it.plusMinus }
        val cPim = allReportedSeasons.sumOf { it.pim }
        val cSog = allReportedSeasons.sumOf { it.sog }
        val cFow = allReportedSeasons.sumOf { it.faceoffsWon }
        val cFot = allReportedSeasons.sumOf { it.faceoffsTaken }

        val cSa = allReportedSeasons.sumOf { it.shotsAgainst }
        val cSv = allReportedSeasons.sumOf { it.saves }
        val cGa = allReportedSeasons.sumOf { it.goalsAgainst }
        val cSo = allReportedSeasons.sumOf { it.shutouts }
        val cToi = allReportedSeasons.sumOf { it.toiMs }

        // Percentages used by the badges below, shootingPct and faceoffPct, are read from this
        // totals row rather than computed here.
        val careerTotals = SeasonCareerRow(
            seasonLabel = totalLabel,
            teamName = teamName,
            division = division,
            gamesPlayed = cGp,
            goals = cG,
            assists = cA,
            points = cPts,
            plusMinus = cPm,
            pim = cPim,
            sog = cSog,
            faceoffsWon = cFow,
            faceoffsTaken = cFot,
            shotsAgainst = cSa,
            saves = cSv,
            goalsAgainst = cGa,
            shutouts = cSo,
            toiMs = cToi
        )

        // 4. Trophy badges (earned vs locked)
        val synthHist = if (includeHistoricalCareerBaseline && player.position != Position.G && seed % 3 == 0) 1 else 0
        val synthHistThree = if (includeHistoricalCareerBaseline && player.position != Position.G && seed % 2 == 0) 1 else 0
        val synthHistStar = if (includeHistoricalCareerBaseline && seed % 2 == 0) 1 else 0
        val synthHistThreeStar = 1 + (seed % 3)

        // Shutouts use the season milestone counter plus the generated rows, so a skater's total
        // reflects whatever those rows hold.
        val totalSo = seasonShutouts + historicalSeasons.sumOf { it.shutouts }
        val totalHtr = seasonHatTricks + synthHist
        val totalThreeAst = seasonPlaymakers + synthHistThree
        val totalStar = seasonFirstStars + synthHistStar
        // The three-star extra is computed unconditionally but only added when the baseline is on.
        val totalThreeStars = seasonThreeStars + (if (includeHistoricalCareerBaseline) synthHistThreeStar else 0)

        // Notes favour a this-season message, then a career message, then an unlock hint when the
        // count is zero.
        val trophies = listOf(
            PlayerTrophyBadge(
                type = TrophyBadgeType.HAT_TRICK,
                unlocked = totalHtr > 0,
                count = totalHtr,
                highlightNote = if (seasonHatTricks > 0) "Scored 3+ goals this season" else if (totalHtr > 0) "Career 3-goal milestone" else "Score 3+ goals in a single game to unlock"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.PLAYMAKER,
                unlocked = totalThreeAst > 0,
                count = totalThreeAst,
                highlightNote = if (seasonPlaymakers > 0) "3+ assists in a game this season" else if (totalThreeAst > 0) "Career 3-assist game" else "Record 3+ assists in a single game to unlock"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.SHUTOUT,
                unlocked = totalSo > 0,
                count = totalSo,
                highlightNote = if (seasonShutouts > 0) "$seasonShutouts shutout(s) this season" else if (totalSo > 0) "$totalSo career shutout(s)" else "Complete a game in net with 0 GA to unlock"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.FIRST_STAR,
                unlocked = totalStar > 0,
                count = totalStar,
                highlightNote = if (totalStar > 0) "Named 1st Star of the Game ($totalStar×)" else "Earn 1st Star of the Game to unlock"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.THREE_STAR_HONOREE,
                unlocked = totalThreeStars > 0,
                count = totalThreeStars,
                highlightNote = if (totalThreeStars > 0) "Top-3 Star of the Game selection ($totalThreeStars×)" else "Be selected as 1st, 2nd, or 3rd Star"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.SNIPER,
                unlocked = cG >= 5,
                count = if (cG >= 5) (cG / 5) else 0,
                highlightNote = "$cG career goals (${"%.1f".format(careerTotals.shootingPct)}% SH%)"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.FACEOFF_SPECIALIST,
                unlocked = cFot >= 5 && careerTotals.faceoffPct >= 55.0,
                count = if (cFot >= 5 && careerTotals.faceoffPct >= 55.0) 1 else 0,
                highlightNote = "${cFow}/${cFot} draws won (${"%.1f".format(careerTotals.faceoffPct)}%)"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.IRONMAN,
                unlocked = cGp >= 5,
                count = (cGp / 5).coerceAtLeast(if (cGp >= 5) 1 else 0),
                highlightNote = "$cGp career games played"
            ),
            PlayerTrophyBadge(
                type = TrophyBadgeType.LADY_BYNG,
                unlocked = currentSeason.gamesPlayed >= 3 && currentSeason.pim == 0,
                count = if (currentSeason.gamesPlayed >= 3 && currentSeason.pim == 0) 1 else 0,
                highlightNote = if (currentSeason.pim == 0) "0 PIM across ${currentSeason.gamesPlayed} games this season" else "${currentSeason.pim} PIM this season"
            )
        )

        // The star counts match the FIRST_STAR and THREE_STAR_HONOREE badge counts, while the
        // shot-zone counts cover only the supplied games.
        return PlayerCareerProfile(
            player = player,
            teamName = teamName,
            division = division,
            currentSeason = currentSeason,
            multiSeasonHistory = allReportedSeasons,
            careerTotals = careerTotals,
            gameLogs = gameLogsList.reversed(), // show most recent game first
            trophies = trophies,
            firstStarCount = totalStar,
            totalThreeStarSelections = totalThreeStars,
            slotShots = shotZoneSlot,
            pointShots = shotZonePoint,
            perimeterShots = shotZonePerimeter
        )
    }
}
