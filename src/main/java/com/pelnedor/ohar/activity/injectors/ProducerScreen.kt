/*
 * Lays out a fixed column: a header with a back button and a title, a middle area that shows a
 * spinner, an error or the producer list, and a spare-parts button at the bottom. The list comes
 * from LocalData.producers, not from the parameters; injectorsCounts only supplies the number
 * shown on each row.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnedor.ohar.api.LocalData

/**
 * The producers of LocalData.producers with their injector counts. A tap hands on the producer's
 * API key and its display name.
 */
@Composable
fun ProducerScreen(
    modifier: Modifier = Modifier,
    injectorsCounts: Map<String, Int>,
    isLoading: Boolean,
    error: String?,
    onProducerClick: (producer: String, displayName: String) -> Unit,
    onNavigateToSpareParts: () -> Unit = {},
    onBack: () -> Unit
) {
    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsProducerActivity.backIcon)
            Spacer(modifier = Modifier.width(8.dp))
            ComposableSingletonsProducerActivity.titleText()
        }
        Spacer(modifier = Modifier.height(16.dp))
        when {
            // weight(1f) gives the middle area all the height that the header and the bottom
            // button leave over, so the spare-parts button stays at the bottom in every state.
            isLoading -> Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            error != null -> Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text(text = error, color = MaterialTheme.colorScheme.error)
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each entry destructures as display name, then producer key. Rows are keyed by
                // the producer key, so each key must appear only once among the entries.
                items(LocalData.producers.entries.toList(), key = { it.value }) { (displayName, producer) ->
                    Button(
                        onClick = { onProducerClick(producer, displayName) },
                        modifier = Modifier.fillMaxWidth().height(60.dp),
                        shape = MaterialTheme.shapes.medium
                    ) {
                        // weight(1f) lets the name take the free width, which pushes the count to
                        // the right edge of the button.
                        Text(text = displayName, modifier = Modifier.weight(1f))
                        // A producer with no entry in injectorsCounts shows 0.
                        Text(text = (injectorsCounts[producer] ?: 0).toString())
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Drawn in every state, including loading and error, so the spare parts stay reachable.
        OutlinedButton(
            onClick = onNavigateToSpareParts,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            content = ComposableSingletonsProducerActivity.sparePartsButtonText
        )
    }
}
