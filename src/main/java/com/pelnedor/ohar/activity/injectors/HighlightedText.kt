/*
 * Walks the text left to right, appending unmatched gaps plain and each match in the match style,
 * then shows the result in one Text.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/**
 * Shows the text with every occurrence of the query (case-insensitive) in bold on a tinted background.
 */
@Composable
fun HighlightedText(text: String, query: String) {
    val matchStyle = SpanStyle(
        fontWeight = FontWeight.ExtraBold,
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        background = MaterialTheme.colorScheme.tertiaryContainer
    )
    val highlighted = buildAnnotatedString {
        var start = 0
        // An empty query matches everywhere without advancing, so with no query the loop is
        // skipped and the final append copies the whole text.
        while (query.isNotEmpty()) {
            val index = text.indexOf(query, start, ignoreCase = true)
            if (index < 0) break
            append(text.substring(start, index))
            withStyle(matchStyle) {
                // Copies the match from the text, not from the query, so its case is kept; for
                // example "ab" in "xABy" shows "AB" in bold between "x" and "y".
                append(text.substring(index, index + query.length))
            }
            start = index + query.length
        }
        append(text.substring(start))
    }
    Text(text = highlighted)
}
