package com.dordetor.domain.engine

/**
 * One rule of the standings tie-breaker cascade.
 */
enum class TieBreakerRule { POINTS, HEAD_TO_HEAD, REGULATION_WINS, TOTAL_WINS, CAPPED_GOAL_DIFF, GOAL_QUOTIENT, LEAST_PIM, MOST_GOALS_FOR, ALPHABETICAL }
