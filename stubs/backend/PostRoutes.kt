// Part of the backend stand-in (see Backend.kt): posts, feeds, likes, collects, comments, publishing and
// drafts (PostsApi, CommentsApi).
package stubs.backend

private const val V1 = "ducduc/api/v1/"

internal fun Router.postRoutes(s: Store) {
    val r = Render(s)

    fun postsPage(p: Page<Post>, me: User?) = p.items.map { r.post(it, me) }
    fun item(p: Post, me: User?) = mapOf("type" to "post", "content" to r.post(p, me))
    fun score(p: Post) = s.likeCount(p) * 5 + p.collects.size * 8 + s.commentsOf(p.uid, null).size * 3 + p.clicks + p.seq / 10
    fun uidOf(c: Call) = c.need("uid", "post_id", "postId", "post_uid", "postUid", "id")

    // ---- feeds -----------------------------------------------------------------------------------------
    fun feed(c: Call, kind: String): Map<String, Any?> {
        val me = c.meOrNull
        val tab = c.str("tab", "category")
        var all = s.visiblePosts(me)
        all = when (kind) {
            "follow" -> all.filter { me != null && it.authorId in me.following }
            "newest" -> all
            else -> all.sortedByDescending { score(it) }
        }
        val circle = s.circles.values.firstOrNull { it.tab == tab || it.uid == tab }?.also { circle -> all = all.filter { it.circleId == circle.uid } }
        val topic = s.topics[tab]?.also { t -> all = all.filter { it.topicId == t.uid } }
        val page = offsetPage(all, c, 16) { it.uid }
        val items = ArrayList<Map<String, Any?>>()
        val first = c.long("cursor", def = 0) == 0L && c.int("page_index", def = 0) == 0 && circle == null && topic == null
        if (kind == "recommend" && first) items += mapOf("type" to "banner", "content" to banners(s, me, "home"))
        page.items.forEachIndexed { i, p ->
            items += item(p, me)
            if (kind == "recommend" && first && i == 3) s.topics.values.firstOrNull { it.type == "meme" }?.let {
                items += mapOf("type" to "meme", "content" to r.topic(it, me))
            }
        }
        return mapOf("items" to items, "cursor" to page.next, "more" to page.more, "extra" to mapOf("follow_number" to (me?.following?.size ?: 0)))
    }
    post(V1 + "recommend") { feed(it, "recommend") }
    post(V1 + "recommend/v2") { feed(it, "recommend") }
    post(V1 + "rabbit/post/recommend") { feed(it, "recommend") }
    post(V1 + "rabbit/post/follow") { it.me; feed(it, "follow") }
    post(V1 + "rabbit/post/newest") { feed(it, "newest") }

    fun elementFeed(c: Call, posts: List<Post>): Map<String, Any?> {
        val sorted = when (c.str("mode")) { "hot" -> posts.sortedByDescending { score(it) }; else -> posts }
        val list = if (c.bool("feature") == true) sorted.filter { it.featured } else sorted
        val page = offsetPage(list, c, 20) { it.uid }
        return mapOf("cursor" to page.next, "more" to page.more, "items" to page.items.map { item(it, c.meOrNull) })
    }
    post(V1 + "rabbit/post/circle") { c -> val id = c.need("circle", "uid"); elementFeed(c, s.visiblePosts(c.meOrNull).filter { it.circleId == id }) }
    post(V1 + "rabbit/post/topic") { c ->
        val t = s.topic(c.need("topic", "topic_id", "uid")); t.views++
        elementFeed(c, s.visiblePosts(c.meOrNull).filter { it.topicId == t.uid })
    }
    post(V1 + "rabbit/post/elements-in-template") { c ->
        val tid = c.need("tid", "template_id", "uid")
        val all = s.visiblePosts(c.meOrNull).filter { it.templateId == tid || it.topicId == tid }.sortedByDescending { score(it) }
        val page = offsetPage(all, c, 20) { p -> p.elements.firstOrNull()?.get("uid") as? String }
        numbered(page, page.items.map { mapOf("element" to r.element(it.elements.firstOrNull()), "post" to r.post(it, c.meOrNull)) }, pageSize(c))
    }
    post(V1 + "update/page") { c ->
        val me = c.meOrNull
        var all = s.posts.values.filter { !it.draft && it.status == "online" && !s.hidden(me, it.authorId) }
        val user = c.str("user_id") ?: if (c.bool("mine") == true) c.me.id else null
        all = c.str("parent_id")?.let { pid -> all.filter { it.parentId == pid } } ?: all.filter { !it.isComment }
        user?.let { u -> all = all.filter { it.authorId == u } }
        c.str("template_id")?.let { t -> all = all.filter { it.templateId == t } }
        c.str("topic_id")?.let { t -> all = all.filter { it.topicId == t } }
        c.str("tag")?.let { t -> all = all.filter { t in it.tags } }
        val page = postsBySeq(all, c, 40)
        numbered(page, postsPage(page, me), pageSize(c, 40))
    }
    post(V1 + "recommend/family") { c ->
        val root = s.post(c.need("uid", "post_id", "family_id", "parent_id"))
        val family = s.visiblePosts(c.meOrNull).filter { it.uid != root.uid && (it.templateId != null && it.templateId == root.templateId || it.entryId == root.uid) }
        val page = offsetPage(family, c, 20) { it.uid }
        // Family members carry family_id (QueryFamilyPostsResponse.list); the root has none.
        numbered(page, page.items.map { r.post(it, c.meOrNull) + ("family_id" to root.uid) }, pageSize(c)) + mapOf("root" to r.post(root, c.meOrNull))
    }
    get(V1 + "update/recent_updates") { c -> s.visiblePosts(c.me).filter { it.authorId == c.me.id }.take(10).map { r.post(it, c.me) } }
    post(V1 + "update/batch") { c -> c.strings("uids", "ids", "post_ids").mapNotNull { s.posts[it] }.map { r.post(it, c.meOrNull) } }
    get(V1 + "update") { c -> r.post(s.post(c.need("uid")).also { if (s.hidden(c.meOrNull, it.authorId)) throw ApiError(404, "内容不存在") }, c.meOrNull) }
    get(V1 + "rabbit/post") { c ->
        val p = s.post(c.need("uid"))
        if (p.status != "online" || s.hidden(c.meOrNull, p.authorId)) throw ApiError(404, "内容不存在")
        p.clicks++
        r.post(p, c.meOrNull)
    }

    // ---- a user's lists ---------------------------------------------------------------------------------
    fun userList(c: Call, posts: List<Post>): Map<String, Any?> {
        val page = offsetPage(posts, c, 20)
        return mapOf("list" to page.items.map { r.post(it, c.meOrNull) }, "cursor" to page.next.takeIf { page.more }, "total" to page.total)
    }
    fun authored(id: String, me: User?) = s.posts.values.filter { it.authorId == id && !it.draft && it.status == "online" && !s.hidden(me, id) }.sortedByDescending { it.seq }
    post(V1 + "rabbit/post/my-posts") { c -> userList(c, authored(c.me.id, c.me).filter { !it.isComment }) }
    post(V1 + "rabbit/post/posts-of-someone") { c -> userList(c, authored(c.need("user_id", "userId", "uid"), c.meOrNull).filter { !it.isComment }) }
    post(V1 + "rabbit/post/my-comments") { c -> userList(c, authored(c.me.id, c.me).filter { it.isComment }) }
    post(V1 + "rabbit/post/comments-of-someone") { c -> userList(c, authored(c.need("user_id", "userId", "uid"), c.meOrNull).filter { it.isComment }) }
    fun collected(me: User) = s.posts.values.filter { me.id in it.collects && it.status == "online" && !s.hidden(me, it.authorId) }.sortedByDescending { it.seq }
    post(V1 + "rabbit/post/collection") { c -> userList(c, collected(c.me)) }
    post(V1 + "update/collect/page") { c -> val page = postsBySeq(collected(c.me), c); numbered(page, postsPage(page, c.me), pageSize(c)) }
    post(V1 + "update/draft_page") { c ->
        val page = postsBySeq(s.posts.values.filter { it.authorId == c.me.id && it.draft && it.status == "online" }, c)
        numbered(page, postsPage(page, c.me), pageSize(c))
    }
    post(V1 + "rabbit/topic/collection") { c ->
        val page = offsetPage(c.me.collectedTopics.mapNotNull { s.topics[it] }.reversed(), c, 20)
        mapOf("page_number" to pageSize(c), "page_size" to pageSize(c), "total" to page.total, "list" to page.items.map { r.topic(it, c.me) }, "cursor" to page.next.takeIf { page.more })
    }

    // ---- interactions -----------------------------------------------------------------------------------
    post(V1 + "rabbit/post/like") { c ->
        val me = c.me
        val p = s.post(uidOf(c))
        val type = c.str("type", "target_type", "targetType", "like_type")?.takeIf { it.isNotEmpty() && it != "post" && it != "comment" } ?: "Like"
        val who = p.likes.getOrPut(type) { LinkedHashSet() }
        val cancel = c.bool("revoke", "cancel", "delete", "unlike") ?: (me.id in who)
        if (cancel) who -= me.id else if (who.add(me.id)) {
            s.notify(p.authorId, "rabbit_like", "like_post", me, mapOf("post_id" to (p.entryId ?: p.uid), "like_type" to type))
            taskProgress(s, me, "like", c)
        }
        p.likes.mapValues { it.value.size.toLong() }.filterValues { it > 0 } + (type to who.size.toLong())
    }
    post(V1 + "rabbit/post/collect") { c ->
        val me = c.me
        val p = s.post(uidOf(c))
        if (c.bool("cancel", "delete", "revoke") == true) p.collects -= me.id
        else if (p.collects.add(me.id)) s.notify(p.authorId, "rabbit_like", "collect_post", me, mapOf("post_id" to p.uid))
        true
    }
    post(V1 + "update/share") { c -> s.post(uidOf(c)).shares++; true }
    post(V1 + "update/click") { c -> s.post(uidOf(c)).clicks++; true }
    post(V1 + "rabbit/post/exposure") { true }
    post(V1 + "tip_off") { c -> s.events += mapOf("tip_off" to c.body); true }
    post(V1 + "rabbit/resource/collect") { c ->
        val path = c.need("path", "image", "uid")
        val set = if (c.str("type") == "template") c.me.favoriteTemplates else c.me.collectedResources
        if (c.bool("delete") == true) set -= path else set += path
        true
    }
    post(V1 + "rabbit/common/function/report") { c -> s.events += c.body; true }
    get(V1 + "callback/report/active") { true }

    // ---- publishing -------------------------------------------------------------------------------------
    fun elementsOf(c: Call): List<Map<String, Any?>> = c.list("elements").mapNotNull { e ->
        val m = e as? Map<*, *> ?: return@mapNotNull null
        val path = (m["image"] ?: m["content"] ?: m["path"] ?: m["url"])?.toString()
            // An element sent by its asset id alone (an AI work of the user's) is that same element
            ?: return@mapNotNull m["asset_id"]?.let { id -> s.posts.values.firstNotNullOfOrNull { p -> p.elements.firstOrNull { it["asset_id"] == id } } }
        Seed.element(path, m["type"]?.toString()?.takeIf { it.isNotEmpty() } ?: "image", m["uid"]?.toString() ?: s.newId("e"), m["ai"] == true)
    }
    fun publish(c: Call, kind: String, draft: Boolean = c.bool("draft", "is_draft") == true): Post {
        val me = c.me
        val existing = c.str("uid")?.let { s.posts[it] }?.takeIf { it.authorId == me.id }
        val newId = c.str("uid")?.takeIf { it.isNotEmpty() && it !in s.posts } ?: s.newId("p")
        val p = existing ?: Post(newId, s.next(), me.id, kind).also { s.posts[it.uid] = it }
        p.kind = c.str("kind") ?: kind
        c.str("title")?.let { p.title = it }
        c.str("text", "description")?.let { p.text = it }
        c.str("prompt")?.let { p.prompt = it }
        c.str("template_id")?.let { p.templateId = it }
        c.str("topic_id")?.let { p.topicId = it }
        c.str("circle", "circle_id")?.let { p.circleId = it }
        // The publish page sends topics by name: the first one that names a topic (or is its id) is the post's
        c.strings("topics").firstNotNullOfOrNull { n -> s.topics.values.firstOrNull { it.uid == n || it.name == n } }?.let { p.topicId = it.uid }
        if (c.raw("tags") != null) p.tags = c.strings("tags")
        c.str("parent_id")?.let { p.entryId = it }
        val images = elementsOf(c).ifEmpty {
            listOfNotNull(c.str("artwork_path", "processed_image_path", "image", "image_url", "cover", "path"))
                .plus(c.strings("images", "image_urls")).distinct().map { Seed.element(it, "image", s.newId("e")) }
        }
        if (images.isNotEmpty()) { p.elements = images; p.cover = images.first()["image"] as String }
        p.draft = draft
        if (existing == null || existing.draft) p.time = Store.now()
        if (!draft && existing?.draft != false) taskProgress(s, me, "publish", c)
        return p
    }
    post(V1 + "update/paint") { c -> publish(c, "Paint").uid }
    post(V1 + "update/generate") { c -> publish(c, "Generate").uid }
    post(V1 + "update/image_text") { c -> publish(c, "ImageText").uid }
    post(V1 + "update/draft") { c -> publish(c, c.str("kind") ?: "ImageText", draft = true).uid }
    post(V1 + "update/stroke") { c ->
        val p = s.post(c.need("uid")).also { if (it.authorId != c.me.id) throw ApiError(403, "不能修改别人的作品") }
        c.str("artwork_path")?.let { p.cover = it; p.elements = listOf(Seed.element(it, "image", s.newId("e"))) }
        p.uid
    }
    post(V1 + "update/save") { c -> s.post(uidOf(c)).also { if (it.authorId == c.me.id) it.draft = false }; true }
    delete(V1 + "rabbit/post") { c ->
        val p = s.post(uidOf(c))
        if (p.authorId != c.me.id) throw ApiError(403, "只能删除自己的内容")
        p.status = "deleted"; true
    }
    delete(V1 + "update") { c ->
        val p = s.post(c.need("uid"))
        if (p.authorId != c.me.id) throw ApiError(403, "只能删除自己的内容")
        s.posts.remove(p.uid); true
    }
    post(V1 + "rabbit/post/submit") { c ->
        val me = c.me
        val parentId = c.str("parent_id")
        if (parentId == null) {
            val p = publish(c, "ImageText")
            if (p.text.isNullOrBlank() && p.elements.isEmpty()) throw ApiError(400, "内容不能为空")
            if (c.bool("new_player") == true) c.toast("发布成功")
            r.post(p, me)
        } else r.post(comment(s, c, parentId), me)
    }

    // ---- comments (CommentsApi) -----------------------------------------------------------------------
    post(V1 + "comment/page") { c ->
        val me = c.meOrNull
        val root = c.need("uid", "post_id", "postId", "parent_id", "entry_point_post_id")
        val page = offsetPage(s.commentsOf(root, me).reversed(), c, 20) { it.uid }
        numbered(page, page.items.map { r.comment(it, me) }, pageSize(c)) + mapOf("items" to page.items.map { r.comment(it, me) })
    }
    post(V1 + "comment") { c -> r.comment(comment(s, c, c.need("parent_id", "uid", "post_id")), c.me) }
    post(V1 + "comment/like") { c ->
        val me = c.me
        val p = s.post(c.need("uid", "comment_id", "commentId", "id"))
        val who = p.likes.getOrPut("Like") { LinkedHashSet() }
        if (c.bool("cancel", "revoke", "delete", "unlike") ?: (me.id in who)) who -= me.id
        else if (who.add(me.id)) s.notify(p.authorId, "rabbit_like", "like_post", me, mapOf("post_id" to (p.entryId ?: p.uid)))
        r.comment(p, me)
    }
    post(V1 + "comment/delete") { c ->
        val p = s.post(c.need("uid", "comment_id", "commentId", "id"))
        if (p.authorId != c.me.id) throw ApiError(403, "只能删除自己的评论")
        p.status = "deleted"; true
    }

    // ---- topics and circles from PostsApi ---------------------------------------------------------------
    post(V1 + "rabbit/topic/collect") { c ->
        val t = s.topic(c.need("uid"))
        if (c.bool("delete") == true) { t.collectors -= c.me.id; c.me.collectedTopics -= t.uid } else { t.collectors += c.me.id; c.me.collectedTopics += t.uid }
        true
    }
    post(V1 + "rabbit/topic/create-meme") { c ->
        val t = Topic(s.newId("t"), "meme", c.need("name"), c.str("description") ?: "", c.me.id)
        topicContent(s, c, t); s.topics[t.uid] = t; t.collectors += c.me.id; c.me.collectedTopics += t.uid
        t.uid
    }
    post(V1 + "rabbit/topic/upgrade") { c ->
        val t = s.topic(c.need("uid"))
        if (t.authorId != c.me.id) throw ApiError(403, "只有创建者可以修改")
        c.str("description")?.let { t.description = it }
        topicContent(s, c, t); t.editTime = Store.now()
        t.uid
    }
    get(V1 + "rabbit/topic") { c -> val t = s.topic(c.need("uid")); t.views++; r.topic(t, c.meOrNull) }
    get(V1 + "update/topic") { c -> r.topicInfo(s.topic(c.need("topic_id")), c.meOrNull) }
    fun circleOp(c: Call, change: (Post) -> Unit): Map<String, Any?> {
        val p = s.post(uidOf(c))
        val circle = p.circleId?.let { s.circles[it] } ?: throw ApiError(400, "帖子不在圈子里")
        if (c.me.id !in circle.managers && c.me.id != p.authorId) throw ApiError(403, "只有圈主可以操作")
        change(p)
        return r.post(p, c.me)
    }
    post(V1 + "rabbit/post/circle/post_circle_unrelated") { c -> circleOp(c) { it.circleId = null; it.featured = false } }
    post(V1 + "rabbit/post/circle/remove") { c -> circleOp(c) { it.circleId = null; it.featured = false } }
    post(V1 + "rabbit/post/circle/feature") { c -> circleOp(c) { it.featured = true } }
    post(V1 + "rabbit/post/circle/unfeature") { c -> circleOp(c) { it.featured = false } }
    get(V1 + "rabbit/operation/banners") { c -> banners(s, c.meOrNull) }
    get(V1 + "tag/list") { c -> tags(s, c.str("tag").orEmpty()) }
    get(V1 + "tag/struct_list") { c -> tags(s, c.str("tag").orEmpty()).map { mapOf("name" to it, "color" to "#%06x".format(Png.colourOf(it) and 0xffffff)) } }

    // ---- activity invitations (stages, playgrounds, notifications: MiscRoutes) ------------------------------------
    post(V1 + "update/stages") { c -> numbered(offsetPage(emptyList<Any>(), c), emptyList(), pageSize(c)) }
    get(V1 + "update/generating") { c -> s.tasks.values.count { it.userId == c.me.id && it.result == null } }
}

/** The operation slots (all of them, or those of one [scene]); a jump target carries the whole object, as the app opens it without fetching it again. */
private fun banners(s: Store, me: User?, scene: String? = null) = mapOf(
    "banners" to listOf(
        mapOf("uid" to "b1", "scene" to "home", "cover_image" to Store.solid(0xffc94a, 320, 120), "title" to "每日签到领金币", "subtitle" to "连续签到奖励更多",
            "show_type" to "banner", "jump_type" to "h5_internal", "jump_target" to mapOf("h5" to mapOf("title" to "签到", "url" to "https://example.com/checkin", "external" to false))),
        mapOf("uid" to "b2", "scene" to "home", "cover_image" to Store.solid(0x6ad0ff, 320, 120), "title" to "像素风挑战", "subtitle" to "一起来画像素画",
            "show_type" to "banner", "jump_type" to "topic", "jump_target" to mapOf("topic" to Render(s).topic(s.topic("t3"), me))),
        mapOf("uid" to "b3", "scene" to "post_detail", "title" to "社区公约：友善评论，一起创作", "show_type" to "announcements",
            "jump_type" to "h5_internal", "jump_target" to mapOf("h5" to mapOf("title" to "社区公约", "url" to "https://example.com/rules", "external" to false))),
    ).filter { scene == null || it["scene"] == scene },
)

private fun tags(s: Store, prefix: String) =
    (s.topics.values.map { it.name } + s.posts.values.flatMap { it.tags }).distinct().filter { prefix.isEmpty() || it.contains(prefix, true) }.take(20)

private fun topicContent(s: Store, c: Call, t: Topic) {
    c.str("cover")?.takeIf { it.isNotEmpty() }?.let { t.cover = it }
    val elements = c.list("elements").mapNotNull { it as? Map<*, *> }.map { e ->
        Seed.element(e["content"].toString(), e["type"]?.toString() ?: "image", e["id"]?.toString() ?: s.newId("e"))
    }
    if (elements.isNotEmpty()) t.elements = elements
}

/** Words the stand-in's content review refuses (the real review's 451). */
internal val SENSITIVE_WORDS = listOf("赌博", "色情")

/** A comment under [parentId] (a post or another comment); notifies the author and counts for tasks. */
internal fun comment(s: Store, c: Call, parentId: String): Post {
    val me = c.me
    val parent = s.post(parentId)
    val text = c.str("text")?.trim().orEmpty()
    val elements = c.list("elements").mapNotNull { it as? Map<*, *> }
    if (text.isEmpty() && elements.isEmpty()) throw ApiError(400, "评论不能为空")
    if (SENSITIVE_WORDS.any { it in text }) throw ApiError(451, "内容涉及敏感信息")
    val p = Seed.newPost(s, me.id, "ImageText", text, null)
    p.parentId = parent.uid
    p.entryId = c.str("entry_point_post_id") ?: parent.entryId ?: parent.uid
    elements.mapNotNull { e -> (e["image"] ?: e["content"] ?: e["path"])?.toString() }.takeIf { it.isNotEmpty() }?.let { paths ->
        p.elements = paths.map { Seed.element(it, "image", s.newId("e")) }; p.cover = paths.first()
    }
    s.notify(parent.authorId, "rabbit_comment", "comment_post", me, mapOf("post_id" to p.entryId, "comment_id" to p.uid))
    taskProgress(s, me, "comment", c)
    return p
}
