/*
 * Projects latitude/longitude points onto a Compose Canvas. The points to fit are gathered before
 * drawing. The draw lambda then finds their bounding box, one uniform scale and a center, and maps
 * every point through the local offset function. Layers paint in a fixed order: route lines, stop
 * dots, bus markers, then the user marker, so later layers cover earlier ones.
 */
package com.rennotra.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.cos

data class RoutePoint(val latitude: Double, val longitude: Double)

/**
 * Plain drawing of routes, stops, buses and the user's position, without map tiles. The box is
 * fitted to focus when it has points, otherwise to everything given.
 */
@Composable
fun RouteMap(
    routes: List<Pair<Color, List<RoutePoint>>>,
    stops: List<RoutePoint>,
    buses: List<RoutePoint>,
    userLocation: RoutePoint?,
    modifier: Modifier = Modifier,
    focus: List<RoutePoint>? = null
) {
    val stopColor = MaterialTheme.colorScheme.onSurface
    val busColor = MaterialTheme.colorScheme.tertiary
    val outline = MaterialTheme.colorScheme.surface
    val everything = routes.flatMap { it.second } + stops + buses + listOfNotNull(userLocation)
    /**
     * An empty focus list counts as no focus, so the view falls back to all points rather than
     * showing nothing.
     */
    val frame = focus?.takeIf { it.isNotEmpty() } ?: everything
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .clipToBounds()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .semantics {
                contentDescription = "Recorridos: ${routes.size}, paradas: ${stops.size}, buses: ${buses.size}"
            }
    ) {
        // minOf and maxOf throw on an empty list, so with no points the draw ends here and only
        // the background shows.
        if (frame.isEmpty()) return@Canvas
        val padding = 24.dp.toPx()
        val minLat = frame.minOf { it.latitude }
        val maxLat = frame.maxOf { it.latitude }
        val minLng = frame.minOf { it.longitude }
        val maxLng = frame.maxOf { it.longitude }
        // Equirectangular: longitude shrinks with the cosine of the latitude, one scale for both
        // axes so shapes keep their proportions; a single point gets a span of about 1 km.
        val lngFactor = cos(Math.toRadians((minLat + maxLat) / 2))
        val spanX = ((maxLng - minLng) * lngFactor).coerceAtLeast(0.01)
        val spanY = (maxLat - minLat).coerceAtLeast(0.01)
        // The smaller axis scale wins so the box fits both ways. For example, with 24px padding, a
        // 1000x500 canvas and spans of 0.02 by 0.01 give min(952/0.02, 452/0.01) = 45200.
        val scale = minOf((size.width - 2 * padding) / spanX, (size.height - 2 * padding) / spanY)
        val centerLat = (minLat + maxLat) / 2
        val centerLng = (minLng + maxLng) / 2
        // Screen y grows downward, so latitude is subtracted and points north of the center land
        // above the middle.
        fun offset(point: RoutePoint) = Offset(
            (size.width / 2 + (point.longitude - centerLng) * lngFactor * scale).toFloat(),
            (size.height / 2 - (point.latitude - centerLat) * scale).toFloat()
        )

        // Routes with fewer than two points are skipped, since a path needs at least one segment
        // to stroke.
        routes.forEach { (color, points) ->
            if (points.size < 2) return@forEach
            val path = Path().apply {
                moveTo(offset(points.first()).x, offset(points.first()).y)
                points.drop(1).forEach { lineTo(offset(it).x, offset(it).y) }
            }
            drawPath(path, color, style = Stroke(width = 4.dp.toPx(), join = StrokeJoin.Round))
        }
        stops.forEach { drawCircle(stopColor, 4.dp.toPx(), offset(it)) }
        buses.forEach {
            // The surface-colored circle is 2dp wider than the fill, leaving a ring that sets the
            // bus apart from lines beneath it.
            drawCircle(outline, 9.dp.toPx(), offset(it))
            drawCircle(busColor, 7.dp.toPx(), offset(it))
        }
        userLocation?.let {
            drawCircle(outline, 9.dp.toPx(), offset(it))
            drawCircle(Color(0xFF1E88E5), 6.dp.toPx(), offset(it))
        }
    }
}
