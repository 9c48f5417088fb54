// Part of the backend stand-in (see Backend.kt): search, circles, topics, feed tabs and the new-player
// "universe" (SearchApi).
package stubs.backend

private const val V1 = "ducduc/api/v1/"

internal fun Router.socialRoutes(s: Store) {
    val r = Render(s)

    fun tab(code: String, label: String, pull: String, default: Boolean = false) =
        mapOf("code" to code, "label" to label, "pull_type" to pull, "default_tab" to default)
    fun circleTabs() = s.circles.values.map { it.tab }.distinct().map { tab(it, mapOf("hot" to "热门", "art" to "艺术", "life" to "生活")[it] ?: it, "tab") }
    // The app selects its default tab by scrolling the pager to it, so the default sits in the middle (关注 | 推荐 | 最新).
    // After them the operator's pinned circle and topic, each its own feed (code = its uid; the app fetches any
    // other pull type through the recommend feed with tab = code).
    get(V1 + "rabbit/post/tabs") {
        listOf(tab("follow", "关注", "follow"), tab("recommend", "推荐", "recommend", true), tab("newest", "最新", "newest")) +
            listOfNotNull(s.circles["c3"]?.let { tab(it.uid, it.name, "circle") }, s.topics["t3"]?.let { tab(it.uid, it.name, "topic") })
    }
    get(V1 + "rabbit/circle/tabs") { listOf(tab("follow", "已加入", "follow")) + circleTabs() }
    get(V1 + "rabbit/circle/tabs-in-submit") { listOf(tab("follow", "已加入", "follow")) + circleTabs() }

    // ---- search -----------------------------------------------------------------------------------------
    fun marks(name: String, q: String): List<Map<String, Any?>> {
        val at = name.indexOf(q, ignoreCase = true)
        if (q.isEmpty() || at < 0) return listOf(mapOf("text" to name, "highlight" to false))
        return listOf(name.substring(0, at) to false, name.substring(at, at + q.length) to true, name.substring(at + q.length) to false)
            .filter { it.first.isNotEmpty() }.map { mapOf("text" to it.first, "highlight" to it.second) }
    }
    post(V1 + "search/unite_search") { c ->
        val me = c.meOrNull
        val q = c.str("query", "keyword", "text", "name", "q").orEmpty().trim()
        val kind = c.str("type", "kind", "tab")?.lowercase()?.removeSuffix("s")?.takeIf { it.isNotEmpty() && it != "all" }
        fun hit(vararg texts: String?) = q.isEmpty() || texts.any { it?.contains(q, ignoreCase = true) == true }
        fun result(kind: String, id: String, name: String, obj: Map<String, Any?>?) = mapOf(
            "kind" to kind, "id" to id, "object" to obj,
            "highlights" to listOf(mapOf((if (kind == "user") "user_name" else "name") to marks(name, q))),
        )
        val all = ArrayList<Map<String, Any?>>()
        if (kind == null || kind == "circle") s.circles.values.filter { hit(it.name, it.description) }.forEach { all += result("circle", it.uid, it.name, r.circle(it, me)) }
        if (kind == null || kind == "topic") s.topics.values.filter { hit(it.name, it.description) }.forEach { all += result("topic", it.uid, it.name, r.topic(it, me)) }
        if (kind == null || kind == "user") s.users.values.filter { !s.hidden(me, it.id) && hit(it.name, it.description) }.forEach { all += result("user", it.id, it.name, r.user(it, me)) }
        if (kind == null || kind == "template") s.templates.values.filter { hit(it.name, it.prompt) }.forEach { all += result("template", it.uid, it.name, r.template(it, me)) }
        if (kind == null || kind == "post") s.visiblePosts(me).filter { hit(it.title, it.text) }.forEach { all += result("post", it.uid, it.title ?: it.text.orEmpty(), r.post(it, me)) }
        val page = offsetPage(all, c, 20) { it["id"] as String }
        mapOf("list" to page.items, "more" to page.more, "cursor" to page.next)
    }

    // ---- circles ----------------------------------------------------------------------------------------
    get(V1 + "rabbit/circle") { c -> r.circle(s.circle(c.need("uid")), c.meOrNull) }
    post(V1 + "rabbit/circle/recommend") { c ->
        val me = c.meOrNull
        val tab = c.str("tab")
        val list = s.circles.values.filter {
            if (c.bool("follow") == true || tab == "follow") me.isIn(it.followers) else tab.isNullOrEmpty() || it.tab == tab
        }
        val page = offsetPage(list, c, 20) { it.uid }
        mapOf("more" to page.more, "items" to page.items.map { circle ->
            mapOf("circle" to r.circle(circle, me), "hot_posts" to s.visiblePosts(me).filter { it.circleId == circle.uid }.take(3).map { r.post(it, me, false) })
        })
    }
    post(V1 + "rabbit/circle/list-by-name") { c ->
        val q = c.str("name").orEmpty()
        s.circles.values.filter { it.name.contains(q, true) }.map { r.circle(it, c.meOrNull) }
    }
    post(V1 + "rabbit/circle/follow") { c ->
        val circle = s.circle(c.need("uid"))
        val me = c.me
        if (c.bool("delete") == true) { circle.followers -= me.id; me.followedCircles -= circle.uid }
        else { circle.followers += me.id; me.followedCircles += circle.uid }
        true
    }
    post(V1 + "rabbit/circle/exposure") { true }

    // ---- topics -----------------------------------------------------------------------------------------
    post(V1 + "rabbit/topic/list-by-name") { c ->
        val q = c.str("name").orEmpty()
        s.topics.values.filter { it.name.contains(q, true) }.map { r.topic(it, c.meOrNull) }
    }
    post(V1 + "rabbit/topic/recommend") { c ->
        val text = c.str("text").orEmpty()
        val matching = s.topics.values.filter { text.isNotEmpty() && (text.contains(it.name, true) || it.name.contains(text, true)) }
        (matching + s.topics.values.sortedByDescending { it.views + it.collectors.size * 10 }).distinct()
            .take(c.int("number", def = 10).coerceAtLeast(1)).map { r.topic(it, c.meOrNull) }
    }
    post(V1 + "rabbit/topic/exposure") { true }
    get(V1 + "rabbit/topic/hot-memes") { c ->
        mapOf("memes" to s.topics.values.filter { it.type == "meme" }.sortedByDescending { it.views }.map { r.topic(it, c.meOrNull) })
    }
    post(V1 + "rabbit/topic/evaluate") { c ->
        val t = s.topic(c.need("topic_id", "uid"))
        val type = c.need("type")
        if (t.evaluations[c.me.id] == type) t.evaluations.remove(c.me.id) else t.evaluations[c.me.id] = type
        r.topic(t, c.me)
    }

    // ---- new-player universe: interest groups, then recommendations from the chosen stars ------------------
    val galaxies = listOf(
        "g1" to ("梗文化星系" to listOf("c1", "t2", "t4")),
        "g2" to ("艺术星系" to listOf("c2", "c4", "t3")),
        "g3" to ("生活星系" to listOf("c3", "t1")),
    )
    get(V1 + "hajimi/universe") {
        mapOf("galaxies" to galaxies.map { (gid, g) ->
            mapOf("uid" to gid, "name" to g.first, "stars" to g.second.map { id ->
                val circle = s.circles[id]
                val topic = s.topics[id]
                mapOf("uid" to id, "name" to (circle?.name ?: topic?.name), "avatar" to (circle?.avatar ?: topic?.cover))
            })
        })
    }
    post(V1 + "hajimi/universe/launch") { c ->
        val me = c.me
        c.str("name")?.takeIf { it.isNotBlank() }?.let { me.name = it.trim().take(20) }
        c.str("avatar")?.takeIf { it.isNotBlank() }?.let { me.avatar = it }
        val stars = c.strings("stars").ifEmpty { listOf("c1", "t2") }
        val recommends = stars.mapNotNull { id ->
            s.circles[id]?.let { mapOf("type" to "circle", "content" to r.circle(it, me)) }
                ?: s.topics[id]?.let { mapOf("type" to "topic", "content" to r.topic(it, me)) }
        } + s.users.values.filter { it.id != me.id && !it.npc }.take(3).map { mapOf("type" to "user", "content" to r.user(it, me)) }
        val age = c.int("birth_year", def = 0).let { if (it > 1900) java.time.Year.now().value - it else null }
        mapOf(
            "age" to age?.toString(), "sobriquet" to "新晋哈基米", "level" to "1", "name" to me.name, "avatar" to me.avatar,
            "tags" to galaxies.filter { g -> g.second.second.any { it in stars } }.map { it.second.first },
            "recommends" to recommends, "new_player_topic" to r.topic(s.topics.getValue("t1"), me), "new_player_post_text" to "大家好，我是${me.name}！",
        )
    }
    post(V1 + "hajimi/universe/follow-all") { c ->
        val me = c.me
        c.list("items").mapNotNull { it as? Map<*, *> }.forEach { item ->
            val id = item["uid"]?.toString() ?: return@forEach
            when (item["type"]) {
                "circle" -> s.circles[id]?.let { it.followers += me.id; me.followedCircles += id }
                "topic" -> s.topics[id]?.let { it.collectors += me.id; me.collectedTopics += id }
                "user" -> s.users[id]?.takeIf { it.id != me.id }?.let { me.following += id; it.fans += me.id }
            }
        }
        true
    }
}
