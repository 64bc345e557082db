/*
 * Three states a single bus can be in: active, inactive, delayed.
 */
package com.rennotra.data.model

enum class BusStatus { ACTIVE, INACTIVE, DELAYED }
