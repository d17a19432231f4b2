/*
 * Identifies the three player slots of a goal: the scorer, the first assist and the second assist.
 */
package com.dordetor.ui.live

enum class GoalIntakeTarget { SCORER, ASSIST_1, ASSIST_2 }
