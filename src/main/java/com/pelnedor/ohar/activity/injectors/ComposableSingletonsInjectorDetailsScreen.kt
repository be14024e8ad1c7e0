/*
 * Holds three icon lambdas as properties of an object, so each one is built once and the same
 * instance can be passed to icon slots on every recomposition.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsInjectorDetailsScreen {
    /**
     * Has no size modifier, so Icon's default size applies; contentDescription is the label that
     * accessibility services read out.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Назад",
            modifier = Modifier
        )
    }
    /**
     * Fixed at 24.dp, while the edit icon below is 22.dp, so the two differ slightly when shown
     * side by side.
     */
    internal val searchSimilarIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "Поиск похожих",
            modifier = Modifier.size(size = 24.dp)
        )
    }
    internal val proposeDataIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Предложить данные",
            modifier = Modifier.size(size = 22.dp)
        )
    }
}
