/*
 * Shows a searchable, tab-filtered list of bus lines. The list is built from the static MockData
 * lines, overlaid with live counts from MonitorFleetClient when that client is configured. On
 * first composition a LaunchedEffect fetches public lines once and stores them keyed by id. Each
 * recomposition merges that map into the mock lines, marks favorites from favoriteLineIds, filters
 * by the search text and narrows by the selected tab. The screen keeps only the query, tab and
 * monitor map as state, and passes clicks and favorite toggles up through its callbacks.
 */
package com.rennotra.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennotra.data.model.BusLine
import com.rennotra.data.model.LineStatus
import com.rennotra.data.model.MockData
import com.rennotra.data.remote.MonitorFleetClient
import com.rennotra.data.remote.MonitorPublicLine
import com.rennotra.ui.components.SearchBarComponent

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LinesScreen(
    favoriteLineIds: Set<String> = emptySet(),
    onLineClick: (BusLine) -> Unit = {},
    onFavoriteToggle: (String) -> Unit = {}
) {
    var searchQuery by remember { mutableStateOf("") }
    var selectedTab by remember { mutableStateOf(0) } // 0=Todas, 1=Favoritas, 2=Activas
    // Sincronizar mapa de líneas activas desde publiclines
    val activeLinesFromMonitor = remember {
        // Null means no fetch has happened, so every line keeps its mock values. An empty map
        // after a failed or empty fetch has the same effect, because each lookup returns null.
        mutableStateOf<Map<String, MonitorPublicLine>?>(null)
    }
    // The Unit key runs this once when the screen enters composition; recompositions do not
    // refetch.
    LaunchedEffect(Unit) {
        if (MonitorFleetClient.isConfigured()) {
            val result = MonitorFleetClient.fetchPublicLines()
            // A failed Result becomes an empty list rather than an error, so a network failure
            // leaves the screen on mock data.
            activeLinesFromMonitor.value = (result.getOrNull() ?: emptyList()).associateBy { it.id }
        }
    }
    val tabs = listOf("Todas", "Favoritas", "Activas")

    val busLines = MockData.busLines.map { line ->
        val monitorData = activeLinesFromMonitor.value?.get(line.id)
        val dynamicActiveCount = monitorData?.activeBuses
        // With no monitor entry, the mock status stands. A count of 3 gives ONLINE. A count of 0
        // gives ONLINE only when the monitor status reads "online" in any case, and otherwise
        // OFFLINE.
        val dynamicStatus = when {
            dynamicActiveCount == null -> line.status
            dynamicActiveCount > 0 || monitorData?.status.equals("ONLINE", ignoreCase = true) -> LineStatus.ONLINE
            else -> LineStatus.OFFLINE
        }
        // The copy changes only favorite, count and status; all other fields come from the mock
        // line.
        line.copy(
            isFavorite = favoriteLineIds.contains(line.id),
            activeBuses = dynamicActiveCount ?: line.activeBuses,
            status = dynamicStatus
        )
    }

    // An empty query matches every line, since every string contains the empty string.
    val filteredLines = busLines.filter { line ->
        line.name.contains(searchQuery, ignoreCase = true) ||
                line.number.contains(searchQuery, ignoreCase = true) ||
                line.routeStart.contains(searchQuery, ignoreCase = true) ||
                line.routeEnd.contains(searchQuery, ignoreCase = true)
    }

    // The tab filter runs after the search filter, so both narrow the list together. Favorites
    // depend on the isFavorite value set above from favoriteLineIds.
    val displayedLines = when (selectedTab) {
        1 -> filteredLines.filter { it.isFavorite }
        2 -> filteredLines.filter { it.status == LineStatus.ONLINE }
        else -> filteredLines
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Líneas de autobús") }) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            SearchBarComponent(
                query = searchQuery,
                onQueryChanged = { searchQuery = it }
            )

            // Filter tabs
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.primary
            ) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = {
                            Text(
                                text = title,
                                fontWeight = if (selectedTab == index) FontWeight.SemiBold else FontWeight.Normal
                            )
                        }
                    )
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Each callback receives the merged copy of the line, with live count and status,
                // not the raw mock entry.
                items(displayedLines) { line ->
                    BusLineCard(
                        line = line,
                        onClick = { onLineClick(line) },
                        showFavorite = true,
                        onFavoriteClick = { onFavoriteToggle(line.id) }
                    )
                }
            }
        }
    }
}
