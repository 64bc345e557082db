/*
 * Three service states a BusLine reports through its status field.
 */
package com.rennotra.data.model

enum class LineStatus { ONLINE, DELAYED, OFFLINE }
