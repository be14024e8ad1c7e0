/*
 * Holds fixed Compose UI fragments as lambda values: titles, a back arrow, a field label, a button
 * label, and lazy-list items for loading, a header and an empty state. Because they are object
 * properties, each lambda is created once and the same instance can be reused as slot content.
 * Each receiver type limits where it can be called. The lambdas share no state.
 */
package com.pelnedor.ohar.activity.injectorchanges

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsInjectorFieldChangesScreenKt {
    val offersTitle: @Composable () -> Unit = {
        Text(text = "Предложения")
    }

    /**
     * The content description gives accessibility services a spoken label, since the arrow shows
     * no text.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "Назад",
        )
    }

    val yourValueLabel: @Composable () -> Unit = {
        Text(text = "Ваш вариант значения")
    }

    /**
     * The RowScope receiver limits this to Row-scoped slots such as a button's content.
     */
    val proposeDataButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Предложить данные")
    }

    /**
     * The 16 dp padding on all sides keeps the spinner away from the list edges.
     */
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
                modifier = Modifier
                        .padding(all = 16.dp),
        )
    }

    /**
     * Uses the theme's titleMedium style but overrides its weight with SemiBold.
     */
    val existingOffersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
                text = "Имеющиеся предложения",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
        )
    }

    val noOffersItem: @Composable LazyItemScope.() -> Unit = {
        Text(text = "Предложений пока нет")
    }
}
