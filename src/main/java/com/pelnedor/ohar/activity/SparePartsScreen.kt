/*
 * Shows the spare parts found for one vendor code in a Scaffold with a back button, and shows a
 * spinner, an error, an empty-state message or a scrollable list of cards instead. All state comes
 * from the parameters: the caller owns loading, error and the list, and back and seller taps go
 * out through callbacks. Each card shows one part's fields, an optional last-updated date and a
 * price and stock row, and a tap on it reports the part's salesman id.
 */
package com.pelnedor.ohar.activity

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pelnedor.ohar.objectmodels.SparePart
import com.pelnedor.ohar.utils.DateUtils

/**
 * The opt-in is required because Material3 marks TopAppBar as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SparePartsScreen(
    vendorCode: String,
    spareParts: List<SparePart>,
    isLoading: Boolean,
    error: String?,
    onBackClick: () -> Unit,
    onSellerClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(vendorCode) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                }
            )
        },
        modifier = modifier.fillMaxSize()
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Branch order sets priority: loading beats error and error beats the list, so
            // isLoading = true with an error set still shows only the spinner, and a non-null
            // error hides even a non-empty list.
            when {
                isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // Unlike the spinner and the empty message, this text gets no alignment, so it
                // sits at the top-start corner of the Box.
                error != null -> Text("Ошибка: $error", color = MaterialTheme.colorScheme.error)
                spareParts.isEmpty() -> Text("Нет доступных запчастей", Modifier.align(Alignment.Center))
                else -> LazyColumn {
                    // No key is passed, so items are tracked by position; a null salesmanId is
                    // turned into an empty string by orEmpty, so the seller callback always
                    // receives a non-null String.
                    items(spareParts) { part ->
                        SparePartInfoCard(part, { onSellerClick(part.salesmanId.orEmpty()) })
                    }
                }
            }
        }
    }
}

/**
 * The whole card is one click target, and its callback takes no arguments, so the caller binds the
 * part-specific value (here the salesman id) in a lambda.
 */
@Composable
fun SparePartInfoCard(
    sparePart: SparePart,
    onSellerClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onSellerClick),
        shape = MaterialTheme.shapes.medium
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Text(
                text = sparePart.name,
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.SemiBold
                ),
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Производитель: ${sparePart.producer}",
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = "Номер: ${sparePart.vendorCode}",
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = "Продавец: ${sparePart.seller}",
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = "Город: ${sparePart.city}",
                style = MaterialTheme.typography.bodyMedium
            )

            // The modified timestamp is preferred, and created is used only when modified is null;
            // for example, modified = null with created set formats the creation date.
            val date = DateUtils.toDdMMyyyy(sparePart.modified ?: sparePart.created)

            // The date row and its spacer are left out when the conversion yields null or only
            // whitespace, so an unparseable or missing date leaves no empty label.
            if (date != null && date.isNotBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Обновлено: $date",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // This hint is drawn on every card, including cards whose salesmanId is null.
            Text(
                text = "Нажмите для просмотра данных о продавце",
                style = MaterialTheme.typography.bodySmall.copy(
                    fontStyle = FontStyle.Italic
                ),
                modifier = Modifier.padding(top = 4.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the price all width left after the stock text is measured, so
                // the stock count is pushed to the row's right end whatever the price length.
                Text(
                    text = "Цена: ${sparePart.price} ₽",
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // The 8.dp end padding keeps the stock count from touching the card's right edge,
                // on top of the column's 16.dp padding.
                Text(
                    text = "В наличии: ${sparePart.count}",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
        }
    }
}
