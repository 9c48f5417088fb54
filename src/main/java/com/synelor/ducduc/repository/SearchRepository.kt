/*
 * Wraps each remote search, circle, topic and star call from SearchApi into a suspend function
 * that never throws and reports failure as null or false. Every method follows one path: send the
 * request, return the payload only when the response code is 200, and otherwise fall through to
 * the failure value. Thrown exceptions are caught and logged as warnings, so callers cannot tell a
 * network error from a rejected request. The first seven methods also send the user to the phone
 * login route on a 401. From getSelectCircles on, a 401 gets no such handling.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.SearchApi
import com.synelor.ducduc.network.request.ExposureRequest
import com.synelor.ducduc.network.request.FollowCircleRequest
import com.synelor.ducduc.network.request.GetTabCircleRequest
import com.synelor.ducduc.network.request.ListByNameRequest
import com.synelor.ducduc.network.request.PostElementInfo
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.request.SearchRequest
import com.synelor.ducduc.network.request.StarFollowRequest
import com.synelor.ducduc.network.request.StarUserInfoRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.CircleResponse
import com.synelor.ducduc.network.response.SearchResponse
import com.synelor.ducduc.network.response.StarGroup
import com.synelor.ducduc.network.response.TabItem
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.network.response.UserStarInfoResponse
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.utils.GlobalHolder
import javax.inject.Inject
import timber.log.Timber

/**
 * Built by dependency injection. Navigator is the only collaborator used besides the API, and only
 * for the 401 redirect.
 */
class SearchRepository @Inject constructor(
    private val searchApi: SearchApi,

    private val navigator: Navigator,
    private val toaster: Toaster,
) {

    /**
     * A 200 can still yield null if the response carries no data, so null does not always mean the
     * call failed. Any code other than 200 or 401 returns null without logging.
     */
    suspend fun search(request: SearchRequest): SearchResponse? {
        try {
            val response = searchApi.search(request)
            if (response.code == 200) {
                return response.data
            }
            // The redirect fires only after the 200 check fails, and the method still returns
            // null, so the caller gets no result and must handle it while navigation happens.
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            // Catches every Exception type, including errors thrown while parsing the response,
            // and logs it at warning level instead of passing it on.
            Timber.w(e)
        }
        return null
    }

    suspend fun getCircleSquareTabs(): List<TabItem>? {
        try {
            val response = searchApi.getCircleSquareTabs()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getCircleSelectTabs(): List<TabItem>? {
        try {
            val response = searchApi.getCircleSelectTabs()
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getRecommendTabs(): List<TabItem>? {
        try {
            // This is the only tab request that sends an extra argument, and the value is read
            // from shared global state at call time.
            val response = searchApi.getRecommendTabs(GlobalHolder.interfaceVersion)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getTabCircles(request: GetTabCircleRequest): CircleResponse? {
        try {
            val response = searchApi.getTabCircles(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Looks up a single circle by uid and returns null if the uid is unknown, unauthorized or the
     * request fails.
     */
    suspend fun getCircle(uid: String): CircleModel? {
        try {
            val response = searchApi.getCircle(uid)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Boolean? gives three outcomes: the server's own true or false on 200, and null for any other
     * code or an exception.
     */
    suspend fun followCircle(request: FollowCircleRequest): Boolean? {
        try {
            val response = searchApi.followCircle(request)
            if (response.code == 200) {
                return response.data
            }
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Unlike the methods above, a 401 here is not sent to login. It falls through to null like any
     * other non-200 code.
     */
    suspend fun getSelectCircles(): List<CircleModel>? {
        try {
            val request = ListByNameRequest("")
            val response = searchApi.getSelectableCircles(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Uses the same request type as getSelectCircles, filled with the caller's text, but a
     * different endpoint. The text is passed on without trimming or checking.
     */
    suspend fun searchCircles(circleName: String): List<CircleModel>? {
        try {
            val request = ListByNameRequest(circleName)
            val response = searchApi.searchCircles(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getSelectTopics(): List<TopicModel>? {
        try {
            val request = ListByNameRequest("")
            val response = searchApi.getSelectableTopics(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Both inputs default to null and are forwarded as is. The request asks for up to 100 topics,
     * a limit fixed here rather than set by the caller.
     */
    suspend fun getRecommendTopics(text: String? = null, elements: List<PostElementInfo>? = null): List<TopicModel>? {
        try {
            val request = PushPostOrCommentRequest(
                text = text,
                elements = elements,
                number = 100,
            )
            val response = searchApi.getRecommendTopics(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun searchTopics(topicName: String): List<TopicModel>? {
        try {
            val request = ListByNameRequest(topicName)
            val response = searchApi.searchTopics(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Only the status code counts: a 200 returns true whatever the body holds, and anything else,
     * including an exception, returns false.
     */
    suspend fun exposureCircle(uid: String): Boolean {
        try {
            val request = ExposureRequest(uid)
            val response = searchApi.exposureCircle(request)
            if (response.code == 200) {
                return true
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    /**
     * Mirrors exposureCircle but for topics. It uses the same ExposureRequest shape against a
     * different endpoint.
     */
    suspend fun exposureTopic(uid: String): Boolean {
        try {
            val request = ExposureRequest(uid)
            val response = searchApi.exposureTopic(request)
            if (response.code == 200) {
                return true
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return false
    }

    /**
     * The wrapper's list sits in its memes field, so a 200 with no data, or with a null memes
     * field, returns null just like a failure.
     */
    suspend fun getHotTopics(): List<TopicModel>? {
        try {
            val response = searchApi.getHotTopics()
            if (response.code == 200) {
                return response.data?.memes
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Unwraps the galaxies field the same way getHotTopics unwraps memes, so null can come from an
     * empty body as well as from failure.
     */
    suspend fun getStarGroups(): List<StarGroup>? {
        try {
            val response = searchApi.getStarGroups()
            if (response.code == 200) {
                return response.data?.galaxies
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Submits the star info and hands back the server's UserStarInfoResponse on 200, or null
     * otherwise.
     */
    suspend fun submitUserStarInfo(request: StarUserInfoRequest): UserStarInfoResponse? {
        try {
            val response = searchApi.submitUserStarInfo(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Returns nothing, so the caller cannot learn whether the follow succeeded. Failures appear
     * only in the warning log.
     */
    suspend fun starBatchFollow(request: StarFollowRequest) {
        try {
            val response = searchApi.starBatchFollow(request)
            if (response.code == 200) {
                response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
    }
}
