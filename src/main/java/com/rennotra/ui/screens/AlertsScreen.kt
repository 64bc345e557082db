/*
 * Shows the alert list as a screen with a back arrow. Alerts come from MockData.alerts: an empty
 * list gets a centered message, and a non-empty one gets a scrolling list of cards. Each AlertCard
 * picks an icon from the alert type and stacks title, message, an optional line label and the
 * timestamp beside it. Nothing here changes an alert's read state, and onBack is the only exit.
 */
package com.rennotra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennotra.data.model.Alert
import com.rennotra.data.model.AlertType
import com.rennotra.data.model.MockData

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlertsScreen(onBack: () -> Unit) {
    // Read directly during composition with no remember or state holder, so the screen shows
    // whatever MockData.alerts holds when it composes.
    val alerts = MockData.alerts

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Alertas") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        if (alerts.isEmpty()) {
            // fillMaxSize gives Center alignment the whole area below the top bar, so the message
            // sits in the middle of it.
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text("No hay alertas activas", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // Scaffold's padding is applied first so the list clears the top bar, and fillMaxSize
            // then takes what remains.
            LazyColumn(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // items is called without a key, so each card is tied to its position; inserting
                // an alert shifts cards rather than following each alert.
                items(alerts) { alert -> AlertCard(alert) }
            }
        }
    }
}

@Composable
private fun AlertCard(alert: Alert) {
    // The when is an expression over AlertType with no else branch, so every type must map to an
    // icon for this to compile.
    val icon = when (alert.type) {
        AlertType.DELAY -> Icons.Default.Schedule
        AlertType.CANCELLATION -> Icons.Default.Cancel
        AlertType.ROUTE_CHANGE -> Icons.Default.Shuffle
        AlertType.GENERAL -> Icons.Default.Info
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            // Decorative icon with a null description, since the title text carries the meaning.
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the icon and spacer, while
            // still leaving room for the unread dot at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(alert.title, fontWeight = FontWeight.SemiBold)
                Text(alert.message, style = MaterialTheme.typography.bodyMedium)
                // A null lineNumber omits the line row entirely instead of printing an empty
                // label.
                if (alert.lineNumber != null) {
                    Text("Línea ${alert.lineNumber}", style = MaterialTheme.typography.labelMedium)
                }
                // timestamp is shown exactly as stored, with no formatting here.
                Text(
                    alert.timestamp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Unread alerts carry a small dot.
            if (!alert.isRead) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape)
                )
            }
        }
    }
}
