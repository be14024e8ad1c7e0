/*
 * Defines the fixed parts of a producer screen as shared composable lambdas: a bold title, a back
 * icon, a spare-parts button label and a preview-style ProducerScreen call. Because the button
 * label has a RowScope receiver, it can only be invoked inside a row-based content slot, such as a
 * button's content.
 */
package com.pelnedor.ohar.activity.injectors

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsProducerActivity {
    /**
     * Uses 30.sp and bold, with every other argument at its library default. With softWrap on,
     * maxLines at Int.MAX_VALUE and Clip overflow, a long title wraps onto more lines instead of
     * being cut off.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(
            text = "Форсунки",
            modifier = Modifier,
            color = Color.Unspecified,
            fontSize = 30.sp,
            fontStyle = null,
            fontWeight = FontWeight.Bold,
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
     * Uses the AutoMirrored ArrowBack, which flips horizontally in right-to-left layouts, unlike
     * the Icons.Default.ArrowBack in the other two objects in this package.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Назад",
            modifier = Modifier
        )
    }
    /**
     * TextAlign.Center centers each line within the text's own bounds. This matters when the 18.sp
     * label wraps onto two lines in a narrow button.
     */
    internal val sparePartsButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Автозапчасти",
            modifier = Modifier,
            color = Color.Unspecified,
            fontSize = 18.sp,
            fontStyle = null,
            fontWeight = null,
            fontFamily = null,
            letterSpacing = TextUnit.Unspecified,
            textDecoration = null,
            textAlign = TextAlign.Center,
            lineHeight = TextUnit.Unspecified,
            overflow = TextOverflow.Clip,
            softWrap = true,
            maxLines = Int.MAX_VALUE,
            minLines = 1
        )
    }
    /**
     * Preview-style ProducerScreen call with empty counts, loading off and no error. All
     * three callbacks ignore their arguments, so taps do nothing here.
     */
    internal val producerScreenPreview: @Composable () -> Unit = {
        ProducerScreen(
            injectorsCounts = emptyMap<String, Int>(),
            isLoading = false,
            error = null,
            onProducerClick = { _: String, _: String ->

            },
            onNavigateToSpareParts = {

            },
            onBack = {

            })
    }
}
