package com.dordetor.domain.voice

/**
 * parse returns at most one command; parseAll can return several from one utterance.
 */
interface VoiceCommandParser {
    fun parse(utterance: String): VoiceCommand? = parse(utterance, VoiceGameContext())
    fun parse(utterance: String, context: VoiceGameContext): VoiceCommand?
    fun parseAll(utterance: String, context: VoiceGameContext = VoiceGameContext()): List<VoiceCommand>
}
