/*
 * Hilt module that builds one OkHttpClient and one Retrofit and creates each API interface from
 * that Retrofit, all as singletons. Each request passes the token interceptor, then the logging
 * interceptor, then the network. The base URL is read from EnvironmentConfig.apiBaseUrl when
 * Retrofit is first provided, so later changes to that field don't reach it. Response bodies go to
 * the first converter factory that accepts the type: the global-fields factory, else plain Moshi,
 * both on one Moshi instance with the recommend-item adapter.
 */
package com.synelor.ducduc.di

import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.network.ActivityApi
import com.synelor.ducduc.network.AlbumApi
import com.synelor.ducduc.network.AppApi
import com.synelor.ducduc.network.AssetApi
import com.synelor.ducduc.network.BusinessApi
import com.synelor.ducduc.network.CommentsApi
import com.synelor.ducduc.network.ImageApi
import com.synelor.ducduc.network.MessageApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.NotificationApi
import com.synelor.ducduc.network.NpcApi
import com.synelor.ducduc.network.PostsApi
import com.synelor.ducduc.network.PromptApi
import com.synelor.ducduc.network.ResourceApi
import com.synelor.ducduc.network.SearchApi
import com.synelor.ducduc.network.StickerApi
import com.synelor.ducduc.network.TaskApi
import com.synelor.ducduc.network.TemplateApi
import com.synelor.ducduc.network.TutorialApi
import com.synelor.ducduc.network.UsersApi
import com.synelor.ducduc.network.handler.GlobalFieldsMoshiConverterFactory
import com.synelor.ducduc.network.interceptor.XMaxHttpLoggingInterceptor
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.network.response.PostsRecommendItemAdapter
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.utils.creator.MoshiBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import javax.inject.Singleton

/**
 * OkHttp、Retrofit 与各接口的单例。401/451 等业务码由各 Repository 按 CommonResponse.code 处理。
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * 已登录时给每个请求带上登录 token（Authorization: Bearer ...）；token 读自 StateRepository，
     * 所以登录、退出后无需重建客户端。
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient {
        // The token is read on every request, so a login or logout applies to the next call; a
        // null instance or empty token sends the request unchanged.
        val tokenInterceptor = Interceptor { chain ->
            val token = StateRepository.instance?.token
            val request = if (token.isNullOrEmpty()) {
                chain.request()
            } else {
                // header() replaces any Authorization the caller set instead of adding a second
                // one.
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $token")
                    .build()
            }
            chain.proceed(request)
        }
        // Interceptors run in the order added, so the logger sees requests already carrying the
        // Authorization header.
        return OkHttpClient.Builder()
            .addInterceptor(tokenInterceptor)
            .addInterceptor(XMaxHttpLoggingInterceptor())
            .build()
    }

    /**
     * 地址取自 EnvironmentConfig.apiBaseUrl。GlobalFieldsMoshiConverterFactory 在 Moshi 转换器之前，
     * 先读取响应里的全局字段（toast、task_awards）再交给 Moshi。
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // The added adapter takes precedence, so it decides how PostsRecommendItem is parsed in
        // every response.
        val moshi = MoshiBuilder.create()
            .add(PostsRecommendItem::class.java, PostsRecommendItemAdapter())
            .build()
        // Retrofit throws on build if the base URL doesn't end with "/".
        return Retrofit.Builder()
            .baseUrl(EnvironmentConfig.apiBaseUrl)
            .client(okHttpClient)
            .addConverterFactory(GlobalFieldsMoshiConverterFactory.create(moshi))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Navigator is built directly, not from Retrofit, and shared app-wide.
     */
    @Provides
    @Singleton
    fun navigator(): Navigator = Navigator()

    /**
     * Each API below is a proxy from the same Retrofit, so all share the base URL, token header,
     * logging and converters.
     */
    @Provides
    @Singleton
    fun postsApi(retrofit: Retrofit): PostsApi = retrofit.create(PostsApi::class.java)

    @Provides
    @Singleton
    fun commentsApi(retrofit: Retrofit): CommentsApi = retrofit.create(CommentsApi::class.java)

    @Provides
    @Singleton
    fun templateApi(retrofit: Retrofit): TemplateApi = retrofit.create(TemplateApi::class.java)

    @Provides
    @Singleton
    fun businessApi(retrofit: Retrofit): BusinessApi = retrofit.create(BusinessApi::class.java)

    /**
     * Hilt binds by return type, so this provider's name plays no part in injecting UsersApi.
     */
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): UsersApi = retrofit.create(UsersApi::class.java)

    @Provides
    @Singleton
    fun stickerApi(retrofit: Retrofit): StickerApi = retrofit.create(StickerApi::class.java)

    @Provides
    @Singleton
    fun assetApi(retrofit: Retrofit): AssetApi = retrofit.create(AssetApi::class.java)

    @Provides
    @Singleton
    fun searchApi(retrofit: Retrofit): SearchApi = retrofit.create(SearchApi::class.java)

    /**
     * Named imageServer, but it provides ImageApi; only the return type matters to Hilt.
     */
    @Provides
    @Singleton
    fun imageServer(retrofit: Retrofit): ImageApi = retrofit.create(ImageApi::class.java)

    @Provides
    @Singleton
    fun resourceApi(retrofit: Retrofit): ResourceApi = retrofit.create(ResourceApi::class.java)

    @Provides
    @Singleton
    fun messageApi(retrofit: Retrofit): MessageApi = retrofit.create(MessageApi::class.java)

    @Provides
    @Singleton
    fun activityApi(retrofit: Retrofit): ActivityApi = retrofit.create(ActivityApi::class.java)

    @Provides
    @Singleton
    fun notificationApi(retrofit: Retrofit): NotificationApi = retrofit.create(NotificationApi::class.java)

    @Provides
    @Singleton
    fun npcApi(retrofit: Retrofit): NpcApi = retrofit.create(NpcApi::class.java)

    /**
     * Provides PromptApi despite the name; callers inject it by type.
     */
    @Provides
    @Singleton
    fun promptServer(retrofit: Retrofit): PromptApi = retrofit.create(PromptApi::class.java)

    @Provides
    @Singleton
    fun albumApiService(retrofit: Retrofit): AlbumApi = retrofit.create(AlbumApi::class.java)

    @Provides
    @Singleton
    fun appApi(retrofit: Retrofit): AppApi = retrofit.create(AppApi::class.java)

    @Provides
    @Singleton
    fun taskApi(retrofit: Retrofit): TaskApi = retrofit.create(TaskApi::class.java)

    /**
     * Every provider here is a singleton, so each API proxy is created once per process.
     */
    @Provides
    @Singleton
    fun tutorialApi(retrofit: Retrofit): TutorialApi = retrofit.create(TutorialApi::class.java)
}
