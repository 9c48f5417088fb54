// Part of the backend stand-in (see Backend.kt): interaction and system messages, unread counts, push
// device binding and notification switches (MessageApi, NotificationApi).
package stubs.backend

internal fun Router.messageRoutes(s: Store) {
    val r = Render(s)
    fun mine(me: User, catalogue: String?) = s.messages
        .filter { it.toUser == me.id && (if (catalogue.isNullOrEmpty()) it.catalogue != "push" else it.catalogue == catalogue) && !s.hidden(me, it.senderId ?: "") }
        .sortedByDescending { it.seq }

    post("ducduc/api/v1/user/messages") { c ->
        val me = c.me
        val all = mine(me, c.str("catalogue"))
        val minId = c.long("last_min_id", def = Long.MAX_VALUE).let { if (it <= 0) Long.MAX_VALUE else it }
        val rest = all.filter { it.seq < minId }
        val size = c.int("page_number", "page_size", def = 8).coerceAtLeast(1)
        val items = rest.take(size)
        mapOf(
            "page_number" to size, "page_size" to size, "min_id" to items.lastOrNull()?.seq, "max_id" to items.firstOrNull()?.seq,
            "total" to all.size, "sum" to all.count { !it.read }, "list" to items.map { r.message(it, me) }, "session_id" to "stub",
        )
    }
    post("ducduc/api/v1/rabbit/system_info/page") { c ->
        val me = c.me
        val page = offsetPage(notes(s, me), c, 8) { it.uid }
        mapOf("page_number" to pageSize(c, 8), "page_size" to pageSize(c, 8), "total" to page.total,
            "list" to page.items.map { r.systemNote(it, me) }, "session_id" to "stub")
    }
    post("ducduc/api/v1/rabbit/system_info/read") { c -> s.systemNotes.firstOrNull { it.uid == c.need("uid") }?.viewedBy?.add(c.me.id); true }
    get("ducduc/api/v1/rabbit/message/push_context") { c ->
        val m = s.messages.firstOrNull { it.id == c.need("id") } ?: throw ApiError(404, "消息不存在")
        m.read = true
        val post = (m.content["post_id"] as? String)?.let { s.posts[it] }
        val comment = (m.content["comment_id"] as? String)?.let { s.posts[it] }
        val entry = (m.content["entry_point_post_id"] as? String)?.let { s.posts[it] } ?: post
        mapOf("type" to m.type, "content" to mapOf(
            "task_id" to m.content["task_id"],
            "post_id" to post?.uid, "post" to post?.let { r.post(it, c.meOrNull) },
            "entry_point_post_id" to entry?.uid, "entry_point_post" to entry?.let { r.post(it, c.meOrNull) },
            "comment_id" to comment?.uid, "comment" to comment?.let { r.comment(it, c.meOrNull) },
            "user_id" to m.senderId, "user" to r.user(s.users[m.senderId], c.meOrNull),
        ))
    }
    put("message/api/v1/user-end/read-message/ducduc") { c ->
        val me = c.me
        val id = c.str("message_id")
        mine(me, c.str("catalogue")).filter { id == null || it.id == id }.forEach { it.read = true }
        true
    }
    post("message/api/v1/user-end/unread_counts/ducduc") { c ->
        val me = c.me
        val counts = LinkedHashMap<String, Int>()
        listOf("rabbit_like", "rabbit_comment", "rabbit_follow").forEach { cat -> counts[cat] = mine(me, cat).count { !it.read } }
        counts["system"] = notes(s, me).count { me.id !in it.viewedBy }
        counts["total"] = counts.values.sum()
        counts
    }
    put("message/api/v1/user-end/device-binding/{deviceId}/ducduc") { c -> c.me.devices[c.need("deviceId")] = c.body; c.need("deviceId") }
    delete("message/api/v1/user-end/device-binding/{deviceId}/ducduc") { c -> c.me.devices.remove(c.need("deviceId")) != null }

    get("ducduc/api/v1/user/notification/settings") { c -> c.me.notificationSettings }
    post("ducduc/api/v1/user/notification/settings") { c ->
        c.body.forEach { (k, v) -> if (v is Boolean) c.me.notificationSettings[k] = v }
        true
    }
}
