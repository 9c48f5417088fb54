// Part of the backend stand-in (see Backend.kt): sign-in (SMS code stand-in, WeChat / QQ), profiles,
// follows, blocking, teen mode, coins, the daily check-in and tasks (UsersApi, TaskApi).
package stubs.backend

import java.time.LocalDate
import kotlin.random.Random

private const val V1 = "ducduc/api/v1/"

/** The tasks: id, group, action key, name, target count, coins. Daily ones count again each day. */
private class TaskDef(val id: Int, val group: String, val key: String, val name: String, val max: Int, val coins: Long)

private val TASKS = listOf(
    TaskDef(2, "daily", "publish", "发布一个作品", 1, 20),
    TaskDef(3, "daily", "like", "点赞 3 个作品", 3, 5),
    TaskDef(4, "daily", "comment", "评论 1 次", 1, 5),
    TaskDef(5, "daily", "share", "分享一个作品", 1, 10),
    TaskDef(11, "new_player", "profile", "完善个人资料", 1, 30),
    TaskDef(12, "new_player", "follow", "关注 1 位创作者", 1, 10),
    TaskDef(21, "branch", "generate", "用 AI 生成一张图", 1, 15),
)
private val CHECKIN_COINS = listOf(10, 10, 15, 15, 20, 20, 50)
private val CHECKIN_EXP = listOf(5, 5, 5, 10, 10, 10, 20)

private fun taskCount(u: User, t: TaskDef): Int {
    val day = if (t.group == "daily") "@" + LocalDate.now() else ""
    return u.finishedTasks.count { it.startsWith("${t.key}$day#") }
}

/** Counts one [key] action for [u]; a task that reaches its target waits for its reward to be claimed ([claimTask]). */
internal fun taskProgress(s: Store, u: User, key: String, c: Call?) {
    val t = TASKS.firstOrNull { it.key == key } ?: return
    val done = taskCount(u, t)
    if (done >= t.max) return
    val day = if (t.group == "daily") "@" + LocalDate.now() else ""
    u.finishedTasks += "${t.key}$day#${done + 1}"
}

private fun claimKey(t: TaskDef) = t.key + if (t.group == "daily") "@" + LocalDate.now() else ""

/** The task center's claim of a finished task: pays its coins once and reports `task_awards`. */
private fun claimTask(s: Store, u: User, t: TaskDef, c: Call) {
    if (!u.claimedTasks.add(claimKey(t))) return
    s.pay(u, t.coins, t.name)
    c.extras["task_awards"] = mapOf(
        "name" to t.name, "finish_count" to t.max, "max_reward_number" to t.max,
        "rewards" to listOf(mapOf("number" to t.coins.toInt(), "target_type" to "currency")),
    )
}

internal fun Router.userRoutes(s: Store) {
    val r = Render(s)

    // ---- sign-in -------------------------------------------------------------------------------------
    post(V1 + "user/valid-code") { c ->
        val phone = c.need("identity_token", "phone")
        if (!Regex("\\d{11}").matches(phone)) throw ApiError(400, "手机号格式不正确")
        val code = "%06d".format(Random.nextInt(1_000_000))
        s.smsCodes[phone] = code
        // The code is only printed to the server's console and never sent as a text message, so
        // signing in to this stub needs that log. The login route accepts the code once and then
        // removes it.
        println("[stub-backend] SMS code for $phone: $code")
        true
    }
    post(V1 + "user/login") { c ->
        val source = c.int("source", def = 1)
        val (user, isNew) = if (source == 1) {
            val phone = c.need("identity_token", "phone")
            val code = c.str("valid_code")
            if (code == null || s.smsCodes[phone] != code) throw ApiError(400, "验证码错误")
            s.smsCodes.remove(phone)
            s.users.values.firstOrNull { it.phone == phone }?.let { it to false }
                ?: User("u" + s.next(), "用户" + phone.takeLast(4), phone).also { s.users[it.id] = it }.let { it to true }
        } else {
            // WeChat / QQ: the stand-in takes the openid (or the auth code) as the account's identity.
            val openid = c.str("openid")?.takeIf { it.isNotEmpty() } ?: c.need("valid_code", "identity_token")
            val key = "oauth$source-$openid"
            s.users.values.firstOrNull { it.phone == key }?.let { it to false }
                ?: User("u" + s.next(), c.str("name")?.takeIf { it.isNotEmpty() } ?: ("用户" + openid.takeLast(4)), key)
                    .also { s.users[it.id] = it }.let { it to true }
        }
        if (isNew) s.pay(user, 100, "新人奖励")
        val (access, refresh) = s.issueToken(user)
        val now = System.currentTimeMillis() / 1000
        mapOf("access_token" to access, "refresh_token" to refresh, "access_exp" to now + 30 * 86400, "refresh_exp" to now + 90 * 86400, "is_new" to isNew)
    }

    // ---- profiles -----------------------------------------------------------------------------------
    get(V1 + "user/profile") { c -> r.user(c.me, c.me) }
    get(V1 + "user/profile/other") { c -> r.user(s.user(c.need("user_id")), c.meOrNull) }
    post(V1 + "user/profile/update") { c ->
        val me = c.me
        c.str("name", "user_name")?.trim()?.let { if (it.isEmpty() || it.length > 20) throw ApiError(400, "昵称需为 1-20 个字") else me.name = it }
        c.str("description")?.let { me.description = it.take(100) }
        c.str("avatar")?.takeIf { it.isNotEmpty() }?.let { me.avatar = it }
        c.str("background")?.takeIf { it.isNotEmpty() }?.let { me.background = it }
        c.str("invite_code", "inviteCode", "invitation_code")?.takeIf { it.isNotEmpty() }?.let { applyInvite(s, me, it) }
        if (me.description.isNotEmpty()) taskProgress(s, me, "profile", c)
        r.user(me, me)
    }
    get(V1 + "user/profile/number") { c ->
        val id = c.need("user_id")
        val own = s.posts.values.filter { it.authorId == id && !it.draft && it.status == "online" }
        mapOf(
            "post_number" to own.count { !it.isComment }, "comment_number" to own.count { it.isComment },
            "collect_number" to s.posts.values.count { id in it.collects }, "asset_number" to own.count { it.elements.isNotEmpty() },
            "topic_number" to (s.users[id]?.collectedTopics?.size ?: 0),
        )
    }
    get(V1 + "user/invite") { c ->
        val me = c.me
        mapOf(
            "invitation_code" to me.invitationCode, "invitee_number" to s.users.values.count { it.invitedBy == me.id },
            "invite_add_conjure_number" to 5, "conjure_refresh_time" to "00:00", "currency_refresh_time" to "00:00",
            "invite_add_currency_number" to INVITE_COINS.toInt(), "npc" to npc(r, s.users.getValue("u5")), "inviter" to r.user(s.users[me.invitedBy], me),
        )
    }

    // ---- follows and blocking -------------------------------------------------------------------------
    post(V1 + "user/follow") { c ->
        val me = c.me
        val other = s.user(c.need("user_id", "userId", "uid"))
        if (other.id == me.id) throw ApiError(400, "不能关注自己")
        val cancel = c.bool("unfollow", "cancel", "delete") ?: false
        if (cancel) { me.following -= other.id; other.fans -= me.id } else if (me.following.add(other.id)) {
            other.fans += me.id
            s.notify(other.id, "rabbit_follow", "follow", me, emptyMap())
            taskProgress(s, me, "follow", c)
        }
        1
    }
    get(V1 + "user/follow/list") { c ->
        val me = c.meOrNull
        val owner = c.str("user_id")?.let { s.user(it) } ?: c.me
        val ids = if (c.str("type") == "fans") owner.fans else owner.following
        val size = c.int("page_size", def = 20)
        val index = c.int("page_number", def = 0)
        val all = ids.reversed().mapNotNull { s.users[it] }.filter { !s.hidden(me, it.id) }
        val items = all.drop(index * size).take(size)
        mapOf(
            "page_number" to index, "page_size" to size, "total" to all.size, "session_id" to "stub",
            "list" to items.map { u ->
                mapOf("user" to r.user(u, me), "mutual" to (u.id in owner.fans && u.id in owner.following),
                    "following" to me.isIn(u.fans), "timestamp" to Store.now())
            },
        )
    }
    post(V1 + "user/tip-off") { c -> s.events += mapOf("tip_off_user" to c.body); true }
    post(V1 + "user/dislike") { c ->
        val other = s.user(c.need("user_id", "userId", "uid"))
        c.me.blocked += other.id; c.me.following -= other.id; other.fans -= c.me.id
        true
    }
    post(V1 + "user/dislike/delete") { c -> c.me.blocked -= c.need("user_id", "userId", "uid"); true }
    get(V1 + "user/dislike/list") { c ->
        val size = c.int("page_size", def = 20)
        c.me.blocked.reversed().drop(c.int("page_number", def = 0) * size).take(size).mapNotNull { r.user(s.users[it], c.me) }
    }

    // ---- teen mode ------------------------------------------------------------------------------------
    post(V1 + "user/teen-mode") { c ->
        val me = c.me
        // The app sets the password first, then turns the mode on without it; turning off needs it.
        val password = c.str("password").orEmpty()
        val enable = c.bool("enable") ?: true
        if (me.teenPassword == null) { if (password.isEmpty()) throw ApiError(400, "未设置密码"); me.teenPassword = password }
        else if (!enable && me.teenPassword != password) throw ApiError(400, "密码错误")
        me.teenMode = enable
        true
    }
    post(V1 + "user/teen-mode/password") { c ->
        val me = c.me
        // While the mode is on, changing the password needs the old one.
        if (me.teenMode && me.teenPassword != c.str("old_password")) throw ApiError(400, "原密码错误")
        me.teenPassword = c.need("password")
        true
    }
    get(V1 + "user/teen-mode/password") { c -> c.me.teenPassword != null }

    // ---- coins and check-in --------------------------------------------------------------------------
    get(V1 + "user/currency") { c -> mapOf("total" to c.me.coins, "share_benefit" to 0L, "detail" to mapOf("present" to c.me.presentCoins)) }
    get(V1 + "user/currency/history") { c ->
        val all = c.me.coinHistory
        val from = c.int("cursor", def = 0).coerceIn(0, all.size)
        val items = all.drop(from).take(20)
        mapOf("items" to items, "has_more" to (from + items.size < all.size), "next_cursor" to from + items.size)
    }
    get(V1 + "user/checkin/v2") { c -> checkinState(c.me) }
    post(V1 + "user/checkin/v2") { c ->
        val me = c.me
        val today = LocalDate.now()
        if (today in me.checkins) { c.toast("今天已经签到过了"); return@post checkinState(me) }
        me.checkins += today
        val state = checkinState(me)
        val coins = (state["reward"] as Int).toLong()
        me.presentCoins += coins
        s.pay(me, coins, "每日签到")
        c.toast("签到成功，获得 $coins 金币")
        state
    }
    get(V1 + "user/checkin/notify") { c -> c.me.checkinNotify }
    post(V1 + "user/checkin/notify") { c -> c.me.checkinNotify = c.bool("enable") ?: throw ApiError(400, "缺少参数 enable"); true }
    post(V1 + "user/share/{type}") { c ->
        c.str("post_id", "uid")?.let { id -> s.posts[id]?.let { it.shares++ } }
        taskProgress(s, c.me, "share", c)
        true
    }

    // ---- tasks ------------------------------------------------------------------------------------------
    get(V1 + "task/progress") { c ->
        val me = c.me
        TASKS.groupBy { it.group }.map { (group, defs) ->
            mapOf(
                "type" to group, "type_name" to mapOf("daily" to "每日任务", "new_player" to "新手任务", "branch" to "进阶任务")[group],
                "tasks" to defs.map { t ->
                    val n = taskCount(me, t)
                    mapOf(
                        "id" to t.id, "name" to t.name, "description" to t.name, "type" to t.key, "icon" to Store.solid(Png.colourOf(t.key), 48, 48),
                        "status" to if (claimKey(t) in me.claimedTasks) "done" else "doing", "reward" to listOf(mapOf("number" to t.coins.toInt(), "target_type" to "currency")),
                        "finish" to (n >= t.max), "cur_progress" to n, "max_progress" to t.max,
                    )
                },
            )
        }
    }
    /** Task ids the app reports: a finished task's is its claim; one it finished on its own side (e.g. a guide it showed) counts once. */
    post(V1 + "task/finished") { c ->
        val ids = (Json.read(c.bytes) as? List<*>).orEmpty().map { it.toString() }
        ids.forEach { id ->
            TASKS.firstOrNull { it.id.toString() == id || it.key == id }?.let { if (taskCount(c.me, it) >= it.max) claimTask(s, c.me, it, c) else taskProgress(s, c.me, it.key, c) }
        }
        true
    }
    get(V1 + "task/medals") { c ->
        val me = c.me
        val posts = s.posts.values.count { it.authorId == me.id && !it.isComment && !it.draft }
        listOf("新人画师" to 1, "勤奋画师" to 10).mapIndexed { i, (name, need) ->
            mapOf("user_id" to me.id, "medal_code" to "m$i", "level" to 1, "progress" to minOf(posts, need), "name" to name,
                "icon_url" to Store.solid(Png.colourOf(name), 48, 48), "status" to if (posts >= need) "granted" else "locked",
                "description" to "发布 $need 个作品", "type" to "post", "priority" to i, "is_wearing" to false, "display_order" to i)
        }
    }
}

internal fun checkinState(me: User): Map<String, Any?> {
    val today = LocalDate.now()
    var streak = 0
    var day = if (today in me.checkins) today else today.minusDays(1)
    while (day in me.checkins) { streak++; day = day.minusDays(1) }
    val checked = today in me.checkins
    val index = if (checked) (streak - 1) % 7 else streak % 7
    return mapOf("checkin" to checked, "currency_numbers" to CHECKIN_COINS, "exp_numbers" to CHECKIN_EXP, "index" to index,
        "reward" to if (checked) CHECKIN_COINS[index] else 0)
}

/** Links [me] to the owner of invitation [code] once; both get [INVITE_COINS]. Returns the inviter. */
internal fun applyInvite(s: Store, me: User, code: String): User {
    val inviter = s.users.values.firstOrNull { it.invitationCode.equals(code, true) } ?: throw ApiError(400, "邀请码无效")
    if (me.invitedBy != null || inviter.id == me.id) throw ApiError(400, "不能使用这个邀请码")
    me.invitedBy = inviter.id
    s.pay(me, INVITE_COINS, "填写邀请码"); s.pay(inviter, INVITE_COINS, "邀请好友")
    return inviter
}

internal const val INVITE_COINS = 50L

/** NpcResponse: the NPC's profile. */
/** Each AI generation costs the magic rabbit's fee in coins (CreationRoutes' submit charges it). */
internal const val MAGIC_COST = 10L
internal fun npc(r: Render, u: User) = mapOf("profile" to r.user(u, null), "name" to "magic_rabbit", "currency_cost" to MAGIC_COST)
