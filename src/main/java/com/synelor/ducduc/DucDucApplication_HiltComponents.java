/*
 * Declares the application's dependency-injection graph as a tree of Dagger components, with
 * SingletonC at the root. Each child is attached by a small module: its subcomponents attribute
 * names the child, and its @Binds method exposes the child's Builder under a library builder type,
 * so library managers can build a child from a parent they already hold. The chain runs
 * SingletonC, ActivityRetainedC, ActivityC, FragmentC, ViewWithFragmentC. ViewModelC sits under
 * ActivityRetainedC, ViewC under ActivityC and ServiceC under SingletonC. A child can be built
 * only once its parent exists, and bindings are visible from parent to child but never back.
 */
package com.synelor.ducduc;

import com.synelor.ducduc.di.DatabaseModule;
import com.synelor.ducduc.di.NetworkModule;
import com.synelor.ducduc.di.ViewModelModule;
import com.synelor.ducduc.ui.BasePostViewModel_HiltModules;
import com.synelor.ducduc.ui.DialogViewModel_HiltModules;
import com.synelor.ducduc.ui.MainActivity_GeneratedInjector;
import com.synelor.ducduc.ui.MutationViewModel_HiltModules;
import com.synelor.ducduc.ui.NavigateViewModel_HiltModules;
import com.synelor.ducduc.ui.NpcViewModel_HiltModules;
import com.synelor.ducduc.ui.SharedViewModel_HiltModules;
import com.synelor.ducduc.ui.components.board.BgImageEditorViewModel_HiltModules;
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel_HiltModules;
import com.synelor.ducduc.ui.components.sheets.PromptSheetViewModel_HiltModules;
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel_HiltModules;
import com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.HotMaterialViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.community.detail.CircleDetailViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.community.square.CommunitySelectViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.currency.CurrencyViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.draw.DrawViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.follow.FollowViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.login.LoginViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.main.DucDucModelView_HiltModules;
import com.synelor.ducduc.ui.screens.message.MessageViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.post.item.GodRemixViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.profile.ThirdProfileViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.publish.PublishViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.search.SearchViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.settings.BlackAccountListViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.settings.NotificationSettingsModelView_HiltModules;
import com.synelor.ducduc.ui.screens.task.TaskViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.template.TemplateViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.terrier.TerrierEditorViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel_HiltModules;
import com.synelor.ducduc.ui.screens.topics.TopicEditorViewModel_HiltModules;
import com.synelor.ducduc.ui.tutorial.TutorialViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holder for the nested component and module types. It holds no state or behaviour of its own
 * beyond grouping them.
 */
public final class DucDucApplication_HiltComponents {
  /**
   * Private, so the holder can never be instantiated; only its nested types are used.
   */
  private DucDucApplication_HiltComponents() {
  }

  /**
   * Installed only in FragmentC. A ViewWithFragmentC is therefore always a child of a fragment
   * component and can resolve anything that FragmentC, ActivityC, ActivityRetainedC or SingletonC
   * provides.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Maps the library type ViewWithFragmentComponentBuilder to this subcomponent's own Builder.
     * FragmentC exposes that type through
     * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, so code holding a fragment
     * component can start this child without naming ViewWithFragmentC.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, which makes FragmentC a child of the activity component. Dropping it
   * from that module list would leave FragmentC without a parent and FragmentComponentBuilder
   * unbound.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * ActivityC implements FragmentComponentManager.FragmentComponentBuilderEntryPoint, and that
     * entry point obtains its FragmentC builder through this binding.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed in ActivityC, so a plain ViewC sits beside FragmentC under the activity, not
   * under a fragment. Views that need fragment-level bindings must use ViewWithFragmentC instead.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC. A ViewModelC can therefore reach
   * retained and singleton bindings, but nothing bound only in ActivityC or FragmentC.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Code holding the retained component gets its ViewModelC builder through this binding.
     * ViewModelC declares no scope, so each build call yields a separate component instance.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so every ActivityC is built beneath a retained component.
   * ActivityRetainedC hands this builder out through
   * ActivityComponentManager.ActivityComponentBuilderEntryPoint.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC. SingletonC also implements the retained-builder entry point, which is
   * how the retained layer is first started from the application-level component.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, so services see singleton bindings but none from the activity branch.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Leaf of the fragment branch. It installs no modules and declares no scope, so it resolves only
   * what its ancestors provide.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Implements DefaultViewModelFactories.FragmentEntryPoint, so code holding a fragment component
   * can read the default view-model factories from it.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf for views attached directly to an activity. With no modules and no scope, it only reads
   * bindings from ActivityC and above.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each BindsModule here has a KeyModule partner in ActivityRetainedC, and the two lists name the
   * same forty view models, so adding a view model means adding it to both lists.
   * HiltWrapper_HiltViewModelFactory_ViewModelModule comes from the library and is not tied to any
   * one view model. Through ViewModelFactoriesEntryPoint, code holding a ViewModelC reads the
   * providers these modules contribute.
   */
  @Subcomponent(
      modules = {
          ActivityLandingViewModel_HiltModules.BindsModule.class,
          BasePostViewModel_HiltModules.BindsModule.class,
          BgImageEditorViewModel_HiltModules.BindsModule.class,
          BlackAccountListViewModel_HiltModules.BindsModule.class,
          CanvasItemViewModel_HiltModules.BindsModule.class,
          CircleDetailViewModel_HiltModules.BindsModule.class,
          CommunitySelectViewModel_HiltModules.BindsModule.class,
          CommunityViewModel_HiltModules.BindsModule.class,
          CurrencyViewModel_HiltModules.BindsModule.class,
          DialogViewModel_HiltModules.BindsModule.class,
          DrawViewModel_HiltModules.BindsModule.class,
          DucDucModelView_HiltModules.BindsModule.class,
          FollowViewModel_HiltModules.BindsModule.class,
          GenerateTaskViewModel_HiltModules.BindsModule.class,
          GodRemixViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HotMaterialViewModel_HiltModules.BindsModule.class,
          ImageSelectViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MagicPublishViewModel_HiltModules.BindsModule.class,
          MessageViewModel_HiltModules.BindsModule.class,
          MutationViewModel_HiltModules.BindsModule.class,
          NavigateViewModel_HiltModules.BindsModule.class,
          NotificationSettingsModelView_HiltModules.BindsModule.class,
          NpcViewModel_HiltModules.BindsModule.class,
          PaintBoardViewModel_HiltModules.BindsModule.class,
          PostDetailViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          PromptSheetViewModel_HiltModules.BindsModule.class,
          PublishPostViewModel_HiltModules.BindsModule.class,
          PublishViewModel_HiltModules.BindsModule.class,
          RecommendViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SharedViewModel_HiltModules.BindsModule.class,
          TaskViewModel_HiltModules.BindsModule.class,
          TemplateViewModel_HiltModules.BindsModule.class,
          TerrierEditorViewModel_HiltModules.BindsModule.class,
          ThirdProfileViewModel_HiltModules.BindsModule.class,
          TopicDetailViewModel_HiltModules.BindsModule.class,
          TopicEditorViewModel_HiltModules.BindsModule.class,
          TutorialViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installing FragmentCBuilderModule and ViewCBuilderModule here is what places both FragmentC
   * and ViewC beneath the activity. Because the component implements
   * MainActivity_GeneratedInjector, that interface's methods are served from this graph, which
   * sees activity, retained and singleton bindings.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Same pattern as the other builders: extending ActivityComponentBuilder makes this Builder
    // valid for the @Binds in ActivityCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          ActivityLandingViewModel_HiltModules.KeyModule.class,
          BasePostViewModel_HiltModules.KeyModule.class,
          BgImageEditorViewModel_HiltModules.KeyModule.class,
          BlackAccountListViewModel_HiltModules.KeyModule.class,
          CanvasItemViewModel_HiltModules.KeyModule.class,
          CircleDetailViewModel_HiltModules.KeyModule.class,
          CommunitySelectViewModel_HiltModules.KeyModule.class,
          CommunityViewModel_HiltModules.KeyModule.class,
          CurrencyViewModel_HiltModules.KeyModule.class,
          DialogViewModel_HiltModules.KeyModule.class,
          DrawViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          DucDucModelView_HiltModules.KeyModule.class,
          FollowViewModel_HiltModules.KeyModule.class,
          GenerateTaskViewModel_HiltModules.KeyModule.class,
          GodRemixViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HotMaterialViewModel_HiltModules.KeyModule.class,
          ImageSelectViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MagicPublishViewModel_HiltModules.KeyModule.class,
          MessageViewModel_HiltModules.KeyModule.class,
          MutationViewModel_HiltModules.KeyModule.class,
          NavigateViewModel_HiltModules.KeyModule.class,
          NotificationSettingsModelView_HiltModules.KeyModule.class,
          NpcViewModel_HiltModules.KeyModule.class,
          PaintBoardViewModel_HiltModules.KeyModule.class,
          PostDetailViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          PromptSheetViewModel_HiltModules.KeyModule.class,
          PublishPostViewModel_HiltModules.KeyModule.class,
          PublishViewModel_HiltModules.KeyModule.class,
          RecommendViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SharedViewModel_HiltModules.KeyModule.class,
          TaskViewModel_HiltModules.KeyModule.class,
          TemplateViewModel_HiltModules.KeyModule.class,
          TerrierEditorViewModel_HiltModules.KeyModule.class,
          ThirdProfileViewModel_HiltModules.KeyModule.class,
          TopicDetailViewModel_HiltModules.KeyModule.class,
          TopicEditorViewModel_HiltModules.KeyModule.class,
          TutorialViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC rather than of any activity component. With no modules or scope of its
   * own, it reads only singleton-level bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          ViewModelModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements DucDucApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }
}
