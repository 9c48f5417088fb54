package com.synelor.ducduc.network.model

import com.synelor.ducduc.getUrlPrefix

fun PostModel.isVideo(): Boolean = videoCover != null

/**
 * Entries with a null relatedId are dropped, so this can be shorter than getRefNums().
 */
fun PostModel.getRefIds() = content?.userReferenceImagesV2?.mapNotNull { it.relatedId } ?: emptyList()
fun PostModel.getRefNums() = content?.userReferenceImagesV2?.size ?: 0

fun PostModel.getTitleOrText(): String {
    val temp = when {
        // This is true when the title is null or blank, and then text is used instead. Either
        // result is cut to 20 characters.
        title?.trim()?.isEmpty() != false -> (text ?: "").take(20)
        else -> (title ?: "").take(20)
    }
    return temp
}

/**
 * originCover takes precedence over cover.
 */
fun PostModel.getCover(): String? {
    return originCover ?: cover
}

/**
 * Used whenever likeTypes is null.
 */
val defaultTypes = listOf(
    "Like", "Flower", "What", "Bomb", "Boxing", "Ghost", "Giraffe", "Golden", "FerrisWheel"
)

fun PostModel.getDetailKind(): String {
    return ""
}

/**
 * "Like" is excluded, and the order follows the type list.
 */
fun PostModel.getPreviewVideos(): List<String> {
    val types = likeTypes ?: defaultTypes
    return types.filter { it != "Like" }.map { getUrlPrefix() + videos?.get(it) }
}

/**
 * Uses the dimensions of the cover getCover() would pick. Returns 1 when there is no cover or a
 * dimension is missing.
 */
fun PostModel.getRatio(): Float {
    val w: Int?
    val h: Int?
    if (originCover != null) {
        w = originCoverWidth
        h = originCoverHeight
    } else {
        w = coverWidth
        h = coverHeight
        if (cover == null) {
            return 1f
        }
    }
    if (w == null || h == null) return 1f
    return w.toFloat() / h
}

/**
 * Sums like counts over every type except "Like". A missing entry counts as 0.
 */
fun PostModel.getVideoPlayNum(): Long {
    val types = (likeTypes ?: defaultTypes).filter { it != "Like" }
    var num = 0L
    types.forEach { type ->
        num += likeDetail?.get(type)?.count ?: 0L
    }
    return num
}

fun PostModel.isConjureNPC() = this.kind == "ImageText" && this.authorNpc != null

fun getRelatedRatio(data: Float): String {
    // For example, 0.667 gives "2:3", 0.75 gives "3:4", and 1.0 or any wider ratio gives "1:1".
    return if (data < 0.7f) "2:3" else if (data < 0.8f) "3:4" else "1:1"
}

fun getRelatedRatioExclude34(data: Float): String {
    // 0.75 gives "2:3" here.
    return if (data < 0.8f) "2:3" else "1:1"
}

/**
 * Returns null in the cases where getRatio() falls back to 1.
 */
fun PostModel.getRatioText(): String? {
    val w: Int?
    val h: Int?
    if (originCover != null) {
        w = originCoverWidth
        h = originCoverHeight
        if (w == null || h == null) return null
    } else {
        w = coverWidth
        h = coverHeight
        if (cover == null || w == null || h == null) return null
    }
    return getRelatedRatio(w.toFloat() / h)
}

fun PostModel.getRatioTextExclude34(): String? {
    val w: Int?
    val h: Int?
    if (originCover != null) {
        w = originCoverWidth
        h = originCoverHeight
        if (w == null || h == null) return null
    } else {
        w = coverWidth
        h = coverHeight
        if (cover == null || w == null || h == null) return null
    }
    return getRelatedRatioExclude34(w.toFloat() / h)
}
