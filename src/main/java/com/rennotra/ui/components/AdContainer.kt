/*
 * Shows a rotating banner of remote ads for one placement string. AdContainer fetches the ads
 * through AdvertisingClient and keeps the list, the current index and a closed flag as state. It
 * advances through the list on a timer and passes the current ad to OwnedAdBanner, which draws it
 * and reports clicks and closing. A click goes to openAdDestination, which opens the ad's link in
 * another app. All state is keyed on placement, so changing the placement resets it and fetches
 * again.
 */
package com.rennotra.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rennotra.data.model.RemoteAd
import com.rennotra.data.remote.AdvertisingClient
import kotlinx.coroutines.delay

@Composable
fun AdContainer(
    placement: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A null value means the fetch is still running, and an empty list means it failed or found
    // nothing; in both cases nothing is drawn.
    var ads by remember(placement) { mutableStateOf<List<RemoteAd>?>(null) }
    var selectedIndex by remember(placement) { mutableIntStateOf(0) }
    var isClosed by remember(placement) { mutableStateOf(false) }

    // Runs on first composition and again on each placement change, which also reopens a banner
    // the user closed.
    LaunchedEffect(placement) {
        isClosed = false
        val result = AdvertisingClient.fetchActiveAds(context, placement)
        // A failed fetch becomes an empty list, so the banner stays hidden instead of showing an
        // error.
        ads = result.getOrElse { emptyList() }
        // Resets the index so an old position is not applied to the new list.
        selectedIndex = 0
    }

    // The local copy lets the null check below narrow the type, which the delegated property would
    // not allow.
    val currentAds = ads
    // The early return comes before the rotation effect. When the banner is closed, that effect
    // leaves composition and its pending delay is cancelled.
    if (isClosed || currentAds.isNullOrEmpty()) return
    // coerceIn keeps the index in range if the list is shorter than the stored index; for example,
    // index 3 with 2 ads picks index 1.
    val ad = currentAds[selectedIndex.coerceIn(0, currentAds.lastIndex)]

    // Keyed on the list and the index, so each advance restarts this effect with the next ad's own
    // duration.
    LaunchedEffect(currentAds, selectedIndex) {
        // Clamps the display time to 4 to 60 seconds; for example, 2 gives 4000 ms and 90 gives
        // 60000 ms.
        delay(ad.durationSeconds.coerceIn(4, 60) * 1000L)
        // Wraps to the first ad after the last one. With a single ad the result is 0, which is
        // unchanged, so the keys stay the same and the effect does not relaunch.
        selectedIndex = (selectedIndex + 1) % currentAds.size
    }

    OwnedAdBanner(
        ad = ad,
        modifier = modifier,
        onClick = { openAdDestination(context, ad) },
        onClose = { isClosed = true },
    )
}

/**
 * Holds no state: it renders the given ad and forwards taps to onClick and onClose.
 */
@Composable
private fun OwnedAdBanner(
    ad: RemoteAd,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClose: () -> Unit,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .clickable(enabled = ad.destinationUrl.isNotBlank(), onClick = onClick),
            shape = RoundedCornerShape(14.dp),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(86.dp)
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                AsyncImage(
                    model = ad.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = 96.dp, height = 70.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentScale = ContentScale.Crop,
                )

                Spacer(Modifier.width(10.dp))

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = ad.title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (ad.subtitle.isNotBlank()) {
                        Text(
                            text = ad.subtitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // The button needs both a label and a destination. Its end padding keeps it clear
                // of the close button drawn over the corner.
                if (ad.buttonText.isNotBlank() && ad.destinationUrl.isNotBlank()) {
                    TextButton(
                        onClick = onClick,
                        modifier = Modifier.padding(end = 24.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary),
                    ) {
                        Text(ad.buttonText, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.AutoMirrored.Filled.OpenInNew, null, modifier = Modifier.size(16.dp))
                    }
                }
            }
        }

        // Declared after the card inside the Box, so it is drawn on top of the card's top-end
        // corner.
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 2.dp, end = 6.dp)
                .size(32.dp)
                .background(Color.White.copy(alpha = 0.92f), CircleShape),
        ) {
            Text("✕", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Does nothing when destinationType is "none" or the URL is blank. FLAG_ACTIVITY_NEW_TASK allows
 * starting the activity from a context that is not an Activity.
 */
private fun openAdDestination(context: Context, ad: RemoteAd) {
    if (ad.destinationType == "none" || ad.destinationUrl.isBlank()) return
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.destinationUrl)).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Only ActivityNotFoundException is caught here; any other exception from startActivity still
    // propagates.
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // No activity can open the link; ignore.
    }
}
