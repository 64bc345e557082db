/*
 * Shows a map for one or more bus lines with their routes, stops, live buses and the user's
 * position, and a list under it with route errors, buses in service, nearby stops and arrival
 * times. Two LaunchedEffects feed state: one loads each line's KML route and stops when the line
 * set changes, the other polls fleet and Traccar positions every ten seconds. Tapping "Paradas
 * cercanas" checks the fine-location permission, gets one fix from currentLocation and ranks the
 * loaded stops by distance. Tapping a nearby stop asks for its arrivals and moves arrivalsState
 * through Loading to a final state. All state is held with remember, so it starts over whenever
 * the screen re-enters composition.
 */
package com.rennotra.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.rennotra.data.model.MockData
import com.rennotra.data.remote.CachedMonitorFleetVehicle
import com.rennotra.data.remote.KmlRouteClient
import com.rennotra.data.remote.MonitorFleetClient
import com.rennotra.data.remote.MonitorFleetVehicle
import com.rennotra.data.remote.MonitorLineStop
import com.rennotra.data.remote.StopArrivalsHttpException
import com.rennotra.data.remote.TraccarClient
import com.rennotra.ui.components.RouteMap
import com.rennotra.ui.components.RoutePoint
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapScreen(
    selectedLineIds: Set<String>,
    centerOnLineId: String?,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Recomputed only when selectedLineIds changes, and the new list restarts the first
    // LaunchedEffect. Ids with no match in MockData.busLines are dropped without notice.
    val lines = remember(selectedLineIds) { MockData.busLines.filter { it.id in selectedLineIds } }
    // Routes are keyed by line id. failedRoutes, however, holds line numbers, because it is only
    // used to build the error text.
    var routes by remember { mutableStateOf<Map<String, List<RoutePoint>>>(emptyMap()) }
    var failedRoutes by remember { mutableStateOf<List<String>>(emptyList()) }
    // Stops from every selected line are appended into this one list, and it feeds both the map
    // markers and the nearby-stop ranking.
    var stops by remember { mutableStateOf<List<MonitorLineStop>>(emptyList()) }
    var vehicles by remember { mutableStateOf<List<MonitorFleetVehicle>>(emptyList()) }
    // Non-null only after fetchCurrentVehicle has failed; the next successful fetch sets it back
    // to null.
    var cachedVehicle by remember { mutableStateOf<CachedMonitorFleetVehicle?>(null) }
    var traccarRoute by remember { mutableStateOf<List<RoutePoint>>(emptyList()) }
    var traccarLatest by remember { mutableStateOf<RoutePoint?>(null) }
    var userLocation by remember { mutableStateOf<RoutePoint?>(null) }
    var locationFailed by remember { mutableStateOf(false) }
    var nearbyStops by remember { mutableStateOf<List<NearbyStop>>(emptyList()) }
    var selectedStop by remember { mutableStateOf<MonitorLineStop?>(null) }
    // Arrivals for selectedStop: Idle before any stop is tapped, then Loading, then one of
    // Success, Empty, RateLimited or Error.
    var arrivalsState by remember { mutableStateOf<StopArrivalsUiState>(StopArrivalsUiState.Idle) }

    LaunchedEffect(lines) {
        // Each line's route and stops are fetched one after another. A failure on one line is
        // recorded or ignored, and the loop goes on with the next line. Every update builds a new
        // map or list, so Compose sees the state change.
        lines.forEach { line ->
            KmlRouteClient.fetchRoutePoints(line.kmlUrl)
                .onSuccess { routes = routes + (line.id to it) }
                .onFailure { failedRoutes = failedRoutes + line.number }
            // A failed stop fetch is ignored, so that line simply adds no stops.
            MonitorFleetClient.fetchLineStops(line.id).onSuccess { stops = stops + it }
        }
    }

    // Refreshes the buses every 10 s; leaving the screen cancels the loop. A failed fetch keeps
    // the buses already shown, and the current vehicle falls back to the cached one.
    LaunchedEffect(selectedLineIds) {
        while (true) {
            // A failed fleet fetch leaves vehicles unchanged. A successful one keeps only buses
            // assigned to a shown line, so a fleet of 20 with 3 on the shown lines puts 3 on the
            // map.
            MonitorFleetClient.fetchFleetVehicles().onSuccess { all ->
                vehicles = all.filter { it.assignedLineId in selectedLineIds }
            }
            // A successful result with no vehicle writes nothing to the cache but still clears
            // cachedVehicle.
            MonitorFleetClient.fetchCurrentVehicle()
                .onSuccess { vehicle ->
                    vehicle?.let { MonitorFleetClient.saveCachedVehicle(context, it) }
                    cachedVehicle = null
                }
                .onFailure {
                    // The cached vehicle is shown only if its assigned line is among those on
                    // screen; a cache for any other line gives null.
                    cachedVehicle = MonitorFleetClient.readCachedVehicle(context)
                        ?.takeIf { it.vehicle.assignedLineId in selectedLineIds }
                }
            // When Traccar is not configured, traccarRoute and traccarLatest keep their empty or
            // null values and add nothing to the map.
            if (TraccarClient.isConfigured()) {
                TraccarClient.fetchRecentPositions().onSuccess { positions ->
                    traccarRoute = positions.map { RoutePoint(it.latitude, it.longitude) }
                }
                TraccarClient.fetchLatestPosition().onSuccess { position ->
                    traccarLatest = position?.let { RoutePoint(it.latitude, it.longitude) }
                }
            }
            // The wait comes after the fetches, so each cycle takes 10 s plus however long the
            // fetches took.
            delay(10_000)
        }
    }

    // Runs in the screen's coroutine scope. It assumes ACCESS_FINE_LOCATION is already granted,
    // which both callers check first.
    fun showNearbyStops() {
        scope.launch {
            val location = currentLocation(context)
            // Set on every attempt, so a later success clears an earlier failure message.
            locationFailed = location == null
            if (location == null) return@launch
            userLocation = RoutePoint(location.latitude, location.longitude)
            // Ranks only the stops loaded so far. If the stop fetches have not finished, the list
            // is partial, and with no stops it is empty.
            nearbyStops = stops.map { stop ->
                val distance = FloatArray(1)
                // distanceBetween writes the distance in meters into distance[0]; for example,
                // 350.4 becomes a NearbyStop 350.4 m away.
                Location.distanceBetween(location.latitude, location.longitude, stop.latitude, stop.longitude, distance)
                NearbyStop(stop, distance[0].toDouble())
            }.sortedBy { it.distanceMeters }
        }
    }

    // A refused permission leaves no location to show.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showNearbyStops() else locationFailed = true
    }

    // Records the tapped stop right away and shows Loading before the request starts, so the list
    // shows the stop's header and progress text while it waits.
    fun showArrivals(stop: MonitorLineStop) {
        selectedStop = stop
        arrivalsState = StopArrivalsUiState.Loading
        scope.launch {
            // An answer with etaAvailable false, or with no arrivals, becomes Empty. HTTP 429
            // becomes RateLimited. Any other failure shows its message, or a fixed text when the
            // message is null.
            val state = MonitorFleetClient.fetchStopArrivals(stop.lineId, stop.id).fold(
                onSuccess = { response ->
                    if (!response.etaAvailable || response.arrivals.isEmpty()) StopArrivalsUiState.Empty
                    else StopArrivalsUiState.Success(response)
                },
                onFailure = { error ->
                    if ((error as? StopArrivalsHttpException)?.statusCode == 429) StopArrivalsUiState.RateLimited
                    else StopArrivalsUiState.Error(error.message ?: "No se pudieron consultar los arribos")
                }
            )
            // An answer for a stop that is no longer chosen is dropped.
            if (selectedStop == stop) arrivalsState = state
        }
    }

    // For lines numbered 49 and 52, the title reads "Mapa · 49 · 52"; with no matching lines it is
    // just "Mapa".
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text((listOf("Mapa") + lines.map { it.number }).joinToString(" · ")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            val cached = cachedVehicle?.vehicle
            // Lines whose route has not loaded or failed are left off, and the Traccar track, if
            // any, is drawn in the theme's tertiary color. Buses combine the live fleet, the
            // cached vehicle and the latest Traccar point. focus stays null until the route of
            // centerOnLineId has loaded.
            RouteMap(
                routes = lines.mapNotNull { line ->
                    routes[line.id]?.let { lineColor(line.color) to it }
                } + listOfNotNull(traccarRoute.takeIf { it.isNotEmpty() }?.let { MaterialTheme.colorScheme.tertiary to it }),
                stops = stops.map { RoutePoint(it.latitude, it.longitude) },
                buses = vehicles.map { RoutePoint(it.latitude, it.longitude) } +
                    listOfNotNull(cached?.let { RoutePoint(it.latitude, it.longitude) }, traccarLatest),
                userLocation = userLocation,
                focus = centerOnLineId?.let { routes[it] },
                modifier = Modifier.height(280.dp)
            )
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One error row per line whose route failed, shown above everything else.
                items(failedRoutes) { number ->
                    Text("No se pudo cargar el recorrido de la línea $number", color = MaterialTheme.colorScheme.error)
                }
                cachedVehicle?.let { last ->
                    item {
                        // Whole minutes since the cache was written, rounded down by integer
                        // division: 150 000 ms gives 2 min.
                        val minutes = (System.currentTimeMillis() - last.cachedAtMillis) / 60_000
                        Text("Última posición conocida de Interno ${last.vehicle.internalNumber}, hace $minutes min")
                    }
                }
                if (vehicles.isNotEmpty()) {
                    item { Text("Buses en ruta", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
                }
                items(vehicles) { vehicle ->
                    Text("Interno ${vehicle.internalNumber} · ${vehicle.speedKmh.roundToInt()} km/h")
                }
                // Fetches a location directly when permission is held. Otherwise it asks first,
                // and the launcher's result either calls showNearbyStops or sets locationFailed.
                item {
                    Button(
                        onClick = {
                            val granted = ContextCompat.checkSelfPermission(
                                context, Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                            if (granted) showNearbyStops()
                            else permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.MyLocation, contentDescription = null)
                        Spacer(Modifier.size(8.dp))
                        Text("Paradas cercanas")
                    }
                }
                if (locationFailed) {
                    item { Text("No se pudo obtener tu ubicación", color = MaterialTheme.colorScheme.error) }
                }
                // Already sorted nearest first; tapping a row loads that stop's arrivals into the
                // section below.
                items(nearbyStops) { nearby ->
                    Text(
                        text = "${nearby.stop.name} · ${formatDistance(nearby.distanceMeters)}",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { showArrivals(nearby.stop) }
                            .padding(vertical = 8.dp)
                    )
                }
                selectedStop?.let { stop ->
                    item { Text("Arribos en ${stop.name}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }
                }
                // The arrivals section follows the last stop that was tapped. Idle adds no rows.
                when (val state = arrivalsState) {
                    StopArrivalsUiState.Idle -> Unit
                    StopArrivalsUiState.Loading -> item { Text("Consultando arribos…") }
                    is StopArrivalsUiState.Success -> items(state.response.arrivals) { arrival ->
                        Text(
                            "Interno ${arrival.internalNumber} · ${arrival.direction} · ${arrival.etaMinutes} min · " +
                                formatDistance(arrival.distanceRemainingMeters)
                        )
                    }
                    StopArrivalsUiState.Empty -> item { Text("Sin arribos estimados para esta parada") }
                    StopArrivalsUiState.RateLimited -> item { Text("Demasiadas consultas, probá en unos segundos") }
                    is StopArrivalsUiState.Error -> item { Text(state.message, color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}

/**
 * Below 1000 m it shows whole meters, otherwise kilometers to one decimal, with Locale.US so the
 * decimal mark is always a dot: 420.6 gives "421 m", 1500 gives "1.5 km". A value like 999.7 is
 * under 1000, so it rounds to "1000 m".
 */
private fun formatDistance(meters: Double): String =
    if (meters < 1000) "${meters.roundToInt()} m" else "%.1f km".format(Locale.US, meters / 1000)

/**
 * One fix from GPS, or from the network when GPS is off; null when neither is on or no fix comes.
 * The caller holds ACCESS_FINE_LOCATION.
 */
@Suppress("MissingPermission")
private suspend fun currentLocation(context: Context): Location? {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // GPS is tried first and network second. If neither is enabled, the function returns null at
    // once without waiting for a fix.
    val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .firstOrNull { locationManager.isProviderEnabled(it) } ?: return null
    // From Android 11 (API 30), getCurrentLocation asks for a single fix and may deliver null;
    // older versions request updates and wait for one.
    val location = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        suspendCancellableCoroutine<Location?> { cont ->
            val cancellationSignal = CancellationSignal()
            locationManager.getCurrentLocation(provider, cancellationSignal, context.mainExecutor, LocationResultConsumer(cont))
            // If the calling coroutine is cancelled, the CancellationSignal that was passed to
            // getCurrentLocation is handed to CancelOnThrowable.
            cont.invokeOnCancellation(CancelOnThrowable(cancellationSignal))
        }
    } else {
        // Updates are requested with a zero interval and zero minimum distance, so the first fix
        // is delivered as soon as the provider has one, on the main looper.
        suspendCancellableCoroutine<Location> { cont ->
            val listener = LocationListenerOnce(cont, locationManager)
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            // On cancellation, RemoveLocationUpdates is given the manager and this listener.
            cont.invokeOnCancellation(RemoveLocationUpdates(locationManager, listener))
        }
    }
    // When no fix came back, the provider's last known location is used, and that can be null too.
    return location ?: locationManager.getLastKnownLocation(provider)
}
