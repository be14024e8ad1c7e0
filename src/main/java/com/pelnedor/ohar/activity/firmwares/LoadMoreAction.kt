/*
 * Wraps a load-more callback as a suspend scope extension that calls it directly.
 */
package com.pelnedor.ohar.activity.firmwares

import kotlinx.coroutines.CoroutineScope

private class LoadMoreAction(
    private val onLoadMore: () -> Unit,
) {
    suspend fun CoroutineScope.loadMore() {
        onLoadMore()
    }
}
