/*
 * Renders the list entry at a given index as a full-width, 60dp-tall button that shows the entry
 * with the query highlighted. Clicking the button passes that entry string to onNumberClick.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class NumberItemContent(
    private val items: List<String>,
    private val onNumberClick: (String) -> Unit,
    private val query: String
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws
        // IndexOutOfBoundsException.
        val number = items[index]
        AnimatedVisibility(
            visible = true,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            // The click lambda is remembered with onNumberClick and number as keys, so it is
            // rebuilt only when one of them changes.
            Button(
                onClick = remember(onNumberClick, number) { { onNumberClick(number) } },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                shape = MaterialTheme.shapes.medium
            ) {
                // The query comes from the constructor, so every item drawn by one instance
                // highlights the same query.
                HighlightedText(text = number, query = query)
            }
        }
    }
}
