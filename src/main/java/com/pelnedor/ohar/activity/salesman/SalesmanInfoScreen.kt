/*
 * Shows one of three bodies in a box under the top bar: a centred spinner, the error text, or the
 * salesman's details. If no case applies, the box stays empty.
 */
package com.pelnedor.ohar.activity.salesman

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnedor.ohar.objectmodels.SalesmanInfoDto

/**
 * Public information about a salesman; all state comes from the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesmanInfoScreen(
    isLoading: Boolean,
    error: String?,
    dto: SalesmanInfoDto?,
    onBack: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = titleText,
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Loading hides both the error and the details, and an error hides the details. With
            // no loading, no error and no dto, nothing is drawn.
            when {
                isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                error != null -> Text(
                    "Ошибка: $error",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(16.dp)
                )
                dto != null -> Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // A missing name gives an empty title line rather than skipping it, so the
                    // title slot is always there.
                    Text(dto.name.orEmpty(), style = MaterialTheme.typography.titleMedium)
                    // Each optional field is drawn only when present, so an absent key leaves no
                    // bare label line.
                    dto.city?.let { Text("Город: $it") }
                    dto.address?.let { Text("Адрес: $it") }
                    dto.phone?.let { Text("Телефон: $it") }
                    dto.email?.let { Text("Email: $it") }
                }
            }
        }
    }
}
