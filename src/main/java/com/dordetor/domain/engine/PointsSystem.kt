package com.dordetor.domain.engine

/**
 * Points system used for scoring.
 */
enum class PointsSystem {
    /**
     * Reordering these constants changes their ordinals and the order of entries.
     */
    TWO_POINT_STANDARD,
    THREE_POINT_REGULATION
}
