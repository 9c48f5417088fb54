/*
 * Wires the app's object graph with Hilt and Dagger. A root component is built from the
 * application context, and it lazily creates and caches network clients, API services, the
 * database and several app-wide ViewModels. The root hands out child components for retained
 * activity state, activities, fragments, views, services and ViewModels, and each child holds
 * references to its ancestors and reads their providers directly. Objects are built on demand by
 * SwitchingProvider classes that dispatch on an integer id, so each provider's id must match the
 * case that builds its type. ViewModels are looked up through two maps keyed by class name, and
 * both maps must list the same 40 classes.
 */
package com.synelor.ducduc;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.synelor.ducduc.database.AppDatabase;
import com.synelor.ducduc.di.DatabaseModule_ProvideAppDatabaseFactory;
import com.synelor.ducduc.di.NetworkModule_ActivityApiFactory;
import com.synelor.ducduc.di.NetworkModule_AlbumApiServiceFactory;
import com.synelor.ducduc.di.NetworkModule_AppApiFactory;
import com.synelor.ducduc.di.NetworkModule_AssetApiFactory;
import com.synelor.ducduc.di.NetworkModule_BusinessApiFactory;
import com.synelor.ducduc.di.NetworkModule_CommentsApiFactory;
import com.synelor.ducduc.di.NetworkModule_ImageServerFactory;
import com.synelor.ducduc.di.NetworkModule_MessageApiFactory;
import com.synelor.ducduc.di.NetworkModule_NavigatorFactory;
import com.synelor.ducduc.di.NetworkModule_NotificationApiFactory;
import com.synelor.ducduc.di.NetworkModule_NpcApiFactory;
import com.synelor.ducduc.di.NetworkModule_PostsApiFactory;
import com.synelor.ducduc.di.NetworkModule_PromptServerFactory;
import com.synelor.ducduc.di.NetworkModule_ProvideApiServiceFactory;
import com.synelor.ducduc.di.NetworkModule_ProvideOkHttpClientFactory;
import com.synelor.ducduc.di.NetworkModule_ProvideRetrofitFactory;
import com.synelor.ducduc.di.NetworkModule_ResourceApiFactory;
import com.synelor.ducduc.di.NetworkModule_SearchApiFactory;
import com.synelor.ducduc.di.NetworkModule_StickerApiFactory;
import com.synelor.ducduc.di.NetworkModule_TaskApiFactory;
import com.synelor.ducduc.di.NetworkModule_TemplateApiFactory;
import com.synelor.ducduc.di.NetworkModule_TutorialApiFactory;
import com.synelor.ducduc.di.ViewModelModule_CommunitySelectViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_CommunityViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_MessageViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_MutationViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_NavigateViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_NpcViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProfileViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProvideCanvasItemViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProvideDialogViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProvideGenerateTaskViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProvideSharedViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProvideTaskViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ProvideTutorialViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_RecommendViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ShareUtilsFactory;
import com.synelor.ducduc.di.ViewModelModule_TerrierEditorViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_ToasterFactory;
import com.synelor.ducduc.di.ViewModelModule_TopicEditorViewModelFactory;
import com.synelor.ducduc.di.ViewModelModule_TopicIntroduceViewModelFactory;
import com.synelor.ducduc.network.ActivityApi;
import com.synelor.ducduc.network.AlbumApi;
import com.synelor.ducduc.network.AppApi;
import com.synelor.ducduc.network.AssetApi;
import com.synelor.ducduc.network.BusinessApi;
import com.synelor.ducduc.network.CommentsApi;
import com.synelor.ducduc.network.ImageApi;
import com.synelor.ducduc.network.MessageApi;
import com.synelor.ducduc.network.Navigator;
import com.synelor.ducduc.network.NotificationApi;
import com.synelor.ducduc.network.NpcApi;
import com.synelor.ducduc.network.PostsApi;
import com.synelor.ducduc.network.PromptApi;
import com.synelor.ducduc.network.ResourceApi;
import com.synelor.ducduc.network.SearchApi;
import com.synelor.ducduc.network.StickerApi;
import com.synelor.ducduc.network.TaskApi;
import com.synelor.ducduc.network.TemplateApi;
import com.synelor.ducduc.network.TutorialApi;
import com.synelor.ducduc.network.UsersApi;
import com.synelor.ducduc.network.model.ShareUtils;
import com.synelor.ducduc.repository.ActivityRepository;
import com.synelor.ducduc.repository.AssetRepository;
import com.synelor.ducduc.repository.ImageRepository;
import com.synelor.ducduc.repository.PostsRepository;
import com.synelor.ducduc.repository.SearchRepository;
import com.synelor.ducduc.repository.TaskRepository;
import com.synelor.ducduc.repository.TemplatesStore;
import com.synelor.ducduc.repository.UsersRepository;
import com.synelor.ducduc.ui.BasePostViewModel;
import com.synelor.ducduc.ui.BasePostViewModel_HiltModules;
import com.synelor.ducduc.ui.BasePostViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.BasePostViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.DialogViewModel;
import com.synelor.ducduc.ui.DialogViewModel_HiltModules;
import com.synelor.ducduc.ui.DialogViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.DialogViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.MainActivity;
import com.synelor.ducduc.ui.MainActivity_MembersInjector;
import com.synelor.ducduc.ui.MutationViewModel;
import com.synelor.ducduc.ui.MutationViewModel_HiltModules;
import com.synelor.ducduc.ui.MutationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.MutationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.NavigateViewModel;
import com.synelor.ducduc.ui.NavigateViewModel_HiltModules;
import com.synelor.ducduc.ui.NavigateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.NavigateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.NpcViewModel;
import com.synelor.ducduc.ui.NpcViewModel_HiltModules;
import com.synelor.ducduc.ui.NpcViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.NpcViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.SharedViewModel;
import com.synelor.ducduc.ui.SharedViewModel_HiltModules;
import com.synelor.ducduc.ui.SharedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.SharedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.Toaster;
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel;
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel_HiltModules;
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel;
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel_HiltModules;
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel;
import com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel_HiltModules;
import com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel;
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel_HiltModules;
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel;
import com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel_HiltModules;
import com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingViewModel;
import com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel;
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel;
import com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel;
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel;
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.currency.CurrencyViewModel;
import com.synelor.ducduc.ui.screens.currency.CurrencyViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.currency.CurrencyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.currency.CurrencyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.draw.DrawViewModel;
import com.synelor.ducduc.ui.screens.draw.DrawViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.draw.DrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.draw.DrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.follow.FollowViewModel;
import com.synelor.ducduc.ui.screens.follow.FollowViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.follow.FollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.follow.FollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.login.LoginViewModel;
import com.synelor.ducduc.ui.screens.login.LoginViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.login.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.login.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel;
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel;
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.main.DucDucModelView;
import com.synelor.ducduc.ui.screens.main.DucDucModelView_HiltModules;
import com.synelor.ducduc.ui.screens.main.DucDucModelView_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.main.DucDucModelView_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.message.MessageViewModel;
import com.synelor.ducduc.ui.screens.message.MessageViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.message.MessageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.message.MessageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel;
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.post.item.GodRemixViewModel;
import com.synelor.ducduc.ui.screens.post.item.GodRemixViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.post.item.GodRemixViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.post.item.GodRemixViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel;
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.profile.ThirdProfileViewModel;
import com.synelor.ducduc.ui.screens.profile.ThirdProfileViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.profile.ThirdProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.profile.ThirdProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel;
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.publish.PublishViewModel;
import com.synelor.ducduc.ui.screens.publish.PublishViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.publish.PublishViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.publish.PublishViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel;
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.search.SearchViewModel;
import com.synelor.ducduc.ui.screens.search.SearchViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.settings.BlackAccountListViewModel;
import com.synelor.ducduc.ui.screens.settings.BlackAccountListViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.settings.BlackAccountListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.settings.BlackAccountListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.settings.NotificationSettingsModelView;
import com.synelor.ducduc.ui.screens.settings.NotificationSettingsModelView_HiltModules;
import com.synelor.ducduc.ui.screens.settings.NotificationSettingsModelView_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.settings.NotificationSettingsModelView_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.task.TaskViewModel;
import com.synelor.ducduc.ui.screens.task.TaskViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.task.TaskViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.task.TaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.template.TemplateViewModel;
import com.synelor.ducduc.ui.screens.template.TemplateViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.template.TemplateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.template.TemplateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel;
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel;
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel;
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.synelor.ducduc.ui.tutorial.TutorialViewModel;
import com.synelor.ducduc.ui.tutorial.TutorialViewModel_HiltModules;
import com.synelor.ducduc.ui.tutorial.TutorialViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.synelor.ducduc.ui.tutorial.TutorialViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Entry point to the graph. The constructor is private, so builder() is the only way in, and it
 * leads to the root component implementation.
 */
public final class DaggerDucDucApplication_HiltComponents_SingletonC {
  private DaggerDucDucApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call, and nothing is shared between builders. A caller sets
   * the context module and then calls build() to get the root.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the root needs. build() refuses to continue until
   * applicationContextModule has been set.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule() is called, and build() checks it before
     * constructing the root.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null at once through Preconditions.checkNotNull, so a missing module fails here
     * rather than at first use. If it is called twice, the last module wins.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws through checkBuilderRequirement if the module was never set. Otherwise it constructs
     * SingletonCImpl, whose constructor wires every singleton provider but builds none of the
     * provided objects yet.
     */
    public DucDucApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates the component that sits between the root and each activity. It needs the
   * SavedStateHandleHolder before build() succeeds, and it carries the root so the new component
   * can reach root providers.
   */
  private static final class ActivityRetainedCBuilder implements DucDucApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required input, and build() fails if it is still null.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * Null is rejected here with a NullPointerException rather than being stored and caught later
     * by build().
     */
    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Each call creates a new ActivityRetainedCImpl, so that component's lifecycle provider is
     * separate from the one in any other retained component.
     */
    @Override
    public DucDucApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds the view component nested under a fragment. It carries all four ancestors so the new
   * component can reach any of their bindings.
   */
  private static final class ViewWithFragmentCBuilder implements DucDucApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    /**
     * Stores the view after a null check and returns the builder itself, so calls can be chained.
     */
    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * The view must have been supplied first, or checkBuilderRequirement throws.
     */
    @Override
    public DucDucApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Like the fragment-scoped view builder, but its parent chain stops at an activity and has no
   * fragment in it.
   */
  private static final class ViewCBuilder implements DucDucApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Fails unless view() was called first, then creates a ViewCImpl under this activity.
     */
    @Override
    public DucDucApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds a per-ViewModel component. It needs both a SavedStateHandle and a ViewModelLifecycle,
   * and only the retained-activity and root components are carried as parents, so ViewModels never
   * reach activity or fragment components.
   */
  private static final class ViewModelCBuilder implements DucDucApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    /**
     * Null check happens here, and the value is kept until build().
     */
    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Checks both inputs in order, so when both are missing the reported error names
     * SavedStateHandle first.
     */
    @Override
    public DucDucApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a component for an Android Service. Its only parent is the root.
   */
  private static final class ServiceCBuilder implements DucDucApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Fails unless service() was called with a non-null value, then creates a ServiceCImpl under
     * the root.
     */
    @Override
    public DucDucApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for views inside a fragment. It declares no bindings of its own and only stores its
   * ancestors.
   */
  private static final class ViewWithFragmentCImpl extends DucDucApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self-reference in the same shape as the other components, which pass such a field to the
     * child builders they create.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Component for views attached directly to an activity. It holds ancestors only.
   */
  private static final class ViewCImpl extends DucDucApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Per-activity component. It performs MainActivity's field injection and supplies the ViewModel
   * factory pieces that activities and their fragments use.
   */
  private static final class ActivityCImpl extends DucDucApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Passed as the parent when this component creates fragment and view builders.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Delegates to a private helper that returns the instance. This override itself returns
     * nothing.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Builds a new factory object on every call from a fresh key map and a fresh
     * ViewModelCBuilder. ViewModel components created through it are parented by this activity's
     * retained component and by the root.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Returns the ViewModel classes open to injection as a map from class to Boolean. It must name
     * the same 40 classes as ViewModelCImpl.getHiltViewModelMap, so adding or removing a ViewModel
     * means updating both lists together.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class names held as strings and resolved lazily by LazyClassKeyMap, so no
      // ViewModel class has to be loaded up front. The expected size of 40 equals the number of
      // puts, and ImmutableMap's builder throws on build if the same name is put twice.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(40).put(ActivityLandingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivityLandingViewModel_HiltModules.KeyModule.provide()).put(BasePostViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BasePostViewModel_HiltModules.KeyModule.provide()).put(BgImageEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BgImageEditorViewModel_HiltModules.KeyModule.provide()).put(BlackAccountListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BlackAccountListViewModel_HiltModules.KeyModule.provide()).put(CanvasItemViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CanvasItemViewModel_HiltModules.KeyModule.provide()).put(CircleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CircleDetailViewModel_HiltModules.KeyModule.provide()).put(CommunitySelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CommunitySelectViewModel_HiltModules.KeyModule.provide()).put(CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CommunityViewModel_HiltModules.KeyModule.provide()).put(CurrencyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CurrencyViewModel_HiltModules.KeyModule.provide()).put(DialogViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DialogViewModel_HiltModules.KeyModule.provide()).put(DrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DrawViewModel_HiltModules.KeyModule.provide()).put(DucDucModelView_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DucDucModelView_HiltModules.KeyModule.provide()).put(FollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FollowViewModel_HiltModules.KeyModule.provide()).put(GenerateTaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GenerateTaskViewModel_HiltModules.KeyModule.provide()).put(GodRemixViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GodRemixViewModel_HiltModules.KeyModule.provide()).put(HotMaterialViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HotMaterialViewModel_HiltModules.KeyModule.provide()).put(ImageSelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ImageSelectViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MagicPublishViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MagicPublishViewModel_HiltModules.KeyModule.provide()).put(MessageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MessageViewModel_HiltModules.KeyModule.provide()).put(MutationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MutationViewModel_HiltModules.KeyModule.provide()).put(NavigateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NavigateViewModel_HiltModules.KeyModule.provide()).put(NotificationSettingsModelView_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationSettingsModelView_HiltModules.KeyModule.provide()).put(NpcViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NpcViewModel_HiltModules.KeyModule.provide()).put(PaintBoardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PaintBoardViewModel_HiltModules.KeyModule.provide()).put(PostDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PostDetailViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(PromptSheetViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PromptSheetViewModel_HiltModules.KeyModule.provide()).put(PublishPostViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PublishPostViewModel_HiltModules.KeyModule.provide()).put(PublishViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PublishViewModel_HiltModules.KeyModule.provide()).put(RecommendViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RecommendViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SharedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SharedViewModel_HiltModules.KeyModule.provide()).put(TaskViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TaskViewModel_HiltModules.KeyModule.provide()).put(TemplateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TemplateViewModel_HiltModules.KeyModule.provide()).put(TerrierEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TerrierEditorViewModel_HiltModules.KeyModule.provide()).put(ThirdProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ThirdProfileViewModel_HiltModules.KeyModule.provide()).put(TopicDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TopicDetailViewModel_HiltModules.KeyModule.provide()).put(TopicEditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TopicEditorViewModel_HiltModules.KeyModule.provide()).put(TutorialViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TutorialViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Returns a new builder on each call. Callers supply the handle and the lifecycle before
     * build().
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns a new FragmentCBuilder on each call, parented by this activity and its retained
     * component.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Returns a new ViewCBuilder on each call, for views that are not hosted in a fragment.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets MainActivity's TemplatesStore from the root's cached provider, so every MainActivity
     * instance receives the same TemplatesStore object. If the store has not been built yet, this
     * call triggers it, and with it the posts repository's APIs and the database.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectTemplatesStore(instance, singletonCImpl.templatesStoreProvider.get());
      return instance;
    }
  }

  /**
   * Collects the fragment for a new FragmentCImpl. build() fails if fragment() was not called.
   */
  private static final class FragmentCBuilder implements DucDucApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Fails unless a fragment was set, then creates a FragmentCImpl that shares this builder's
     * activity, retained and root components.
     */
    @Override
    public DucDucApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Per-fragment component. It adds no bindings and forwards ViewModel factory requests to its
   * activity.
   */
  private static final class FragmentCImpl extends DucDucApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Fragments reuse the activity's key map and ViewModel builder setup, so the same 40 ViewModel
     * classes are available to both.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * The fragment passes itself as a parent, which is what sets these views apart from those
     * built by ViewCBuilder.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Per-ViewModel component. It holds 23 providers that build a new ViewModel on each get(). Its
   * provider map mixes those with 17 providers owned by SingletonCImpl, and each of those caches
   * one instance for the whole root.
   */
  private static final class ViewModelCImpl extends DucDucApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These 23 fields are plain SwitchingProviders without DoubleCheck, so each get() constructs a
     * new ViewModel. They are assigned in initialize() and stay null until the constructor has
     * called it.
     */
    private Provider<ActivityLandingViewModel> activityLandingViewModelProvider;

    private Provider<BasePostViewModel> basePostViewModelProvider;

    private Provider<BgImageEditorViewModel> bgImageEditorViewModelProvider;

    private Provider<BlackAccountListViewModel> blackAccountListViewModelProvider;

    private Provider<CircleDetailViewModel> circleDetailViewModelProvider;

    private Provider<CurrencyViewModel> currencyViewModelProvider;

    private Provider<DrawViewModel> drawViewModelProvider;

    private Provider<DucDucModelView> ducDucModelViewProvider;

    private Provider<FollowViewModel> followViewModelProvider;

    private Provider<GodRemixViewModel> godRemixViewModelProvider;

    private Provider<HotMaterialViewModel> hotMaterialViewModelProvider;

    private Provider<ImageSelectViewModel> imageSelectViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MagicPublishViewModel> magicPublishViewModelProvider;

    private Provider<NotificationSettingsModelView> notificationSettingsModelViewProvider;

    private Provider<PaintBoardViewModel> paintBoardViewModelProvider;

    private Provider<PostDetailViewModel> postDetailViewModelProvider;

    private Provider<PromptSheetViewModel> promptSheetViewModelProvider;

    private Provider<PublishPostViewModel> publishPostViewModelProvider;

    private Provider<PublishViewModel> publishViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<TemplateViewModel> templateViewModelProvider;

    private Provider<ThirdProfileViewModel> thirdProfileViewModelProvider;

    /**
     * Stored so that PostDetailViewModel, id 16, can receive the handle this component was built
     * with.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * The ViewModelLifecycle goes only to initialize(), and only the handle and the parents are
     * kept in fields.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Runs after the parent references are set. The providers it creates capture viewModelCImpl
      // and read the parents only at get() time.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds a new ImageRepository on each call from three cached root objects: the image API, the
     * database and the navigator. DrawViewModel, id 6, is its one caller.
     */
    private ImageRepository imageRepository() {
      return new ImageRepository(singletonCImpl.imageServerProvider.get(), singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.navigatorProvider.get());
    }

    /**
     * Assigns ids 0 through 22 in field order. Each id must match the case in
     * SwitchingProvider.get() that builds the field's type; for example, drawViewModelProvider
     * uses 6, and case 6 constructs DrawViewModel.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.activityLandingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.basePostViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.bgImageEditorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.blackAccountListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.circleDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.currencyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.drawViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.ducDucModelViewProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.followViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.godRemixViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.hotMaterialViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.imageSelectViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.magicPublishViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.notificationSettingsModelViewProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.paintBoardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.postDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.promptSheetViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.publishPostViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.publishViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.templateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.thirdProfileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
    }

    /**
     * Returns the class-to-provider map that the ViewModel factory reads. A request for
     * DrawViewModel reaches drawViewModelProvider and gets a new instance. A request for
     * SharedViewModel reaches singletonCImpl.provideSharedViewModelProvider and gets the one
     * instance cached in the root.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The raw Provider casts let providers of specific ViewModel types sit in a map whose values
      // are typed as providers of ViewModel. The TopicDetailViewModel key is bound to the root's
      // topicIntroduceViewModelProvider, which is typed for TopicDetailViewModel. A new map is
      // built on every call.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(40).put(ActivityLandingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activityLandingViewModelProvider)).put(BasePostViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) basePostViewModelProvider)).put(BgImageEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) bgImageEditorViewModelProvider)).put(BlackAccountListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) blackAccountListViewModelProvider)).put(CanvasItemViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideCanvasItemViewModelProvider)).put(CircleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) circleDetailViewModelProvider)).put(CommunitySelectViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.communitySelectViewModelProvider)).put(CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.communityViewModelProvider)).put(CurrencyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) currencyViewModelProvider)).put(DialogViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideDialogViewModelProvider)).put(DrawViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) drawViewModelProvider)).put(DucDucModelView_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) ducDucModelViewProvider)).put(FollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) followViewModelProvider)).put(GenerateTaskViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideGenerateTaskViewModelProvider)).put(GodRemixViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) godRemixViewModelProvider)).put(HotMaterialViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) hotMaterialViewModelProvider)).put(ImageSelectViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) imageSelectViewModelProvider)).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) loginViewModelProvider)).put(MagicPublishViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) magicPublishViewModelProvider)).put(MessageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.messageViewModelProvider)).put(MutationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.mutationViewModelProvider)).put(NavigateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.navigateViewModelProvider)).put(NotificationSettingsModelView_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationSettingsModelViewProvider)).put(NpcViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.npcViewModelProvider)).put(PaintBoardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) paintBoardViewModelProvider)).put(PostDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) postDetailViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.profileViewModelProvider)).put(PromptSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) promptSheetViewModelProvider)).put(PublishPostViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) publishPostViewModelProvider)).put(PublishViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) publishViewModelProvider)).put(RecommendViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.recommendViewModelProvider)).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) searchViewModelProvider)).put(SharedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideSharedViewModelProvider)).put(TaskViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideTaskViewModelProvider)).put(TemplateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) templateViewModelProvider)).put(TerrierEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.terrierEditorViewModelProvider)).put(ThirdProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) thirdProfileViewModelProvider)).put(TopicDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.topicIntroduceViewModelProvider)).put(TopicEditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.topicEditorViewModelProvider)).put(TutorialViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) singletonCImpl.provideTutorialViewModelProvider)).build());
    }

    /**
     * Returns an empty immutable map, so no assisted ViewModel factories are registered here.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Maps an integer id to the construction of one ViewModel. A single class serves all 23
     * providers and picks the type with a switch.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction. Values 0 to 22 have a case, and any other value throws at get().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * Builds a new object on each call. Dependencies come either from cached root providers or
       * from root repository methods that create a new repository per call; for example, id 3
       * calls usersRepository(), which wraps the cached UsersApi, Navigator and Toaster in a new
       * UsersRepository.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The comment on each case names the class its id builds, and the fields in ViewModelCImpl
        // rely on that pairing.
        switch (id) {
          case 0: // com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingViewModel 
          // Gets a new PostsRepository and the shared Toaster.
          return (T) new ActivityLandingViewModel(singletonCImpl.postsRepository(), singletonCImpl.toasterProvider.get());

          case 1: // com.synelor.ducduc.ui.BasePostViewModel 
          return (T) new BasePostViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.shareUtilsProvider.get(), singletonCImpl.toasterProvider.get());

          case 2: // com.synelor.ducduc.ui.components.board.BgImageEditorViewModel 
          // Takes only the application Context, read from the root's module each time one is
          // constructed.
          return (T) new BgImageEditorViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.synelor.ducduc.ui.screens.settings.BlackAccountListViewModel 
          return (T) new BlackAccountListViewModel(singletonCImpl.usersRepository());

          case 4: // com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel 
          return (T) new CircleDetailViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.assetRepository(), singletonCImpl.searchRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 5: // com.synelor.ducduc.ui.screens.currency.CurrencyViewModel 
          return (T) new CurrencyViewModel(singletonCImpl.usersRepository());

          case 6: // com.synelor.ducduc.ui.screens.draw.DrawViewModel 
          // Mixes two sources: a new ImageRepository from this component and a new PostsRepository
          // from the root, plus the cached ResourceApi and StickerApi.
          return (T) new DrawViewModel(viewModelCImpl.imageRepository(), singletonCImpl.postsRepository(), singletonCImpl.resourceApiProvider.get(), singletonCImpl.stickerApiProvider.get());

          case 7: // com.synelor.ducduc.ui.screens.main.DucDucModelView 
          // Uses the cached MessageApi directly rather than through a repository, along with the
          // shared Navigator and Toaster.
          return (T) new DucDucModelView(singletonCImpl.messageApiProvider.get(), singletonCImpl.navigatorProvider.get(), singletonCImpl.toasterProvider.get());

          case 8: // com.synelor.ducduc.ui.screens.follow.FollowViewModel 
          return (T) new FollowViewModel(singletonCImpl.usersRepository());

          case 9: // com.synelor.ducduc.ui.screens.post.item.GodRemixViewModel 
          // Takes no dependencies, yet each request still produces a new instance.
          return (T) new GodRemixViewModel();

          case 10: // com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel 
          return (T) new HotMaterialViewModel(singletonCImpl.assetRepository());

          case 11: // com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel 
          return (T) new ImageSelectViewModel(singletonCImpl.assetRepository());

          case 12: // com.synelor.ducduc.ui.screens.login.LoginViewModel 
          return (T) new LoginViewModel(singletonCImpl.usersRepository());

          case 13: // com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel 
          // Receives the shared TemplatesStore, the same object that is injected into
          // MainActivity.
          return (T) new MagicPublishViewModel(singletonCImpl.postsRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.navigatorProvider.get(), singletonCImpl.templatesStoreProvider.get());

          case 14: // com.synelor.ducduc.ui.screens.settings.NotificationSettingsModelView 
          // Talks to the cached NotificationApi directly and takes no repository.
          return (T) new NotificationSettingsModelView(singletonCImpl.notificationApiProvider.get());

          case 15: // com.synelor.ducduc.ui.components.board.PaintBoardViewModel 
          return (T) new PaintBoardViewModel();

          case 16: // com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel 
          // Receives the SavedStateHandle this component was built with and the root's cached
          // MutationViewModel. Every PostDetailViewModel therefore shares one MutationViewModel
          // object with the map entry for MutationViewModel.
          return (T) new PostDetailViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.mutationViewModelProvider.get());

          case 17: // com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel 
          // Takes the PromptApi held in promptServerProvider.
          return (T) new PromptSheetViewModel(singletonCImpl.promptServerProvider.get());

          case 18: // com.synelor.ducduc.ui.screens.publish.PublishPostViewModel 
          // Combines three new repositories with the shared TemplatesStore, Toaster and
          // ShareUtils.
          return (T) new PublishPostViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.searchRepository(), singletonCImpl.templatesStoreProvider.get(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 19: // com.synelor.ducduc.ui.screens.publish.PublishViewModel 
          return (T) new PublishViewModel(singletonCImpl.postsRepository());

          case 20: // com.synelor.ducduc.ui.screens.search.SearchViewModel 
          // Receives the root's cached SharedViewModel and AppDatabase. The SharedViewModel it
          // holds is the same object returned for the SharedViewModel key in the provider map.
          return (T) new SearchViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.searchRepository(), singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.provideSharedViewModelProvider.get(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 21: // com.synelor.ducduc.ui.screens.template.TemplateViewModel 
          return (T) new TemplateViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 22: // com.synelor.ducduc.ui.screens.profile.ThirdProfileViewModel 
          return (T) new ThirdProfileViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          // Reached only if a provider was created with an id outside 0 to 22, and the id is
          // carried in the error.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component that Hilt keeps across an activity's configuration changes. It owns one cached
   * ActivityRetainedLifecycle and creates per-activity components.
   */
  private static final class ActivityRetainedCImpl extends DucDucApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck in initialize(), so repeated getActivityRetainedLifecycle() calls on
     * this component return the same object.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the one case this component's SwitchingProvider handles, and the holder argument
      // is not read here.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Every ActivityCImpl made here shares this retained component, and through it the same parent
     * for ViewModel components.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * The first call creates the lifecycle object, and later calls return the cached one.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case dispatcher for this component. Any id other than 0 throws an AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Takes no arguments, and the result is cached by the DoubleCheck wrapper around this
          // provider.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component for a Service. It stores only its root parent and exposes no bindings of its own.
   */
  private static final class ServiceCImpl extends DucDucApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Collects the activity for a new ActivityCImpl. build() fails unless activity() was called with
   * a non-null value.
   */
  private static final class ActivityCBuilder implements DucDucApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Creates an ActivityCImpl that shares this builder's retained component and root.
     */
    @Override
    public DucDucApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Root component. It owns 43 lazily created, cached providers for network, storage, utility and
   * app-wide ViewModel objects, plus helper methods that build a new repository on each call from
   * those cached parts.
   */
  private static final class SingletonCImpl extends DucDucApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context, read whenever the database, id 5, or
     * BgImageEditorViewModel is built.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed to each SwitchingProvider, so each case can reach the other providers
     * and the repository methods.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every provider field below is assigned once in initialize() or initialize2() and wraps a
     * SwitchingProvider in DoubleCheck. Each object is therefore built on its first get() and
     * reused by every later caller.
     */
    private Provider<ActivityApi> activityApiProvider;

    private Provider<AlbumApi> albumApiServiceProvider;

    private Provider<AppApi> appApiProvider;

    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<AssetApi> assetApiProvider;

    private Provider<BusinessApi> businessApiProvider;

    private Provider<CanvasItemViewModel> provideCanvasItemViewModelProvider;

    private Provider<CommentsApi> commentsApiProvider;

    private Provider<CommunitySelectViewModel> communitySelectViewModelProvider;

    private Provider<CommunityViewModel> communityViewModelProvider;

    private Provider<DialogViewModel> provideDialogViewModelProvider;

    private Provider<GenerateTaskViewModel> provideGenerateTaskViewModelProvider;

    private Provider<SharedViewModel> provideSharedViewModelProvider;

    /**
     * Despite the field name, this holds the UsersApi, and both usersRepository() and
     * taskRepository() read it.
     */
    private Provider<UsersApi> provideApiServiceProvider;

    private Provider<TaskViewModel> provideTaskViewModelProvider;

    private Provider<TutorialViewModel> provideTutorialViewModelProvider;

    private Provider<ImageApi> imageServerProvider;

    private Provider<MessageApi> messageApiProvider;

    private Provider<MessageViewModel> messageViewModelProvider;

    private Provider<MutationViewModel> mutationViewModelProvider;

    private Provider<NavigateViewModel> navigateViewModelProvider;

    private Provider<Navigator> navigatorProvider;

    private Provider<NotificationApi> notificationApiProvider;

    private Provider<NpcApi> npcApiProvider;

    private Provider<NpcViewModel> npcViewModelProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<PostsApi> postsApiProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<PromptApi> promptServerProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<RecommendViewModel> recommendViewModelProvider;

    private Provider<ResourceApi> resourceApiProvider;

    private Provider<SearchApi> searchApiProvider;

    private Provider<ShareUtils> shareUtilsProvider;

    private Provider<StickerApi> stickerApiProvider;

    private Provider<TaskApi> taskApiProvider;

    private Provider<TemplateApi> templateApiProvider;

    private Provider<TemplatesStore> templatesStoreProvider;

    private Provider<TerrierEditorViewModel> terrierEditorViewModelProvider;

    private Provider<Toaster> toasterProvider;

    /**
     * Holds a TopicDetailViewModel, and the ViewModel map registers it under the
     * TopicDetailViewModel key.
     */
    private Provider<TopicDetailViewModel> topicIntroduceViewModelProvider;

    private Provider<TopicEditorViewModel> topicEditorViewModelProvider;

    private Provider<TutorialApi> tutorialApiProvider;

    /**
     * Both initialize steps run inside the constructor, so every provider field is non-null before
     * build() returns this component.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      // The split between the two methods carries no ordering rule beyond both finishing here,
      // because providers reach each other only through fields at get() time.
      initialize2(applicationContextModuleParam);

    }

    /**
     * Creates a new PostsRepository on every call, and only its seven dependencies are cached.
     * Each ViewModel that calls this gets its own repository object over the same PostsApi,
     * CommentsApi, AppDatabase, Navigator, Toaster, TemplateApi and BusinessApi.
     */
    private PostsRepository postsRepository() {
      return new PostsRepository(postsApiProvider.get(), commentsApiProvider.get(), provideAppDatabaseProvider.get(), navigatorProvider.get(), toasterProvider.get(), templateApiProvider.get(), businessApiProvider.get());
    }

    /**
     * Creates a new UsersRepository per call over the cached UsersApi, Navigator and Toaster.
     */
    private UsersRepository usersRepository() {
      return new UsersRepository(provideApiServiceProvider.get(), navigatorProvider.get(), toasterProvider.get());
    }

    /**
     * Creates a new AssetRepository per call over the cached AssetApi and Navigator.
     */
    private AssetRepository assetRepository() {
      return new AssetRepository(assetApiProvider.get(), navigatorProvider.get());
    }

    /**
     * Creates a new SearchRepository per call over the cached SearchApi, Navigator and Toaster.
     */
    private SearchRepository searchRepository() {
      return new SearchRepository(searchApiProvider.get(), navigatorProvider.get(), toasterProvider.get());
    }

    /**
     * Creates a new ActivityRepository per call. Its callers are GenerateTaskViewModel, id 22, and
     * RecommendViewModel, id 32.
     */
    private ActivityRepository activityRepository() {
      return new ActivityRepository(activityApiProvider.get(), toasterProvider.get(), navigatorProvider.get());
    }

    /**
     * Combines the cached TaskApi with the cached UsersApi, and TaskViewModel, id 36, is its one
     * caller.
     */
    private TaskRepository taskRepository() {
      return new TaskRepository(taskApiProvider.get(), provideApiServiceProvider.get(), navigatorProvider.get(), toasterProvider.get());
    }

    /**
     * The order of assignment here does not follow the id numbers, and it need not. A DoubleCheck
     * provider does not call its SwitchingProvider until its first get(), and no get() happens
     * during construction. What must hold is that each id matches the case that builds the field's
     * type.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // The first postsApiProvider.get() runs case 1, which asks provideRetrofitProvider and so
      // runs case 2, which in turn asks provideOkHttpClientProvider and runs case 3. After that
      // all three are cached, and later API providers reuse the same Retrofit and OkHttpClient.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 3));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 2));
      this.postsApiProvider = DoubleCheck.provider(new SwitchingProvider<PostsApi>(singletonCImpl, 1));
      this.commentsApiProvider = DoubleCheck.provider(new SwitchingProvider<CommentsApi>(singletonCImpl, 4));
      // The database sits among the network providers, and its case reads the application Context
      // from the stored module.
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 5));
      this.navigatorProvider = DoubleCheck.provider(new SwitchingProvider<Navigator>(singletonCImpl, 6));
      this.toasterProvider = DoubleCheck.provider(new SwitchingProvider<Toaster>(singletonCImpl, 7));
      this.templateApiProvider = DoubleCheck.provider(new SwitchingProvider<TemplateApi>(singletonCImpl, 8));
      this.businessApiProvider = DoubleCheck.provider(new SwitchingProvider<BusinessApi>(singletonCImpl, 9));
      // TemplatesStore, id 0, builds a PostsRepository when it is first requested. Requesting it
      // therefore pulls in the posts, comments, template and business APIs and the database if
      // they were not built yet.
      this.templatesStoreProvider = DoubleCheck.provider(new SwitchingProvider<TemplatesStore>(singletonCImpl, 0));
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<UsersApi>(singletonCImpl, 10));
      this.shareUtilsProvider = DoubleCheck.provider(new SwitchingProvider<ShareUtils>(singletonCImpl, 11));
      this.stickerApiProvider = DoubleCheck.provider(new SwitchingProvider<StickerApi>(singletonCImpl, 13));
      // This ViewModel is cached at root level and depends on the StickerApi provider assigned
      // just above. Their order does not matter, since both resolve lazily.
      this.provideCanvasItemViewModelProvider = DoubleCheck.provider(new SwitchingProvider<CanvasItemViewModel>(singletonCImpl, 12));
      this.assetApiProvider = DoubleCheck.provider(new SwitchingProvider<AssetApi>(singletonCImpl, 14));
      this.searchApiProvider = DoubleCheck.provider(new SwitchingProvider<SearchApi>(singletonCImpl, 15));
      this.communitySelectViewModelProvider = DoubleCheck.provider(new SwitchingProvider<CommunitySelectViewModel>(singletonCImpl, 16));
      this.communityViewModelProvider = DoubleCheck.provider(new SwitchingProvider<CommunityViewModel>(singletonCImpl, 17));
      this.provideDialogViewModelProvider = DoubleCheck.provider(new SwitchingProvider<DialogViewModel>(singletonCImpl, 18));
      this.imageServerProvider = DoubleCheck.provider(new SwitchingProvider<ImageApi>(singletonCImpl, 19));
      this.resourceApiProvider = DoubleCheck.provider(new SwitchingProvider<ResourceApi>(singletonCImpl, 20));
      this.messageApiProvider = DoubleCheck.provider(new SwitchingProvider<MessageApi>(singletonCImpl, 21));
      this.activityApiProvider = DoubleCheck.provider(new SwitchingProvider<ActivityApi>(singletonCImpl, 23));
      this.provideGenerateTaskViewModelProvider = DoubleCheck.provider(new SwitchingProvider<GenerateTaskViewModel>(singletonCImpl, 22));
      this.messageViewModelProvider = DoubleCheck.provider(new SwitchingProvider<MessageViewModel>(singletonCImpl, 24));
    }

    /**
     * Remainder of the root wiring, covering ids 25 to 42.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.mutationViewModelProvider = DoubleCheck.provider(new SwitchingProvider<MutationViewModel>(singletonCImpl, 25));
      this.navigateViewModelProvider = DoubleCheck.provider(new SwitchingProvider<NavigateViewModel>(singletonCImpl, 26));
      this.notificationApiProvider = DoubleCheck.provider(new SwitchingProvider<NotificationApi>(singletonCImpl, 27));
      this.npcApiProvider = DoubleCheck.provider(new SwitchingProvider<NpcApi>(singletonCImpl, 29));
      this.npcViewModelProvider = DoubleCheck.provider(new SwitchingProvider<NpcViewModel>(singletonCImpl, 28));
      this.profileViewModelProvider = DoubleCheck.provider(new SwitchingProvider<ProfileViewModel>(singletonCImpl, 30));
      this.promptServerProvider = DoubleCheck.provider(new SwitchingProvider<PromptApi>(singletonCImpl, 31));
      this.recommendViewModelProvider = DoubleCheck.provider(new SwitchingProvider<RecommendViewModel>(singletonCImpl, 32));
      this.albumApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<AlbumApi>(singletonCImpl, 34));
      this.appApiProvider = DoubleCheck.provider(new SwitchingProvider<AppApi>(singletonCImpl, 35));
      this.provideSharedViewModelProvider = DoubleCheck.provider(new SwitchingProvider<SharedViewModel>(singletonCImpl, 33));
      this.taskApiProvider = DoubleCheck.provider(new SwitchingProvider<TaskApi>(singletonCImpl, 37));
      this.provideTaskViewModelProvider = DoubleCheck.provider(new SwitchingProvider<TaskViewModel>(singletonCImpl, 36));
      this.terrierEditorViewModelProvider = DoubleCheck.provider(new SwitchingProvider<TerrierEditorViewModel>(singletonCImpl, 38));
      this.topicIntroduceViewModelProvider = DoubleCheck.provider(new SwitchingProvider<TopicDetailViewModel>(singletonCImpl, 39));
      this.topicEditorViewModelProvider = DoubleCheck.provider(new SwitchingProvider<TopicEditorViewModel>(singletonCImpl, 40));
      this.tutorialApiProvider = DoubleCheck.provider(new SwitchingProvider<TutorialApi>(singletonCImpl, 42));
      this.provideTutorialViewModelProvider = DoubleCheck.provider(new SwitchingProvider<TutorialViewModel>(singletonCImpl, 41));
    }

    /**
     * Returns an empty immutable set, so no Boolean value is bound into this set here.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Returns a new ActivityRetainedCBuilder on each call, and each resulting retained component
     * shares this root.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Returns a new service builder on each call, parented by this root.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Has an empty body, so injecting the application sets nothing.
     */
    @Override
    public void injectDucDucApplication(DucDucApplication ducDucApplication) {
    }

    /**
     * Root dispatcher for ids 0 to 42. Each case calls either a module factory method or a
     * constructor, and it pulls dependencies from the root's other providers and repository
     * methods.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every result returned here is cached by the DoubleCheck around its provider, so each
        // case's result is computed once and then reused.
        switch (id) {
          case 0: // com.synelor.ducduc.repository.TemplatesStore 
          // Builds its PostsRepository through postsRepository(), so TemplatesStore holds a
          // repository object separate from the ones given to ViewModels, while sharing the same
          // cached APIs and database.
          return (T) new TemplatesStore(singletonCImpl.postsRepository());

          case 1: // com.synelor.ducduc.network.PostsApi 
          // Every API case in this switch passes the same cached Retrofit to its module factory
          // method.
          return (T) NetworkModule_PostsApiFactory.postsApi(singletonCImpl.provideRetrofitProvider.get());

          case 2: // retrofit2.Retrofit 
          // Needs the OkHttpClient first, so the first API request also creates the client.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get());

          case 3: // okhttp3.OkHttpClient 
          // Takes no arguments, and this one client is reached by every API through the shared
          // Retrofit.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient();

          case 4: // com.synelor.ducduc.network.CommentsApi 
          return (T) NetworkModule_CommentsApiFactory.commentsApi(singletonCImpl.provideRetrofitProvider.get());

          case 5: // com.synelor.ducduc.database.AppDatabase 
          // Reads the application Context from the stored module. The database is created on its
          // first request, whether that comes from a repository, a ViewModel or ImageRepository.
          return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // com.synelor.ducduc.network.Navigator 
          // Navigator takes no dependencies and is shared by every repository and by several
          // ViewModels.
          return (T) NetworkModule_NavigatorFactory.navigator();

          case 7: // com.synelor.ducduc.ui.Toaster 
          return (T) ViewModelModule_ToasterFactory.toaster();

          case 8: // com.synelor.ducduc.network.TemplateApi 
          return (T) NetworkModule_TemplateApiFactory.templateApi(singletonCImpl.provideRetrofitProvider.get());

          case 9: // com.synelor.ducduc.network.BusinessApi 
          return (T) NetworkModule_BusinessApiFactory.businessApi(singletonCImpl.provideRetrofitProvider.get());

          case 10: // com.synelor.ducduc.network.UsersApi 
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideRetrofitProvider.get());

          case 11: // com.synelor.ducduc.network.model.ShareUtils 
          return (T) ViewModelModule_ShareUtilsFactory.shareUtils();

          case 12: // com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel 
          // Though it is a ViewModel, it is cached at root level, so each lookup of
          // CanvasItemViewModel through the ViewModel map returns the same instance.
          return (T) ViewModelModule_ProvideCanvasItemViewModelFactory.provideCanvasItemViewModel(singletonCImpl.stickerApiProvider.get());

          case 13: // com.synelor.ducduc.network.StickerApi 
          return (T) NetworkModule_StickerApiFactory.stickerApi(singletonCImpl.provideRetrofitProvider.get());

          case 14: // com.synelor.ducduc.network.AssetApi 
          return (T) NetworkModule_AssetApiFactory.assetApi(singletonCImpl.provideRetrofitProvider.get());

          case 15: // com.synelor.ducduc.network.SearchApi 
          return (T) NetworkModule_SearchApiFactory.searchApi(singletonCImpl.provideRetrofitProvider.get());

          case 16: // com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel 
          // CommunitySelectViewModel and CommunityViewModel take the same kinds of arguments, but
          // they are distinct cached instances, each with its own repository objects.
          return (T) ViewModelModule_CommunitySelectViewModelFactory.communitySelectViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.searchRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 17: // com.synelor.ducduc.ui.screens.community.square.CommunityViewModel 
          return (T) ViewModelModule_CommunityViewModelFactory.communityViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.searchRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 18: // com.synelor.ducduc.ui.DialogViewModel 
          // Takes no dependencies and is cached once for the root.
          return (T) ViewModelModule_ProvideDialogViewModelFactory.provideDialogViewModel();

          case 19: // com.synelor.ducduc.network.ImageApi 
          return (T) NetworkModule_ImageServerFactory.imageServer(singletonCImpl.provideRetrofitProvider.get());

          case 20: // com.synelor.ducduc.network.ResourceApi 
          return (T) NetworkModule_ResourceApiFactory.resourceApi(singletonCImpl.provideRetrofitProvider.get());

          case 21: // com.synelor.ducduc.network.MessageApi 
          return (T) NetworkModule_MessageApiFactory.messageApi(singletonCImpl.provideRetrofitProvider.get());

          case 22: // com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel 
          // Calls activityRepository() for a new ActivityRepository. Because the resulting
          // ViewModel is cached, that repository stays referenced for as long as the root holds
          // it.
          return (T) ViewModelModule_ProvideGenerateTaskViewModelFactory.provideGenerateTaskViewModel(singletonCImpl.postsRepository(), singletonCImpl.activityRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.navigatorProvider.get());

          case 23: // com.synelor.ducduc.network.ActivityApi 
          return (T) NetworkModule_ActivityApiFactory.activityApi(singletonCImpl.provideRetrofitProvider.get());

          case 24: // com.synelor.ducduc.ui.screens.message.MessageViewModel 
          // Uses the cached MessageApi directly, alongside new posts and users repositories.
          return (T) ViewModelModule_MessageViewModelFactory.messageViewModel(singletonCImpl.messageApiProvider.get(), singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 25: // com.synelor.ducduc.ui.MutationViewModel 
          // MutationViewModel takes no dependencies, and its single cached instance is also handed
          // to each PostDetailViewModel.
          return (T) ViewModelModule_MutationViewModelFactory.mutationViewModel();

          case 26: // com.synelor.ducduc.ui.NavigateViewModel 
          return (T) ViewModelModule_NavigateViewModelFactory.navigateViewModel();

          case 27: // com.synelor.ducduc.network.NotificationApi 
          return (T) NetworkModule_NotificationApiFactory.notificationApi(singletonCImpl.provideRetrofitProvider.get());

          case 28: // com.synelor.ducduc.ui.NpcViewModel 
          // NpcViewModel needs NpcApi, id 29; the higher id does not matter because the lookup is
          // lazy.
          return (T) ViewModelModule_NpcViewModelFactory.npcViewModel(singletonCImpl.npcApiProvider.get());

          case 29: // com.synelor.ducduc.network.NpcApi 
          return (T) NetworkModule_NpcApiFactory.npcApi(singletonCImpl.provideRetrofitProvider.get());

          case 30: // com.synelor.ducduc.ui.screens.profile.ProfileViewModel 
          // Takes three new repositories, covering posts, users and assets, along with the shared
          // Toaster and ShareUtils.
          return (T) ViewModelModule_ProfileViewModelFactory.profileViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.assetRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 31: // com.synelor.ducduc.network.PromptApi 
          return (T) NetworkModule_PromptServerFactory.promptServer(singletonCImpl.provideRetrofitProvider.get());

          case 32: // com.synelor.ducduc.ui.screens.recommend.RecommendViewModel 
          // Takes seven dependencies: four new repositories covering posts, users, search and
          // activity, plus the cached database, Toaster and ShareUtils.
          return (T) ViewModelModule_RecommendViewModelFactory.recommendViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.searchRepository(), singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get(), singletonCImpl.activityRepository());

          case 33: // com.synelor.ducduc.ui.SharedViewModel 
          // Built once and also injected into SearchViewModel, so that ViewModel and lookups
          // through the ViewModel map see the same object. It also reaches four APIs directly:
          // resource, album, app and NPC.
          return (T) ViewModelModule_ProvideSharedViewModelFactory.provideSharedViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.searchRepository(), singletonCImpl.resourceApiProvider.get(), singletonCImpl.albumApiServiceProvider.get(), singletonCImpl.appApiProvider.get(), singletonCImpl.npcApiProvider.get());

          case 34: // com.synelor.ducduc.network.AlbumApi 
          return (T) NetworkModule_AlbumApiServiceFactory.albumApiService(singletonCImpl.provideRetrofitProvider.get());

          case 35: // com.synelor.ducduc.network.AppApi 
          return (T) NetworkModule_AppApiFactory.appApi(singletonCImpl.provideRetrofitProvider.get());

          case 36: // com.synelor.ducduc.ui.screens.task.TaskViewModel 
          // The only caller of taskRepository(), combining it with a new UsersRepository.
          return (T) ViewModelModule_ProvideTaskViewModelFactory.provideTaskViewModel(singletonCImpl.taskRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 37: // com.synelor.ducduc.network.TaskApi 
          return (T) NetworkModule_TaskApiFactory.taskApi(singletonCImpl.provideRetrofitProvider.get());

          case 38: // com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel 
          return (T) ViewModelModule_TerrierEditorViewModelFactory.terrierEditorViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 39: // com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel 
          // The provider field named for topic introduction builds a TopicDetailViewModel through
          // the topicIntroduceViewModel factory method.
          return (T) ViewModelModule_TopicIntroduceViewModelFactory.topicIntroduceViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.searchRepository(), singletonCImpl.shareUtilsProvider.get());

          case 40: // com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel 
          return (T) ViewModelModule_TopicEditorViewModelFactory.topicEditorViewModel(singletonCImpl.postsRepository(), singletonCImpl.usersRepository(), singletonCImpl.toasterProvider.get(), singletonCImpl.shareUtilsProvider.get());

          case 41: // com.synelor.ducduc.ui.tutorial.TutorialViewModel 
          // Depends on TutorialApi, id 42, and on the shared Navigator.
          return (T) ViewModelModule_ProvideTutorialViewModelFactory.provideTutorialViewModel(singletonCImpl.tutorialApiProvider.get(), singletonCImpl.navigatorProvider.get());

          case 42: // com.synelor.ducduc.network.TutorialApi 
          return (T) NetworkModule_TutorialApiFactory.tutorialApi(singletonCImpl.provideRetrofitProvider.get());

          // Reached only for ids outside 0 to 42, and the id is carried in the AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
