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
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Capture-free composable lambdas of LineDetailScreen, created once and shared.
internal object `ComposableSingletons$LineDetailScreenKt` {
    /**
     * Untracked because the body reads no outside values. The icon has a null description, so
     * screen readers announce only the text label.
     */
    internal val `lambda$-1153697894`: @Composable() (RowScope.() -> Unit) =
        @Composable { it: RowScope ->
            Icon(Icons.Default.OpenInNew, null)
            Spacer(Modifier.width(8.dp))
            Text("Abrir Google Maps")
        }

    /**
     * Same icon, 8dp gap and label layout as the Google Maps action, so both buttons match.
     */
    internal val `lambda$-895365992`: @Composable() (RowScope.() -> Unit) =
        @Composable { it: RowScope ->
            Icon(Icons.Default.Map, null)
            Spacer(Modifier.width(8.dp))
            Text("Ver en mapa")
        }

    /**
     * Section header for a lazy list item: 20dp above, 8dp below. The "Alertas" and "Buses en
     * ruta" headers use the same spacing and style, so they line up.
     */
    internal val `lambda$-824339684`: @Composable() (LazyItemScope.() -> Unit) =
        @Composable { it: LazyItemScope ->
            Spacer(Modifier.height(20.dp))
            Text("Paradas principales", style = MaterialTheme.typography . titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }

    internal val `lambda$-1876185569`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -1876185569,
            tracked = false
        ) @Composable {
            // This icon stands alone with no text beside it, so it is the only one given a content
            // description.
            Icon(Icons.Default.ArrowBack, "Back")
        } as @Composable() (() -> Unit)

    internal val `lambda$-2125790792`: @Composable() (LazyItemScope.() -> Unit) =
        @Composable { it: LazyItemScope ->
            Spacer(Modifier.height(20.dp))
            Text("Alertas", style = MaterialTheme.typography . titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }

    internal val `lambda$1999924919`: @Composable() (LazyItemScope.() -> Unit) =
        @Composable { it: LazyItemScope ->
            Spacer(Modifier.height(20.dp))
            Text("Buses en ruta", style = MaterialTheme.typography . titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
        }

    internal val `lambda$-1806828431`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -1806828431,
            tracked = false
        ) @Composable {
            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
        } as @Composable() (() -> Unit)

    /**
     * Empty-state row for stops. Headline, supporting text and icon are separate lambdas so
     * ListItem can place each slot.
     */
    internal val `lambda$-1210214912`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -1210214912,
            tracked = false
        ) @Composable {
            Text("Sin paradas cargadas")
        } as @Composable() (() -> Unit)

    internal val `lambda$-1464643325`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -1464643325,
            tracked = false
        ) @Composable {
            Text("Se van a mostrar aca cuando esten cargadas en el monitor.")
        } as @Composable() (() -> Unit)

    internal val `lambda$-1549452796`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -1549452796,
            tracked = false
        ) @Composable {
            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
        } as @Composable() (() -> Unit)

    /**
     * Builds on the three lambdas declared above it. Object properties initialize top to bottom,
     * so moving this above them would pass null slots to ListItem.
     */
    internal val `lambda$157257506`: @Composable() (LazyItemScope.() -> Unit) =
        @Composable { it: LazyItemScope ->
            ListItem(headlineContent = `lambda$-1210214912` , supportingContent = `lambda$-1464643325` , leadingContent = `lambda$-1549452796` )
        }

    /**
     * Loading row for stops. Unlike the empty-state row it has no supporting text.
     */
    internal val `lambda$-590365929`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -590365929,
            tracked = false
        ) @Composable {
            Text("Cargando paradas...")
        } as @Composable() (() -> Unit)

    internal val `lambda$-814182373`: @Composable() (() -> Unit) =
        composableLambdaInstance(
            key = -814182373,
            tracked = false
        ) @Composable {
            Icon(Icons.Default.LocationOn, null, tint = MaterialTheme.colorScheme.primary)
        } as @Composable() (() -> Unit)

    /**
     * Same ordering rule as the empty-stops row: the lambdas at 124 and 132 must stay declared
     * before this one.
     */
    internal val `lambda$-1956539207`: @Composable() (LazyItemScope.() -> Unit) =
        @Composable { it: LazyItemScope ->
            ListItem(headlineContent = `lambda$-590365929` , leadingContent = `lambda$-814182373` )
        }
}
