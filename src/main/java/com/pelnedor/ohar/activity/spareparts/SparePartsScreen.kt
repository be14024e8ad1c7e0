/*
 * Keeps only the filter field's text locally; every keystroke goes to onFilter, and the list, the
 * paging flags and the errors all come back as parameters. The list shows an empty-result item,
 * the parts, and a load-more footer. The spinner for the first load is drawn over the list rather
 * than in place of it. An error appears above the list without hiding the parts already loaded.
 */
package com.pelnedor.ohar.activity.spareparts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnedor.ohar.activity.SparePartInfoCard
import com.pelnedor.ohar.objectmodels.SparePart

/**
 * Parts of one vendor code, or the paged catalogue when there is none; the filter narrows what is
 * already loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SparePartsScreen(
    vendorCode: String?,
    spareParts: List<SparePart>,
    sparePartsLoading: Boolean,
    isLoadingMore: Boolean,
    canLoadMore: Boolean,
    loadedItemCount: Int,
    sparePartsError: String?,
    onBack: () -> Unit,
    onFilter: (String) -> Unit,
    onLoadMore: () -> Unit,
    onSalesmanClick: (String) -> Unit
) {
    // Not saveable: a recreated activity loads again, and the view model then drops its query.
    var query by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(vendorCode ?: "Каталог запчастей") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletons.SparePartsScreenKt.backIcon)
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Updates its own text and calls onFilter with the raw, untrimmed value on every
            // change.
            OutlinedTextField(
                value = query,
                onValueChange = {
                    query = it
                    onFilter(it)
                },
                placeholder = ComposableSingletons.SparePartsScreenKt.searchPlaceholder,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
            sparePartsError?.let {
                Text("Ошибка: $it", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
            }
            Box(Modifier.fillMaxSize()) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // All three checks are needed: no load under way, nothing loaded and no error.
                    // So the empty message never shows together with the spinner or the error
                    // text.
                    if (!sparePartsLoading && spareParts.isEmpty() && sparePartsError == null) {
                        item(content = ComposableSingletons.SparePartsScreenKt.noSparePartsItem)
                    }
                    // A part without salesmanId still gets a click handler, which passes an empty
                    // string to onSalesmanClick.
                    items(spareParts) { part ->
                        SparePartInfoCard(part, { onSalesmanClick(part.salesmanId.orEmpty()) })
                    }
                    // The footer exists only while canLoadMore is true. While a further page loads
                    // it shows a spinner instead of the button, so the footer cannot start a
                    // second load.
                    if (canLoadMore) {
                        item {
                            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                if (isLoadingMore) {
                                    CircularProgressIndicator()
                                } else {
                                    // loadedItemCount is shown as passed in; it is not counted
                                    // from spareParts here.
                                    TextButton(onClick = onLoadMore) { Text("Загрузить ещё (загружено: $loadedItemCount)") }
                                }
                            }
                        }
                    }
                }
                // Drawn after the LazyColumn in the same Box, so it sits centred on top of the
                // list.
                if (sparePartsLoading) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }
            }
        }
    }
}
