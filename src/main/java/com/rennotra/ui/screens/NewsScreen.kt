/*
 * Fetches the app's published version info once when the screen is shown and renders it as a
 * single status card. The fetch result, a loading flag and an error message live in remembered
 * Compose state inside NewsScreen. VersionStatusCard is stateless: it reads those three values,
 * decides whether an update applies, and picks the colours, icon, texts and button. Opening the
 * store link goes back through a callback to the platform URI handler.
 */
package com.rennotra.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennotra.data.model.AppVersionInfo
import com.rennotra.data.remote.AppVersionClient

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewsScreen() {
    // Read during composition so the card's callback can open links without its own Context.
    val uriHandler = LocalUriHandler.current
    // These three states are the only inputs the card gets; after loading, exactly one of info or
    // error is set.
    var appVersionInfo by remember { mutableStateOf<AppVersionInfo?>(null) }
    var isLoadingVersion by remember { mutableStateOf(true) }
    var versionError by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once per entry into composition and not on recomposition;
    // the coroutine is cancelled if the screen leaves composition.
    LaunchedEffect(Unit) {
        // Both resets only matter if the effect restarts, since the initial values already match.
        isLoadingVersion = true
        versionError = null
        val result = AppVersionClient.fetchAppVersion()
        result.onSuccess {
            appVersionInfo = it
        }.onFailure {
            // A failure without a message falls back to fixed text, so any failure leaves
            // versionError non-null, which the card relies on to choose its error wording.
            versionError = it.message ?: "No se pudieron cargar las novedades"
        }
        // Cleared after either branch, so the spinner stops whether the fetch succeeded or failed.
        isLoadingVersion = false
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Novedades") })
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The card is the list's only item; outer padding and spacing come from the
            // LazyColumn.
            item {
                VersionStatusCard(
                    appVersionInfo = appVersionInfo,
                    isLoading = isLoadingVersion,
                    error = versionError,
                    onOpenPlayStore = { uriHandler.openUri(it) }
                )
            }
        }
    }
}

/**
 * Builds its whole display from the three inputs. Loading takes priority everywhere, then an
 * available update, then the error or up-to-date state.
 */
@Composable
private fun VersionStatusCard(
    appVersionInfo: AppVersionInfo?,
    isLoading: Boolean,
    error: String?,
    onOpenPlayStore: (String) -> Unit
) {
    // Only offer an update when the published version is newer than the installed version code
    val updateInfo = appVersionInfo?.takeIf { it.isNewerThan(24) }
    // Computed once so the container colour, icon, texts and button all agree on whether an update
    // is shown.
    val hasUpdate = updateInfo != null
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (hasUpdate) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            }
        )
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // While loading, the spinner replaces the icon even if older data is present.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp), strokeWidth = 3.dp)
                } else {
                    Icon(
                        imageVector = if (hasUpdate) {
                            Icons.Outlined.NewReleases
                        } else {
                            Icons.Outlined.CheckCircle
                        },
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                Spacer(Modifier.size(12.dp))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        text = when {
                            isLoading -> "Buscando novedades"
                            hasUpdate -> updateInfo.title
                            error != null -> "No se pudo consultar la version"
                            else -> "App actualizada"
                        },
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // This label is fixed text and does not change with the version code compared
                    // above.
                    Text(
                        text = "Version instalada 1.1.22",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            Text(
                text = when {
                    isLoading -> "Estamos consultando el monitor web."
                    hasUpdate -> updateInfo.message
                    error == null -> "Tenes la ultima version disponible para esta prueba."
                    else -> error
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )

            // Tested directly on updateInfo so playStoreUrl is read from a non-null value.
            if (updateInfo != null) {
                Button(
                    onClick = { onOpenPlayStore(updateInfo.playStoreUrl) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(imageVector = Icons.Outlined.OpenInNew, contentDescription = null)
                    Spacer(Modifier.size(8.dp))
                    // The required flag only changes the label; both variants open the same URL.
                    Text(if (updateInfo.required) "Actualizar ahora" else "Abrir Google Play")
                }
            }
        }
    }
}
