// Part of the backend stand-in (see Backend.kt): the in-memory state, its seed, tokens and stored files.
// Every handler runs under the store's lock (Router.dispatch), so plain collections are enough here.
package stubs.backend

import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class User(val id: String, var name: String, val phone: String? = null) {
    var avatar = Store.solid(Png.colourOf("avatar$id"), 64, 64)
    var background: String? = Store.solid(Png.colourOf("bg$id"), 160, 90)
    var description = ""
    var npc = false
    val following = LinkedHashSet<String>()
    val fans = LinkedHashSet<String>()
    val blocked = LinkedHashSet<String>()
    var coins = 0L
    var presentCoins = 0L
    val coinHistory = ArrayList<Map<String, Any?>>()
    val checkins = ArrayList<LocalDate>()
    var checkinNotify = false
    var teenMode = false
    var teenPassword: String? = null
    val invitationCode = "HJM" + id.uppercase().padStart(3, '0').takeLast(3) // six characters, as the app's code field takes
    var invitedBy: String? = null
    val collectedTopics = LinkedHashSet<String>()
    val followedCircles = LinkedHashSet<String>()
    val favoriteTemplates = LinkedHashSet<String>()
    val collectedResources = LinkedHashSet<String>()
    val notificationSettings = linkedMapOf("like" to true, "comment" to true, "collect" to true, "follow" to true, "following_update" to true, "remix" to true)
    val shownDialogs = HashSet<String>()
    val finishedTasks = HashSet<String>()
    val claimedTasks = HashSet<String>() // finished tasks whose reward was claimed (daily ones by day)
    val devices = HashMap<String, Map<String, Any?>>()
}

class Post(val uid: String, val seq: Long, val authorId: String, var kind: String) {
    var title: String? = null
    var text: String? = null
    var cover: String? = null
    var coverW = 96
    var coverH = 128
    var prompt: String? = null
    var templateId: String? = null
    var elements: List<Map<String, Any?>> = emptyList()
    var parentId: String? = null
    var entryId: String? = null
    var topicId: String? = null
    var circleId: String? = null
    var draft = false
    var featured = false
    var status = "online"
    var tags: List<String> = emptyList()
    val likes = LinkedHashMap<String, LinkedHashSet<String>>() // like type -> user ids
    val collects = LinkedHashSet<String>()
    var shares = 0
    var clicks = 0
    var time = Store.now()
    val isComment get() = parentId != null
}

class Circle(val uid: String, val name: String, val tab: String, val description: String) {
    val avatar = Store.solid(Png.colourOf("circle$uid"), 64, 64)
    val followers = LinkedHashSet<String>()
    val managers = ArrayList<String>()
}

class Topic(val uid: String, val type: String, var name: String, var description: String, val authorId: String) {
    var cover = Store.solid(Png.colourOf("topic$uid"))
    val collectors = LinkedHashSet<String>()
    var views = 0
    var shares = 0
    var editTime = Store.now()
    var elements: List<Map<String, Any?>> = emptyList()
    val evaluations = HashMap<String, String>() // user -> evaluation type
}

class Template(val uid: String, val name: String, val type: String, val tab: String, val rank: Int, val prompt: String) {
    val thumbnail = Store.solid(Png.colourOf("template$uid"))
}

class Message(val id: String, val seq: Long, val toUser: String, val catalogue: String, val type: String, val senderId: String?) {
    var read = false
    val time = Store.now()
    var content: Map<String, Any?> = emptyMap()
}

class SystemNote(val uid: String, val seq: Long, val toUser: String?, val title: String, val description: String, val targetType: String, val target: String) {
    val viewedBy = HashSet<String>()
    val time = Store.now()
}

class GenTask(val uid: String, val userId: String, val prompt: String, val templateId: String?, val type: String, val input: Map<String, Any?>) {
    var polls = 0
    var result: String? = null
    var checked = false
    var postId: String? = null
    val time = Store.now()
}

class Store(
    /** Tokens issued so far: they outlive a reset, as they live as long as the server (so two stores' locks share them). */
    private val tokens: ConcurrentHashMap<String, String> = ConcurrentHashMap(),
) {
    val users = LinkedHashMap<String, User>()
    val posts = LinkedHashMap<String, Post>()
    val circles = LinkedHashMap<String, Circle>()
    val topics = LinkedHashMap<String, Topic>()
    val templates = LinkedHashMap<String, Template>()
    val messages = ArrayList<Message>()
    val systemNotes = ArrayList<SystemNote>()
    val tasks = LinkedHashMap<String, GenTask>()
    val smsCodes = HashMap<String, String>()
    val events = ArrayList<Map<String, Any?>>()
    /** The newest published app release (version, description, path, forced), offered as the update prompt; null: none newer. */
    var release: Map<String, Any?>? = null
    private val files = HashMap<String, ByteArray>()
    private var seq = 1000L

    /** A fresh seeded store that still knows this one's tokens. */
    fun reseeded() = Store(tokens)

    fun next() = ++seq
    fun newId(prefix: String) = prefix + UUID.randomUUID().toString().replace("-", "").take(12)

    // ---- tokens ------------------------------------------------------------------------------------
    fun issueToken(user: User): Pair<String, String> {
        val access = "stub-${user.id}-" + UUID.randomUUID().toString().take(8)
        tokens[access] = user.id
        return access to "refresh-$access"
    }

    /** The user of a token this server issued (tokens live as long as the server). */
    fun userByToken(token: String?): User? = token?.let { tokens[it] }?.let { users[it] }

    // ---- lookups -----------------------------------------------------------------------------------
    fun user(id: String?) = users[id] ?: throw ApiError(404, "用户不存在")
    fun post(id: String?) = posts[id] ?: throw ApiError(404, "内容不存在")
    fun circle(id: String?) = circles[id] ?: throw ApiError(404, "圈子不存在")
    fun topic(id: String?) = topics[id] ?: throw ApiError(404, "话题不存在")
    fun template(id: String?) = templates[id] ?: throw ApiError(404, "模板不存在")

    /** Published posts (not comments, drafts or deleted ones) the viewer may see: blocked authors are hidden. */
    fun visiblePosts(viewer: User?): List<Post> = posts.values
        .filter { !it.isComment && !it.draft && it.status == "online" && !hidden(viewer, it.authorId) }
        .sortedByDescending { it.seq }

    fun hidden(viewer: User?, authorId: String) = viewer != null && authorId in viewer.blocked

    fun commentsOf(postId: String, viewer: User?) = posts.values
        .filter { it.parentId == postId && it.status == "online" && !hidden(viewer, it.authorId) }
        .sortedBy { it.seq }

    fun likeCount(p: Post) = p.likes.values.sumOf { it.size }

    // ---- files -------------------------------------------------------------------------------------
    fun putAsset(key: String, bytes: ByteArray) { files[key] = bytes }

    /** A stored file, or a generated solid PNG for keys made by [solid]. */
    fun asset(key: String): ByteArray? = files[key] ?: SOLID.matchEntire(key)?.let { m ->
        Png.solid(m.groupValues[1].toInt(16), m.groupValues[2].toInt(), m.groupValues[3].toInt())
    }

    // ---- coins ---------------------------------------------------------------------------------------
    fun pay(user: User, amount: Long, title: String) {
        user.coins += amount
        val time = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        user.coinHistory.add(0, mapOf("name" to title, "time" to time, "number" to amount))
    }

    fun notify(to: String, catalogue: String, type: String, from: User?, content: Map<String, Any?>) {
        if (from != null && from.id == to) return
        val switch = mapOf("like_post" to "like", "collect_post" to "collect", "comment_post" to "comment", "follow" to "follow")[type]
        if (switch != null && users[to]?.notificationSettings?.get(switch) == false) return
        messages += Message(newId("m"), next(), to, catalogue, type, from?.id).also { it.content = content }
    }

    init { Seed.fill(this) }

    companion object {
        private val SOLID = Regex("ducduc/resource/solid/([0-9a-f]{6})_(\\d+)x(\\d+)\\.png")
        fun solid(rgb: Int, w: Int = 96, h: Int = 128) = "ducduc/resource/solid/%06x_%dx%d.png".format(rgb and 0xffffff, w, h)
        fun now() = System.currentTimeMillis()
    }
}
