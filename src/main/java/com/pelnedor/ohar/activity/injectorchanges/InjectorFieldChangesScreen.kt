/*
 * Renders a screen for one injector field: a header card with the current value, a draft input
 * with a submit button, an optional progress bar and status message, then the list of proposed
 * changes. The caller owns the request state: it passes isSubmitting, errorMessage and offers in
 * and gets the draft text back through onSubmit. The draft text itself lives only inside the
 * screen and is not exposed until the button is pressed. Each proposal is drawn by
 * ProposedChangeCard, and the current value is drawn by FieldHeaderCard.
 */
package com.pelnedor.ohar.activity.injectorchanges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pelnedor.ohar.objectmodels.injectorchanges.ProposedChangeDto

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InjectorFieldChangesScreen(
    title: String,
    currentValue: String,
    offers: List<ProposedChangeDto>,
    isSubmitting: Boolean,
    errorMessage: String?,
    onBackClick: () -> Unit,
    onSubmit: (changeData: String) -> Unit,
) {
    // rememberSaveable keeps the unsent draft when the screen is recreated, for example on
    // rotation, so typed text is not lost.
    var newValue by rememberSaveable { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Тюнинг форсунки") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Назад")
                    }
                }
            )
        }
    ) { inner ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { FieldHeaderCard(label = title, value = currentValue) }

            item {
                OutlinedTextField(
                    value = newValue,
                    onValueChange = { newValue = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Новое значение") },
                    minLines = 2
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The click hands the current text to onSubmit and then clears the field at once,
                // before any result comes back. The button is disabled for as long as the caller
                // reports isSubmitting.
                Button(
                    onClick = {
                        onSubmit(newValue)
                        newValue = ""
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSubmitting
                ) {
                    Text("Предложить изменение")
                }
            }

            // This is driven by the same flag that disables the button, so the bar is visible
            // exactly while a press cannot be repeated.
            if (isSubmitting) {
                item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
            }

            if (errorMessage != null) {
                item {
                    // Messages that look like failures are shown in the error color
                    Text(
                        text = errorMessage,
                        color = if (errorMessage.contains("ошибка", ignoreCase = true) || errorMessage.contains("HTTP", ignoreCase = true) || errorMessage.contains("Авторизуйтесь", ignoreCase = true))
                            MaterialTheme.colorScheme.error
                        else
                            MaterialTheme.colorScheme.primary
                    )
                }
            }

            item {
                Text(
                    text = "Предложения",
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // The empty-list hint requires both no offers and no submission in progress. With an
            // empty list while submitting, the section shows only its heading.
            if (offers.isEmpty() && !isSubmitting) {
                item {
                    Text(
                        text = "Пока нет предложений для этого поля.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // Proposal ids are used as LazyColumn keys. They must be unique within offers, or
            // Compose throws when laying out the list.
            items(offers, key = { it.id }) { item ->
                ProposedChangeCard(item = item)
            }
        }
    }
}

@Composable
private fun FieldHeaderCard(label: String, value: String) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // ifBlank also replaces whitespace-only labels, so "  " shows the fallback text just
            // like an empty string.
            Text(
                text = label.ifBlank { "Поле форсунки" },
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)
            )
            Text(
                text = value.ifBlank { "Текущее значение не заполнено" },
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun ProposedChangeCard(item: ProposedChangeDto) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // A null changeData is first turned into an empty string, so null, empty and blank
            // proposals all show the same placeholder.
            Text(
                text = (item.changeData ?: "").ifBlank { "Пустое предложение" },
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(6.dp))
            // A null state falls back to a placeholder word. Vote counts on the next line are
            // printed as given, with no formatting.
            Text(
                text = "Статус: ${item.changeState ?: "неизвестно"}",
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = "За: ${item.likes}  Против: ${item.dislikes}",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
