/*
 * Renders a one-page coach analytics report for a game and saves it in the app cache as a PDF or a
 * PNG, and builds a send intent for sharing a saved file. Both exporters create an analytics
 * folder under cacheDir and name the file from the team abbreviations and a minute-level
 * timestamp. They then pass a Canvas to drawReport, which lays everything out in a fixed 792 by
 * 612 unit space. The PDF path draws straight onto a page of that size, while the PNG path scales
 * a 1200-pixel-wide bitmap canvas so the same coordinates fill it. drawReport counts period goals,
 * shots on goal and penalties from the events in GameState that are not undone, and takes the
 * player leaders from the sheet built by StatsProjector.
 */
package com.dordetor.ui.analytics

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.dordetor.domain.engine.StatsProjector
import com.dordetor.domain.model.Game
import com.dordetor.domain.model.GameState
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AnalyticsExporter {

    private const val PDF_WIDTH = 792 // US Letter
    private const val PDF_HEIGHT = 612

    private const val PNG_WIDTH = 1200
    /**
     * Ceiling division of 1200 * 612 / 792: (734400 + 791) / 792 = 928. The scaled template height
     * is about 927.27 pixels, so it never gets cut off at the bottom.
     */
    private const val PNG_HEIGHT = (PNG_WIDTH * PDF_HEIGHT + PDF_WIDTH - 1) / PDF_WIDTH

    /**
     * Exports the coach analytics report into a high-fidelity 1-page PDF document.
     */
    fun exportToPdf(context: Context, game: Game, state: GameState): File {
        val exportDir = File(context.cacheDir, "analytics")
        exportDir.mkdirs()

        // The timestamp only goes down to the minute. A second export for the same teams within
        // one minute gets the same name, and FileOutputStream then overwrites the earlier file.
        val dateStr = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
        val fileName = "Coach_Analytics_${game.home.abbreviation}_vs_${game.away.abbreviation}_$dateStr.pdf"
        val file = File(exportDir, fileName)

        val pdfDocument = PdfDocument()
        // The page uses the same logical size that drawReport receives, so one point matches one
        // layout unit with no scaling.
        val pageInfo = PdfDocument.PageInfo.Builder(PDF_WIDTH, PDF_HEIGHT, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas

        // Render common report canvas
        drawReport(
            canvas = canvas,
            width = PDF_WIDTH.toFloat(),
            height = PDF_HEIGHT.toFloat(),
            game = game,
            state = state
        )

        // The page must be finished before writeTo. PdfDocument refuses to write while a page is
        // still open.
        pdfDocument.finishPage(page)
        // use closes the stream even if writeTo throws. The document itself is closed only after a
        // successful write.
        FileOutputStream(file).use { pdfDocument.writeTo(it) }
        pdfDocument.close()

        return file
    }

    /**
     * Exports the coach analytics charts/reports into a professional high-res 2D PNG graphic.
     */
    fun exportToPng(context: Context, game: Game, state: GameState): File {
        val exportDir = File(context.cacheDir, "analytics")
        exportDir.mkdirs()

        val dateStr = SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())
        val fileName = "Coach_Chart_${game.home.abbreviation}_vs_${game.away.abbreviation}_$dateStr.png"
        val file = File(exportDir, fileName)

        // ARGB_8888 keeps full colour depth for the lossless PNG output.
        val bitmap = Bitmap.createBitmap(PNG_WIDTH, PNG_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Uniformly scale the 792x612 logical template coordinate system by the width ratio
        val scale = PNG_WIDTH / PDF_WIDTH.toFloat()
        // Every draw call in drawReport inherits this transform. It must therefore be applied
        // before drawReport runs, or the report would fill only the top-left 792 by 612 pixels.
        canvas.scale(scale, scale)

        // Render common report canvas
        drawReport(
            canvas = canvas,
            width = PDF_WIDTH.toFloat(),
            height = PDF_HEIGHT.toFloat(),
            game = game,
            state = state
        )

        // The quality argument is ignored for the lossless PNG format.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Creates a share intent that attaches the generated file through the app's FileProvider.
     */
    fun createShareIntent(context: Context, file: File, mimeType: String, subject: String): Intent {
        // The authority must match a FileProvider declared for this package. getUriForFile throws
        // IllegalArgumentException if the file's directory is not one that provider exposes.
        val fileUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, fileUri)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // This flag lets the receiving app read the content URI without the file being made
            // public.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * All x and y positions below are absolute values within a 792 by 612 layout. Only the
     * right-edge items use width and height, so card positions such as 380 and 400 assume the
     * width both exporters pass.
     */
    private fun drawReport(canvas: Canvas, width: Float, height: Float, game: Game, state: GameState) {
        // Light striking background
        val bgPaint = Paint().apply { color = Color.rgb(250, 252, 255) }
        canvas.drawRect(0f, 0f, width, height, bgPaint)

        // The sheet is used only for the top performers table. The period table, shot totals and
        // penalty figures are counted from state.events directly.
        val sheet = StatsProjector.sheet(game, state)

        // Draw elegant header banner
        val headerPaint = Paint().apply {
            color = Color.rgb(15, 32, 67) // Deep Ice Navy
            style = Paint.Style.FILL
        }
        // The header band spans from x 20 to width minus 20 (772) and from y 15 to 80. The title,
        // subtitle and score are drawn inside it.
        canvas.drawRoundRect(RectF(20f, 15f, width - 20f, 80f), 8f, 8f, headerPaint)

        val titlePaint = Paint().apply {
            color = Color.WHITE
            textSize = 18f
            isFakeBoldText = true
            isAntiAlias = true
        }
        canvas.drawText("DORDETOR COACH ANALYTICS & GAME INSIGHTS", 36f, 44f, titlePaint)

        val subtitlePaint = Paint().apply {
            color = Color.rgb(180, 210, 245)
            textSize = 11f
            isAntiAlias = true
        }
        // This is the date when the report is drawn, not a date taken from the game.
        val dateStr = SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(Date())
        canvas.drawText("${game.home.name} (${game.home.abbreviation}) vs ${game.away.name} (${game.away.abbreviation}) — $dateStr", 36f, 65f, subtitlePaint)

        // Draw Score Badge in header
        val scorePaint = Paint().apply {
            color = Color.rgb(240, 245, 255)
            textSize = 22f
            isFakeBoldText = true
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
        }
        // Right alignment anchors the end of the score text 36 units from the right edge, so
        // longer scores grow toward the left.
        canvas.drawText("${state.displayHomeScore} - ${state.displayAwayScore}", width - 36f, 54f, scorePaint)

        // Draw main cards
        val cardPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val cardStroke = Paint().apply {
            color = Color.rgb(215, 225, 235)
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        // Left Card 1: Scoring & SOG by Period
        val cardL1 = RectF(20f, 95f, 380f, 320f)
        canvas.drawRoundRect(cardL1, 8f, 8f, cardPaint)
        canvas.drawRoundRect(cardL1, 8f, 8f, cardStroke)

        val sectionTitlePaint = Paint().apply {
            color = Color.rgb(20, 30, 50)
            textSize = 12f
            isFakeBoldText = true
            isAntiAlias = true
        }
        canvas.drawText("📊 SCORING & SHOTS BY PERIOD", 36f, 120f, sectionTitlePaint)

        // Period stats table
        val tableHeaderPaint = Paint().apply {
            color = Color.rgb(100, 115, 130)
            textSize = 9.5f
            isFakeBoldText = true
            isAntiAlias = true
        }
        val tableTextPaint = Paint().apply {
            color = Color.rgb(30, 40, 55)
            textSize = 9.5f
            isAntiAlias = true
        }

        // The vertical flow in this card goes as follows: headers at 145, a rule at 152, the home
        // row at 172, the away row at 195, a rule at 210, the bar title at 232, the bar from 245
        // to 259, and the percentages at 280. Everything stays above the card bottom at 320.
        var rowY = 145f
        canvas.drawText("Team", 36f, rowY, tableHeaderPaint)
        canvas.drawText("P1", 140f, rowY, tableHeaderPaint)
        canvas.drawText("P2", 185f, rowY, tableHeaderPaint)
        canvas.drawText("P3", 230f, rowY, tableHeaderPaint)
        canvas.drawText("OT", 275f, rowY, tableHeaderPaint)
        canvas.drawText("Total SOG", 315f, rowY, tableHeaderPaint)

        rowY += 7f
        val lineStroke = Paint().apply { color = Color.rgb(230, 235, 240); strokeWidth = 0.8f }
        canvas.drawLine(36f, rowY, 364f, rowY, lineStroke)
        rowY += 20f

        // Aggregate Home Scores
        val homeP1 = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.HOME && it.period == 1 }
        val homeP2 = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.HOME && it.period == 2 }
        val homeP3 = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.HOME && it.period == 3 }
        // Every period above 3 is summed into the OT column, so two overtime periods appear as a
        // single number.
        val homeOT = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.HOME && it.period > 3 }

        val awayP1 = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY && it.period == 1 }
        val awayP2 = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY && it.period == 2 }
        val awayP3 = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY && it.period == 3 }
        val awayOT = state.events.count { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY && it.period > 3 }

        // && binds tighter than ||, so an event counts if it is an ON_GOAL shot by the team or a
        // goal by the team. The outer parentheses apply the undone check to both cases. For
        // example, 3 on-goal shots plus 2 goals gives 5.
        val homeT = state.events.count { !it.undone && (it.payload is com.dordetor.domain.model.EventPayload.Shot && it.payload.team == com.dordetor.domain.model.TeamSide.HOME && it.payload.outcome == com.dordetor.domain.model.ShotOutcome.ON_GOAL || it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.HOME) }
        val awayT = state.events.count { !it.undone && (it.payload is com.dordetor.domain.model.EventPayload.Shot && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY && it.payload.outcome == com.dordetor.domain.model.ShotOutcome.ON_GOAL || it.payload is com.dordetor.domain.model.EventPayload.Goal && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY) }

        canvas.drawText("${game.home.abbreviation} (Goals)", 36f, rowY, tableTextPaint)
        canvas.drawText("$homeP1", 145f, rowY, tableTextPaint)
        canvas.drawText("$homeP2", 190f, rowY, tableTextPaint)
        canvas.drawText("$homeP3", 235f, rowY, tableTextPaint)
        canvas.drawText("$homeOT", 280f, rowY, tableTextPaint)
        canvas.drawText("$homeT", 325f, rowY, tableTextPaint)
        rowY += 23f

        canvas.drawText("${game.away.abbreviation} (Goals)", 36f, rowY, tableTextPaint)
        canvas.drawText("$awayP1", 145f, rowY, tableTextPaint)
        canvas.drawText("$awayP2", 190f, rowY, tableTextPaint)
        canvas.drawText("$awayP3", 235f, rowY, tableTextPaint)
        canvas.drawText("$awayOT", 280f, rowY, tableTextPaint)
        canvas.drawText("$awayT", 325f, rowY, tableTextPaint)
        rowY += 15f
        canvas.drawLine(36f, rowY, 364f, rowY, lineStroke)
        rowY += 22f

        // Draw Efficiency bars
        canvas.drawText("Shot Differential & Shooting %", 36f, rowY, sectionTitlePaint)
        rowY += 13f
        // The floor of 1 prevents division by zero. With no shots for either side, homeRatio is 0
        // and the whole bar is drawn in the away colour.
        val totalShots = (homeT + awayT).coerceAtLeast(1)
        val homeRatio = homeT.toFloat() / totalShots.toFloat()
        val barW = 320f
        val barH = 14f

        val barHomePaint = Paint().apply { color = Color.rgb(30, 136, 229) }
        val barAwayPaint = Paint().apply { color = Color.rgb(229, 57, 53) }

        // The bar split is proportional to shots. For homeT 20 and awayT 10, the ratio is 0.667,
        // so the home bar ends near x 249 and the away bar fills the rest up to 356.
        canvas.drawRoundRect(RectF(36f, rowY, 36f + barW * homeRatio, rowY + barH), 4f, 4f, barHomePaint)
        canvas.drawRoundRect(RectF(36f + barW * homeRatio, rowY, 36f + barW, rowY + barH), 4f, 4f, barAwayPaint)
        rowY += 35f

        // Shot conversion percentages
        val pctHome = if (homeT > 0) String.format(Locale.US, "%.1f%%", (state.homeScore.toFloat() / homeT.toFloat()) * 100f) else "0.0%"
        val pctAway = if (awayT > 0) String.format(Locale.US, "%.1f%%", (state.awayScore.toFloat() / awayT.toFloat()) * 100f) else "0.0%"

        canvas.drawText("${game.home.abbreviation}: $homeT SOG ($pctHome)", 36f, rowY, tableTextPaint)
        canvas.drawText("${game.away.abbreviation}: $awayT SOG ($pctAway)", 220f, rowY, tableTextPaint)

        // Right Card 2: Discipline & Penalties breakdown
        val cardR1 = RectF(400f, 95f, width - 20f, 320f)
        canvas.drawRoundRect(cardR1, 8f, 8f, cardPaint)
        canvas.drawRoundRect(cardR1, 8f, 8f, cardStroke)

        val discRightX = 416f
        canvas.drawText("⚠️ DISCIPLINE & PENALTY BREAKDOWN", discRightX, 120f, sectionTitlePaint)

        // These filtered lists are kept because they feed the penalty counts, the PIM sums and the
        // infraction grouping below.
        val homePens = state.events.filter { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Penalty && it.payload.team == com.dordetor.domain.model.TeamSide.HOME }
        val awayPens = state.events.filter { !it.undone && it.payload is com.dordetor.domain.model.EventPayload.Penalty && it.payload.team == com.dordetor.domain.model.TeamSide.AWAY }

        // Durations are added up before the integer division, so partial minutes combine before
        // being truncated. For example, 90000 + 90000 ms gives 3 PIM, while a single 90000 ms
        // gives 1.
        val homePim = homePens.sumOf { (it.payload as com.dordetor.domain.model.EventPayload.Penalty).durationMs } / 60000L
        val awayPim = awayPens.sumOf { (it.payload as com.dordetor.domain.model.EventPayload.Penalty).durationMs } / 60000L

        var rightY = 150f
        canvas.drawText("${game.home.name}:", discRightX, rightY, sectionTitlePaint)
        // The counts are drawn at x 560, a fixed offset from the team name. Long team names are
        // not measured, so they can run into the counts.
        canvas.drawText("${homePens.size} penalties ($homePim PIM)", discRightX + 144f, rightY, tableTextPaint)
        rightY += 25f

        canvas.drawText("${game.away.name}:", discRightX, rightY, sectionTitlePaint)
        canvas.drawText("${awayPens.size} penalties ($awayPim PIM)", discRightX + 144f, rightY, tableTextPaint)
        rightY += 15f
        canvas.drawLine(discRightX, rightY, width - 36f, rightY, lineStroke)
        rightY += 22f

        canvas.drawText("Top Infractions Logged:", discRightX, rightY, tableHeaderPaint)
        rightY += 20f

        // Penalties with a null infraction are dropped here. If every penalty has a null
        // infraction, a line noting that no infraction names were logged is shown instead.
        // sortedByDescending is stable, so tied counts keep their first-seen order, with home
        // infractions first. The four rows start at y 232 and end near 304, inside the card bottom
        // at 320.
        val groupedInfractions = (homePens + awayPens)
            .mapNotNull { (it.payload as com.dordetor.domain.model.EventPayload.Penalty).infraction }
            .groupingBy { it }
            .eachCount()
            .toList()
            .sortedByDescending { it.second }
            .take(4)

        // homePens and awayPens come from the same filters used for the counts above, so the
        // choice of message matches the penalty totals shown.
        if (groupedInfractions.isEmpty()) {
            canvas.drawText(if (homePens.isEmpty() && awayPens.isEmpty()) "Clean game — no penalties recorded yet." else "No infraction names logged.", discRightX, rightY + 3f, tableTextPaint)
        } else {
            for ((inf, count) in groupedInfractions) {
                canvas.drawText("• $inf: $count infraction(s)", discRightX, rightY, tableTextPaint)
                rightY += 18f
            }
        }

        // Bottom Card: Top individual performers table grid
        val bottomCard = RectF(20f, 335f, width - 20f, height - 35f)
        canvas.drawRoundRect(bottomCard, 8f, 8f, cardPaint)
        canvas.drawRoundRect(bottomCard, 8f, 8f, cardStroke)

        canvas.drawText("🌟 TOP PERFORMERS & SCORING LEADERS", 36f, 360f, sectionTitlePaint)

        val topHeaderPaint = Paint().apply {
            color = Color.rgb(100, 115, 130)
            textSize = 9f
            isFakeBoldText = true
            isAntiAlias = true
        }

        // Headers sit at 385 and a rule at 392, and rows start at 412 with a 22-unit step. Six
        // rows end at 522, well inside the card bottom.
        var tableY = 385f
        canvas.drawText("Player", 36f, tableY, topHeaderPaint)
        canvas.drawText("Team", 220f, tableY, topHeaderPaint)
        canvas.drawText("Goals", 310f, tableY, topHeaderPaint)
        canvas.drawText("Assists", 380f, tableY, topHeaderPaint)
        canvas.drawText("Points", 450f, tableY, topHeaderPaint)
        canvas.drawText("+/-", 520f, tableY, topHeaderPaint)
        canvas.drawText("PIM", 580f, tableY, topHeaderPaint)
        canvas.drawText("SOG", 640f, tableY, topHeaderPaint)
        tableY += 7f
        canvas.drawLine(36f, tableY, width - 36f, tableY, lineStroke)
        tableY += 20f

        // Combine home and away leaders
        val allLeaders = (sheet.box.home.lines + sheet.box.away.lines)
            .sortedByDescending { it.points * 10 + it.goals }
            .take(6)

        for (line in allLeaders) {
            // Any line whose teamId does not match the home team id is labelled with the away
            // abbreviation.
            val team = if (line.player.teamId == game.home.id) game.home else game.away
            val abbr = team.abbreviation

            canvas.drawText("#${line.player.number} ${line.player.name}", 36f, tableY, tableTextPaint)
            canvas.drawText(abbr, 220f, tableY, tableTextPaint)
            canvas.drawText("${line.goals}", 315f, tableY, tableTextPaint)
            canvas.drawText("${line.assists}", 385f, tableY, tableTextPaint)
            canvas.drawText("${line.points}", 455f, tableY, tableTextPaint)
            // Only positive values get an explicit plus sign. Zero prints as 0, and negative
            // values already carry their minus sign.
            canvas.drawText(if (line.plusMinus > 0) "+${line.plusMinus}" else "${line.plusMinus}", 522f, tableY, tableTextPaint)
            canvas.drawText("${line.pim}", 585f, tableY, tableTextPaint)
            canvas.drawText("${line.sog}", 645f, tableY, tableTextPaint)
            tableY += 22f
        }

        // Footnote
        val footPaint = Paint().apply {
            color = Color.rgb(150, 160, 175)
            textSize = 8.5f
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
        // Centre alignment at width / 2 (396) and a baseline at 598 put the footnote between the
        // bottom card edge at 577 and the bottom of the page.
        canvas.drawText("Generated by DordeTor Professional Ice Hockey Platform • coach-platform.example/score", width / 2f, height - 14f, footPaint)
    }
}
