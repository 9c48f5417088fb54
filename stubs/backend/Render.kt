// Part of the backend stand-in (see Backend.kt): the JSON views of the stored things, with the JSON names
// of the app's models (the *JsonAdapter Options / @Json names; snake_case names for the newer models).
package stubs.backend

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

internal class Render(private val s: Store) {
    fun user(u: User?, viewer: User?): Map<String, Any?>? = u?.let {
        mapOf(
            "user_id" to u.id, "user_name" to u.name, "avatar" to u.avatar, "background" to u.background,
            "description" to u.description, "follow" to (viewer != null && u.id in viewer.following),
            "dislike" to (viewer != null && u.id in viewer.blocked),
            "like_number" to s.posts.values.filter { it.authorId == u.id }.sumOf { s.likeCount(it) },
            "fans_number" to u.fans.size, "follow_number" to u.following.size, "admin" to false, "npc" to u.npc,
            "teen_mode" to u.teenMode, "teen_mode_start_hour" to 22, "teen_mode_end_hour" to 6,
            "invitationCode" to u.invitationCode, "inviteeNumber" to s.users.values.count { it.invitedBy == u.id },
            "currency" to u.coins,
        )
    }

    fun post(p: Post, viewer: User?, withParent: Boolean = true): Map<String, Any?> {
        val liked = viewer != null && p.likes.values.any { viewer.id in it }
        val comments = s.commentsOf(p.uid, viewer).size
        val circle = p.circleId?.let { s.circles[it] }
        val topic = p.topicId?.let { s.topics[it] }
        val template = p.templateId?.let { s.templates[it] }
        val tags = listOfNotNull(
            circle?.let { hashTag(it.uid, "circle", it.name, it.avatar) },
            topic?.let { hashTag(it.uid, it.type, it.name, it.cover) },
            template?.let { hashTag(it.uid, "template", it.name, it.thumbnail) },
        )
        return mapOf(
            "uid" to p.uid, "user" to user(s.users[p.authorId], viewer), "kind" to p.kind, "title" to p.title,
            "text" to p.text, "cover" to p.cover, "cover_width" to p.coverW.takeIf { p.cover != null },
            "cover_height" to p.coverH.takeIf { p.cover != null }, "timestamp" to p.time, "status" to p.status,
            "tags" to p.tags, "topic_id" to p.topicId, "topic_type" to topic?.type, "parent_id" to p.parentId,
            "template_id" to p.templateId, "remixable" to true, "public_visible" to true, "community_visible" to true,
            "content" to mapOf(
                "image" to p.cover, "text" to p.text, "prompt" to p.prompt, "user_prompt" to p.prompt,
                "template_id" to p.templateId, "images" to listOfNotNull(p.cover),
            ),
            "elements" to p.elements, "like_number" to s.likeCount(p), "share_number" to p.shares,
            "comment_number" to comments, "comment_count" to comments.toLong(),
            "like_detail" to p.likes.mapValues { (_, who) -> mapOf("count" to who.size.toLong(), "is_liked" to viewer.isIn(who)) },
            "create_time" to p.time, "publish_time" to p.time, "update_time" to p.time, "modify_timestamp" to p.time,
            "hash_tags" to tags, "circle" to circle?.let { circle(it, viewer) }, "circle_featured" to p.featured,
            "state" to mapOf("liked" to liked, "collected" to viewer.isIn(p.collects), "up" to liked),
            "children_number" to comments, "draft" to p.draft, "entryPostId" to p.entryId,
            "parent" to if (withParent) p.parentId?.let { s.posts[it] }?.let { post(it, viewer, false) } else null,
            "entry_point_post" to if (withParent) p.entryId?.takeIf { it != p.parentId }?.let { s.posts[it] }?.let { post(it, viewer, false) } else null,
        )
    }

    /** A comment is a post with a parent; this is its CommentModel view, replies nested one level. */
    fun comment(p: Post, viewer: User?, withChildren: Boolean = true): Map<String, Any?> {
        val base = post(p, viewer, false)
        val replies = if (withChildren) s.commentsOf(p.uid, viewer) else emptyList()
        val parent = p.parentId?.let { s.posts[it] }
        return base + mapOf(
            "content" to mapOf("text" to p.text, "image" to p.cover),
            "like" to (viewer != null && p.likes.values.any { viewer.id in it }),
            "mine" to (viewer?.id == p.authorId), "isRoot" to (parent?.isComment != true), "parentId" to p.parentId,
            "reply_number" to replies.size, "children_number" to replies.size,
            "children" to replies.map { comment(it, viewer, false) },
            "refer_user" to if (parent?.isComment == true) user(s.users[parent.authorId], viewer) else null,
            "display_refer_user" to (parent?.isComment == true),
        )
    }

    /** An element with its picture's size as image_shape (as the app's PostElement reads it), when the picture is stored here. */
    fun element(e: Map<String, Any?>?) = e?.plus("image_shape" to (e["image"] as? String)?.let { s.asset(it) }
        ?.let { runCatching { ImageIO.read(ByteArrayInputStream(it)) }.getOrNull() }?.let { mapOf("width" to it.width, "height" to it.height) })

    fun hashTag(uid: String, type: String, name: String, cover: String?) = mapOf("uid" to uid, "type" to type, "name" to name, "cover" to cover)

    fun circle(c: Circle, viewer: User?) = mapOf(
        "uid" to c.uid, "name" to c.name, "tab" to c.tab, "description" to c.description,
        "user_number" to c.followers.size.toLong(), "avatar" to c.avatar, "follow" to viewer.isIn(c.followers),
        "display" to true, "managers" to c.managers.mapNotNull { user(s.users[it], viewer) },
        "templates" to s.templates.values.take(2).map { template(it, viewer) },
        "hash_tags" to listOf(hashTag(c.uid, "circle", c.name, c.avatar)),
    )

    fun topic(t: Topic, viewer: User?): Map<String, Any?> {
        val posts = s.visiblePosts(viewer).filter { it.topicId == t.uid }
        val counts = t.evaluations.values.groupingBy { it }.eachCount()
        return mapOf(
            "uid" to t.uid, "type" to t.type, "name" to t.name, "description" to t.description,
            "collected" to viewer.isIn(t.collectors), "upgradable" to (viewer?.id == t.authorId),
            "num_views" to t.views, "cover" to (posts.firstOrNull()?.cover ?: t.cover),
            "hash_tags" to listOf(hashTag(t.uid, t.type, t.name, t.cover)), "author_id" to t.authorId,
            "author" to user(s.users[t.authorId], viewer), "elements" to t.elements, "share_number" to t.shares,
            "post_number" to posts.size, "collect_number" to t.collectors.size, "edit_time" to t.editTime,
            "evaluation" to mapOf(
                "hang" to (counts["hang"] ?: 0), "top" to (counts["top"] ?: 0), "superman" to (counts["superman"] ?: 0),
                "npc" to (counts["npc"] ?: 0), "la" to (counts["la"] ?: 0), "mine" to (viewer?.let { t.evaluations[it.id] } ?: ""),
                "sum_number" to t.evaluations.size,
            ),
        )
    }

    fun topicInfo(t: Topic, viewer: User?) = mapOf(
        "topic_id" to t.uid, "cover" to t.cover, "title" to t.name, "kind" to t.type,
        "user_participate" to s.visiblePosts(viewer).any { it.topicId == t.uid && it.authorId == viewer?.id }, "description" to t.description,
        "share_config" to emptyMap<String, Any>(), "generate_config" to emptyMap<String, Any>(), "prerequisites" to emptyList<String>(),
        "creator_name" to (s.users[t.authorId]?.name ?: ""),
    )

    /** A prompt-type template (form_type "prompt", no form to fill): freestyle, the user's words go with it. */
    fun template(t: Template, viewer: User?) = mapOf(
        "uid" to t.uid, "name" to t.name, "sort_rank" to t.rank, "freestyle" to true, "placeholder" to "描述你想要的画面",
        "thumbnail_image" to t.thumbnail, "thumbnail_video" to "", "aggregation_page_cover" to t.thumbnail, "type" to t.type,
        "default_ratio" to "3:4", "ratio_alternatives" to listOf("1:1", "3:4", "2:3"), "tags" to emptyList<Any>(),
        "online" to true, "execute_type" to "async", "form_type" to "prompt", "cost" to MAGIC_COST,
        "default_selected" to (t.rank == 1), "labels" to listOf(t.tab),
        "collected" to (viewer != null && t.uid in viewer.favoriteTemplates),
    )

    fun message(m: Message, viewer: User?): Map<String, Any?> {
        val post = (m.content["post_id"] as? String)?.let { s.posts[it] }
        val comment = (m.content["comment_id"] as? String)?.let { s.posts[it] }
        val content: Map<String, Any?> = when (m.type) {
            "comment_post" -> mapOf(
                "comment" to comment?.let { post(it, viewer) }, "entry_point_post" to post?.let { post(it, viewer, false) },
                "parent" to post?.let { post(it, viewer, false) },
            )
            "follow" -> mapOf("user" to user(s.users[m.senderId], viewer))
            "audit" -> s.topics[m.content["topic_id"]].let { t ->
                mapOf("name" to t?.name, "cover" to t?.cover, "description" to t?.description, "result" to m.content["result"], "current_topic" to t?.let { topic(it, viewer) })
            }
            else -> mapOf("post" to post?.let { post(it, viewer, false) }, "post_id" to post?.uid, "like_type" to m.content["like_type"])
        }
        return mapOf(
            "id" to m.id, "catalogue" to m.catalogue, "type" to m.type, "sender" to user(s.users[m.senderId], viewer),
            "timestamp" to m.time, "read" to m.read, "cursor" to m.seq, "content" to content,
        )
    }

    fun systemNote(n: SystemNote, viewer: User?) = mapOf(
        "uid" to n.uid, "cover" to Store.solid(Png.colourOf(n.uid), 160, 90), "cover_width" to 160, "cover_height" to 90,
        "title" to n.title, "description" to n.description, "type" to "system", "target" to mapOf("type" to n.targetType, "content" to n.target),
        "sender" to user(s.users["u5"], viewer), "viewed" to viewer.isIn(n.viewedBy), "timestamp" to n.time,
    )

    fun task(t: GenTask): Map<String, Any?> = mapOf(
        "uid" to t.uid, "entry_point_post_id" to t.input["entry_point_post_id"], "prompt" to t.prompt,
        "template" to t.templateId?.let { s.templates[it] }?.let { template(it, null) }, "generate_type" to t.type,
        "status" to if (t.result != null) "SUCCESS" else "RUNNING", "progress" to if (t.result != null) 100 else 50 * t.polls,
        "result_asset" to t.result, "materials" to emptyList<Any>(),
    )
}

internal fun User?.isIn(ids: Collection<String>) = this != null && id in ids
