/*
 * Synthesizes game sound effects and a birthday tune as 16-bit mono PCM at 44,100 Hz, and plays
 * each through a static-mode AudioTrack inside a coroutine. Every play call runs stop() first, so
 * starting a new sound cuts off the previous one and each instance tracks one job and one track.
 * Generated waves go into a process-wide cache keyed by sound kind and length, so repeat plays
 * skip synthesis. Horn and buzzer share playWaveAsync with game/sonification attributes, while the
 * song builds its own media/music track and can loop.
 */
package com.dordetor.ui.live

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 用 AudioTrack 合成球場風格音效與生日歌（正弦波疊加，不用方波）。
 */
class ArenaSoundEffects(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) {
    /**
     * Set by the playing coroutine once its track is built, and cleared by stop(); null means
     * there is no track to halt.
     */
    private var activeTrack: AudioTrack? = null
    /**
     * stop() cancels this job, so the coroutine's delay throws and its finally block releases the
     * track.
     */
    private var activeJob: Job? = null

    /** 進球號角：四個泛音疊加並帶顫音，起音 0.08 秒、收尾 0.25 秒 */
    fun playGoalHorn(
        style: GoalHornStyle = GoalHornStyle.CLASSIC_AIR_HORN,
        durationSeconds: Double = 2.4,
        onFinish: (() -> Unit)? = null,
    ) {
        // The generator runs on the background coroutine, so synthesis does not block the caller.
        playWaveAsync(onFinish) {
            // The duration is part of the key, so each distinct length gets its own cached array.
            val cacheKey = "horn:${style.name}:$durationSeconds"
            pcmCache[cacheKey] ?: run {
                val sampleRate = 44_100
                // For example, 2.4 s × 44,100 gives 105,840 frames, truncated toward zero.
                val frames = (durationSeconds * sampleRate).toInt()
                val wave = ShortArray(frames)
                val baseHz = when (style) {
                    GoalHornStyle.CLASSIC_AIR_HORN -> listOf(110.0, 165.0, 220.0, 277.18)
                    GoalHornStyle.STADIUM_FOGHORN -> listOf(82.41, 123.47, 164.81, 220.0)
                    GoalHornStyle.BRASS_FANFARE -> listOf(146.83, 220.0, 293.66, 369.99)
                    GoalHornStyle.HIGH_VOLTAGE_SIREN -> listOf(220.0, 330.0, 440.0, 554.37)
                }
                // Destructuring takes exactly four frequencies, and every style lists four.
                val (h0, h1, h2, h3) = baseHz
                for (i in 0 until frames) {
                    val t = i.toDouble() / sampleRate
                    // A linear fade-in over 0.08 s and a fade-out over the last 0.25 s; at t =
                    // 0.04 env is 0.5. For durations under 0.33 s the ramps overlap, and the
                    // attack branch wins because it is checked first.
                    val env = when {
                        t < 0.08 -> t / 0.08
                        t > durationSeconds - 0.25 -> (durationSeconds - t) / 0.25
                        else -> 1.0
                    }
                    // This modulates amplitude, not pitch: the siren gain swings between 0.75 and
                    // 1.25 at 12 Hz, and the other styles between 0.92 and 1.08 at 5.5 Hz.
                    val wobbleHz = if (style == GoalHornStyle.HIGH_VOLTAGE_SIREN) 12.0 else 5.5
                    val wobbleDepth = if (style == GoalHornStyle.HIGH_VOLTAGE_SIREN) 0.25 else 0.08
                    val siren = 1.0 + wobbleDepth * sin(2.0 * Math.PI * wobbleHz * t)
                    // The partial weights sum to 1.0, so the peak is at most siren × env, which
                    // can reach 1.25 for the siren.
                    val tone = (
                        sin(2.0 * Math.PI * h0 * t) * 0.4 +
                            sin(2.0 * Math.PI * h1 * t) * 0.28 +
                            sin(2.0 * Math.PI * h2 * t) * 0.2 +
                            sin(2.0 * Math.PI * h3 * t) * 0.12
                        ) * siren * env
                    // The siren can peak at 1.25 × 0.85 ≈ 1.06 of full scale, so coerceIn clamps
                    // the value before toShort instead of letting it wrap.
                    wave[i] = (tone * Short.MAX_VALUE * 0.85).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                }
                // If two plays synthesize the same key at once, the first stored array is kept,
                // and each call still plays the array it built.
                pcmCache.putIfAbsent(cacheKey, wave)
                wave
            }
        }
    }

    /** 節間蜂鳴：220 Hz 基音加三個泛音的單聲持續音 */
    fun playPeriodBuzzer(durationSeconds: Double = 1.6, onFinish: (() -> Unit)? = null) {
        playWaveAsync(onFinish) {
            val cacheKey = "buzzer:$durationSeconds"
            pcmCache[cacheKey] ?: run {
                val sampleRate = 44_100
                val frames = (durationSeconds * sampleRate).toInt()
                val wave = ShortArray(frames)
                val baseHz = 220.0
                for (i in 0 until frames) {
                    val t = i.toDouble() / sampleRate
                    val env = when {
                        t < 0.03 -> t / 0.03
                        // With the default 1.6 s (70,560 frames), the release ramp starts at t =
                        // 1.5 s.
                        t > durationSeconds - 0.1 -> (durationSeconds - t) / 0.1
                        else -> 1.0
                    }
                    // Harmonics at 440, 660 and 880 Hz; the weights sum to 1.0, so with the 0.9
                    // scale the output stays within range.
                    val tone = (
                        sin(2.0 * Math.PI * baseHz * t) * 0.5 +
                            sin(2.0 * Math.PI * baseHz * 2.0 * t) * 0.25 +
                            sin(2.0 * Math.PI * baseHz * 3.0 * t) * 0.15 +
                            sin(2.0 * Math.PI * baseHz * 4.0 * t) * 0.1
                        ) * env
                    wave[i] = (tone * Short.MAX_VALUE * 0.9).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                }
                pcmCache.putIfAbsent(cacheKey, wave)
                wave
            }
        }
    }

    /**
     * 《Happy Birthday to You》。
     * 合成：正弦管風主調 + 弱和聲 + 低音；不用方波。
     */
    fun playHappyBirthdaySong(
        loop: Boolean = false,
        onFinish: (() -> Unit)? = null,
    ) {
        stop()
        // Both synthesis and playback run on this coroutine.
        activeJob = scope.launch(Dispatchers.Default) {
            // Each entry holds the melody, harmony and bass frequencies and the duration in
            // seconds.
            val seq = listOf(
                MelodyNote(261.63, 196.00, 130.81, 0.30),
                MelodyNote(261.63, 196.00, 130.81, 0.20),
                MelodyNote(293.66, 220.00, 174.61, 0.46),
                MelodyNote(261.63, 220.00, 174.61, 0.46),
                MelodyNote(349.23, 261.63, 174.61, 0.46),
                MelodyNote(329.63, 261.63, 130.81, 0.88),
                MelodyNote(261.63, 196.00, 130.81, 0.30),
                MelodyNote(261.63, 196.00, 130.81, 0.20),
                MelodyNote(293.66, 196.00, 130.81, 0.46),
                MelodyNote(261.63, 196.00, 130.81, 0.46),
                MelodyNote(392.00, 293.66, 130.81, 0.46),
                MelodyNote(349.23, 261.63, 174.61, 0.88),
                MelodyNote(261.63, 220.00, 174.61, 0.30),
                MelodyNote(261.63, 220.00, 174.61, 0.20),
                MelodyNote(523.25, 349.23, 174.61, 0.50),
                MelodyNote(440.00, 349.23, 174.61, 0.46),
                MelodyNote(349.23, 261.63, 174.61, 0.46),
                MelodyNote(329.63, 233.08, 146.83, 0.46),
                MelodyNote(293.66, 233.08, 116.54, 0.82),
                MelodyNote(466.16, 293.66, 116.54, 0.30),
                MelodyNote(466.16, 293.66, 116.54, 0.20),
                MelodyNote(440.00, 349.23, 174.61, 0.46),
                MelodyNote(349.23, 261.63, 174.61, 0.46),
                MelodyNote(392.00, 261.63, 130.81, 0.50),
                MelodyNote(349.23, 440.00, 174.61, 1.25),
            )
            val sampleRate = 44_100
            // The durations total about 11.89 s, which is roughly 524,000 frames.
            val totalSec = seq.sumOf { it.durationSec }
            val totalFrames = (totalSec * sampleRate).toInt()
            // The key depends only on the total frame count, so a change to pitches that keeps the
            // same length maps to the already cached audio.
            val cacheKey = "happy_birthday_organ:$totalFrames"
            val wave = pcmCache[cacheKey] ?: run {
                val buf = ShortArray(totalFrames)
                var idx = 0
                for (note in seq) {
                    // Per-note counts are truncated separately, so their sum can fall short of
                    // totalFrames, leaving trailing zeros; the break below guards against
                    // overshoot.
                    val frames = (note.durationSec * sampleRate).toInt()
                    val attackSec = 0.018
                    val releaseSec = 0.055
                    val gapSec = 0.022
                    // At 44,100 Hz the attack is 793 frames, the release 2,425 and the gap 970.
                    val attack = (attackSec * sampleRate).toInt().coerceAtLeast(1)
                    val release = (releaseSec * sampleRate).toInt().coerceAtLeast(1)
                    val gap = (gapSec * sampleRate).toInt()
                    for (i in 0 until frames) {
                        if (idx + i >= totalFrames) break
                        // The last 970 frames of each note are silent, which separates repeated
                        // pitches such as the opening pair.
                        val inGap = i >= frames - gap
                        if (inGap) {
                            buf[idx + i] = 0
                            continue
                        }
                        // t restarts at zero for each note, so every note's sines start at phase
                        // zero.
                        val t = i.toDouble() / sampleRate
                        // For a 0.30 s note (13,230 frames), the release runs from frame 9,835 to
                        // the gap start at 12,260; at frame 11,047 env is 0.5.
                        val env = when {
                            i < attack -> i.toDouble() / attack
                            i > frames - gap - release -> ((frames - gap - i).toDouble() / release).coerceIn(0.0, 1.0)
                            else -> 1.0
                        }
                        // A ±0.45% wobble at 6.2 Hz; 261.63 Hz swings by about ±1.18 Hz.
                        val vib = 1.0 + 0.0045 * sin(2.0 * Math.PI * 6.2 * t)
                        val hz = note.melodyHz * vib
                        val tone = (
                            sin(2.0 * Math.PI * hz * t) * 0.46 +
                                sin(2.0 * Math.PI * hz * 2.0 * t) * 0.22 +
                                sin(2.0 * Math.PI * hz * 3.0 * t) * 0.10 +
                                sin(2.0 * Math.PI * hz * 4.0 * t) * 0.05
                            )
                        val harmony = (
                            sin(2.0 * Math.PI * note.harmonyHz * t) * 0.16 +
                                sin(2.0 * Math.PI * note.harmonyHz * 2.0 * t) * 0.07
                            )
                        val bass = (
                            sin(2.0 * Math.PI * note.bassHz * t) * 0.14 +
                                sin(2.0 * Math.PI * note.bassHz * 2.0 * t) * 0.06
                            )
                        // All the weights sum to 1.26, so the peak can reach about 1.03 of full
                        // scale and coerceIn clamps it.
                        buf[idx + i] = ((tone + harmony + bass) * env * Short.MAX_VALUE * 0.82)
                            .toInt()
                            .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                            .toShort()
                    }
                    idx += frames
                }
                pcmCache.putIfAbsent(cacheKey, buf)
                buf
            }
            try {
                // Each pass builds a fresh track, plays the whole wave, then releases it. With
                // loop set, only cancellation through stop() ends the loop.
                while (true) {
                    var track: AudioTrack? = null
                    try {
                        val minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                        // The static buffer must hold the whole song at 2 bytes per sample, about
                        // 1.05 MB.
                        val bufferBytes = max(minBuffer, wave.size * 2)
                        track = AudioTrack.Builder()
                            .setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build(),
                            )
                            .setAudioFormat(
                                AudioFormat.Builder()
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setSampleRate(sampleRate)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                    .build(),
                            )
                            .setBufferSizeInBytes(bufferBytes)
                            .setTransferMode(AudioTrack.MODE_STATIC)
                            .build()
                        // Published so that stop() can halt playback midway.
                        activeTrack = track
                        track.write(wave, 0, wave.size)
                        track.play()
                        val playMs = (wave.size.toDouble() / sampleRate * 1000.0).toLong()
                        // A 180 ms margin past the computed length before the track is released.
                        delay(playMs + 180)
                    } finally {
                        try {
                            track?.release()
                        } catch (_: Exception) {
                        }
                    }
                    if (!loop) break
                }
                // Runs on the Default dispatcher thread after a full, uncancelled play. It never
                // runs when loop is true.
                onFinish?.invoke()
            } catch (_: CancellationException) {
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Halts the current track if it is playing, releases it, then cancels the job. Exceptions from
     * a track that its coroutine has already released are swallowed.
     */
    fun stop() {
        try {
            activeTrack?.let { track ->
                if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    track.stop()
                }
                track.release()
            }
        } catch (_: Exception) {
        }
        activeTrack = null
        // Cancelling makes the coroutine's delay throw, and its finally block calls release on the
        // same track again.
        activeJob?.cancel()
        activeJob = null
    }

    /** Stops any sound and frees its track; for owners that leave the screen. */
    fun release() = stop()

    /**
     * Shared path for the horn and the buzzer: generate or fetch the wave, play it once, wait,
     * then notify.
     */
    private fun playWaveAsync(onFinish: (() -> Unit)?, generator: () -> ShortArray) {
        stop()
        activeJob = scope.launch(Dispatchers.Default) {
            var track: AudioTrack? = null
            try {
                val wave = generator()
                val sampleRate = 44_100
                val minBuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                // The buffer holds the whole wave at 2 bytes per sample, as static mode requires.
                val bufferBytes = max(minBuffer, wave.size * 2)
                track = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    )
                    .setBufferSizeInBytes(bufferBytes)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                activeTrack = track
                track.write(wave, 0, wave.size)
                track.play()
                val playMs = (wave.size.toDouble() / sampleRate * 1000.0).toLong()
                // A 100 ms margin past the sample length.
                delay(playMs + 100)
                // Runs on a background thread, and only if the coroutine was not cancelled first.
                onFinish?.invoke()
            } catch (_: CancellationException) {
            } catch (_: Exception) {
            } finally {
                try {
                    track?.release()
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * One step of the song: the pitches of three voices and how long the step lasts.
     */
    private data class MelodyNote(
        val melodyHz: Double,
        val harmonyHz: Double,
        val bassHz: Double,
        val durationSec: Double,
    )

    companion object {
        /**
         * Shared by every instance in the process. Entries are never removed, so each distinct key
         * keeps its array alive.
         */
        private val pcmCache = ConcurrentHashMap<String, ShortArray>()
    }
}
