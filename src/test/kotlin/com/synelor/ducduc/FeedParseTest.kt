package com.synelor.ducduc

import com.squareup.moshi.Types
import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.network.response.PostsRecommendItemAdapter
import com.synelor.ducduc.network.response.PostsRecommendResponse
import com.synelor.ducduc.ui.utils.creator.MoshiBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.Backend

/** A feed page from the server, parsed by the app's Moshi set-up and feed item adapter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedParseTest {
    @Test
    fun feedPageParsesIntoPosts() {
        Backend.start()
        val body = OkHttpClient().newCall(
            Request.Builder().url(Backend.baseUrl + "ducduc/api/v1/rabbit/post/recommend")
                .post("""{"device_id":"d","number":4}""".toRequestBody("application/json".toMediaType())).build()
        ).execute().body!!.string()
        val moshi = MoshiBuilder.create().add(PostsRecommendItem::class.java, PostsRecommendItemAdapter()).build()
        val type = Types.newParameterizedType(CommonResponse::class.java, PostsRecommendResponse::class.java)
        val page = moshi.adapter<CommonResponse<PostsRecommendResponse>>(type).fromJson(body)!!
        assertEquals(200, page.code)
        val posts = page.data!!.items.mapNotNull { it.postContent }
        assertEquals(4, posts.size)
        assertTrue(posts.all { !it.title.isNullOrEmpty() })
    }
}
