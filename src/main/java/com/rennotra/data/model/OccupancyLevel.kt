/*
 * Five occupancy levels, declared in order from EMPTY to FULL.
 */
package com.rennotra.data.model

enum class OccupancyLevel { EMPTY, LOW, MEDIUM, HIGH, FULL }
