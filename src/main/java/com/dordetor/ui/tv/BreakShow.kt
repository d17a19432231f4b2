/*
 * Lists the break segments, each with a caption that pairs an emoji with its on-screen text.
 */
package com.dordetor.ui.tv

enum class BreakShow(val title: String) {
    /**
     * NONE is the only entry with an empty title.
     */
    NONE(""),
    SHOOTOUT_DUEL("🏒 SHOOTOUT DUEL"),
    CHUCK_A_PUCK("🎯 CHUCK-A-PUCK"),
    ICE_CURLING("🥌 ICE CURLING"),
    MASCOT_SCRIM("🥅 MASCOT CHAOS"),
    PUCK_SHUFFLE("🐚 PUCK SHUFFLE"),
    NOISE_METER("📢 NOISE METER"),
    SNACK_RACE("🌭 SNACK RACE"),
    STAT_SHOWDOWN("📊 STAT SHOWDOWN"),
    SLAPSHOT_RIPPER("⚡ 105 MPH SLAPSHOT"),
    ICE_CLEANING("🚜 ICE CLEANING"),
    PONG("🏓 ARCADE PONG"),
    BLIMP_DROP("🎈 PRIZE BLIMP"),
    TSHIRT_BLAST("👕 T-SHIRT CANNON"),
    ZAMBONI_DRAG("🏎️ ZAMBONI DRAG"),
    GLASS_SHATTER("💥 HARDEST SHOT"),
    DANCE_CAM("🕺 DANCE CAM")
}
