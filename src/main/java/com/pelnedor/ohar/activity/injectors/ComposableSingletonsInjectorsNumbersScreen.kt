/*
 * Keeps four shared composable lambdas: a back icon, placeholder text, a search icon and a clear
 * icon, which suit a search field's placeholder, leading and trailing slots. As object vals, each
 * lambda is created once and reused rather than rebuilt on each recomposition.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

internal object ComposableSingletonsInjectorsNumbersScreen {
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад",
            modifier = Modifier
        )
    }
    /**
     * Passes every Text argument at its library default (unspecified color, size and spacing, Clip
     * overflow, unlimited lines), so its look comes from the surrounding theme and text style.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Поиск по номерам...",
            modifier = Modifier,
            color = Color.Unspecified,
            fontSize = TextUnit.Unspecified,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = TextUnit.Unspecified,
            textDecoration = null,
            textAlign = null,
            lineHeight = TextUnit.Unspecified,
            overflow = TextOverflow.Clip,
            softWrap = true,
            maxLines = Int.MAX_VALUE,
            minLines = 1
        )
    }
    /**
     * contentDescription is null, so accessibility services treat the icon as decorative and
     * announce nothing for it.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier
        )
    }
    /**
     * Unlike the search icon, this one has a description, so accessibility services still announce
     * the clear action.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Очистить",
            modifier = Modifier
        )
    }
}
