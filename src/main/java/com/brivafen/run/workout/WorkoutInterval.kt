/*
 * Holds one workout segment; startTimeAbsolute is wall-clock milliseconds, compared against
 * System.currentTimeMillis.
 */
package com.brivafen.run.workout

data class WorkoutInterval(
    val index: Int, val startTimeAbsolute: Long, val startTimeDelay: Int, val duration: Int, val command: String,
    val audioSrc: String, val sessionId: String, val baseColor: String, val name: String
)
