/*
 * Renders a game's scoresheet into a landscape US-letter PDF in the app cache and builds an intent
 * to share that file. exportToCache opens one page per SheetCopyType entry, hands each page's
 * canvas to drawScoresheet, then writes the document to disk. drawScoresheet places every section
 * at fixed point coordinates. It uses a left column at the margin and a right column at x=420, and
 * keeps separate running Y cursors for the two columns. It delegates roster tables to
 * drawTeamRosterTable and signature boxes to drawVectorSignatureOrStamp. createShareIntent is
 * meant to take the File that exportToCache returns.
 */
package com.dordetor.ui.sheet

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.dordetor.domain.board.formatClock
import com.dordetor.domain.engine.PlayerLine
import com.dordetor.domain.engine.ScoreSheet
import com.dordetor.domain.model.EventPayload
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import com.dordetor.domain.model.PlayerRosterStatus
import com.dordetor.domain.model.TeamSide
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no state between calls. Every section uses hard-coded coordinates, so changing PAGE_WIDTH
 * or PAGE_HEIGHT does not move fixed positions such as the x=420 right column.
 */
object ScoresheetPdfExporter {
    private const val PAGE_WIDTH = 792   // US letter landscape (11 in x 72 dpi)
    private const val PAGE_HEIGHT = 612  // US letter landscape (8.5 in x 72 dpi)

    /**
     * Draws one landscape US-letter PDF page per [SheetCopyType] entry
     * and returns the cached file.
     */
    fun exportToCache(
        context: Context,
        game: Game,
        state: GameState,
        sheet: ScoreSheet
    ): File {
        // The directory sits under the cache dir, and the share intent's FileProvider must expose
        // it. mkdirs returns false when the directory already exists, and that result is ignored.
        val outputDir = File(context.cacheDir, "scoresheets")
        outputDir.mkdirs()

        // The timestamp only resolves to the minute. Two exports for the same pair of teams within
        // one minute get the same name, and the second overwrites the first because
        // FileOutputStream truncates by default.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US)
        val timestamp = sdf.format(Date())
        val fileName = "Scoresheet_${game.home.abbreviation}_vs_${game.away.abbreviation}_$timestamp.pdf"
        val file = File(outputDir, fileName)

        val document = PdfDocument()

        // Pages follow the enum's declaration order and are numbered from 1 (index + 1).
        SheetCopyType.entries.forEachIndexed { index, copyType ->
            val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, index + 1).create()
            // PdfDocument allows only one open page at a time, so each startPage must be matched
            // by finishPage before the next iteration starts.
            val page = document.startPage(pageInfo)
            val canvas = page.canvas

            // Draw automated vector drawing of the sheet!
            drawScoresheet(
                canvas = canvas,
                game = game,
                state = state,
                sheet = sheet
            )

            document.finishPage(page)
        }

        // use closes the stream even if writeTo throws. The document is closed only after writing,
        // because a closed PdfDocument can no longer be written.
        FileOutputStream(file).use { fos ->
            document.writeTo(fos)
        }
        document.close()

        return file
    }

    /**
     * Constructs a sharing Intent for the exported PDF via FileProvider.
     */
    fun createShareIntent(context: Context, pdfFile: File): Intent {
        // The authority must match a provider declared as "<packageName>.fileprovider".
        // getUriForFile throws IllegalArgumentException when the file lies outside that provider's
        // configured paths.
        val fileUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            pdfFile
        )
        return Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, fileUri)
            putExtra(Intent.EXTRA_SUBJECT, "Official Scoresheet - ${pdfFile.nameWithoutExtension}")
            // The read grant lets the receiving app open the content URI without needing its own
            // storage permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Draws the whole sheet onto one page canvas. Every y passed to drawText is a text baseline,
     * not a top edge, so each label sits a few points below its box's top.
     */
    private fun drawScoresheet(
        canvas: Canvas,
        game: Game,
        state: GameState,
        sheet: ScoreSheet
    ) {
        val margin = 24f
        // 792 - 2*24 = 744. This width is used only to divide the signature strip into four boxes.
        val boxWidth = PAGE_WIDTH - (margin * 2)
        
        // Setup paints
        val paintTitle = Paint().apply {
            color = Color.rgb(20, 30, 48)
            textSize = 15f
            isFakeBoldText = true
            isAntiAlias = true
        }
        val paintText = Paint().apply {
            color = Color.DKGRAY
            textSize = 8.5f
            isAntiAlias = true
        }
        val paintBold = Paint().apply {
            color = Color.BLACK
            textSize = 8.5f
            isFakeBoldText = true
            isAntiAlias = true
        }
        val paintFillHeader = Paint().apply {
            color = Color.rgb(240, 243, 246)
            style = Paint.Style.FILL
        }
        val paintBorder = Paint().apply {
            color = Color.rgb(200, 205, 210)
            style = Paint.Style.STROKE
            strokeWidth = 0.8f
        }
        val paintWhite = Paint().apply { color = Color.WHITE }

        // Page background
        canvas.drawRect(0f, 0f, PAGE_WIDTH.toFloat(), PAGE_HEIGHT.toFloat(), paintWhite)

        // 1. Header Section
        canvas.drawRoundRect(RectF(margin, 20f, PAGE_WIDTH - margin, 75f), 4f, 4f, paintFillHeader)
        // The fill is drawn before the stroke so the fill does not cover the border.
        canvas.drawRoundRect(RectF(margin, 20f, PAGE_WIDTH - margin, 75f), 4f, 4f, paintBorder)
        
        canvas.drawText("OFFICIAL HOCKEY SCORESHEET", margin + 10f, 38f, paintTitle)
        
        val homeTeamUpper = game.home.name.uppercase()
        val awayTeamUpper = game.away.name.uppercase()
        canvas.drawText("$homeTeamUpper (HOME) vs $awayTeamUpper (AWAY)", margin + 10f, 52f, paintBold)
        
        val status = state.status.name
        val rulePack = game.rules.name
        // The date is formatted at render time, and this call runs once per page.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val dateStr = sdf.format(Date())
        canvas.drawText("Rule Pack: $rulePack | Status: $status | Generated: $dateStr", margin + 10f, 65f, paintText)

        // Scores on the Right side of header
        val paintScore = Paint().apply {
            color = Color.rgb(180, 20, 20)
            textSize = 20f
            isFakeBoldText = true
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
        }
        // With RIGHT alignment, x marks the text's right edge, so a wider score grows leftward
        // from 12pt inside the header border.
        canvas.drawText("${sheet.homeScore} - ${sheet.awayScore}", PAGE_WIDTH - margin - 12f, 48f, paintScore)
        
        val paintScoreLabel = Paint().apply {
            color = Color.GRAY
            textSize = 8f
            textAlign = Paint.Align.RIGHT
            isAntiAlias = true
        }
        canvas.drawText("FINAL SCORE", PAGE_WIDTH - margin - 12f, 62f, paintScoreLabel)

        // Running baseline for the left column. The right column keeps its own cursor (curY3)
        // starting at the same top.
        var currentY = 90f

        // 2. Period Breakdown Table
        canvas.drawText("PERIOD BREAKDOWN", margin, currentY, paintBold)
        currentY += 6f
        
        val tableColWidth = 42f
        // The header row is "Team", then one label per period, then "Total". The first column is
        // 80 wide and the rest 42, so three periods give 80 + 5*42 = 290pt.
        val labels = listOf("Team") + sheet.periods.map { it.label } + listOf("Total")
        
        var curX = margin
        labels.forEachIndexed { i, label ->
            val w = if (i == 0) 80f else tableColWidth
            canvas.drawRect(curX, currentY, curX + w, currentY + 14f, paintFillHeader)
            canvas.drawRect(curX, currentY, curX + w, currentY + 14f, paintBorder)
            canvas.drawText(label, curX + 4f, currentY + 10f, paintBold)
            curX += w
        }
        currentY += 14f

        // Home Team Row
        val homeRow = listOf(game.home.abbreviation) +
                sheet.periods.map { it.homeGoals.toString() } +
                listOf(sheet.homeScore.toString())
        curX = margin
        homeRow.forEachIndexed { i, val_ ->
            val w = if (i == 0) 80f else tableColWidth
            canvas.drawRect(curX, currentY, curX + w, currentY + 14f, paintBorder)
            // The team abbreviation (first cell) and the total (last cell) are bold. Per-period
            // goals use the regular paint.
            val paint = if (i == 0 || i == homeRow.lastIndex) paintBold else paintText
            canvas.drawText(val_, curX + 4f, currentY + 10f, paint)
            curX += w
        }
        currentY += 14f

        // Away Team Row
        val awayRow = listOf(game.away.abbreviation) +
                sheet.periods.map { it.awayGoals.toString() } +
                listOf(sheet.awayScore.toString())
        curX = margin
        awayRow.forEachIndexed { i, val_ ->
            val w = if (i == 0) 80f else tableColWidth
            canvas.drawRect(curX, currentY, curX + w, currentY + 14f, paintBorder)
            val paint = if (i == 0 || i == awayRow.lastIndex) paintBold else paintText
            canvas.drawText(val_, curX + 4f, currentY + 10f, paint)
            curX += w
        }
        // The larger 26pt step leaves space above the next section title's baseline.
        currentY += 26f

        // 3. Scoring Log Table
        val startY2 = currentY
        canvas.drawText("SCORING LOG", margin, currentY, paintBold)
        currentY += 6f
        
        // Widths sum to 380, so with the 24pt margin the table ends at x=404, just left of the 420
        // column.
        val scoringHeaders = listOf(
            "Per" to 26f,
            "Time" to 38f,
            "Team" to 34f,
            "Goal" to 110f,
            "Assists" to 140f,
            "Type" to 32f
        )
        curX = margin
        scoringHeaders.forEach { (label, w) ->
            canvas.drawRect(curX, currentY, curX + w, currentY + 13f, paintFillHeader)
            canvas.drawRect(curX, currentY, curX + w, currentY + 13f, paintBorder)
            canvas.drawText(label, curX + 3f, currentY + 9.5f, paintBold)
            curX += w
        }
        currentY += 13f

        // Undone events are dropped, and goals keep the order of state.events.
        val goals = state.events
            .filter { !it.undone }
            .filter { it.payload is EventPayload.Goal }

        // Lookup table over both rosters. If an id appears on both, associateBy keeps the away
        // entry, because it comes last.
        val allPlayers = (game.homeRoster + game.awayRoster).associateBy { it.id }

        if (goals.isEmpty()) {
            // After the header loop, curX is 404, so the placeholder row spans the full table
            // width.
            canvas.drawRect(margin, currentY, curX, currentY + 13f, paintBorder)
            canvas.drawText("No goals scored.", margin + 4f, currentY + 9.5f, paintText)
            currentY += 13f
        } else {
            // At most 10 goals are listed, while the header score still comes from sheet.homeScore
            // and awayScore.
            goals.take(10).forEach { ev ->
                val goal = ev.payload as EventPayload.Goal
                curX = margin
                // A scorer id not found in either roster shows as "Unknown". Assists that cannot
                // be resolved are silently omitted, and when neither resolves the cell shows "-".
                val scorer = allPlayers[goal.scorerId]?.let { "#${it.number} ${it.name}" } ?: "Unknown"
                val a1 = goal.primaryAssistId?.let { allPlayers[it]?.let { p -> "#${p.number} ${p.name}" } }
                val a2 = goal.secondaryAssistId?.let { allPlayers[it]?.let { p -> "#${p.number} ${p.name}" } }
                val assistStr = listOfNotNull(a1, a2).joinToString(", ").ifEmpty { "-" }
                val teamAbbr = if (goal.team == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                
                val cells = listOf(
                    ev.period.toString() to 26f,
                    formatClock(ev.clockRemainingMs) to 38f,
                    teamAbbr to 34f,
                    scorer to 110f,
                    assistStr to 140f,
                    goal.strength.name to 32f
                )
                var dx = margin
                cells.forEach { (feed, w) ->
                    canvas.drawRect(dx, currentY, dx + w, currentY + 12f, paintBorder)
                    // Cell text is cut to 22 characters without measuring its width, so wide
                    // glyphs can still run past the cell border.
                    canvas.drawText(feed.take(22), dx + 3f, currentY + 9f, paintText)
                    dx += w
                }
                currentY += 12f
            }
        }

        // 4. Penalty Log Table
        val col2Right = 420f
        var curY3 = startY2
        canvas.drawText("PENALTY LOG", col2Right, curY3, paintBold)
        curY3 += 6f
        
        // Widths sum to 310, so the table runs from 420 to 730, inside the 768 right margin.
        val penaltyHeaders = listOf(
            "Per" to 26f,
            "Team" to 34f,
            "No." to 28f,
            "Infraction" to 150f,
            "Min" to 30f,
            "Time" to 42f
        )
        var curX3 = col2Right
        penaltyHeaders.forEach { (label, w) ->
            canvas.drawRect(curX3, curY3, curX3 + w, curY3 + 13f, paintFillHeader)
            canvas.drawRect(curX3, curY3, curX3 + w, curY3 + 13f, paintBorder)
            canvas.drawText(label, curX3 + 3f, curY3 + 9.5f, paintBold)
            curX3 += w
        }
        curY3 += 13f
        
        val penalties = state.events
            .filter { !it.undone }
            .filter { it.payload is EventPayload.Penalty }

        if (penalties.isEmpty()) {
            canvas.drawRect(col2Right, curY3, curX3, curY3 + 13f, paintBorder)
            canvas.drawText("No penalties assessed.", col2Right + 4f, curY3 + 9.5f, paintText)
            curY3 += 13f
        } else {
            penalties.take(10).forEach { ev ->
                val penalty = ev.payload as EventPayload.Penalty
                curX3 = col2Right
                val player = allPlayers[penalty.playerId]
                val numStr = player?.number?.toString() ?: "-"
                val teamAbbr = if (penalty.team == TeamSide.HOME) game.home.abbreviation else game.away.abbreviation
                // Integer division floors the duration to whole minutes, with a minimum of 1. For
                // example, 120000 ms gives "2", 150000 ms gives "2", and 30000 ms gives 0, which
                // is raised to "1".
                val minStr = (penalty.durationMs / (1000L * 60L)).coerceAtLeast(1L).toString()
                // When no infraction text is given, the cell falls back to the penalty kind's enum
                // name.
                val infr = penalty.infraction ?: penalty.kind.name
                
                val cells = listOf(
                    ev.period.toString() to 26f,
                    teamAbbr to 34f,
                    numStr to 28f,
                    infr to 150f,
                    minStr to 30f,
                    formatClock(ev.clockRemainingMs) to 42f
                )
                var dx = col2Right
                cells.forEach { (feed, w) ->
                    canvas.drawRect(dx, curY3, dx + w, curY3 + 12f, paintBorder)
                    canvas.drawText(feed.take(24), dx + 3f, curY3 + 9f, paintText)
                    dx += w
                }
                curY3 += 12f
            }
        }

        // 5. Rosters Section (split Home and Away)
        val rosterStartY = maxOf(currentY, curY3) + 16f
        drawTeamRosterTable(canvas, margin, rosterStartY, "${game.home.name} (HOME)", sheet.box.home.lines, paintBorder, paintFillHeader, paintBold, paintText)
        drawTeamRosterTable(canvas, col2Right, rosterStartY, "${game.away.name} (AWAY)", sheet.box.away.lines, paintBorder, paintFillHeader, paintBold, paintText)

        // A roster table needs at most 6 + 12 (header) + 8*11 (rows) = 106pt below its title, so
        // the fixed 140pt offset keeps the goaltending section clear of it.
        val goalieY = rosterStartY + 140f

        // 6. Goaltending Summary
        canvas.drawText("GOALTENDING SUMMARY", margin, goalieY, paintBold)
        val homeGoalies = sheet.box.home.goalies.map { it to game.home.abbreviation }
        val awayGoalies = sheet.box.away.goalies.map { it to game.away.abbreviation }
        // Home goalies come first, then away goalies. This list has no row limit, unlike the other
        // tables.
        val combinedGoalies = homeGoalies + awayGoalies
        
        var cgy = goalieY + 6f
        val goalieCols = listOf(
            "Team" to 40f,
            "Goalie" to 140f,
            "SA" to 30f,
            "SV" to 30f,
            "GA" to 30f,
            "TOI" to 45f,
            "SV%" to 45f
        )
        // The columns sum to 360, so gcx ends at 384. The empty-state row uses that value as its
        // right edge.
        var gcx = margin
        goalieCols.forEach { (label, w) ->
            canvas.drawRect(gcx, cgy, gcx + w, cgy + 12f, paintFillHeader)
            canvas.drawRect(gcx, cgy, gcx + w, cgy + 12f, paintBorder)
            canvas.drawText(label, gcx + 3f, cgy + 9f, paintBold)
            gcx += w
        }
        cgy += 12f
        
        if (combinedGoalies.isEmpty()) {
            canvas.drawRect(margin, cgy, gcx, cgy + 12f, paintBorder)
            canvas.drawText("No goaltender statistics recorded.", margin + 4f, cgy + 9f, paintText)
        } else {
            combinedGoalies.forEach { (line, team) ->
                gcx = margin
                // savePct prints with three decimals in US locale (0.9166 becomes "0.917"). A null
                // savePct prints "-".
                val cells = listOf(
                    team to 40f,
                    "#${line.player.number} ${line.player.name}" to 140f,
                    line.shotsAgainst.toString() to 30f,
                    line.saves.toString() to 30f,
                    line.goalsAgainst.toString() to 30f,
                    formatClock(line.toiMs) to 45f,
                    (line.savePct?.let { String.format(Locale.US, "%.3f", it) } ?: "-") to 45f
                )
                cells.forEach { (feed, w) ->
                    canvas.drawRect(gcx, cgy, gcx + w, cgy + 12f, paintBorder)
                    canvas.drawText(feed, gcx + 3f, cgy + 9f, paintText)
                    gcx += w
                }
                cgy += 12f
            }
        }

        // 7. Incident Reports Summary
        val col2GoalieX = 420f
        val col2GoalieY = goalieY
        canvas.drawText("REFEREE INCIDENT REPORT", col2GoalieX, col2GoalieY, paintBold)
        var curY4 = col2GoalieY + 6f
        
        // Widths sum to 348, so the table ends exactly at 768, the right margin.
        val incidentHeaders = listOf(
            "Per" to 26f,
            "Time" to 34f,
            "Player" to 110f,
            "Infraction / Details" to 178f
        )
        var curX4 = col2GoalieX
        incidentHeaders.forEach { (label, w) ->
            canvas.drawRect(curX4, curY4, curX4 + w, curY4 + 12f, paintFillHeader)
            canvas.drawRect(curX4, curY4, curX4 + w, curY4 + 12f, paintBorder)
            canvas.drawText(label, curX4 + 3f, curY4 + 9f, paintBold)
            curX4 += w
        }
        curY4 += 12f

        if (state.incidentReports.isEmpty()) {
            canvas.drawRect(col2GoalieX, curY4, curX4, curY4 + 12f, paintBorder)
            canvas.drawText("No major incidents or disciplinary reviews filed.", col2GoalieX + 4f, curY4 + 9f, paintText)
        } else {
            // At most 4 reports are shown, and each cell is cut to 30 characters.
            state.incidentReports.take(4).forEach { report ->
                curX4 = col2GoalieX
                // Both a null playerId and an id missing from the rosters show as "Bench / Staff".
                val playerStr = report.playerId?.let { allPlayers[it]?.let { p -> "#${p.number} ${p.name}" } } ?: "Bench / Staff"
                val cells = listOf(
                    "P${report.period}" to 26f,
                    formatClock(report.clockRemainingMs) to 34f,
                    playerStr to 110f,
                    "${report.ruleViolated}: ${report.details}" to 178f
                )
                cells.forEach { (feed, w) ->
                    canvas.drawRect(curX4, curY4, curX4 + w, curY4 + 12f, paintBorder)
                    canvas.drawText(feed.take(30), curX4 + 3f, curY4 + 9f, paintText)
                    curX4 += w
                }
                curY4 += 12f
            }
        }

        // 8. Authorized Signatures Rendering (from Vector Paths!)
        val bootY = PAGE_HEIGHT - 65f
        canvas.drawLine(margin, bootY, PAGE_WIDTH - margin, bootY, paintBorder)
        
        // 744 / 4 = 186pt per box, so the boxes start at x = 24, 210, 396 and 582.
        val signatureBoxWidth = boxWidth / 4f
        // Signatures are keyed by their role enum's name, and a later signature with the same role
        // replaces an earlier one. The lookups below use the literal keys "HOME", "AWAY" and
        // "REFEREE".
        val signatures = state.signatures.associateBy { it.role.name }
        
        val bootLabels = listOf(
            "Home Coach" to (signatures["HOME"] to sheet.homeStaff.coach),
            "Away Coach" to (signatures["AWAY"] to sheet.awayStaff.coach),
            "Referee" to (signatures["REFEREE"] to sheet.officials.referee),
            "Scorekeeper" to (null to sheet.officials.scorekeeper)
        )

        bootLabels.forEachIndexed { index, (label, sigPair) ->
            val (signature, fallbackName) = sigPair
            val baseX = margin + (index * signatureBoxWidth)
            val textWidth = signatureBoxWidth - 6f
            val signatureHeight = 55f
            
            // Draw role label
            canvas.drawText(label.uppercase(), baseX + 6f, bootY + 12f, paintBold)
            
            // The printed name is the signature's name if there is one, otherwise the staff name,
            // and "Unsigned" when that name is empty.
            val signerName = signature?.name ?: fallbackName.ifEmpty { "Unsigned" }
            // SimpleDateFormat uses the device's default time zone, so the signed time is shown in
            // local time.
            val sdfShort = SimpleDateFormat("MM/dd HH:mm", Locale.US)
            val timeStr = signature?.let { sdfShort.format(Date(it.signedAtEpochMs)) } ?: "Pending"
            canvas.drawText("$signerName • $timeStr", baseX + 6f, bootY + 22f, paintText)
            
            // Draw Vector Signature or Stamp in the box!
            val sigRectY = bootY + 24f
            val sigRectHeight = signatureHeight - 24f
            drawVectorSignatureOrStamp(canvas, baseX, sigRectY, textWidth, sigRectHeight, signature?.signatureData, signerName, paintText)
        }
    }

    /**
     * Chooses among three renderings: a blank line when there is no data, a red stamp box when the
     * data starts with "stamp:", and otherwise parsed vector strokes scaled into the box.
     */
    private fun drawVectorSignatureOrStamp(
        canvas: Canvas,
        bX: Float,
        bY: Float,
        w: Float,
        h: Float,
        sigData: String?,
        signerName: String,
        paintText: Paint
    ) {
        if (sigData.isNullOrBlank()) {
            // Unsigned
            canvas.drawText("Signature: ________________", bX + 6f, bY + 18f, paintText)
            return
        }

        // Handle official Stamps
        if (sigData.startsWith("stamp:")) {
            // Parts are split on ":", so "stamp:REFEREE:Name" gives role REFEREE and name Name. A
            // name containing ":" is cut at its first colon. Bare "stamp:" yields an empty role
            // rather than "CERTIFIED", because split keeps the trailing empty part.
            val parts = sigData.split(":")
            val role = parts.getOrNull(1) ?: "CERTIFIED"
            val name = parts.getOrNull(2) ?: signerName
            
            // The stamp rectangle is w - 12 wide (from bX+4 to bX+w-8) and spans from 2pt below
            // the top to the bottom of the area.
            val stampRect = RectF(bX + 4f, bY + 2f, bX + w - 8f, bY + h)
            val stampBorder = Paint().apply {
                color = Color.rgb(180, 20, 20)
                style = Paint.Style.STROKE
                strokeWidth = 1.2f
                isAntiAlias = true
            }
            val stampFill = Paint().apply {
                color = Color.rgb(255, 235, 235)
                style = Paint.Style.FILL
            }
            
            canvas.drawRoundRect(stampRect, 3f, 3f, stampFill)
            canvas.drawRoundRect(stampRect, 3f, 3f, stampBorder)
            
            val paintStampText = Paint().apply {
                color = Color.rgb(180, 20, 20)
                textSize = 7f
                isFakeBoldText = true
                isAntiAlias = true
            }
            canvas.drawText("OFFICIAL STAMP: $role", bX + 8f, bY + 12f, paintStampText)
            canvas.drawText(name.take(20), bX + 8f, bY + 22f, paintStampText)
            return
        }

        // Decode "x:y,x:y;x:y..." strokes
        fun parsePoints(stroke: String): List<Pair<Float, Float>> {
            return stroke.split(",").mapNotNull { ptStr ->
                val coords = ptStr.split(":")
                if (coords.size == 2) {
                    val x = coords[0].toFloatOrNull()
                    val y = coords[1].toFloatOrNull()
                    if (x != null && y != null) Pair(x, y) else null
                } else null
            }
        }

        // Strokes are separated by ";". allPoints pools every stroke and is used only to compute
        // bounds and the scale.
        val strokes = sigData.split(";")
        val allPoints = strokes.flatMap { parsePoints(it) }

        // At least two valid points in total are needed. A single point, or data with no valid
        // points, falls back to printing the name.
        if (allPoints.size > 1) {
            // Scale and translate the vector signature to fill the text bounding box
            val minX = allPoints.minOf { it.first }
            val maxX = allPoints.maxOf { it.first }
            val minY = allPoints.minOf { it.second }
            val maxY = allPoints.maxOf { it.second }
            
            // Flooring each extent at 10 prevents division by zero, and keeps a nearly flat stroke
            // from being stretched to a huge scale.
            val rawWidth = (maxX - minX).coerceAtLeast(10f)
            val rawHeight = (maxY - minY).coerceAtLeast(10f)
            
            val targetWidth = w - 12f
            val targetHeight = (h - 4f).coerceAtLeast(10f)
            
            // Keep aspect ratio
            val scale = minOf((targetWidth / rawWidth), (targetHeight / rawHeight)).coerceIn(0.01f, 2.0f)
            
            // Each point maps as x*scale + offsetX. The offset centers the scaled width, for
            // example (168 - 300*0.27)/2 = 43.5, then subtracts minX*scale so the leftmost point
            // lands at the start of the centered area.
            val offsetX = bX + 6f + (targetWidth - (rawWidth * scale)) / 2f - (minX * scale)
            val offsetY = bY + 2f + (targetHeight - (rawHeight * scale)) / 2f - (minY * scale)
            
            val pPath = Paint().apply {
                color = Color.rgb(15, 23, 42)
                style = Paint.Style.STROKE
                strokeWidth = 1.0f
                isAntiAlias = true
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
            
            strokes.forEach { strokeStr ->
                val pts = parsePoints(strokeStr)
                // Strokes with a single point still count toward the bounds, but they draw
                // nothing.
                if (pts.size > 1) {
                    val dPath = Path()
                    dPath.moveTo(pts[0].first * scale + offsetX, pts[0].second * scale + offsetY)
                    for (i in 1 until pts.size) {
                        dPath.lineTo(pts[i].first * scale + offsetX, pts[i].second * scale + offsetY)
                    }
                    canvas.drawPath(dPath, pPath)
                }
            }
        } else {
            // Fallback to literal simple text signature
            canvas.drawText("Signature: $signerName", bX + 6f, bY + 18f, paintText)
        }
    }

    /**
     * Draws a title, a header and up to 8 player rows at startX. Columns sum to 344, so the home
     * table ends at 368 and the away table, starting at 420, ends at 764.
     */
    private fun drawTeamRosterTable(
        canvas: Canvas,
        startX: Float,
        startY: Float,
        title: String,
        lines: List<PlayerLine>,
        paintBorder: Paint,
        paintFillHeader: Paint,
        paintBold: Paint,
        paintText: Paint
    ) {
        canvas.drawText(title, startX, startY, paintBold)
        var cy = startY + 6f
        
        val cols = listOf(
            "#" to 22f,
            "Player" to 170f,
            "Pos" to 24f,
            "G" to 24f,
            "A" to 24f,
            "PTS" to 28f,
            "PIM" to 26f,
            "SOG" to 26f
        )
        
        var cx = startX
        cols.forEach { (label, w) ->
            canvas.drawRect(cx, cy, cx + w, cy + 12f, paintFillHeader)
            canvas.drawRect(cx, cy, cx + w, cy + 12f, paintBorder)
            canvas.drawText(label, cx + 3f, cy + 9f, paintBold)
            cx += w
        }
        cy += 12f
        
        // Only the first 8 lines are shown, in the order the box score supplies them.
        lines.take(8).forEach { line ->
            cx = startX
            
            // Affiliate, scratch and suspended markers take precedence, and the starting-goalie
            // marker appears only when none of them applies.
            val roleSuffix = when (line.player.rosterStatus) {
                PlayerRosterStatus.AFFILIATE -> " (AP)"
                PlayerRosterStatus.SCRATCH -> " (SCR)"
                PlayerRosterStatus.SUSPENDED -> " (SUSP)"
                else -> if (line.player.isStartingGoalie) " (G*)" else ""
            }
            // The member id is appended in brackets. Because the cell text is cut to 28 characters
            // below, a long name can hide the suffix and the member id.
            val labelOut = if (line.player.memberId != null) {
                "${line.player.name}$roleSuffix [${line.player.memberId}]"
            } else {
                "${line.player.name}$roleSuffix"
            }
            
            val cols = listOf(
                line.player.number.toString() to 22f,
                labelOut to 170f,
                line.player.position.name to 24f,
                line.goals.toString() to 24f,
                line.assists.toString() to 24f,
                line.points.toString() to 28f,
                line.pim.toString() to 26f,
                line.sog.toString() to 26f
            )
            
            cols.forEach { (feed, w) ->
                canvas.drawRect(cx, cy, cx + w, cy + 11f, paintBorder)
                canvas.drawText(feed.take(28), cx + 3f, cy + 8.5f, paintText)
                cx += w
            }
            cy += 11f
        }
    }
}
