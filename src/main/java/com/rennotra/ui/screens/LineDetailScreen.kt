/*
 * Shows one bus line's detail: a summary card, buttons for the line's external map link and the
 * in-app map, then sections for stops, alerts and buses on route. Stops and vehicles are fetched
 * from MonitorFleetClient in a LaunchedEffect keyed on line.id. They are held in remembered state
 * with the same key, so switching lines resets both and fetches again. Alerts come synchronously
 * from MockData. Back, favorite and in-app map actions are callbacks, and the fixed composable
 * pieces come from LineDetailScreenSlots.
 */
package com.rennotra.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rennotra.data.model.BusLine
import com.rennotra.data.model.MockData
import com.rennotra.data.remote.MonitorFleetClient
import com.rennotra.data.remote.MonitorFleetVehicle
import com.rennotra.data.remote.MonitorLineStop
import com.rennotra.ui.theme.PrimaryYellow
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LineDetailScreen(
    line: BusLine,
    onBack: () -> Unit,
    onViewMap: () -> Unit,
    onFavoriteToggle: () -> Unit
) {
    // The Google Maps button needs a Context to start an external activity from its click handler.
    val context = LocalContext.current
    // null while the stops are loading; a failed fetch counts as no stops.
    var stops by remember(line.id) { mutableStateOf<List<MonitorLineStop>?>(null) }
    // Vehicles start empty rather than null, so the buses section shows only its header until the
    // fetch fills it.
    var vehicles by remember(line.id) { mutableStateOf<List<MonitorFleetVehicle>>(emptyList()) }
    // Both fetches run one after the other in this coroutine, so vehicles are requested only after
    // stops settle. A change of line.id cancels the effect and starts it again.
    LaunchedEffect(line.id) {
        stops = MonitorFleetClient.fetchLineStops(line.id).getOrElse { emptyList() }
        // The whole fleet is requested and filtered here to vehicles whose assignedLineId equals
        // this line's id. A failed fetch shows the same as having no buses.
        vehicles = MonitorFleetClient.fetchFleetVehicles().getOrElse { emptyList() }.filter { it.assignedLineId == line.id }
    }
    // Copied to a local val so the when below can smart-cast it; a delegated var property cannot
    // be smart-cast to non-null.
    val currentStops = stops
    // Alerts match on the line number string, not the id, so a line numbered "12" gets the alerts
    // whose lineNumber is "12".
    val lineAlerts = MockData.alerts.filter { it.lineNumber == line.number }
    val (statusText, statusColor) = statusLabel(line.status)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("${line.number} · ${line.name}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = LineDetailScreenSlots.backIcon)
                },
                actions = {
                    IconButton(onClick = onFavoriteToggle) {
                        // Same star logic as BusLineCard; the icon changes only when the caller
                        // recomposes this screen with an updated line.
                        Icon(
                            imageVector = if (line.isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                            contentDescription = if (line.isFavorite) "Quitar de favoritas" else "Agregar a favoritas",
                            tint = PrimaryYellow
                        )
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp)
        ) {
            item {
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The same badge as BusLineCard at a larger 64dp size, also relying on
                        // lineColor to parse line.color.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .background(lineColor(line.color), RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(line.number, color = Color.White, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(16.dp))
                        Column {
                            Text(line.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                            Text(
                                "${line.routeStart} → ${line.routeEnd}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Text(line.frequency, style = MaterialTheme.typography.bodySmall)
                            Text(
                                "$statusText · ${line.activeBuses} en ruta",
                                color = statusColor,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }
            }
            item {
                // Fires an ACTION_VIEW intent for line.mapUrl, so the system picks which installed
                // app handles the link.
                Button(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(line.mapUrl))) },
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    content = LineDetailScreenSlots.openInGoogleMapsContent
                )
            }
            item {
                Button(
                    onClick = onViewMap,
                    modifier = Modifier.fillMaxWidth(),
                    content = LineDetailScreenSlots.viewOnMapContent
                )
            }

            item(content = LineDetailScreenSlots.stopsHeader)
            // The null branch must come first, because currentStops is known to be non-null in the
            // later branches only after it. Each stop shows its direction, followed by " · parada
            // N" only when order is set.
            when {
                currentStops == null -> item(content = LineDetailScreenSlots.loadingStopsItem)
                currentStops.isEmpty() -> item(content = LineDetailScreenSlots.noStopsItem)
                else -> items(currentStops) { stop ->
                    ListItem(
                        headlineContent = { Text(stop.name) },
                        supportingContent = {
                            Text(if (stop.order != null) "${stop.direction} · parada ${stop.order}" else stop.direction)
                        },
                        leadingContent = LineDetailScreenSlots.stopIcon
                    )
                }
            }

            item(content = LineDetailScreenSlots.alertsHeader)
            // The alerts header always renders, so this section is just the header when no alert
            // matches the line.
            items(lineAlerts) { alert ->
                ListItem(headlineContent = { Text(alert.title) }, supportingContent = { Text(alert.message) })
            }

            item(content = LineDetailScreenSlots.busesOnRouteHeader)
            // Each vehicle shows its label, or "Interno" plus its internal number when the label
            // is blank. Speed is rounded to whole km/h, so 37.6 becomes 38; fixTime is shown as
            // given.
            items(vehicles) { vehicle ->
                ListItem(
                    headlineContent = { Text(vehicle.label.ifBlank { "Interno ${vehicle.internalNumber}" }) },
                    supportingContent = { Text("${vehicle.speedKmh.roundToInt()} km/h · ${vehicle.fixTime}") }
                )
            }
        }
    }
}
