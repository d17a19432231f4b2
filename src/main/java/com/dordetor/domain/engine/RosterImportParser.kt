/*
 * Turns pasted roster text and CSV exports into player records, and builds sandbox rosters with
 * member ids filled in. Bulk text goes line by line through parseBulkLine, which splits on a
 * delimiter if one is present and otherwise pulls fields out with regexes; parseBulkText then
 * resolves jersey-number clashes across lines. parseCsv maps header names to column indexes once
 * and reads every later row through those indexes, collecting Player objects and warnings into a
 * RosterImportResult. generateHcr3SandboxRoster derives a numeric base from the team id's hash and
 * uses it for member ids on existing or template players. The object keeps no fields, so each call
 * depends only on its arguments.
 */
package com.dordetor.domain.engine

import com.dordetor.domain.model.Player
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.Position

/**
 * Parses roster imports from pasted text and CSV, and builds sandbox HCR rosters.
 */
object RosterImportParser {

    /**
     * Multi-line bulk text roster parser.
     * Each line may be:
     * - Delimited by tab, semicolon, pipe or comma
     * - Free-form text with jersey number (optionally "#"-prefixed), name, position, email and phone
     * - A plain name
     *
     * Blank lines, comment lines and header rows are skipped.
     */
    fun parseBulkText(content: String, defaultStartNumber: Int = 1): List<ParsedRosterPlayer> {
        // Handle literal "\\n" / "\\r" escape sequences
        val cleaned = content
            .replace("\\n", "\n")
            .replace("\\r", "")

        // The replacements above run first, so text containing a literal backslash-n such as
        // "Ann\\nBob" splits into two lines here.
        val lines = cleaned.lines()
        val players = mutableListOf<ParsedRosterPlayer>()
        // The number given to a line that has none of its own; it is moved past every assigned
        // number so that fallback numbers keep climbing.
        var currentFallback = defaultStartNumber
        // Every number handed out goes in here, so no two returned players share a jersey number.
        val usedNumbers = mutableSetOf<Int>()

        for (raw in lines) {
            // Blank, comment and header lines return null and are skipped without using up a
            // fallback number.
            val parsed = parseBulkLine(raw, currentFallback) ?: continue

            // Bump duplicate numbers to the next free one
            var finalNum = parsed.number
            // Example: "23 Ann" then "23 Bob" gives Ann 23, while Bob is bumped to 24 because 23
            // is already used.
            while (finalNum in usedNumbers) finalNum++
            usedNumbers += finalNum

            val adjusted = if (finalNum != parsed.number) parsed.copy(number = finalNum) else parsed
            players += adjusted

            // Example: with the default start of 1, "5 Ann" moves the fallback to 6, so a later
            // unnumbered line gets 6; a later explicit 2 leaves it at 6.
            if (currentFallback <= finalNum) currentFallback = finalNum + 1
        }
        return players
    }

    /**
     * Returns null for lines to skip; otherwise the number defaults to fallbackNumber, the name to
     * "Player N" and the position to F.
     */
    fun parseBulkLine(rawLine: String, fallbackNumber: Int): ParsedRosterPlayer? {
        val line = rawLine.trim()
        // Skip blank lines
        if (line.isEmpty()) return null

        // Handle single-line comments (//) cleanly
        if (line.startsWith("//")) return null

        // Lines starting with # are comments unless a number follows the #,
        // as in jersey formats like "#23 ...".
        if (line.startsWith("#")) {
            val afterHash = line.drop(1).trimStart()
            // A missing character after the # gives null, which counts as not a digit, so "#" and
            // "# note" are skipped while "#23 Ann" and "# 23 Ann" go on.
            if (!afterHash.firstOrNull()?.isDigit().let { it == true }) {
                return null
            }
        }

        // Filter out header rows such as "Name, Jersey #, Pos"
        val lower = line.lowercase()
        // This is a substring test on the lowercased line, so any line containing "name" together
        // with "jersey", "number", "#" or "pos" is dropped.
        if (lower.contains("name") && (lower.contains("jersey") || lower.contains("number") || lower.contains("#") || lower.contains("pos"))) {
            return null
        }

        // Position regex (codes + words)
        val posRegex = Regex("\\b(GOALIE|DEFENSE|DEFENCE|FORWARD|CENTER|CENTRE|G|D|F|C|LW|RW)\\b", RegexOption.IGNORE_CASE)

        var number: Int? = null
        var positionStr: String? = null
        var name: String? = null
        var email: String? = null
        var phone: String? = null

        // === 1. Tab / semicolon / pipe / comma based structured parsing ===
        val delimiter = when {
            // Only the first delimiter found, in this priority, is used, so in "23;Smith, John"
            // the comma stays inside a part.
            line.contains("\t") -> "\t"
            line.contains(";") -> ";"
            line.contains("|") -> "|"
            line.contains(",") -> ","
            else -> null
        }

        if (delimiter != null) {
            // Quotes are stripped and empty parts dropped, so repeated delimiters do not add empty
            // pieces to the name.
            val parts = line.split(delimiter).map { it.trim().removeSurrounding("\"") }.filter { it.isNotEmpty() }
            // Each part is tried as a number, then a position, email, phone, and finally a name.
            // Only the first number and first position are captured; for example "Ann|Lee|23|D"
            // gives number 23, position D and name "Ann Lee".
            for (part in parts) {
                // Number detection ("23", "#23")
                if (number == null) {
                    // Accepts one to three digits with an optional leading #, so "1234" falls
                    // through to the later checks.
                    val numMatcher = Regex("^#?(\\d{1,3})$").matchEntire(part)
                    if (numMatcher != null) {
                        number = numMatcher.groupValues[1].toIntOrNull()
                        continue
                    }
                }
                // Position detection
                if (positionStr == null) {
                    val posMatch = posRegex.matchEntire(part)
                    if (posMatch != null) {
                        // The original case is kept; mapPositionString uppercases it later.
                        positionStr = posMatch.value
                        continue
                    }
                }
                // Email detection
                if (email == null && part.contains("@") && part.contains(".")) {
                    email = part
                    continue
                }
                // Phone detection
                if (phone == null && part.matches(Regex("^\\+?[\\d\\s\\-()]{7,}\\d$"))) {
                    phone = part
                    continue
                }
                // Everything else is the name (keep accumulating for "First Last")
                if (name == null) {
                    name = part
                } else {
                    name = "$name $part"
                }
            }
        } else {
            // === 2. Free-form parsing for space-separated lines ===
            var remainder = line

            // Extract email first
            val emailRegex = Regex("\\b([A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,})\\b")
            // The email is removed before the phone and number searches, so its digits cannot be
            // read as either.
            emailRegex.find(remainder)?.let { m ->
                email = m.value
                remainder = remainder.replace(m.value, " ")
            }

            // Phone (strict format)
            val phoneRegex = Regex("\\b(\\+?\\d{1,3}[-.\\s]?)?\\(?\\d{3}\\)?[-.\\s]?\\d{3}[-.\\s]?\\d{4}\\b")
            // This pattern needs 3-3-4 digit groups with an optional country code, as in "(555)
            // 123-4567"; replace then removes every copy of the match.
            phoneRegex.find(remainder)?.let { m ->
                phone = m.value
                remainder = remainder.replace(m.value, " ")
            }

            // Position (must stand alone as a token); only the matched span is removed
            posRegex.find(remainder)?.let { m ->
                positionStr = m.value
                // Only the matched span is cut. In "Dan D 12" the standalone D is removed, while a
                // replace of "D" would also strip the D from "Dan".
                remainder = remainder.substring(0, m.range.first) + " " + remainder.substring(m.range.last + 1)
            }

            // Standalone number / jersey
            val numRegex = Regex("(?:^|\\s)#?(\\d{1,3})(?:$|\\s)")
            // The number must be its own whitespace-delimited token. The match includes the
            // surrounding spaces, so one space is put back. The run branch executes only when no
            // such token is found, and catches a #-number stuck to other text.
            numRegex.find(remainder)?.let { m ->
                number = m.groupValues[1].toIntOrNull()
                remainder = remainder.substring(0, m.range.first) + " " + remainder.substring(m.range.last + 1)
            } ?: run {
                // Fallback: a #-prefixed number anywhere in the line
                val simpleNum = Regex("#(\\d{1,3})").find(remainder)
                if (simpleNum != null) {
                    number = simpleNum.groupValues[1].toIntOrNull()
                    remainder = remainder.replace(simpleNum.value, " ")
                }
            }

            // Whatever is left (after removing emails, phones, position, number) is the name
            val cleaned = remainder
                .replace(Regex("[-–—,;:|]"), " ")
                .replace(Regex("\\s+"), " ")
                .trim()

            // If nothing but punctuation remains, name stays null and becomes "Player N" below.
            if (cleaned.isNotEmpty()) {
                name = cleaned
            }
        }

        // Apply numbering fallback
        val finalNumber = number ?: fallbackNumber

        // Final name cleanup and default
        val finalName = name?.trim()?.takeIf { it.isNotBlank() } ?: "Player $finalNumber"

        // Normalize position, defaulting to forward
        val finalPos = positionStr?.let { mapPositionString(it) } ?: Position.F

        return ParsedRosterPlayer(
            number = finalNumber,
            name = finalName,
            position = finalPos,
            email = email,
            phone = phone
        )
    }

    /**
     * Anything not listed, including "F" and "FORWARD", maps to F.
     */
    private fun mapPositionString(raw: String): Position {
        val up = raw.uppercase().trim()
        return when (up) {
            "G", "GOALIE" -> Position.G
            "D", "DEFENCE", "DEFENSE" -> Position.D
            "C", "CENTER", "CENTRE" -> Position.C
            "LW" -> Position.LW
            "RW" -> Position.RW
            else -> Position.F
        }
    }

    fun parseCsv(teamId: String, content: String): RosterImportResult {
        // Blank lines and lines starting with # are dropped before the header is chosen, so the
        // first remaining line is always read as the header.
        val lines = content.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        // Other fields of the result keep their defaults; only the warning is set.
        if (lines.isEmpty()) return RosterImportResult(warnings = listOf("Empty roster content"))

        val headerLine = lines.first()
        // The delimiter is chosen from the header line alone: tab, then semicolon, then comma.
        // Pipe is not considered here.
        val delimiter = if (headerLine.contains("\t")) "\t" else if (headerLine.contains(";")) ";" else ","
        val headers = headerLine.split(delimiter).map { it.trim().removeSurrounding("\"").lowercase() }
        // toMap keeps the last index when a header name repeats, and it preserves column order for
        // the partial matches below.
        val headerIdx = headers.mapIndexed { index, name -> name to index }.toMap()

        // Exact header match first, then a partial match (never partial for "name")
        fun findHeaderIndex(vararg aliases: String): Int? {
            // An exact match for any alias wins before any partial match is tried.
            for (alias in aliases) headerIdx[alias]?.let { return it }
            for (alias in aliases) {
                if (alias == "name") continue
                // Partial matching skips "name" so that "first name" or "last name" columns are
                // not taken as the full-name column. The first column in header order that
                // contains the alias wins.
                headerIdx.entries.find { it.key.contains(alias) }?.let { return it.value }
            }
            return null
        }

        // The short aliases "#" and "no" can also partial-match other headers whose text contains
        // them.
        val numIdx = findHeaderIndex("jersey", "number", "num", "#", "no", "jersey #")
        val nameIdx = findHeaderIndex("name", "player name", "full name", "player")
        val firstIdx = findHeaderIndex("first name", "firstname", "first")
        val lastIdx = findHeaderIndex("last name", "lastname", "last")
        val posIdx = findHeaderIndex("position", "pos")
        val memberIdx = findHeaderIndex("member id", "memberid", "usa hockey", "usa hockey #", "hcr", "hcr #", "id", "usah #")
        val safeIdx = findHeaderIndex("safesport", "safe sport", "safe_sport", "certified", "ris")
        val apIdx = findHeaderIndex("affiliate", "ap", "status")

        val players = mutableListOf<Player>()
        val warnings = mutableListOf<String>()

        // Starts at 1 because row 0 is the header.
        for (i in 1 until lines.size) {
            val cols = lines[i].split(delimiter).map { it.trim().removeSurrounding("\"") }
            if (cols.all { it.isEmpty() }) continue

            // A missing index or a short row yields "", so absent columns fall back to defaults.
            fun getCol(idx: Int?): String = if (idx != null && idx < cols.size) cols[idx] else ""

            // A missing or non-numeric number becomes the count of accepted players plus one, so
            // the third accepted row gets 3; duplicates are not bumped here.
            val number = getCol(numIdx).toIntOrNull() ?: (players.size + 1)
            // First and last name columns take priority over a name column. If both cells are
            // blank the name is empty, because the "Player N" default exists only on the
            // name-column path.
            val name = if (firstIdx != null || lastIdx != null) {
                listOf(getCol(firstIdx), getCol(lastIdx)).filter { it.isNotBlank() }.joinToString(" ")
            } else {
                val fallbackName = getCol(nameIdx)
                if (fallbackName.isBlank()) "Player $number" else fallbackName
            }
            val posStr = getCol(posIdx).uppercase()
            // Only a G or D prefix is recognised, so "C", "LW" and "RW" all become F here.
            val position = when {
                posStr.startsWith("G") -> Position.G
                posStr.startsWith("D") -> Position.D
                else -> Position.F
            }
            val memberId = getCol(memberIdx).takeIf { it.isNotBlank() }
            val safeSportRaw = getCol(safeIdx).lowercase()
            // After lowercasing, only these exact words mark SafeSport as verified.
            val safeSport = safeSportRaw in listOf("y", "yes", "true", "1", "verified", "passed")
            val apRaw = getCol(apIdx).lowercase()
            // A blank or unknown value gives ACTIVE.
            val rosterStatus = when {
                apRaw in listOf("ap", "affiliate", "yes", "true") -> PlayerRosterStatus.AFFILIATE
                apRaw in listOf("scratch", "scratched", "out") -> PlayerRosterStatus.SCRATCH
                apRaw in listOf("suspended", "suspend") -> PlayerRosterStatus.SUSPENDED
                else -> PlayerRosterStatus.ACTIVE
            }

            // Example: team "t1", number 9 and name "Ann Lee" give "t1-p-9-ann_lee"; rows with the
            // same number and name get the same id.
            val pId = "$teamId-p-$number-${name.replace(Regex("\\s+"), "_").lowercase()}"
            val isG = position == Position.G
            // Only the first goalie row becomes the starting goalie.
            val alreadyHasStartingG = players.any { it.position == Position.G && it.isStartingGoalie }

            players += Player(
                id = pId,
                teamId = teamId,
                number = number,
                name = name,
                position = position,
                memberId = memberId,
                safeSportVerified = safeSport,
                rosterStatus = rosterStatus,
                isStartingGoalie = isG && !alreadyHasStartingG
            )
        }
        // The warning is added but the empty list is still returned.
        if (players.isEmpty()) warnings += "No valid player rows found in roster CSV."
        return RosterImportResult(players = players, warnings = warnings)
    }

    /**
     * Builds a sandbox HCR roster: existing players get member ids and SafeSport set,
     * small rosters are topped up from templates, and empty rosters get the full template list.
     */
    fun generateHcr3SandboxRoster(
        teamId: String,
        existingPlayers: List<Player> = emptyList(),
        associationId: String = "HC-MHA-1001"
    ): RosterImportResult {
        // String.hashCode is deterministic, so the same team id always gives the same base.
        // Example: a hash of 123456 gives 123456 % 90000 = 33456, times 100 = 3345600 added to the
        // constant. The ×100 spacing leaves room for the per-player additions below.
        val hcrBase = 10048000000L + (Math.abs(teamId.hashCode()) % 90000) * 100L
        // Each entry pairs jersey number, name and position with a roster status. In the
        // empty-roster path the first entry, a goalie, becomes the starting goalie.
        val sandboxTemplates = listOf(
            Triple(31, "Connor Desjardins", Position.G) to PlayerRosterStatus.ACTIVE,
            Triple(1, "Liam MacKinnon", Position.G) to PlayerRosterStatus.ACTIVE,
            Triple(4, "Cale Bouchard", Position.D) to PlayerRosterStatus.ACTIVE,
            Triple(7, "Devon Morrissey", Position.D) to PlayerRosterStatus.ACTIVE,
            Triple(8, "Noah Dobson", Position.D) to PlayerRosterStatus.ACTIVE,
            Triple(44, "Morgan Rielly", Position.D) to PlayerRosterStatus.ACTIVE,
            Triple(9, "Nathan Bedard", Position.F) to PlayerRosterStatus.ACTIVE,
            Triple(11, "Zach Hyman", Position.F) to PlayerRosterStatus.ACTIVE,
            Triple(13, "Mathew Barzal", Position.F) to PlayerRosterStatus.ACTIVE,
            Triple(16, "Mitch Marner", Position.F) to PlayerRosterStatus.ACTIVE,
            Triple(19, "Carter Verhaeghe", Position.F) to PlayerRosterStatus.ACTIVE,
            Triple(29, "Leon Lafreniere", Position.F) to PlayerRosterStatus.ACTIVE,
            Triple(87, "Sidney Celebrini", Position.F) to PlayerRosterStatus.AFFILIATE,
            Triple(91, "Steven Stamkos", Position.F) to PlayerRosterStatus.AFFILIATE,
            Triple(24, "Dylan Cozens", Position.F) to PlayerRosterStatus.SUSPENDED
        )

        val finalPlayers = mutableListOf<Player>()
        if (existingPlayers.isNotEmpty()) {
            // Non-blank member ids are kept; the others get base + index + 1, so the third player
            // gets hcrBase + 3. Every player is marked SafeSport verified.
            existingPlayers.forEachIndexed { idx, p ->
                val mId = p.memberId?.takeIf { it.isNotBlank() } ?: (hcrBase + idx + 1L).toString()
                finalPlayers += p.copy(memberId = mId, safeSportVerified = true)
            }
            // With fewer than six existing players, only the first eight templates are considered.
            // Their member ids use base + jersey number.
            if (existingPlayers.size < 6) {
                sandboxTemplates.take(8).forEach { (triplet, status) ->
                    val (num, name, pos) = triplet
                    // finalPlayers grows during this loop, so a template number already taken by
                    // an existing player is skipped.
                    if (finalPlayers.none { it.number == num }) {
                        finalPlayers += Player(
                            id = "$teamId-hcr-$num",
                            teamId = teamId,
                            number = num,
                            name = name,
                            position = pos,
                            memberId = (hcrBase + num).toString(),
                            safeSportVerified = true,
                            rosterStatus = status,
                            isStartingGoalie = pos == Position.G && finalPlayers.none { it.position == Position.G && it.isStartingGoalie }
                        )
                    }
                }
            }
        } else {
            // With an empty roster all templates are added with member ids base + 1 through base +
            // 15, and only index 0 can be the starting goalie.
            sandboxTemplates.forEachIndexed { idx, (triplet, status) ->
                val (num, name, pos) = triplet
                finalPlayers += Player(
                    id = "$teamId-hcr-$num",
                    teamId = teamId,
                    number = num,
                    name = name,
                    position = pos,
                    memberId = (hcrBase + idx + 1L).toString(),
                    safeSportVerified = true,
                    rosterStatus = status,
                    isStartingGoalie = idx == 0 && pos == Position.G
                )
            }
        }
        // Warnings keep their default value in this result.
        return RosterImportResult(hcrRosterId = "HCR-$associationId", players = finalPlayers)
    }
}
