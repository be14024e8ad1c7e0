package com.pelnedor.ohar.repository

/**
 * Результат одной страницы пагинации: элементы + данные для следующего запроса.
 *
 * @property items   сами элементы страницы
 * @property nextOffset смещение для следующего запроса (`fetched so far`)
 * @property hasMore   есть ли ещё данные на сервере
 */
data class PageResult<T>(
    val items: List<T>,
    val nextOffset: Int,
    val hasMore: Boolean
)

/**
 * Хелпер для пагинации без total count: считает `hasMore`
 * на основе того, совпадает ли количество полученных элементов с запрошенным
 * размером страницы. Если пришло меньше — данных больше нет.
 */
fun <T> pageBySize(items: List<T>, offset: Int, pageSize: Int): PageResult<T> =
    PageResult(
        items = items,
        nextOffset = offset + items.size,
        hasMore = items.size == pageSize
    )

/**
 * Хелпер для пагинации с totalCount: считает уже загруженное,
 * сравнивает с total и возвращает флаг `hasMore`.
 */
fun <T> pageByTotal(items: List<T>, offset: Int, totalCount: Int): PageResult<T> {
    /**
     * Offset advances by what actually arrived: offset 50 plus 20 items gives 70, and hasMore is
     * true only while 70 is below totalCount.
     */
    val newOffset = offset + items.size
    return PageResult(
        items = items,
        nextOffset = newOffset,
        hasMore = newOffset < totalCount
    )
}
