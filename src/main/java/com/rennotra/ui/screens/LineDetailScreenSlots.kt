/*
 * Holds the fixed UI pieces that LineDetailScreen passes into Button, TopAppBar, ListItem and lazy
 * item slots, each as a composable lambda value on one object. RowScope lambdas fill button
 * contents, LazyItemScope lambdas become whole list items, and receiver-less ones fill single
 * slots. The composite stop rows are assembled from smaller slot lambdas on the same object.
 */
package com.rennotra.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Capture-free composable lambdas of LineDetailScreen, created once and shared.
internal object LineDetailScreenSlots {
    /**
     * The icon has a null description, so screen readers announce only the text label.
     */
    internal val openInGoogleMapsContent: @Composable RowScope.() -> Unit =
        @Composable {
            // The RowScope receiver matches Button's content parameter, so icon, gap and label sit
            // side by side in the button's row.
            Icon(Icons.Default.OpenInNew, null)
            Spacer(Modifier.width(8.dp))
            Text("Abrir Google Maps")
        }

    /**
     * Same icon, 8dp gap and label layout as the Google Maps action, so both buttons match.
     */
    internal val viewOnMapContent: @Composable RowScope.() -> Unit =
        @Composable {
            Icon(Icons.Default.Map, null)
            Spacer(Modifier.width(8.dp))
            Text("Ver en mapa")
        }

    /**
     * Section header for a lazy list item: 20dp above, 8dp below. The "Alertas" and "Buses en
     * ruta" headers use the same spacing and style, so they line up.
     */
    internal val stopsHeader: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // All three children belong to one lazy item, so the gaps scroll with the title as a
            // single unit.
            Spacer(Modifier.height(20.dp))
            Text("Paradas principales", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }

    /**
     * A receiver-less lambda, matching IconButton's content parameter.
     */
    internal val backIcon: @Composable () -> Unit =
        @Composable {
            // This icon stands alone with no text beside it, so it is the only one given a content
            // description.
            Icon(Icons.Default.ArrowBack, "Back")
        }

    internal val alertsHeader: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Sits above the alert rows and renders even when the line has no alerts.
            Spacer(Modifier.height(20.dp))
            Text("Alertas", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }

    internal val busesOnRouteHeader: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Sits above the vehicle rows and renders even before any vehicle has loaded.
            Spacer(Modifier.height(20.dp))
            Text("Buses en ruta", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }

    /**
     * Decorative, with a null description; the primary tint marks each stop row.
     */
    internal val stopIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
        }

    /**
     * Empty-state row for stops. Headline, supporting text and icon are separate lambdas so
     * ListItem can place each slot.
     */
    internal val noStopsHeadline: @Composable () -> Unit =
        @Composable {
            // Shown when the stops list ends up empty, which in LineDetailScreen includes a failed
            // fetch.
            Text("Sin paradas cargadas")
        }

    internal val noStopsSupportingText: @Composable () -> Unit =
        @Composable {
            Text("Se van a mostrar aca cuando esten cargadas en el monitor.")
        }

    internal val noStopsIcon: @Composable () -> Unit =
        @Composable {
            // Draws the same icon and tint as stopIcon, so the empty row looks like a stop row.
            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
        }

    /**
     * Builds on the three lambdas declared above it. Object properties initialize top to bottom,
     * so moving this above them would pass null slots to ListItem.
     */
    internal val noStopsItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // Passes the stored slot lambdas by reference rather than wrapping them in new ones.
            ListItem(headlineContent = noStopsHeadline, supportingContent = noStopsSupportingText, leadingContent = noStopsIcon)
        }

    /**
     * Loading row for stops. Unlike the empty-state row it has no supporting text.
     */
    internal val loadingStopsHeadline: @Composable () -> Unit =
        @Composable {
            // Shown while LineDetailScreen's stops state is still null.
            Text("Cargando paradas...")
        }

    internal val loadingStopsIcon: @Composable () -> Unit =
        @Composable {
            // Draws the same as stopIcon and noStopsIcon; changing only one of them makes the
            // loading row look different from the others.
            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
        }

    /**
     * Same ordering rule as the empty-stops row: loadingStopsHeadline and loadingStopsIcon must
     * stay declared before this one.
     */
    internal val loadingStopsItem: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // supportingContent is left at ListItem's default, so the loading row has only a
            // headline and icon.
            ListItem(headlineContent = loadingStopsHeadline, leadingContent = loadingStopsIcon)
        }
}
