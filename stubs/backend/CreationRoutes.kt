// Part of the backend stand-in (see Backend.kt): templates and the AI generation stand-in, the paint
// board renderer, stickers, prompts, assets and material library, upload credentials, albums and the
// tutorial (TemplateApi, ImageApi, StickerApi, PromptApi, TaskApi.findTask, AssetApi, ResourceApi,
// BusinessApi, AlbumApi, TutorialApi).
// The "renderer" is a plain stand-in: a task finishes on its second poll with a solid-colour PNG whose
// colour is a hash of its input (prompt, template, references).
package stubs.backend

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

private const val V1 = "ducduc/api/v1/"

internal fun Router.creationRoutes(s: Store) {
    val r = Render(s)

    fun info(t: Template, me: User?) = mapOf("uid" to t.uid, "name" to t.name, "placeholder" to "描述你想要的画面", "alternatives" to emptyList<String>(),
        "thumbnail" to mapOf("image" to t.thumbnail, "video" to "", "text" to t.name, "loop" to true, "immediately" to false, "not_template" to false))
    fun group(list: List<Template>, me: User?) = mapOf("templates" to list.map { r.template(it, me) })
    fun byType(type: String, me: User?) = s.templates.values.filter { it.type == type }.sortedBy { it.rank }

    get(V1 + "template/list") { c -> s.templates.values.filter { c.str("stage").isNullOrEmpty() || it.tab == c.str("stage") || it.type == c.str("stage") }.map { info(it, c.meOrNull) } }
    get(V1 + "template") { c -> info(s.template(c.need("id")), c.meOrNull) }
    get(V1 + "template/tagged") { c -> mapOf("items" to s.templates.values.groupBy { it.tab }.map { (tab, list) -> group(list, c.meOrNull) }) }
    get(V1 + "template/all") { c ->
        listOf("image", "gif", "video").associateWith { type -> mapOf("items" to byType(type, c.meOrNull).groupBy { it.tab }.map { (_, l) -> group(l, c.meOrNull) }) }
    }
    post(V1 + "template/tabs") { c ->
        val type = c.str("type") ?: "image"
        s.templates.values.filter { it.type == type }.map { it.tab }.distinct().mapIndexed { i, tab ->
            mapOf("default_tab" to (i == 0), "code" to tab, "pull_type" to "recommend", "label" to (mapOf("hot" to "热门", "new" to "最新")[tab] ?: tab))
        } + mapOf("default_tab" to false, "code" to "collect", "pull_type" to "collect", "label" to "收藏")
    }
    /** Template recommendations are posts made with a template, paired with the element that used it. */
    fun recommend(c: Call, list: List<Template>): Map<String, Any?> {
        val me = c.meOrNull
        val items = list.map { t ->
            val post = s.visiblePosts(me).firstOrNull { it.templateId == t.uid } ?: s.visiblePosts(me).first()
            val used = post.elements.firstOrNull() ?: Seed.element(t.thumbnail, t.type, "e-" + t.uid)
            // a work made with the template alone (no inputs to fill) has just the template as its material
            val element = used + mapOf("template" to r.template(t, me), "materials" to (used["materials"] ?: listOf(mapOf("type" to "template", "template_id" to t.uid))),
                // the AI template the element was made with, as the template row and the 更多 > dialog show it
                "ai_element_template" to mapOf("uid" to t.uid, "title" to t.name, "type" to t.type, "image" to t.thumbnail,
                    "usage_count" to s.visiblePosts(me).count { it.templateId == t.uid }))
            mapOf("used_element_id" to element["uid"], "post" to r.post(post, me) + mapOf("elements" to listOf(element)))
        }
        val page = offsetPage(items, c, 20)
        return mapOf("items" to page.items, "has_more" to page.more, "cursor" to page.next)
    }
    post(V1 + "template/recommend") { c ->
        val type = c.str("type") ?: "image"
        val tab = c.str("tab")
        recommend(c, s.templates.values.filter { it.type == type && (tab.isNullOrEmpty() || it.tab == tab || tab == "recommend") }.sortedBy { it.rank })
    }
    post(V1 + "template/favorite/list") { c -> recommend(c, c.me.favoriteTemplates.mapNotNull { s.templates[it] }) }
    get(V1 + "template/no-template") { c ->
        fun free(type: String) = r.template(Template("free-$type", "自由创作", type, "free", 0, "free"), c.meOrNull) + mapOf("freestyle" to true)
        mapOf("image" to free("image"), "video" to free("video"))
    }

    // ---- AI generation stand-in -------------------------------------------------------------------------
    fun submit(c: Call, type: String): Map<String, Any?> {
        val me = c.me
        val template = c.str("template_id", "entry_point_template_id")?.let { s.templates[it] }
        val prompt = c.str("prompt", "user_prompt") ?: template?.prompt ?: ""
        if (me.coins < MAGIC_COST) throw ApiError(400, "金币不足")
        s.pay(me, -MAGIC_COST, "AI 生成")
        val task = GenTask(s.newId("g"), me.id, prompt, template?.uid, template?.type ?: type, c.body)
        s.tasks[task.uid] = task
        return r.task(task)
    }
    /** An AI element's material tree: the inputs it was made from, then its template (or its prompt when free). */
    fun materials(t: GenTask): List<Map<String, Any?>> {
        val inputs = ((t.input["references"] as? List<*>).orEmpty() + (t.input["form"] as? Map<*, *>)?.values.orEmpty()).mapNotNull { it as? Map<*, *> }
            .map { m -> val type = m["input_type"]?.toString() ?: "image"; mapOf("type" to type, (if (type == "text") "text" else type) to m["input_value"]) }
        return inputs + (t.templateId?.let { mapOf("type" to "template", "template_id" to it) } ?: mapOf("type" to "prompt", "text" to t.prompt))
    }
    /** Each poll moves the user's running tasks on; the second poll renders the result and makes its draft post. */
    fun advance(me: User) = s.tasks.values.filter { it.userId == me.id && it.result == null }.forEach { t ->
        if (++t.polls < 2) return@forEach
        val key = "ducduc/resource/ai/${t.uid}.png"
        s.putAsset(key, Png.solid(Png.colourOf(t.prompt + "|" + t.templateId + "|" + Json.write(t.input["references"])), 96, 128))
        t.result = key
        val post = Seed.newPost(s, me.id, "Template", t.prompt.takeIf { it.isNotEmpty() }, null)
        post.cover = key; post.elements = listOf(Seed.element(key, "image", s.newId("e"), ai = true) + mapOf("task_id" to t.uid, "materials" to materials(t))); post.draft = true
        post.prompt = t.prompt; post.templateId = t.templateId; post.entryId = t.input["entry_point_post_id"]?.toString()
        t.postId = post.uid
        taskProgress(s, me, "generate", null)
        // The "task finished" push: a remix (made from a post) opens that post, an original opens the creations
        s.notify(me.id, "push", if (post.entryId != null) "remix_generate_task" else "original_generate_task", null,
            mapOf("task_id" to t.uid, "entry_point_post_id" to post.entryId))
    }
    post(V1 + "template/fusion") { c -> submit(c, "image") }
    post(V1 + "template/fusion/form") { c -> submit(c, "image") }
    post(V1 + "template/remix") { c -> submit(c, "image") }
    post(V1 + "template/remix/form") { c -> submit(c, "image") }
    /** Puts a finished task's work online (the result dialog's confirm), with the title and text the user gave. */
    post(V1 + "template/task/online") { c ->
        val t = s.tasks[c.need("uid")]?.takeIf { it.userId == c.me.id } ?: throw ApiError(404, "任务不存在")
        val post = t.postId?.let { s.posts[it] } ?: throw ApiError(400, "作品还没有生成好")
        if (post.draft) taskProgress(s, c.me, "publish", c)
        post.draft = false; t.checked = true
        c.str("title")?.takeIf { it.isNotEmpty() }?.let { post.title = it }
        c.str("text")?.takeIf { it.isNotEmpty() }?.let { post.text = it }
        true
    }
    post(V1 + "activity/play/free-task") { c -> submit(c, "image") }
    get(V1 + "task/generate") { c ->
        advance(c.me)
        r.task(s.tasks[c.need("uid")]?.takeIf { it.userId == c.me.id } ?: throw ApiError(404, "任务不存在"))
    }
    get(V1 + "template/task/check") { c ->
        advance(c.me)
        val t = s.tasks.values.filter { it.userId == c.me.id && it.result != null && !it.checked }.maxByOrNull { it.time } ?: return@get null
        val post = t.postId?.let { s.posts[it] }
        mapOf(
            "uid" to t.uid, "success" to true, "title" to (s.templates[t.templateId]?.name ?: "AI 创作"),
            "update" to post?.let { r.post(it, c.me) },
            "content" to mapOf("user_prompt" to t.prompt, "user_reference_images" to (t.input["references"] as? List<*> ?: emptyList<Any>()), "system_reference_images" to emptyList<String>()),
        )
    }
    post(V1 + "template/task/checked") { c -> s.tasks[c.need("uid")]?.checked = true; true }
    post(V1 + "template/publish") { c ->
        val me = c.me
        val t = s.tasks.values.firstOrNull { it.postId != null && it.postId == c.str("update_id") }
        val post = c.str("update_id")?.let { s.posts[it] }?.takeIf { it.authorId == me.id } ?: throw ApiError(404, "作品不存在")
        post.draft = false
        c.str("prompt")?.let { post.prompt = it; post.text = post.text ?: it }
        c.str("topic_id")?.let { post.topicId = it }
        c.str("template_id")?.let { post.templateId = it }
        t?.checked = true
        taskProgress(s, me, "publish", c)
        true
    }

    // ---- paint board: synchronous ----------------------------------------------------------------------
    fun picture(data: String?): BufferedImage? = data?.let {
        runCatching { ImageIO.read(ByteArrayInputStream(s.asset(it) ?: Base64.getDecoder().decode(it.substringAfter("base64,")))) }.getOrNull()
    }
    /** Inpaint (strokes sent as tool_state): the picture (the imported original, else the canvas) stays; only under the strokes is it redrawn. */
    fun inpaint(c: Call, w: Int, h: Int, colour: Int): ByteArray? {
        val strokes = picture(c.str("tool_state")) ?: return null
        val base = picture(c.str("original_image")) ?: picture(c.str("image")) ?: return null
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) {
            val painted = strokes.getRGB(x * strokes.width / w, y * strokes.height / h) ushr 24 != 0
            out.setRGB(x, y, if (painted) colour else base.getRGB(x * base.width / w, y * base.height / h))
        }
        return ByteArrayOutputStream().also { ImageIO.write(out, "png", it) }.toByteArray()
    }
    fun render(c: Call, tag: String): String {
        val key = "ducduc/resource/paint/${s.newId(tag)}.png"
        val w = c.int("width", def = 96).coerceIn(16, 512)
        val h = c.int("height", def = 128).coerceIn(16, 512)
        val colour = Png.colourOf(c.str("prompt", "image_prompt").orEmpty() + "|" + c.str("seed") + "|" + c.str("image", "artwork_path").orEmpty())
        s.putAsset(key, inpaint(c, w, h, colour) ?: Png.solid(colour, w, h))
        return key
    }
    post(V1 + "image/generate") { c -> mapOf("image" to render(c, "gen"), "seed" to c.int("seed", def = 42)) }
    post(V1 + "image/refine") { c -> mapOf("image" to render(c, "refine")) }
    post(V1 + "draw/history") { c -> s.events += mapOf("draw_history" to c.body); true }
    get(V1 + "sticker/list") {
        listOf("表情" to "Faces", "形状" to "Shapes").map { (zh, en) ->
            mapOf("name_zh" to zh, "name_en" to en, "stickers" to (1..4).map { i ->
                Store.solid(Png.colourOf("$en$i"), 48, 48)
            })
        }
    }
    // Prompt groups (the sheet's tabs); each group's children are the prompts a user can pick.
    get(V1 + "prompt/list") {
        fun item(zh: String, en: String, children: List<Any> = emptyList()) = mapOf("en" to en, "ui" to zh, "unchangeable" to false, "children" to children)
        listOf(
            item("场景", "scene", listOf(item("一只在月球上喝茶的猫", "A cat drinking tea on the moon"), item("下雨天的像素城市", "A pixel city on a rainy day"))),
            item("风格", "style", listOf(item("水彩风的森林小屋", "A watercolor cabin in the woods"))),
        )
    }

    // ---- assets, materials, uploads -------------------------------------------------------------------
    post(V1 + "rabbit/asset/page") { c ->
        val me = c.me
        val mine = s.posts.values.filter { it.authorId == me.id && it.status == "online" }.sortedByDescending { it.seq }.flatMap { p -> p.elements.map { it + mapOf("post_id" to p.uid) } }
        val page = offsetPage(mine, c, 20) { it["uid"] as? String }
        numbered(page, page.items, pageSize(c)) + mapOf("items" to page.items)
    }
    get(V1 + "rabbit/resource/tabs") { listOf(mapOf("default_tab" to true, "code" to "hot", "label" to "热门", "pull_type" to "hot"), mapOf("default_tab" to false, "code" to "new", "label" to "最新", "pull_type" to "newest"),
        mapOf("default_tab" to false, "code" to "collect", "label" to "收藏", "pull_type" to "collect")) }
    post(V1 + "rabbit/resource/page") { c ->
        val all = if (c.bool("collect") == true || c.str("tab") == "collect") c.me.collectedResources.toList()
        else s.visiblePosts(c.meOrNull).mapNotNull { it.cover }.let { if (c.bool("hot") == true) it.reversed() else it }
        val page = offsetPage(all, c, 20) { it }
        mapOf("total" to page.total, "page_size" to pageSize(c), "list" to page.items.map { mapOf("type" to "image", "image" to it, "content" to it, "md5" to Integer.toHexString(it.hashCode())) })
    }
    get(V1 + "resource/sts") { c ->
        val me = c.me
        val now = System.currentTimeMillis() / 1000
        mapOf(
            "credentials" to mapOf("tmp_secret_id" to "stub", "tmp_secret_key" to "stub", "session_token" to "stub", "start_time" to now, "expired_time" to now + 1800),
            "prefix" to "ducduc/resource/user/${me.id}/", "bucket" to "stub-assets", "region" to "local",
            "endpoint" to Backend.baseUrl + "assets", "type" to "stub",
        )
    }
    get(V1 + "business/recent-resources") { c ->
        val me = c.me
        s.posts.values.filter { it.authorId == me.id && it.cover != null }.sortedByDescending { it.seq }.take(20)
            .map { mapOf("uid" to it.uid, "type" to (c.str("type") ?: "reference"), "path" to it.cover, "image" to it.cover, "timestamp" to it.time) }
    }

    // ---- albums: each template is an album of the artworks made with it -------------------------------
    fun album(t: Template, me: User?) = mapOf("album_id" to t.uid, "cover" to t.thumbnail, "title" to t.name, "description" to t.name,
        "prompt" to t.prompt, "prompt_ui" to t.prompt, "number_of_works" to s.visiblePosts(me).count { it.templateId == t.uid }, "tags" to listOf(t.tab))
    post(V1 + "album/list") { c -> s.templates.values.map { album(it, c.meOrNull) } }
    get(V1 + "album") { c -> album(s.template(c.need("id")), c.meOrNull) }
    post(V1 + "album/artworks/old") { c ->
        val me = c.meOrNull
        val all = s.visiblePosts(me).filter { it.templateId == c.str("album_id") }
        val n = c.int("page_number", def = 20).coerceAtLeast(1)
        all.drop(c.int("page_index", def = 0) * n).take(n).map { p ->
            val u = s.users[p.authorId]
            mapOf("user_id" to p.authorId, "user_name" to (u?.name ?: ""), "user_avatar" to (u?.avatar ?: ""), "work_id" to p.uid, "type" to "image",
                "update_time" to p.time, "artwork" to (p.cover ?: ""), "graffiti" to (p.cover ?: ""), "title" to (p.title ?: ""), "album_id" to p.templateId,
                "is_spotlight" to p.featured, "is_nsfw" to false, "description" to p.text, "num_like" to s.likeCount(p), "num_fork" to 0,
                "template_id" to p.templateId, "prompt" to (p.prompt ?: ""), "prompt_ui" to (p.prompt ?: ""), "width" to p.coverW, "height" to p.coverH, "seed" to 0)
        }
    }

    get(V1 + "tutorial/materials") { c ->
        val me = c.meOrNull
        val templates = s.templates.values.filter { it.type == "image" }.take(3)
        mapOf(
            "origin_catalogues" to s.visiblePosts(me).take(3).map { mapOf("type" to "post", "content" to r.post(it, me)) },
            "templates" to templates.map { info(it, me) }, "tagged_templates" to mapOf("items" to listOf(group(templates, me))),
            "user_artwork" to s.visiblePosts(me).firstOrNull { it.authorId == me?.id }?.let { r.post(it, me) },
            "origin_updates" to s.visiblePosts(me).take(3).map { r.post(it, me) },
        )
    }
}
