// Part of the backend stand-in (see Backend.kt): app settings and start-up dialogs, the circle bubble,
// play-activity invitations, NPCs (AppApi, ActivityApi, NpcApi) and the non-Retrofit addresses the app
// reads (the examine-mode config).
package stubs.backend

private const val V1 = "ducduc/api/v1/"

internal fun Router.miscRoutes(s: Store) {
    val r = Render(s)
    val invitations = LinkedHashMap<String, MutableMap<String, Any?>>()

    get(V1 + "app/config") {
        mapOf("publish_guide_bubble_image_light" to Store.solid(0xfff4c2, 120, 40), "publish_guide_bubble_image_dark" to Store.solid(0x333333, 120, 40),
            "publish_guide_bubble_lifespan" to 100, "publish_guide_bubble_delay" to 5)
    }
    get(V1 + "app/version") {
        s.release?.let { mapOf("version" to it["version"], "need_update" to true, "force" to it["forced"], "url" to it["path"], "description" to it["description"]) }
            ?: mapOf("version" to "1.0.1", "version_code" to 1, "need_update" to false, "force" to false, "url" to null, "description" to "已是最新版本")
    }
    get(V1 + "app/circle-bubble") { c ->
        val me = c.me
        val day = Store.now() - 86_400_000L
        val circle = me.followedCircles.mapNotNull { s.circles[it] }.maxByOrNull { circle -> s.visiblePosts(me).count { it.circleId == circle.uid && it.time > day } }
        val unread = circle?.let { cc -> s.visiblePosts(me).count { it.circleId == cc.uid && it.time > day } } ?: 0
        mapOf("has_bubble" to (unread > 0), "bubble" to circle?.takeIf { unread > 0 }?.let {
            mapOf("uid" to "bubble-" + it.uid, "unread_count" to unread, "expire_time" to Store.now() + 3_600_000L, "circle" to r.circle(it, me))
        })
    }

    /** The start-up dialogs the user still has to see, in order; reportDialogDisplay marks one as seen. */
    fun shownKey(code: String) = when (code) {
        "daily_checkin" -> code + "@" + java.time.LocalDate.now()
        "version_update" -> code + "@" + s.release?.get("version")
        else -> code
    }
    get(V1 + "app/dialog-control") { c ->
        val me = c.me
        val items = ArrayList<Map<String, Any?>>()
        fun add(code: String, content: Any?) {
            if (shownKey(code) !in me.shownDialogs) items += mapOf("code" to code, "uid" to code + "-" + me.id, "priority" to items.size, "period" to "once", "content" to content)
        }
        if (me.following.isEmpty() && me.followedCircles.isEmpty()) add("new_player_guide", null)
        notes(s, me).firstOrNull { me.id !in it.viewedBy && it.toUser == me.id }?.let { add("system", r.systemNote(it, me)) }
        if (!checkinState(me)["checkin"].toString().toBoolean()) add("daily_checkin", checkinState(me))
        if (me.description.isEmpty()) add("profile_edit", null)
        s.release?.let { add("version_update", it) }
        items
    }
    post(V1 + "app/dialog-control/display") { c -> c.me.shownDialogs += shownKey(c.need("code")); true }

    // ---- play activity invitations: the invitee answers with an image, then both make a group photo -----
    post(V1 + "activity/play/invitation") { c ->
        val me = c.me
        val code = "%06d".format(kotlin.random.Random.nextInt(1_000_000))
        val cover = Store.solid(0xff9ec7)
        val script = mapOf(
            "uid" to (c.str("uid") ?: "play-photo"), "name" to "哈基米合照", "type" to "play", "description" to "邀请好友一起拍一张合照",
            "cover" to cover, "cover_width" to 96, "cover_height" to 128, "degree" to 1, "content" to emptyMap<String, Any>(),
            "style" to mapOf("title_tag" to "合照", "card_cover" to mapOf("image" to cover, "width" to 96, "height" to 128),
                "v2" to mapOf("thumbnail" to cover, "aggregation_cover" to cover, "mask_cover" to "#ff9ec7")),
        )
        val invitation = mutableMapOf<String, Any?>(
            "invite_code" to code, "stage_id" to s.newId("stage"), "script" to script,
            "user_input" to (c.raw("user_input") ?: mapOf("image" to "")), "user" to r.user(me, me), "create_time" to Store.now(), "collect_count" to 0,
        )
        invitations[code] = invitation
        invitation
    }
    get(V1 + "activity/play/invitation") { c -> invitations[c.need("code")] ?: throw ApiError(404, "邀请不存在") }
    get(V1 + "activity/invite-code/result") { c ->
        val inviter = applyInvite(s, c.me, c.need("code"))
        mapOf("currency" to INVITE_COINS.toInt(), "inviter" to r.user(inviter, c.me))
    }
    post(V1 + "activity/play/group-photo") { c ->
        val stage = c.need("stage_id", "stageId")
        val invitation = invitations.values.firstOrNull { it["stage_id"] == stage } ?: throw ApiError(404, "邀请不存在")
        invitation["status"] = "success"
        invitation["participant"] = c.me.id
        // the group photo goes onto the stage as the participant's work; the inviter is told once (update/notification)
        val image = (c.raw("user_input") as? Map<*, *>)?.get("image") as? String
        val post = Seed.newPost(s, c.me.id, "ImageText", (invitation["script"] as Map<*, *>)["name"] as String, stage)
        if (!image.isNullOrEmpty()) post.cover = image
        @Suppress("UNCHECKED_CAST")
        (invitation.getOrPut("playgrounds") { ArrayList<Map<String, String>>() } as MutableList<Map<String, String>>) +=
            mapOf("uid" to s.newId("pg"), "post_id" to post.uid, "notice" to s.newId("n"))
        true
    }
    @Suppress("UNCHECKED_CAST")
    fun playgrounds(stage: String?) = invitations.values.filter { stage == null || it["stage_id"] == stage }
        .flatMap { (it["playgrounds"] as? List<Map<String, String>>).orEmpty() }.filter { it["post_id"] in s.posts }
    post(V1 + "update/playgrounds") { c ->
        val page = offsetPage(playgrounds(c.need("stage_id")).reversed(), c)
        numbered(page, page.items.map { mapOf("uid" to it["uid"], "post" to r.post(s.post(it["post_id"]), c.me)) }, pageSize(c))
    }
    delete(V1 + "update/playground") { c ->
        val pg = playgrounds(null).firstOrNull { it["uid"] == c.need("id") }
        pg != null && s.posts[pg["post_id"]]?.authorId == c.me.id && s.posts.remove(pg["post_id"]) != null
    }
    val acknowledged = HashSet<String>()
    // the oldest participation in one of my stages that I haven't acknowledged yet
    get(V1 + "update/notification") { c ->
        invitations.values.filter { (it["user"] as Map<*, *>)["user_id"] == c.me.id }.firstNotNullOfOrNull { inv ->
            playgrounds(inv["stage_id"] as String).firstOrNull { it["notice"] !in acknowledged }?.let { pg ->
                val who = s.posts[pg["post_id"]]?.authorId?.let { s.users[it] }
                mapOf("uid" to pg["notice"], "type" to "play", "content" to mapOf(
                    "number" to 1, "stage" to inv, "script" to inv["script"],
                    "playground" to mapOf("status" to "process", "participant" to r.user(who, c.me), "content" to mapOf(
                        "user_image" to (inv["user_input"] as? Map<*, *>)?.get("image"), "participant_image" to s.posts[pg["post_id"]]?.cover)),
                ))
            }
        }
    }
    post(V1 + "update/acknowledge") { c -> acknowledged += c.need("uid"); true }
    post(V1 + "activity/play/stage/read") { c -> invitations.values.filter { it["stage_id"] == c.str("stage_id") }.forEach { it["read"] = true }; true }
    get(V1 + "activity/notification/unread") { c -> invitations.values.count { it["status"] == "success" && it["read"] != true && (it["user"] as? Map<*, *>)?.get("user_id") == c.me.id } }

    get(V1 + "npc/list") { s.users.values.filter { it.npc }.map { npc(r, it) } }
    get(V1 + "npc") { c -> s.users.values.firstOrNull { it.npc && (c.str("name").isNullOrEmpty() || it.name == c.str("name")) }?.let { npc(r, it) } ?: throw ApiError(404, "NPC 不存在") }

    // ---- outside the API: the examine-mode config (Gson-read CommonResponse with data.flag1) ----------------
    get("rabbit/sys_cfg/mode.json") { mapOf("flag1" to false) }
}

internal fun notes(s: Store, me: User) = s.systemNotes.filter { it.toUser == null || it.toUser == me.id }.sortedByDescending { it.seq }
