// Part of the backend stand-in (see Backend.kt): paging as the app asks for it (offset cursors, page
// indexes, min-id cursors, "history" lists of ids already shown) and the list envelopes it reads.
package stubs.backend

internal class Page<T>(val items: List<T>, val next: Long, val more: Boolean, val total: Int)

internal fun pageSize(c: Call, def: Int = 20) =
    c.int("number", "page_size", "pageSize", "limit", "size", "page_number", def = def).let { if (it <= 0) def else it.coerceAtMost(100) }

/** Offset paging: `cursor` (the `next` this server gave) or `page_index` × size; `history` ids are skipped. */
internal fun <T> offsetPage(all: List<T>, c: Call, def: Int = 20, id: (T) -> String? = { null }): Page<T> {
    val history = c.strings("history", "filter_out", "filterOut").toSet()
    val list = if (history.isEmpty()) all else all.filter { id(it) !in history }
    val n = pageSize(c, def)
    var off = c.long("cursor", "last_cursor", "lastCursor", "offset", def = 0).toInt()
    val index = c.int("page_index", "pageIndex", "page", def = 0)
    if (off == 0 && index > 0 && history.isEmpty()) off = index * n
    off = off.coerceIn(0, list.size)
    val items = list.drop(off).take(n)
    return Page(items, (off + items.size).toLong(), off + items.size < list.size, list.size)
}

/** Min-id paging over posts (newest first): `last_min_id` / `min_id` is the smallest seq already shown. */
internal fun postsBySeq(all: List<Post>, c: Call, def: Int = 20): Page<Post> {
    val minId = c.long("last_min_id", "min_id", "minId", "last_cursor", def = Long.MAX_VALUE).let { if (it <= 0) Long.MAX_VALUE else it }
    val rest = all.sortedByDescending { it.seq }.filter { it.seq < minId }
    val items = rest.take(pageSize(c, def))
    return Page(items, items.lastOrNull()?.seq ?: 0, rest.size > items.size, all.size)
}

/** The page_number / page_size / total / list / max_id / min_id shape (PostsListResponse and friends). */
internal fun numbered(p: Page<*>, list: List<Any?>, size: Int) = mapOf(
    "page_number" to size, "page_size" to size, "total" to p.total, "list" to list,
    "max_id" to p.next, "min_id" to p.next,
    "session_id" to "stub", "cursor" to p.next, "sum" to p.total, "more" to p.more, "has_more" to p.more,
)
