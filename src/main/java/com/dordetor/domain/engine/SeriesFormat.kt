package com.dordetor.domain.engine

/** Series lengths and the wins needed to take each one. */
enum class SeriesFormat(val maxGames: Int, val winsRequired: Int, val label: String) {
    /**
     * winsRequired is a majority of maxGames: seven games need four.
     */
    SINGLE_GAME(1, 1, "Single Elimination"),
    BEST_OF_3(3, 2, "Best of 3"),
    BEST_OF_5(5, 3, "Best of 5"),
    BEST_OF_7(7, 4, "Best of 7"),
}
