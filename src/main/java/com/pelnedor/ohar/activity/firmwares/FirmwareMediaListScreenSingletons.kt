/*
 * Holds the fixed composable pieces of the media list screen: a back arrow icon, a find button
 * label and a message for when there is no data. They are lambdas stored in an object, so they are
 * built once and every use gets the same instance.
 */
package com.pelnedor.ohar.activity.firmwares

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object FirmwareMediaListScreenSingletons {
    val backIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
    }

    /**
     * The RowScope receiver matches the content slot of a Material3 button, which lays its content
     * out in a row.
     */
    val findButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text("Найти")
    }

    val noDataTextLambda: @Composable LazyItemScope.() -> Unit = {
        Text("Данных пока нет", modifier = Modifier.padding(16.dp))
    }
}
