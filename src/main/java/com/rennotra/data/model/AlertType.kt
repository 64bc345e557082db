/*
 * Lists the four categories an alert can be tagged with.
 */
package com.rennotra.data.model

enum class AlertType {
    DELAY, CANCELLATION, ROUTE_CHANGE, GENERAL
}
