/*
 * A stateless screen: everything it shows comes from its parameters, and its only outputs are the
 * back and select callbacks. The card at the top always shows the field title and current value.
 * The area below shows one of four states, checked in order: loading, error, an empty list, or the
 * numbers as buttons.
 */
package com.pelnedor.ohar.activity.replaceable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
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

/**
 * Injectors of the same producer that share the field's value; a tap hands on the chosen number.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReplaceableInjectorsScreen(
    fieldTitle: String,
    currentValue: String,
    numbers: List<String>,
    isLoading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onSelect: (String) -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Похожие форсунки") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description lets accessibility services and tests find the
                        // back button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The card sits outside the when, so the compared field stays visible while results
            // load, fail or come back empty.
            Card(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The title is drawn at 60% of the onSurface colour's opacity, so the bold
                    // value below reads as the main line.
                    Text(
                        text = fieldTitle,
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                    )
                    Text(text = currentValue, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                }
            }
            when {
                // Order matters: a load in progress hides any error, and the empty message appears
                // only after loading has finished without an error, so an empty list before the
                // first answer does not read as "no matches".
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = error, color = MaterialTheme.colorScheme.error)
                }
                numbers.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Похожие форсунки не найдены")
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each number is its own key, so each number must appear only once in the
                    // list; a tap passes exactly that string to onSelect.
                    items(numbers, key = { it }) { number ->
                        Button(
                            onClick = { onSelect(number) },
                            modifier = Modifier.fillMaxWidth().height(60.dp),
                            shape = MaterialTheme.shapes.medium
                        ) {
                            Text(number)
                        }
                    }
                }
            }
        }
    }
}
