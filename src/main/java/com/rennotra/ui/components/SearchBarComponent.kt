/*
 * Renders a stateless single-line search field. The caller owns the query text and receives every
 * edit through onQueryChanged, including the empty string sent by the clear button.
 */
package com.rennotra.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SearchBarComponent(
    query: String,
    onQueryChanged: (String) -> Unit
) {
    // value and onValueChange pass straight through, so the field shows only what the caller feeds
    // back, and an ignored change leaves the text as it was.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChanged,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        placeholder = { Text("Buscar línea, número o recorrido") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            // The clear button only appears once there is something to clear.
            if (query.isNotEmpty()) {
                IconButton(onClick = { onQueryChanged("") }) {
                    // The clear icon is the button's only content, so its description is what
                    // accessibility services announce for the button.
                    Icon(Icons.Default.Clear, contentDescription = "Limpiar búsqueda")
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}
