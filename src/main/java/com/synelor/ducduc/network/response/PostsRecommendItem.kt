package com.synelor.ducduc.network.response

import com.synelor.ducduc.network.model.PostModel

data class PostsRecommendItem(
    val type: String,
    val content: PostsRecommendContent
){
    /**
     * Each accessor needs both the type tag and the runtime class to match. A "meme" item whose
     * content is not a TopicModel gives null.
     */
    val updateCatalogueContent: UpdateCatalogueContent?
        get() = if (type == "update_catalogue" && content is UpdateCatalogueContent) content else null

    val postContent: PostModel?
        get() = if (type == "post" && content is PostModel) content else null


    val topicContent: TopicModel?
        get() = if (type == "meme" && content is TopicModel) content else null

    val bannerContent: BannersContent?
        get() = if (type == "banner" && content is BannersContent) content else null
}
