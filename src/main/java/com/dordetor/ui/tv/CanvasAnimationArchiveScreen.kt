package com.dordetor.ui.tv

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.animation.core.withInfiniteAnimationFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordetor.domain.model.BirthdayWishConfig

/** Every canvas animation of the TV board, numbered as the archive lists them. */
val ALL_CANVAS_ARCHIVE_ANIMATIONS: List<ArchiveAnimationSpec> =
    BREAK_ROTATION.mapIndexed { i, show ->
        ArchiveAnimationSpec.BreakShowItem(
            archiveNumber = i + 1,
            show = show,
            subtitle = "Intermission break show",
            canvasLayersSummary = "Score bar • stage header • canvas scene",
            accentColor = Color(0xFF3FB950),
        )
    } + listOf(
        ArchiveAnimationSpec.GoalCelebrationItem(16, 0, "🚨 TOP SHELF GOAL", "Glove-side top corner", "Ice • net • skater • goalie • puck • goal light", Color(0xFFFF5252)),
        ArchiveAnimationSpec.GoalCelebrationItem(17, 1, "🚨 LOW BLOCKER GOAL", "Low blocker side", "Ice • net • skater • goalie • puck • goal light", Color(0xFFFF5252)),
        ArchiveAnimationSpec.GoalCelebrationItem(18, 2, "🚨 FIVE-HOLE GOAL", "Between the pads", "Ice • net • skater • goalie • puck • goal light", Color(0xFFFF5252)),
        ArchiveAnimationSpec.GoalCelebrationItem(19, 3, "🚨 SNIPE GOAL", "High far side", "Ice • net • skater • goalie • puck • goal light", Color(0xFFFF5252)),
        ArchiveAnimationSpec.BirthdayWishItem(20, "🎂 BIRTHDAY WISH", "Goal cut-scene with cake, fireworks and banner", "Ice • skater • goalie • cake • fireworks • banner", Color(0xFFFF2A85)),
    ) + PenaltyAnimationType.entries.mapIndexed { i, type ->
        ArchiveAnimationSpec.PenaltyCallItem(21 + i, type, "Rink spotlight • figures • call banner")
    }

private val ARCHIVE_AWAY_COLOR = Color(0xFF58A6FF)
private val ARCHIVE_HOME_COLOR = Color(0xFFFF5252)
private val ARCHIVE_BIRTHDAY_WISH = BirthdayWishConfig(enabled = true, recipientName = "Jordan")

/** Draws [spec] at [progress] (0..1 of its duration) filling the space it is given. */
@Composable
fun ArchiveCanvasStageViewport(spec: ArchiveAnimationSpec, progress: Float, pulse: Float, turnNum: Int) {
    Box(modifier = Modifier.fillMaxSize()) {
        when (spec) {
            is ArchiveAnimationSpec.BreakShowItem -> BreakShowStageContent(
                spec.show, "AWAY", "HOME", 2, 3, 18, 22, ARCHIVE_AWAY_COLOR, ARCHIVE_HOME_COLOR,
                progress, pulse, turnNum, Modifier.fillMaxSize(),
            )
            is ArchiveAnimationSpec.GoalCelebrationItem ->
                HockeyGoalAnimationCanvas(spec.variant, progress, pulse, ARCHIVE_HOME_COLOR, Modifier.fillMaxSize())
            is ArchiveAnimationSpec.BirthdayWishItem ->
                BirthdayWishAnimationCanvas(ARCHIVE_BIRTHDAY_WISH, progress, pulse, Modifier.fillMaxSize())
            is ArchiveAnimationSpec.PenaltyCallItem -> HockeyPenaltyAnimationCanvas(
                animType = spec.penaltyType,
                progress = progress,
                strobeAlpha = pulse,
                penaltyTeamColor = ARCHIVE_HOME_COLOR,
                opponentTeamColor = ARCHIVE_AWAY_COLOR,
                callLabel = spec.penaltyType.defaultInfractionName.uppercase(),
                pimMins = 2,
                jerseyNumberText = "#${spec.penaltyType.defaultJerseyNumber}",
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/** Selects [spec] on the stage and plays it from the start. */
fun ArchiveSpecClickAction(
    spec: ArchiveAnimationSpec,
    selectedSpec: MutableState<ArchiveAnimationSpec>,
    manualProgress: MutableFloatState,
    isPlaying: MutableState<Boolean>,
): () -> Unit = {
    selectedSpec.value = spec
    manualProgress.floatValue = 0f
    isPlaying.value = true
}

/** Body of one archive list card. */
@Composable
fun ColumnScope.ArchiveSpecCardContent(spec: ArchiveAnimationSpec, isSelected: Boolean, isPlaying: MutableState<Boolean>) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "#${spec.archiveNumber.toString().padStart(2, '0')}",
                color = spec.accentColor,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.Black,
            )
            Text(spec.title, color = Color.White, fontWeight = FontWeight.Bold)
            if (isSelected && isPlaying.value) {
                Text("▶ PLAYING", color = Color(0xFF3FB950), fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
        }
        Text(spec.subtitle, color = Color(0xFF8B949E), fontSize = 12.sp)
        Text(
            "${spec.category.label} • ${spec.durationSeconds}s • ${spec.sourceFile}",
            color = spec.category.badgeColor,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
        )
        Text(spec.canvasLayersSummary, color = Color(0xFF6E7681), fontSize = 10.sp)
    }
}

/** Browses every canvas animation by category, with a stage that plays or scrubs the selected one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CanvasAnimationArchiveScreen(onBack: () -> Unit) {
    val category = remember { mutableStateOf(ArchiveAnimationCategory.ALL) }
    val selectedSpec = remember { mutableStateOf(ALL_CANVAS_ARCHIVE_ANIMATIONS.first()) }
    val manualProgress = remember { mutableFloatStateOf(0f) }
    val isPlaying = remember { mutableStateOf(true) }
    val fullscreen = remember { mutableStateOf(false) }
    val specs = ALL_CANVAS_ARCHIVE_ANIMATIONS.filter {
        category.value == ArchiveAnimationCategory.ALL || it.category == category.value
    }

    val pulse by rememberInfiniteTransition(label = "archivePulse").animateFloat(
        initialValue = 0.45f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(360, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pulse",
    )
    // Plays the selected spec in a loop over its own duration.
    LaunchedEffect(isPlaying.value, selectedSpec.value) {
        var last = withInfiniteAnimationFrameMillis { it }
        while (isPlaying.value) {
            val now = withInfiniteAnimationFrameMillis { it }
            manualProgress.floatValue =
                (manualProgress.floatValue + (now - last) / (selectedSpec.value.durationSeconds * 1000f)) % 1f
            last = now
        }
    }

    fun step(delta: Int) {
        val index = specs.indexOfFirst { it.id == selectedSpec.value.id }
        ArchiveSpecClickAction(specs[(index + delta).mod(specs.size)], selectedSpec, manualProgress, isPlaying)()
    }

    if (fullscreen.value) {
        Box(modifier = Modifier.fillMaxSize().background(Color(0xFF06090F))) {
            ArchiveCanvasStageViewport(selectedSpec.value, manualProgress.floatValue, pulse, 0)
            Button(
                onClick = { fullscreen.value = false },
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                content = ComposableSingletonsCanvasAnimationArchiveScreenKt.exitFullscreenButtonContent,
            )
        }
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsCanvasAnimationArchiveScreenKt.archiveTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsCanvasAnimationArchiveScreenKt.backIcon)
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(ArchiveAnimationCategory.entries) { c ->
                    FilterChip(
                        selected = category.value == c,
                        onClick = { category.value = c },
                        label = { Text(c.label) },
                    )
                }
            }
            // Stage
            Box(modifier = Modifier.fillMaxWidth().height(280.dp).background(Color(0xFF06090F))) {
                ArchiveCanvasStageViewport(selectedSpec.value, manualProgress.floatValue, pulse, 0)
                Box(modifier = Modifier.align(Alignment.TopEnd)) {
                    ComposableSingletonsCanvasAnimationArchiveScreenKt.jumbotronBadge()
                }
            }
            Text(selectedSpec.value.title, fontWeight = FontWeight.Black)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { step(-1) }, content = ComposableSingletonsCanvasAnimationArchiveScreenKt.previousAnimationIcon)
                TextButton(onClick = { isPlaying.value = !isPlaying.value }) {
                    Text(if (isPlaying.value) "Pause" else "Play")
                }
                Slider(
                    value = manualProgress.floatValue,
                    onValueChange = {
                        isPlaying.value = false
                        manualProgress.floatValue = it
                    },
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = { step(1) }, content = ComposableSingletonsCanvasAnimationArchiveScreenKt.nextAnimationIcon)
                IconButton(
                    onClick = { fullscreen.value = true },
                    content = ComposableSingletonsCanvasAnimationArchiveScreenKt.fullscreenStageIcon,
                )
            }
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(specs, key = { it.id }) { spec ->
                    ArchiveSpecItemContent(spec, isPlaying, manualProgress, selectedSpec)
                }
            }
        }
    }
}
