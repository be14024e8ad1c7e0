/*
 * Keeps the search query as saveable local state and derives the filtered list from it and the
 * numbers passed in; the search field, the clear button and the list all read that one query.
 * Loading and error states replace the list but leave the search field in place, so the user can
 * type while the numbers load. Each row is drawn by NumberItemContent, which is given the filtered
 * list, onNumberClick and the trimmed query.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The producer's injector numbers with a search field; the list shows the numbers that contain
 * the query (case-insensitive), with the match highlighted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InjectorsNumbersScreen(
    producer: String,
    producerDisplayName: String,
    numbers: List<String>,
    isLoading: Boolean,
    error: String?,
    onNumberClick: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on producer, so switching to another producer starts with an empty query, while a
    // rotation or a restored process keeps the typed one.
    var query by rememberSaveable(producer) { mutableStateOf("") }
    // Recomputed only when the numbers or the query change. Because of the trim, " 12 " filters
    // the same as "12", and a blank query keeps every number, since every string contains the
    // empty string.
    val filtered = remember(numbers, query) { numbers.filter { it.contains(query.trim(), ignoreCase = true) } }
    // Receives the same trimmed query that the filter used, and the same filtered list that the
    // row indexes below point into.
    val numberItemContent = NumberItemContent(filtered, onNumberClick, query.trim())

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(producerDisplayName) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsInjectorsNumbersScreen.backIcon)
                }
            )
        }
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The clear button exists only while the query is non-empty; clearing sets the query
            // to "", which brings back the full list.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = ComposableSingletonsInjectorsNumbersScreen.searchPlaceholder,
                leadingIcon = ComposableSingletonsInjectorsNumbersScreen.searchIcon,
                trailingIcon = if (query.isNotEmpty()) {
                    { IconButton(onClick = { query = "" }, content = ComposableSingletonsInjectorsNumbersScreen.clearIcon) }
                } else null,
                singleLine = true
            )
            // Loading takes precedence over an error, so the error text shows only when not
            // loading, and the list appears only when neither applies.
            when {
                isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = error, color = MaterialTheme.colorScheme.error)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keys and content types come from ItemKeyLambda and ItemContentTypeLambda
                    // over the filtered list, and numberItemContent draws the row for each index
                    // of that same list.
                    items(
                        count = filtered.size,
                        key = ItemKeyLambda({ it }, filtered),
                        contentType = ItemContentTypeLambda(NullContentType, filtered),
                        itemContent = { index -> numberItemContent.invoke(this, index) }
                    )
                }
            }
        }
    }
}
