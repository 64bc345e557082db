/*
 * Renders one bus line as a tappable card. It shows a colored badge with the line number, then
 * name, route, frequency and a status line, plus an optional favorite star. The card holds no
 * state and only reports taps through onClick and onFavoriteClick. The star therefore flips only
 * when the caller passes a line whose isFavorite has changed. lineColor and statusLabel are
 * internal so the line detail screen reuses the same badge color and status text.
 */
package com.rennotra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennotra.data.model.BusLine
import com.rennotra.data.model.LineStatus
import com.rennotra.ui.theme.ErrorRed
import com.rennotra.ui.theme.PrimaryYellow
import com.rennotra.ui.theme.SuccessGreen
import com.rennotra.ui.theme.WarningYellow

@Composable
fun BusLineCard(
    line: BusLine,
    onClick: () -> Unit,
    showFavorite: Boolean,
    onFavoriteClick: () -> Unit
) {
    // The status color tints only the status line, not the card or badge.
    val (statusText, statusColor) = statusLabel(line.status)
    // clickable comes after padding in the chain, so the 16dp horizontal margin outside the card
    // is not part of the touch area.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // lineColor parses line.color during composition; a string that parseColor rejects
            // throws IllegalArgumentException there.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .background(lineColor(line.color), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(line.number, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(line.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Text(
                    "${line.routeStart} → ${line.routeEnd}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(line.frequency, style = MaterialTheme.typography.bodySmall)
                // activeBuses is interpolated as is, so an ONLINE line with 3 buses reads "En
                // servicio · 3 en ruta".
                Text(
                    "$statusText · ${line.activeBuses} en ruta",
                    color = statusColor,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // With showFavorite false the star is omitted, and onFavoriteClick is never called
            // from this card.
            if (showFavorite) {
                IconButton(onClick = onFavoriteClick) {
                    // Icon and description both follow isFavorite, so what is announced matches
                    // the star currently shown.
                    Icon(
                        imageVector = if (line.isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                        contentDescription = if (line.isFavorite) "Quitar de favoritas" else "Agregar a favoritas",
                        tint = PrimaryYellow
                    )
                }
            }
        }
    }
}

// The lines' colours are hex strings such as "#F57C00".
internal fun lineColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))

// Status text and colour, shared with the line detail.
internal fun statusLabel(status: LineStatus): Pair<String, Color> = when (status) {
    // The when has no else branch, so a new LineStatus fails to compile until it gets a label and
    // a color here.
    LineStatus.ONLINE -> "En servicio" to SuccessGreen
    LineStatus.DELAYED -> "Demorada" to WarningYellow
    LineStatus.OFFLINE -> "Sin servicio" to ErrorRed
}
