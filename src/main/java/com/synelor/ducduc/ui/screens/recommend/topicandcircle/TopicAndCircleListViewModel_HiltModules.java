/*
 * Registers TopicAndCircleListViewModel with Hilt's view model lookup through two Dagger modules
 * that share one class key. KeyModule, in the activity-retained component, adds the class to the
 * key set. BindsModule, in the view model component, maps the same key to the injected instance as
 * a ViewModel.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopicAndCircleListViewModel_HiltModules {
  private TopicAndCircleListViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TopicAndCircleListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value itself is unused; this entry only contributes the class key to the key set.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TopicAndCircleListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TopicAndCircleListViewModel vm);
  }
}
