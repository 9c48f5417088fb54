// Part of the backend stand-in (see Backend.kt): the starting content, so that every screen has something
// to show. Images are solid-colour PNGs the server makes itself (Store.solid).
package stubs.backend

internal object Seed {
    /** Phone of the seeded main account (user "u1"); log in with it and the SMS code the server prints. */
    const val MAIN_PHONE = "13800000000"

    fun fill(s: Store) {
        val names = listOf("哈基米", "小鸭子", "画画的猫", "像素兔", "魔法兔兔")
        names.forEachIndexed { i, n ->
            val u = User("u${i + 1}", n, if (i == 0) MAIN_PHONE else "1380000000${i + 1}")
            u.description = listOf("爱画画的哈基米", "每天一只鸭", "猫猫画家", "8-bit 爱好者", "AI 小助手")[i]
            u.npc = i == 4
            s.users[u.id] = u
        }
        follow(s, "u1", "u2"); follow(s, "u1", "u3"); follow(s, "u2", "u1"); follow(s, "u4", "u1"); follow(s, "u3", "u2")
        s.pay(s.users.getValue("u1"), 100, "新人奖励")

        listOf(
            Circle("c1", "哈基米圈", "hot", "哈基米们的聚集地"),
            Circle("c2", "像素艺术", "art", "一格一格画出来的世界"),
            Circle("c3", "萌宠日常", "life", "晒出你家的毛孩子"),
            Circle("c4", "AI 魔法屋", "art", "用模板和提示词变魔法"),
        ).forEach { c -> c.managers += "u2"; s.circles[c.uid] = c }
        s.circles.getValue("c1").followers += listOf("u1", "u2", "u3")
        s.circles.getValue("c2").followers += listOf("u4")
        s.users.getValue("u1").followedCircles += "c1"
        s.users.getValue("u2").followedCircles += "c1"
        s.users.getValue("u3").followedCircles += "c1"
        s.users.getValue("u4").followedCircles += "c2"

        listOf(
            Topic("t1", "topic", "今天画什么", "每天一个绘画灵感", "u2"),
            Topic("t2", "meme", "哈基米表情包", "哈基米的一百种表情", "u1"),
            Topic("t3", "topic", "像素风挑战", "用像素画出你的家乡", "u4"),
            Topic("t4", "meme", "鸭鸭出击", "鸭鸭的奇妙冒险", "u2"),
        ).forEach { s.topics[it.uid] = it }
        s.users.getValue("u1").collectedTopics += "t1"
        s.topics.getValue("t1").collectors += "u1"

        listOf(
            Template("tp1", "水彩风", "image", "hot", 1, "watercolor"),
            Template("tp2", "像素风", "image", "hot", 2, "pixel art"),
            Template("tp3", "赛博朋克", "image", "new", 3, "cyberpunk"),
            Template("tp4", "Q 版头像", "image", "new", 4, "chibi avatar"),
            Template("tp5", "动起来", "gif", "hot", 5, "animate"),
            Template("tp6", "小短片", "video", "new", 6, "short video"),
        ).forEach { s.templates[it.uid] = it }

        val texts = listOf(
            "今天的哈基米也很可爱", "画了一只在晒太阳的鸭子", "像素风的小房子", "雨天的猫", "第一次用水彩模板",
            "周末去看海", "给朋友画的生日贺图", "赛博朋克城市夜景", "一只会飞的兔子", "早餐是煎蛋和吐司",
            "森林里的小木屋", "哈基米跳舞", "夏天的西瓜", "猫猫的午睡时间", "夜空和流星",
            "像素风小怪兽", "鸭鸭出门买菜", "秋天的落叶", "雪人和围巾", "新年快乐",
        )
        texts.forEachIndexed { i, text ->
            val author = "u${i % 4 + 1}"
            val p = newPost(s, author, "ImageText", text, "seed$i")
            p.title = text.take(8)
            p.time = Store.now() - (texts.size - i) * 3_600_000L
            p.circleId = listOf("c1", "c2", "c3", null)[i % 4]
            p.topicId = listOf(null, "t1", null, "t3", "t2")[i % 5]
            p.templateId = if (i % 3 == 0) "tp${i % 6 + 1}" else null
            p.featured = i % 5 == 0
            if (i % 2 == 0) p.likes.getOrPut("Like") { LinkedHashSet() } += listOf("u2", "u3")
            if (i % 3 == 0) p.collects += "u3"
        }
        val first = s.visiblePosts(null).first()
        listOf("u2" to "好可爱！", "u3" to "想要同款", "u4" to "画得真好").forEach { (who, text) ->
            newPost(s, who, "ImageText", text, null).also { it.parentId = first.uid; it.entryId = first.uid }
        }
        s.topics.getValue("t2").elements = listOf(element(Store.solid(Png.colourOf("meme")), "image", "e-meme"))

        val u1 = s.users.getValue("u1")
        val own = s.visiblePosts(null).first { it.authorId == "u1" }
        s.notify("u1", "rabbit_like", "like_post", s.users["u2"], mapOf("post_id" to own.uid))
        s.notify("u1", "rabbit_like", "collect_post", s.users["u3"], mapOf("post_id" to own.uid))
        s.notify("u1", "rabbit_comment", "comment_post", s.users["u4"], mapOf("post_id" to own.uid))
        s.notify("u1", "rabbit_follow", "follow", s.users["u4"], emptyMap())
        s.notify("u1", "rabbit_normal", "audit", s.users["u5"], mapOf("topic_id" to "t2", "result" to "rejected")) // a topic review
        s.systemNotes += SystemNote("s1", s.next(), null, "欢迎来到哈基米", "在这里画画、做 AI 图、认识新朋友。", "post", own.uid)
        s.systemNotes += SystemNote("s2", s.next(), null, "每日签到上线啦", "每天签到领取金币。", "url", "https://example.com/checkin")
        s.systemNotes += SystemNote("s3", s.next(), u1.id, "你的作品被推荐了", "继续加油！", "user", u1.id)
        // 创作交流群的入群二维码卡片（任务中心「加入创作交流群」弹窗取的图）
        s.putAsset("22duck/assets/qrcode.png", Png.solid(Png.colourOf("wechat_group"), 166, 209))
    }

    fun follow(s: Store, from: String, to: String) {
        s.users.getValue(from).following += to
        s.users.getValue(to).fans += from
    }

    /** A post with one image element; [colourSeed] null makes a text-only post (e.g. a comment). */
    fun newPost(s: Store, author: String, kind: String, text: String?, colourSeed: String?): Post {
        val p = Post(s.newId("p"), s.next(), author, kind)
        p.text = text
        if (colourSeed != null) {
            p.cover = Store.solid(Png.colourOf(colourSeed))
            p.elements = listOf(element(p.cover!!, "image", s.newId("e")))
        }
        s.posts[p.uid] = p
        return p
    }

    fun element(path: String, type: String, uid: String, ai: Boolean = false) =
        mapOf("ai" to ai, "type" to type, "image" to path, "content" to path, "uid" to uid, "asset_id" to uid, "ratio" to "3:4")
}
