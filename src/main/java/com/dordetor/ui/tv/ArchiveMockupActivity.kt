/*
 * Shows one entry of ALL_CANVAS_ARCHIVE_ANIMATIONS full screen on a dark background, frozen at the
 * frame four seconds in, and keeps the screen on. The index of the shown entry is a Compose int
 * state. The launch intent and any later intent set it from the "specIndex" extra, clamped to the
 * list's range, and the composition redraws when it changes. With "autoExport" set, a launched
 * effect steps the state through every entry and saves a PixelCopy of the window as a PNG in a
 * "mockups_4s" folder under the external files directory.
 */
package com.dordetor.ui.tv

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class ArchiveMockupActivity : ComponentActivity() {

    /**
     * Written by onCreate, onNewIntent and the export loop and read inside setContent, so each
     * write recomposes the stage with another spec.
     */
    private val currentSpecIndexState = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Pick the starting spec from the intent extras
        val targetIndex = intent.getIntExtra("specIndex", 0)
        // Clamping keeps a bad extra from indexing past the list: 99 becomes the last index and -3
        // becomes 0.
        currentSpecIndexState.intValue = targetIndex.coerceIn(0, ALL_CANVAS_ARCHIVE_ANIMATIONS.lastIndex)
        
        val autoExport = intent.getBooleanExtra("autoExport", false)

        setContent {
            val specIndex = currentSpecIndexState.intValue
            val spec = ALL_CANVAS_ARCHIVE_ANIMATIONS[specIndex]

            // Show the frame at 4 seconds into the animation
            val sampleTime = 4.0f
            // A spec lasting 8 seconds gives 0.5, while one lasting 3 seconds gives 1.33, which is
            // clamped to 1, its final frame.
            val progressValue = (sampleTime / spec.durationSeconds).coerceIn(0f, 1f)

            if (autoExport) {
                // Keyed on Unit, the export starts once and is not restarted by the recompositions
                // that its own index changes cause.
                androidx.compose.runtime.LaunchedEffect(Unit) {
                    val outputFolder = java.io.File(getExternalFilesDir(null), "mockups_4s")
                    outputFolder.mkdirs()

                    for (idx in ALL_CANVAS_ARCHIVE_ANIMATIONS.indices) {
                        // The loop overwrites the shown index, so the last spec stays on screen
                        // when the export finishes.
                        currentSpecIndexState.intValue = idx
                        // Give the new spec time to render before capturing
                        kotlinx.coroutines.delay(350) 

                        val currentSpec = ALL_CANVAS_ARCHIVE_ANIMATIONS[idx]
                        // Index 0 gives a name starting "mockup_01_", followed by the spec id.
                        val fileName = "mockup_${(idx + 1).toString().padStart(2, '0')}_${currentSpec.id}.png"
                        val imageFile = java.io.File(outputFolder, fileName)
                        
                        // This only starts the copy; the file is written later in the PixelCopy
                        // callback.
                        captureWindowToPng(imageFile)
                        kotlinx.coroutines.delay(100)
                    }
                    android.util.Log.i("ArchiveMockup", "COMPLETE_DIR: ${outputFolder.absolutePath}")
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF06090F)),
                contentAlignment = Alignment.Center
            ) {
                ArchiveCanvasStageViewport(
                    spec,
                    progressValue,
                    1.0f,
                    0
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent see this one.
        setIntent(intent)
        // Defaults to the current index, so an intent without the extra leaves the shown spec
        // unchanged.
        val targetIndex = intent.getIntExtra("specIndex", currentSpecIndexState.intValue)
        currentSpecIndexState.intValue = targetIndex.coerceIn(0, ALL_CANVAS_ARCHIVE_ANIMATIONS.lastIndex)
    }

    private fun captureWindowToPng(outFile: java.io.File) {
        val view = window.decorView
        // Before the decor view is laid out, this returns without writing a file.
        if (view.width <= 0 || view.height <= 0) return

        val bitmap = android.graphics.Bitmap.createBitmap(
            view.width,
            view.height,
            android.graphics.Bitmap.Config.ARGB_8888
        )

        // Copies the window's rendered pixels into bitmap and calls back on the main looper; any
        // result other than SUCCESS writes no file and logs nothing.
        android.view.PixelCopy.request(
            window,
            bitmap,
            { copyResult ->
                if (copyResult == android.view.PixelCopy.SUCCESS) {
                    try {
                        // use closes the stream even when compress or the write throws, and the
                        // catch below logs the failure.
                        java.io.FileOutputStream(outFile).use { out ->
                            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
                        }
                        android.util.Log.i("ArchiveMockup", "Captured: ${outFile.name}")
                    } catch (e: Exception) {
                        android.util.Log.e("ArchiveMockup", "Error saving PNG", e)
                    }
                }
            },
            android.os.Handler(android.os.Looper.getMainLooper())
        )
    }
}
