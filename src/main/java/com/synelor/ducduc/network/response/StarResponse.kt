/*
 * Maps the "type" label of each RecommendItem to the circle, topic or user subclass; any other
 * label decodes to one shared UnknownRecommendItem instance.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

val UserStarInfoFactory: PolymorphicJsonAdapterFactory<RecommendItem> =
    PolymorphicJsonAdapterFactory.of(RecommendItem::class.java, "type")
        .withSubtype(RecommendCircleItem::class.java, "circle")
        .withSubtype(RecommendTopicItem::class.java, "topic")
        .withSubtype(RecommendUserItem::class.java, "user")
        .withDefaultValue(UnknownRecommendItem(""))
