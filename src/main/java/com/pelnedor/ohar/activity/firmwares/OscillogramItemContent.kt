/*
 * Renders the item at an index as a card whose click sends its id to onOpen.
 */
package com.pelnedor.ohar.activity.firmwares

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelnedor.ohar.objectmodels.firmwares.OscillogramItemDto

private class OscillogramItemContent(
    private val items: List<Any?>,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The cast throws if this item is not an OscillogramItemDto.
        val dto = items[index] as OscillogramItemDto
        OscillogramListCard(
            dto = dto,
            onClick = { onOpen(dto.id) },
        )
    }
}
