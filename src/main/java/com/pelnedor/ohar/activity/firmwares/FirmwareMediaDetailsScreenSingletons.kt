/*
 * Holds the fixed composable pieces of the media details screen: a back arrow icon, an open button
 * label and a message for an empty image list. They are lambdas stored in an object, so they are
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

internal object FirmwareMediaDetailsScreenSingletons {
    val backIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
    }

    val openButtonTextLambda: @Composable RowScope.() -> Unit = {
        Text("Открыть")
    }

    /**
     * The LazyItemScope receiver lets this serve as the content of a lazy list item, padded by 16
     * dp.
     */
    val noImagesTextLambda: @Composable LazyItemScope.() -> Unit = {
        Text("Изображений пока нет", modifier = Modifier.padding(16.dp))
    }
}
