/*
 * Tests RosterImportParser on free-form bulk text and on CSV with varied headers and delimiters.
 * It checks the numbers given to players who have none, header aliases, derived ids, which goalie
 * starts, and the warnings for empty input.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RosterImportParserTest {

    @Test
    fun bulkTextReadsFreeFormAndDelimitedLines() {
        // The header line and the // line yield no player; a name may follow a #number, sit
        // between a number and a position, or come as comma-separated fields.
        val text = """
            Name, Jersey #, Pos
            // goalies first
            #23 Ann Hill G
            Bob Lee, 7, D, bob@rink.org
            7 Cal Chris
            Dee
        """.trimIndent()
        val players = RosterImportParser.parseBulkText(text)
        assertEquals(
            listOf(
                ParsedRosterPlayer(23, "Ann Hill", Position.G),
                ParsedRosterPlayer(7, "Bob Lee", Position.D, email = "bob@rink.org"),
                ParsedRosterPlayer(8, "Cal Chris", Position.F), // 7 taken: bumped to the next free number
                ParsedRosterPlayer(24, "Dee", Position.F),      // no number: after the highest used
            ),
            players
        )
    }

    @Test
    fun csvMapsHeaderAliasesToPlayers() {
        val csv = """
            First Name,Last Name,Jersey,Position,Status,SafeSport
            Ann,Hill,23,Goalie,AP,yes
            Bo,Lee,,Defense,,no
            Cy,Hall,30,G,,
        """.trimIndent()
        val result = RosterImportParser.parseCsv("t1", csv)
        assertTrue(result.warnings.isEmpty())
        // Destructuring needs at least three parsed players.
        val (ann, bo, cy) = result.players
        // The id joins the team id, "p", the jersey and the lower-cased name with spaces turned
        // into underscores.
        assertEquals("t1-p-23-ann_hill", ann.id)
        assertEquals(Position.G, ann.position)
        // Status "AP" maps to AFFILIATE, and "yes" under SafeSport sets the verified flag.
        assertEquals(PlayerRosterStatus.AFFILIATE, ann.rosterStatus)
        assertTrue(ann.safeSportVerified && ann.isStartingGoalie)
        assertEquals(2, bo.number) // blank jersey: row count + 1
        assertEquals("Bo Lee" to Position.D, bo.name to bo.position)
        assertEquals(false, cy.isStartingGoalie) // only the first goalie starts
    }

    @Test
    fun csvWarnsOnEmptyOrRowlessContent() {
        // A blank line plus a # line counts as empty content.
        assertEquals(listOf("Empty roster content"), RosterImportParser.parseCsv("t1", "\n# only a comment\n").warnings)
        // A row made only of delimiters yields no player.
        val headerOnly = RosterImportParser.parseCsv("t1", "Name;Number;Pos\n;;\n")
        assertTrue(headerOnly.players.isEmpty())
        assertEquals(listOf("No valid player rows found in roster CSV."), headerOnly.warnings)
    }

    @Test
    fun csvSemicolonDelimiterAndNameColumn() {
        // Semicolons are detected as the delimiter, and "Player Name", "No" and "Member ID" are
        // read as name, number and member id.
        val result = RosterImportParser.parseCsv("t2", "Player Name;No;Pos;Member ID\nEve Moss;5;D;USA-1\n;;F;\n")
        // A row with only a position still yields a player, with name and jersey both filled from
        // its row number 2.
        assertEquals(listOf("Eve Moss", "Player 2"), result.players.map { it.name })
        assertEquals(listOf(5, 2), result.players.map { it.number })
        assertEquals("USA-1", result.players[0].memberId)
    }
}
