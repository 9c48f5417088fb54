/*
 * Builds the app's view models and two helpers as application-wide singletons for Hilt's
 * dependency graph. Each provider takes its dependencies as parameters, which Dagger resolves from
 * other bindings, then passes them straight into the matching constructor. Toaster and ShareUtils
 * are bound here too, so every view model that asks for them gets the same two instances. Because
 * every binding carries @Singleton in SingletonComponent, one object of each type is made on first
 * request and reused for every later injection, so state held by a view model is shared by every
 * screen that injects it.
 */
package com.synelor.ducduc.di

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.AlbumApi
import com.synelor.ducduc.network.AppApi
import com.synelor.ducduc.network.MessageApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.NpcApi
import com.synelor.ducduc.network.ResourceApi
import com.synelor.ducduc.network.StickerApi
import com.synelor.ducduc.network.TutorialApi
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.repository.ActivityRepository
import com.synelor.ducduc.repository.AssetRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.TaskRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.Toaster
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.screens.task.TaskViewModel
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel
import com.synelor.ducduc.ui.tutorial.TutorialViewModel

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ViewModelModule {

    /**
     * Dagger keys each binding by return type, not method name, so a second provider returning
     * SharedViewModel in the same component would be a duplicate-binding error.
     */
    @Provides
    @Singleton
    fun provideSharedViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        searchRepository: SearchRepository,
        resourceApi: ResourceApi,
        albumApi: AlbumApi,
        appApi: AppApi,
        npcApi: NpcApi
    ): SharedViewModel {
        // Arguments are passed by position, so their order must follow the SharedViewModel
        // constructor; the provider's own parameter order has no effect on injection.
        return SharedViewModel(
            postsRepository,
            usersRepository,
            searchRepository,
            resourceApi,
            albumApi,
            appApi,
            npcApi
        )
    }

    /**
     * Takes no dependencies, so the first request creates it and every later request reuses that
     * instance.
     */
    @Provides
    @Singleton
    fun provideDialogViewModel(): DialogViewModel {
        return DialogViewModel()
    }

    /**
     * Bound as a singleton so the several view models below that take a Toaster all share one
     * instance.
     */
    @Provides
    @Singleton
    fun toaster(): Toaster {
        return Toaster()
    }

    /**
     * Shared the same way as Toaster: MessageViewModel, CommunityViewModel, ProfileViewModel and
     * the others below that take ShareUtils receive this single object.
     */
    @Provides
    @Singleton
    fun shareUtils(): ShareUtils {
        return ShareUtils()
    }

    /**
     * NpcApi comes from the graph; the same binding also feeds SharedViewModel above.
     */
    @Provides
    @Singleton
    fun npcViewModel(npcApi: NpcApi): NpcViewModel {
        return NpcViewModel(npcApi)
    }

    /**
     * Dagger builds Toaster and ShareUtils through the providers in this object before calling
     * this one, so the order of methods in the file does not matter.
     */
    @Provides
    @Singleton
    fun messageViewModel(
        messageApi: MessageApi,
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): MessageViewModel {
        return MessageViewModel(
            messageApi,
            postsRepository,
            usersRepository,
            toaster,
            shareUtils
        )
    }
    /**
     * CommunityViewModel and CommunitySelectViewModel take identical dependencies but are separate
     * bindings, so each gets its own singleton instance.
     */
    @Provides
    @Singleton
    fun communityViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        searchRepository: SearchRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): CommunityViewModel {
        return CommunityViewModel(
            postsRepository,
            usersRepository,
            searchRepository,
            toaster,
            shareUtils
        )
    }

    @Provides
    @Singleton
    fun communitySelectViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        searchRepository: SearchRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): CommunitySelectViewModel {
        return CommunitySelectViewModel(
            postsRepository,
            usersRepository,
            searchRepository,
            toaster,
            shareUtils
        )
    }

    /**
     * The only provider here that hands AppDatabase to a view model; as for every parameter,
     * Dagger must find a binding for it or compilation fails.
     */
    @Provides
    @Singleton
    fun recommendViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        searchRepository: SearchRepository,
        database: AppDatabase,
        toaster: Toaster,
        shareUtils: ShareUtils,
        activityRepository: ActivityRepository
    ): RecommendViewModel {
        return RecommendViewModel(
            postsRepository,
            usersRepository,
            searchRepository,
            database,
            toaster,
            shareUtils,
            activityRepository
        )
    }

    /**
     * Receives the same shared Toaster and ShareUtils instances as the other providers here.
     */
    @Provides
    @Singleton
    fun profileViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        assetRepository: AssetRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): ProfileViewModel {
        return ProfileViewModel(
            postsRepository,
            usersRepository,
            assetRepository,
            toaster,
            shareUtils
        )
    }


    /**
     * Like DialogViewModel it has no constructor dependencies, yet one instance is kept for the
     * whole component.
     */
    @Provides
    @Singleton
    fun mutationViewModel(): MutationViewModel {
        return MutationViewModel()
    }


    @Provides
    @Singleton
    fun navigateViewModel(): NavigateViewModel {
        return NavigateViewModel()
    }

    /**
     * Only the sticker API is injected, supplied by Dagger from its own binding.
     */
    @Provides
    @Singleton
    fun provideCanvasItemViewModel(stickerApi: StickerApi): CanvasItemViewModel {
        return CanvasItemViewModel(stickerApi)
    }

    /**
     * Navigator is also injected into GenerateTaskViewModel, so both receive whatever instance its
     * binding yields.
     */
    @Provides
    @Singleton
    fun provideTutorialViewModel(tutorialApi: TutorialApi, navigator: Navigator): TutorialViewModel {
        return TutorialViewModel(tutorialApi, navigator)
    }

    /**
     * Gets the shared Toaster alongside the injected repositories and Navigator.
     */
    @Provides
    @Singleton
    fun provideGenerateTaskViewModel(
        postsRepository: PostsRepository,
        activityRepository: ActivityRepository,
        toaster: Toaster,
        navigator: Navigator
    ): GenerateTaskViewModel {
        return GenerateTaskViewModel(
            postsRepository,
            activityRepository,
            toaster,
            navigator
        )
    }

    /**
     * The only provider here that takes TaskRepository.
     */
    @Provides
    @Singleton
    fun provideTaskViewModel(
        taskRepository: TaskRepository,
        usersRepository: UsersRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): TaskViewModel {
        return TaskViewModel(
            taskRepository,
            usersRepository,
            toaster,
            shareUtils
        )
    }

    /**
     * Named after a different screen, but the binding is keyed by its return type
     * TopicDetailViewModel. Its parameters list toaster before searchRepository while the
     * constructor call passes searchRepository first; Dagger matches parameters by type, so only
     * the constructor call order must match TopicDetailViewModel.
     */
    @Provides
    @Singleton
    fun topicIntroduceViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        toaster: Toaster,
        searchRepository: SearchRepository,
        shareUtils: ShareUtils
    ): TopicDetailViewModel {
        return TopicDetailViewModel(
            postsRepository,
            usersRepository,
            searchRepository,
            toaster,
            shareUtils
        )
    }

    /**
     * Takes the same four dependencies as TerrierEditorViewModel below, each resolved to the
     * shared instances.
     */
    @Provides
    @Singleton
    fun topicEditorViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): TopicEditorViewModel {
        return TopicEditorViewModel(
            postsRepository,
            usersRepository,
            toaster,
            shareUtils
        )
    }

    /**
     * Like every provider in this object, it is created on first injection and then reused.
     */
    @Provides
    @Singleton
    fun terrierEditorViewModel(
        postsRepository: PostsRepository,
        usersRepository: UsersRepository,
        toaster: Toaster,
        shareUtils: ShareUtils
    ): TerrierEditorViewModel {
        return TerrierEditorViewModel(
            postsRepository,
            usersRepository,
            toaster,
            shareUtils
        )
    }
}
